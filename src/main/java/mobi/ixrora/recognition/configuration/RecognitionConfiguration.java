/*
 * Groups a named set of components and the links between them. Both sets are mutable and the
 * getters hand them out by reference. The copy constructors build a new component set holding a
 * copy of each component, while the new link set holds the same LinkConfiguration objects, which
 * have no setters. toString lists the components first, then the links.
 */
package mobi.ixrora.recognition.configuration;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public final class RecognitionConfiguration {

	private Set<ComponentConfiguration> components;
	private Set<LinkConfiguration> links;
	private String name;
	
	public RecognitionConfiguration(String name) {
		super();
		this.components = new HashSet<ComponentConfiguration>();
		this.links = new HashSet<LinkConfiguration>();
		if (name == null) {
			throw new NullPointerException("Configuration requires non-null name.");
		}
		this.name = name;
	}	
	
	public RecognitionConfiguration(RecognitionConfiguration base) {
		this(base.name, base);
	}
	
	public RecognitionConfiguration(String name, RecognitionConfiguration base) {
		super();
		this.components = new HashSet<ComponentConfiguration>();
		this.links = new HashSet<LinkConfiguration>();
		this.name = name;
		// Copying each component gives this configuration its own parameter sets, so adding
		// parameters here leaves base's components unchanged.
		for (ComponentConfiguration component : base.components) {
			this.components.add(new ComponentConfiguration(component));
		}
		// Links are shared rather than copied, since their fields cannot be changed after
		// construction.
		this.links.addAll(base.links);
	}

	public Set<ComponentConfiguration> getComponents() {
		return components;
	}

	public Set<LinkConfiguration> getLinks() {
		return links;
	}

	public String getName() {
		return name;
	}

	@Override
	public String toString() {
		StringBuilder b = new StringBuilder();
		b.append("NAME (");
		b.append(this.name);
		b.append(") COMPONENTS (");
		Iterator<ComponentConfiguration> iterator = this.components.iterator();
		while (iterator.hasNext()) {
			ComponentConfiguration component = iterator.next();
			b.append("COMPONENT(");
			b.append(component.toString());
			b.append(")");
			if (iterator.hasNext()) {
				b.append(", ");
			}
		}
		b.append(")");
		b.append(" LINKS (");
		Iterator<LinkConfiguration> linkIterator = this.links.iterator();
		while (linkIterator.hasNext()) {
			LinkConfiguration link = linkIterator.next();
			b.append("LINK(");
			b.append(link.toString());
			b.append(")");
			if (linkIterator.hasNext()) {
				b.append(", ");
			}
		}
		b.append(")");
		return b.toString();
	}
}
