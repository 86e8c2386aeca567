/*
 * Holds a SPARQL result set in memory together with its JSON text, built in either direction. From
 * a ResultSet, the rows are serialized by a Gson instance that routes the ResultSet type through
 * ResultSetAdapter. From JSON text, the same adapter parses the text back into rows. Both paths
 * hand the BindingFactory to the adapter, which uses it to rebuild each row when reading.
 */
package eu.cysaria.sdk.lod.json;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.hp.hpl.jena.query.ResultSet;
import com.hp.hpl.jena.sparql.resultset.ResultSetMem;

import eu.cysaria.sdk.lod.BindingFactory;

/**
 * Encapsulates a json-serialized {@link ResultSet} and additionally provides access to the json-serialized form.
 */
public class JsonResultSet extends ResultSetMem {

	private String jsonString;

	public JsonResultSet(ResultSet resultSet, BindingFactory bindingFactory) {
		super(resultSet);
		// Runs after super so the rows already sit in this object; the adapter walks them with
		// hasNext and next to produce the text.
		this.jsonString = constructJsonString(bindingFactory);
	}

	private String constructJsonString(BindingFactory bindingFactory) {
		GsonBuilder builder = new GsonBuilder();
		builder.registerTypeHierarchyAdapter(ResultSet.class,
				new ResultSetAdapter(bindingFactory).nullSafe());
		final Gson gson = builder.create();
		// Because the adapter is registered for the whole ResultSet type hierarchy, this instance
		// is itself written through ResultSetAdapter.write.
		return gson.toJson(this);
	}

	public JsonResultSet(String resultSetAsJsonString, BindingFactory bindingFactory) {
		super(constructResultSet(resultSetAsJsonString,bindingFactory));
		// The given text is kept as-is rather than re-serialized, so asJsonString returns exactly
		// what the caller passed in.
		this.jsonString = resultSetAsJsonString;
	}
	
	private static ResultSet constructResultSet(String resultSetAsJsonString, BindingFactory bindingFactory) {
		GsonBuilder builder = new GsonBuilder();
		builder.registerTypeHierarchyAdapter(ResultSet.class,
				new ResultSetAdapter(bindingFactory).nullSafe());
		final Gson gson = builder.create();
		return gson.fromJson(resultSetAsJsonString, ResultSet.class);
	}

	public String asJsonString() {
		return jsonString;
	}

	@Override
	public String toString() {
		return "JsonResultSet [jsonString=" + jsonString + "]";
	}
	
	
	
}
