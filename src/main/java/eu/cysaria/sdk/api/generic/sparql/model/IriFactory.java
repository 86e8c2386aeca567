/*
 * Creates Iri objects from SPARQL tokens, either bracketed IRIs or prefixed names expanded through
 * the factory's PrefixList.
 */
package eu.cysaria.sdk.api.generic.sparql.model;

public class IriFactory {

	private PrefixList prefixes;

	public IriFactory(final PrefixList prefixes) {
		super();
		this.prefixes = prefixes;
	}

	public static Iri createFromSparql(final String iri) {
		if (iri == null) {
			throw new NullPointerException();
		} else if (iri.length() < 3 || !iri.startsWith("<") || !iri.endsWith(">")) {
			throw new IllegalArgumentException();
		} else {
			return new Iri(iri.substring(1, iri.length() - 1));
		}

	}

	public Iri createFromPrefixedName(final String prefixedName) {
		final PrefixedName pn = new PrefixedName(prefixedName);
		final String prefix = pn.getPrefix();
		final Iri resolved = this.prefixes.resolve(prefix);
		// A prefix missing from the list throws at once instead of producing a partial IRI.
		if (resolved == null) {
			throw new IllegalArgumentException("Undeclared prefix: " + prefix);
		}
		final String iriPrefix = resolved.toString();
		final String name = pn.getName();
		return new Iri(iriPrefix, name);
	}
}
