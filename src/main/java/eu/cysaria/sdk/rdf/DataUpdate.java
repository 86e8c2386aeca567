package eu.cysaria.sdk.rdf;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An update operation
 * 
 */
public final class DataUpdate {

	/**
	 * Type of an update
	 */
	public enum UpdateType {
		/**
		 * The data should be inserted into the store
		 */
		INSERT,
		
		/**
		 * The data should be removed from the store
		 */
		DELETE,
		
		/**
		 * All data matched by the stored query should be removed
		 * from the store
		 */
		DELETE_QUERY
	}

	private final UpdateType type;
	/**
	 * Exactly one of triple and query is non-null, chosen by the constructor used. The type is not
	 * checked against it.
	 */
	private final DataTriple triple;
	private final String query;

	/**
	 * Simple data insertion
	 * 
	 * @param type Type of update
	 * @param triple The DataTriple to insert/delete
	 */
	public DataUpdate(UpdateType type, DataTriple triple) {
		if (triple == null)
			throw new NullPointerException("DataTriple may not be null.");

		this.query = null;

		this.type = type;
		this.triple = triple;
	}

	/**
	 * Insertion/deletion of results of a query
	 * 
	 * @param type Type to apply
	 * @param query Query in SPARQL format to use for the update
	 */
	public DataUpdate(UpdateType type, String query) {
		if (query == null)
			throw new NullPointerException("Query may not be null.");

		this.triple = null;

		this.type = type;
		this.query = query;
	}

	/** Get the {@link UpdateType} of this update */
	public UpdateType getType() {
		return type;
	}

	/** Get the {@link DataTriple} to insert/delete */
	public DataTriple getTriple() {
		if (triple != null)
			return triple;

		// This is an Error, not an Exception, so catch blocks for Exception do not see it.
		throw new IllegalAccessError("triple is not defined for type " + type);
	}

	/** Get the query to use for the update */
	public String getQuery() {
		if (query != null)
			return query;

		throw new IllegalAccessError("query is not defined for type " + type);
	}

	// ---------------------------------------------------------------------------------------------------------------
	//   Base implementation
	// ---------------------------------------------------------------------------------------------------------------


	@Override
	public int hashCode() {
		final int prime = 53;
		int result = 1;
		result = prime * result + ((query == null) ? 0 : query.hashCode());
		result = prime * result + ((triple == null) ? 0 : triple.hashCode());
		// Uses the ordinal rather than the enum's identity hashCode, so the result stays the same
		// from one run to the next.
		result = prime * result + ((type == null) ? 0 : type.ordinal());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (!(obj instanceof DataUpdate))
			return false;

		DataUpdate other = (DataUpdate) obj;
		if (query == null) {
			if (other.query != null)
				return false;
		} else if (!query.equals(other.query))
			return false;
		if (triple == null) {
			if (other.triple != null)
				return false;
		} else if (!triple.equals(other.triple))
			return false;
		if (type != other.type)
			return false;
		return true;
	}

	// ---------------------------------------------------------------------------------------------------------------
	//   JSON
	// ---------------------------------------------------------------------------------------------------------------

	/**
	 * Convert this DataUpdate into a JSON object.
	 * 
	 * @return A {@link JSONObject} that represents this update with a structure
	 * of <pre>{
	 *   "t": "{@link UpdateType}",
	 *   "v": "&lt;value&gt;"
	 * }</pre>
	 */
	@Deprecated
	public JSONObject toJson() throws JSONException {
		JSONObject result = new JSONObject();

		result.put("t", type.name());
		// The form of "v" follows which field is set: a nested object for a triple, a plain string
		// for a query.
		if (this.triple != null)
			result.put("v", triple.asJson());
		else
			result.put("v", query);

		return result;
	}

	/**
	 * Create a DataUpdate from its JSON representation
	 * 
	 * @see #toJson() for properties of that representation.
	 * 
	 * @param object The {@link JSONObject} returned by calls to {@link #toJson()}
	 * 
	 * @return A DataUpdate
	 * 
	 * @throws JSONException In case the object is not valid
	 */
	@Deprecated
	public static DataUpdate fromJson(JSONObject object) throws JSONException {
		UpdateType type = UpdateType.valueOf(object.getString("t"));

		// Here the form of "v" is picked from the type alone. It matches toJson only when INSERT
		// and DELETE carry triples and DELETE_QUERY carries a query.
		switch (type) {
		case INSERT:
		case DELETE:
			DataTriple triple = DataTriple.fromJson(object.getJSONObject("v"));
			return new DataUpdate(type, triple);
			
		case DELETE_QUERY:
			String query = object.getString("v");
			return new DataUpdate(type, query);
			
		// Unreachable while UpdateType has these three values. Unknown names already fail in
		// valueOf.
		default:
			throw new JSONException("Could not decode data update of type " + type);
		}
	}

}
