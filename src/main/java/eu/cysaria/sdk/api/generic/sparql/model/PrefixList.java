package eu.cysaria.sdk.api.generic.sparql.model;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class PrefixList {
	/**
	 * Shared constant whose addMapping does nothing, so this single instance stays empty for every
	 * user. copy() of it returns an ordinary list that accepts mappings.
	 */
	public static final PrefixList EMPTY_PREFIX_LIST = new PrefixList() {
		public void addMapping(String prefix, String iriString) {}
	};
	private HashMap<String, Iri> mappings=new HashMap<String, Iri>();

	public void addMapping(String prefix, String iriString) {
		// Keys are stored without the trailing colon, so "ex:" and "ex" name the same mapping, and
		// resolve(String) expects the bare form.
		String fixedPrefix=fixPrefix(prefix);
		Iri iri=new Iri(iriString);
		mappings.put(fixedPrefix, iri);
	}

	/**
	 * Only the map is new: later additions to the copy don't reach the original, but the Iri
	 * objects are shared.
	 */
	PrefixList copy() {
		final PrefixList copy=new PrefixList();
		copy.mappings.putAll(mappings);
		return copy;
	}

	private String fixPrefix(String prefix) {
		if (prefix.endsWith(":")) prefix=prefix.substring(0, prefix.length()-1);
		return prefix;
	}
	
	public Iri resolve(String prefix) {
		return mappings.get(prefix);
	}
	/**
	 * The idea is to revert a full IRI to something that is in the form prefix:name
	 * 
	 * This implementation is really really wrong, however. We should really have something that assigns qnames / prefixes to IRIs
	 * 
	 * The biggest problem here is that this _will_ lead to duplicate / clashing prefixes. Any remote pattern containing a variable will then cause havoc, because the same var.sparqlString may be used differently in different subqueries.
	 * 
	 * Also there are arbitrary limits in this implementation, such as the limit that we only ever return one prefix:name pair, no matter how many prefixes we have for a given IRI.
	 * 
	 * Also (TODO) here we should do some more checks what a valid prefix/iri pair is.
	 * 
	 * Also, if the matched string is not a full qname (such as when matching to a prefix), it doesn't handle that. We should see if this is actually currently OK or not.
	 * 
	 * Also, we have to check whether we want to allow any other characters in a qname
	 * 
	 */
	public String resolve(Iri iri) {
		final String iriString=iri.getValue();
		//expensive to do this every time, but let's not worry about it now (perhaps forever, if we don't implement this the right way)
		for (Iri possibleMatch : mappings.values()) {
			final String possibleMatchString=possibleMatch.getValue();
			if (iriString.startsWith(possibleMatchString)) {
				// Looked up by namespace string, so when two prefixes map the same namespace
				// either may be returned.
				final String prefix=getPrefixFor(possibleMatchString);
				String name=iriString.substring(possibleMatchString.length());
				//a leading separator means the namespace lacks it: prefix:name would expand to another IRI. TODO refactor this
				if (name.startsWith("/")||name.startsWith("#")) continue;
				return prefix+":"+name;
			}
		}
		// Null when no namespace fits; callers must then write the full IRI.
		return null;
	}
	
	private String getPrefixFor(String possibleMatchString) {
		final Set<Map.Entry<String, Iri>> entries=mappings.entrySet();
		for (Map.Entry<String, Iri> entry : entries) {
			if (entry.getValue().getValue().equals(possibleMatchString)) return entry.getKey();
		}
		return null;
	}

	public String asSparqlString() {
		String sparqlString="";
		for (Map.Entry<String, Iri> entry : mappings.entrySet()) {
			// Each declaration ends with a space, so the output can be followed directly by
			// "SELECT". An empty list gives "".
			sparqlString+="PREFIX "+entry.getKey()+": "+entry.getValue().asSparqlString()+" ";
		}
		return sparqlString;
	}

}
