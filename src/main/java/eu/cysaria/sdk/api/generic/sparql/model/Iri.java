/*
 * Holds an absolute IRI string, compares and hashes by that string, and renders it in angle
 * brackets or as a prefixed name when a matching prefix is known.
 */
package eu.cysaria.sdk.api.generic.sparql.model;

public class Iri implements GraphNode {

	private String iriStringRepresentation;

	public Iri(final String iri) {
		super();
		if (iri == null) {
			throw new NullPointerException();
		} else {
			this.setValue(iri);
		}
	}

	private void setValue(final String iri) {
		this.iriStringRepresentation = iri;
	}

	/**
	 * Joins prefix and local part, adding a slash only when the prefix ends in neither a slash nor
	 * a hash: prefix "p" with "a" gives "p/a", while "p#" with "a" gives "p#a".
	 */
	public Iri(final String prefix, final String localPart) {
		if (prefix == null || localPart == null) {
			throw new NullPointerException();
		} else if (prefix.endsWith("/") || prefix.endsWith("#")) {
			this.setValue(prefix + localPart);
		} else {
			this.setValue(prefix + "/" + localPart);
		}
	}

	@Override
	public boolean equals(final Object obj) {
		if (obj == this) {
			return true;
		}
		if (obj instanceof Iri) {
			final Iri otherIri = (Iri) obj;
			return this.iriStringRepresentation
					.equals(otherIri.iriStringRepresentation);
		} else {
			return false;
		}
	}

	@Override
	public int hashCode() {
		return this.iriStringRepresentation.hashCode();
	}

	@Override
	public String toString() {
		return this.iriStringRepresentation;
	}

	@Override
	public String asSparqlString() {
		return "<" + this.iriStringRepresentation + ">";
	}

	public String getValue() {
		return this.iriStringRepresentation;
	}

	@Override
	public String asSparqlString(final PrefixList prefixes) {
		final String prefixedName = prefixes.resolve(this);
		// A null from the prefix list means no prefix matched, so the full bracketed form is used.
		if (prefixedName == null) {
			return this.asSparqlString();
		} else {
			return prefixedName;
		}
	}

}
