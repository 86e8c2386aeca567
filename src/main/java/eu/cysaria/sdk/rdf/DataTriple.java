package eu.cysaria.sdk.rdf;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A triple of {@link DataNode}s
 * 
 */
public final class DataTriple {
	
	private final DataNode subject, predicate, object;
	
	/**
	 * Create a new DataTriple
	 * 
	 * @param subject Subject of the triple
	 * @param predicate Predicate of the triple
	 * @param object Object of the triple
	 */
	public DataTriple(DataNode subject, DataNode predicate, DataNode object) {
		// All three parts are required, so equals, hashCode and asSparql use them without null
		// checks.
		if (subject == null || predicate == null || object == null)
			throw new NullPointerException("Subject, predicate and object may not be null.");
		
		this.subject = subject;
		this.predicate = predicate;
		this.object = object;
	}
	
	/**
	 * Get the object of the triple
	 */
	public DataNode getObject() {
		return this.object;
	}
	
	/**
	 * Get the subject of the triple
	 */
	public DataNode getSubject() {
		return this.subject;
	}
	
	/**
	 * Get the predicate of the triple
	 */
	public DataNode getPredicate() {
		return this.predicate;
	}
	
	@Override
	public boolean equals(Object obj) {
		if (obj == null)
			return false;
		
		if (obj.getClass() != getClass())
			return false;
		
		DataTriple oth = (DataTriple) obj;
		
		return oth.subject.equals(this.subject) &&
				oth.predicate.equals(this.predicate) &&
				oth.object.equals(this.object);
	}
	
	@Override
	public int hashCode() {
		// XOR ignores position, so triples with the same nodes in swapped places hash alike. Only
		// equals tells them apart.
		return subject.hashCode() ^ predicate.hashCode() ^ object.hashCode();
	}
	
	/**
	 * Deprecated: Convert this triple into a JSON object
	 * 
	 * @return A {@link JSONObject} that represents this triple with a structure
	 * of <pre>{
	 *   "s": {"t":"{@link DataNode.NodeType}", "v":"&lt;value&gt;"},
	 *   "p": {"t":"{@link DataNode.NodeType}", "v":"&lt;value&gt;"},
	 *   "o": {"t":"{@link DataNode.NodeType}", "v":"&lt;value&gt;"}
	 * }</pre>
	 */
	@Deprecated
	public JSONObject asJson() throws JSONException {
		JSONObject result = new JSONObject();
		
		result.put("s", subject.asJson());
		result.put("p", predicate.asJson());
		result.put("o", object.asJson());
		
		return result;
	}
	
	/**
	 * Deprecated: Create a DataTriple from a JSON object
	 * 
	 * @param object The {@link JSONObject} returned by calls to {@link DataTriple#asJson()}
	 * @return A new DataTriple
	 */
	@Deprecated
	public static DataTriple fromJson(JSONObject object) throws JSONException {
		// A missing "s", "p" or "o" key makes getJSONObject throw JSONException.
		DataNode s = DataNode.fromJson(object.getJSONObject("s")),
				 p = DataNode.fromJson(object.getJSONObject("p")),
				 o = DataNode.fromJson(object.getJSONObject("o"));
		
		return new DataTriple(s, p, o);
	}
	
	@Override
	public String toString() {
		return "T[" + subject + ", " + predicate + ", " + object + "]";
	}
	
	/** 
	 * @return A SPARQL representation of this triple
	 */
	public String asSparql() {
		// Parts are joined by single spaces with no trailing dot, for example <s> <p> "o".
		return "" + subject.asSparql() + " " + predicate.asSparql() + " " + object.asSparql();
	}
	
}
