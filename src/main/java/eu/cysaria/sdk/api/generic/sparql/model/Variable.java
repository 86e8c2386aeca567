/*
 * Query variable whose name is stored without the leading "?" and rendered with it; equality and
 * hash depend only on the name.
 */
package eu.cysaria.sdk.api.generic.sparql.model;

public class Variable implements GraphNode {

	private String name;

	/**
	 * @param name
	 *            the name of the variable without its leading '?'
	 */
	public Variable(final String name) {
		super();
		// Rejecting null here means equals and hashCode never meet a null name.
		if (name == null) {
			throw new NullPointerException();
		}
		this.name = name;
	}

	@Override
	public String asSparqlString() {
		return "?" + this.name;
	}

	@Override
	public String asSparqlString(final PrefixList prefixes) {
		// A variable has no prefixed form, so the prefixes are ignored.
		return this.asSparqlString();
	}

	@Override
	public boolean equals(final Object obj) {
		if (obj == this) {
			return true;
		}
		return obj instanceof Variable && this.name.equals(((Variable) obj).name);
	}

	@Override
	public int hashCode() {
		return this.name.hashCode();
	}

	@Override
	public String toString() {
		return this.asSparqlString();
	}
}
