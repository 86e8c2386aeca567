package eu.cysaria.sdk.rdf;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A node for a {@link DataTriple}
 * 
 */
public final class DataNode {

	/**
	 * Type of the node
	 */
	public enum NodeType {
		/**
		 * The node represents a raw string literal
		 */
		LITERAL,
		
		/**
		 * The node represents an IRI
		 */
		IRI,
		
		/**
		 * The node references a variable
		 */
		VARIABLE
	}
	
	// ---------------------------------------------------------------------------------------------------------------
	//   DataNode implementation
	// ---------------------------------------------------------------------------------------------------------------

	private final String value;
	
	private final NodeType type;
	
	/**
	 * Create a new DataNode
	 * 
	 * @param type Type of the node
	 * @param value Value of the node
	 */
	public DataNode(NodeType type, String value) {
		// Only the value is checked. A null type is stored as given and then fails in hashCode,
		// asJson and asSparql.
		if (value == null)
			throw new NullPointerException("DataNode values may not be null.");
		
		this.type = type;
		this.value = value;
	}

	/**
	 * Get the value of the node
	 */
	public String getValue() {
		return value;
	}
	
	/**
	 * Get the type of the node
	 */
	public NodeType getType() {
		return type;
	}
	
	@Override
	public boolean equals(Object obj) {
		if (obj == null)
			return false;
		
		if (obj.getClass() != getClass())
			return false;
		
		return ((DataNode) obj).type == type && value.equals(((DataNode) obj).value);
	}
	
	@Override
	public int hashCode() {
		// Adding the ordinal separates types with the same text. For example, LITERAL "a" hashes
		// to 97 and IRI "a" to 98.
		return value.hashCode() + type.ordinal();
	}
	
	/**
	 * Deprecated: Serialise this DataNode into a JSON object
	 * 
	 * @return A new {@link JSONObject} that represents this DataNode
	 */
	@Deprecated
	public JSONObject asJson() throws JSONException {
		JSONObject result = new JSONObject();
		
		result.put("t", type.name());
		result.put("v", value);
		
		return result;
	}
	
	/**
	 * Deprecated: Create a DataNode from JSON
	 * 
	 * @param object {@link JSONObject} returned by calls to asJson()
	 * @return A new DataNode
	 * @throws JSONException
	 */
	@Deprecated
	public static DataNode fromJson(JSONObject object) throws JSONException {
		// An unknown type name makes valueOf throw IllegalArgumentException, not JSONException.
		NodeType type = NodeType.valueOf(object.getString("t"));
		String value = object.getString("v");
		
		return new DataNode(type, value);
	}

	/** 
	 * @return A SPARQL representation of this node
	 */
	public String asSparql() {
		switch (type) {
		case IRI:
			return "<" + value + ">";
		
		case LITERAL:
			// Backslashes are escaped before quotes so that the backslash added for a quote is not
			// doubled. For example, a"b becomes "a\"b".
			return "\"" + value.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
			
		case VARIABLE:
			return "?" + value;
			
		default:
			return "";
		}
	}
	
}
