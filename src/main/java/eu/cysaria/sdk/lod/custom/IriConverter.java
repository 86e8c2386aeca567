/*
 * Converts between IRI forms: isIri and createFromIri recognize and strip the angle brackets of
 * "<...>", while createFromPrefixedName expands "prefix:name" through a PrefixList.
 */
package eu.cysaria.sdk.lod.custom;

public class IriConverter {
	private PrefixList prefixes;

	public IriConverter(PrefixList prefixes) {
		this.prefixes = prefixes;
	}

	public boolean isIri(String input) {
		if(input == null) {
			throw new NullPointerException();
		}
		if(input.startsWith("<") && input.endsWith(">")) {
			return true;
		}
		return false;
	}

	public String createFromIri(String iri) {
		if(iri == null) {
			throw new NullPointerException();
		}
		// The length check rejects "<>" and a lone "<", which would otherwise pass the bracket
		// tests.
		if(iri.length() < 3 || !iri.startsWith("<") || !iri.endsWith(">")) {
			throw new IllegalArgumentException();
		}
		return iri.substring(1, iri.length() - 1);
	}

	/**
	 * Splits at the first colon only, so later colons stay in the name. Input without a colon
	 * makes getName throw ArrayIndexOutOfBoundsException.
	 */
	public String createFromPrefixedName(String prefixedName) {
		String prefix = getPrefix(prefixedName);
		String name = getName(prefixedName);
		String iriPrefix = prefixes.resolve(prefix);
		if(iriPrefix == null) {
			throw new IllegalArgumentException("Undeclared prefix: " + prefix);
		}
		return construct(iriPrefix, name);
	}

	private String getPrefix(String prefixedName) {
		return prefixedName.split(":", 2)[0];
	}

	private String getName(String prefixedName) {
		return prefixedName.split(":", 2)[1];
	}

	/**
	 * Inserts "/" unless the namespace ends in "/" or "#", undoing
	 * PrefixList.constructPrefixedName, which drops it. Example: namespace "a/b" with name "c"
	 * gives "a/b/c".
	 */
	private String construct(String iriPrefix, String name) {
		if(iriPrefix.endsWith("/") || iriPrefix.endsWith("#")) {
			return iriPrefix + name;
		} else {
			return iriPrefix + "/" + name;
		}
	}
}
