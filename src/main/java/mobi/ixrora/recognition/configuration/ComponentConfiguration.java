/*
 * Holds a named component: a class name plus a mutable set of ParameterConfiguration entries that
 * getParameters hands out by reference, so callers add parameters straight into it. Equality and
 * hashing use only the name. Two components with the same name but different classes or parameters
 * therefore count as duplicates in a HashSet. The copy constructors give the copy its own
 * parameter set, filled with the same parameter objects as the base.
 */
package mobi.ixrora.recognition.configuration;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public final class ComponentConfiguration {

	private String name;
	private String classname;
	private Set<ParameterConfiguration> parameters;

	public ComponentConfiguration(String name, String classname) {
		super();
		if (name == null || classname == null) {
			throw new NullPointerException("Component requires non-null name and classname.");
		}
		this.parameters = new HashSet<ParameterConfiguration>();
		this.name = name;
		this.classname = classname;
	}
	
	public ComponentConfiguration(ComponentConfiguration base) {
		// Keeps the base's name, so the copy and the base compare equal.
		this(base.name, base);
	}
	
	public ComponentConfiguration(String name, ComponentConfiguration base) {
		super();
		this.parameters = new HashSet<ParameterConfiguration>();
		this.name = name;
		this.classname = base.classname;
		// Only the set is new; the parameter objects themselves are shared with base.
		this.parameters.addAll(base.parameters);
	}
	
	public Set<ParameterConfiguration> getParameters() {
		return parameters;
	}

	public String getName() {
		return name;
	}

	public String getClassname() {
		return classname;
	}
	
	@Override
	public boolean equals(Object obj) {
		if (obj == null || obj.getClass() != getClass()) {
			return false;
		}
		ComponentConfiguration c = (ComponentConfiguration)obj;
		return this.name.equals(c.name);
	}

	@Override
	public int hashCode() {
		return this.name.hashCode();
	}
	
	@Override
	public String toString() {
		StringBuilder b = new StringBuilder();
		b.append("NAME (");
		b.append(this.name);
		b.append(") CLASS (");
		b.append(this.classname);
		b.append(") PARAMETERS (");
		Iterator<ParameterConfiguration> iterator = this.parameters.iterator();
		while (iterator.hasNext()) {
			ParameterConfiguration p = iterator.next();
			b.append("PARAMETER (");
			b.append(p.toString());
			b.append(")");
			// The separator is added only between entries, so a single parameter gets no trailing
			// comma.
			if (iterator.hasNext()) {
				b.append(", ");
			}
		}
		b.append(")");
		return b.toString();
	}
}
