/*
 * A two-way map between prefixes and namespace IRIs, used to shorten IRIs to "prefix:name" form
 * and to resolve prefixes back. EMPTY throws IllegalAccessError from addMapping, so it never gains
 * entries.
 */
package eu.cysaria.sdk.lod.custom;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class PrefixList {
	public static final PrefixList EMPTY = new PrefixList() {
		@Override
		public void addMapping(String prefix, String iri) {
			throw new IllegalAccessError("This method cannot be called on an always empty list");
		}
	};

	private HashMap<String, String> prefixToIri;
	private HashMap<String, String> iriToPrefix;

	public PrefixList() {
		this.prefixToIri = new HashMap<String, String>();
		iriToPrefix = new HashMap<String, String>();
	}

	/**
	 * A namespace registered under two prefixes maps back only to the last one, and re-adding a
	 * prefix leaves its old namespace in iriToPrefix.
	 */
	public void addMapping(String prefix, String iri) {
		String fixedPrefix = fixPrefix(prefix);
		prefixToIri.put(fixedPrefix, iri);
		iriToPrefix.put(iri, fixedPrefix);
	}

	/**
	 * Strips one trailing colon, so "ex:" and "ex" name the same prefix.
	 */
	private String fixPrefix(String prefix) {
		if(prefix.endsWith(":")) {
			prefix = prefix.substring(0, prefix.length() - 1);
		}
		return prefix;
	}

	public String resolve(String prefix) {
		return prefixToIri.get(prefix);
	}

	/**
	 * Picks the longest namespace that isBetterPrefix accepts. Example: "a/b" and "a/b/c/" both
	 * match "a/b/c/d", the longer one wins, and the result is its prefix plus ":d".
	 */
	public String convertToPrefixedNameIfPossible(String iri) {
		int longestPrefixLength = 0;
		String bestPrefix = "";
		for(String possibleMatch : prefixToIri.values()) {
			if(isBetterPrefix(iri, possibleMatch, longestPrefixLength)) {
				bestPrefix = iriToPrefix.get(possibleMatch);
				longestPrefixLength = possibleMatch.length();
			}
		}
		if(longestPrefixLength > 0) {
			return constructPrefixedName(iri, bestPrefix);
		} else {
			// Not possible
			return null;
		}
	}

	/**
	 * A namespace counts only if it ends in "/" or "#", or if the IRI continues with "/" right
	 * after it, so "a/b" matches "a/b/c" but not "a/bc".
	 */
	private boolean isBetterPrefix(String iri, String possibleMatch, int longestPrefixLength) {
		return iri.startsWith(possibleMatch) && possibleMatch.length() > longestPrefixLength
				&& (possibleMatch.endsWith("/") || possibleMatch.endsWith("#") || iri.startsWith("/", possibleMatch.length()));
	}

	private String constructPrefixedName(String iri, String bestPrefix) {
		String prefixValue = prefixToIri.get(bestPrefix);
		String name = iri.substring(prefixValue.length());
		if(!prefixValue.endsWith("/") && !prefixValue.endsWith("#")) {
			name = name.substring(1);
		}
		return bestPrefix + ":" + name;
	}

	/**
	 * Returns the HashMap's live entry-set view.
	 */
	public Set<Map.Entry<String, String>> asSet() {
		return prefixToIri.entrySet();
	}
}
