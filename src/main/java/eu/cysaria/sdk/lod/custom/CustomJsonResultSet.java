package eu.cysaria.sdk.lod.custom;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.stream.JsonReader;
import com.hp.hpl.jena.query.ResultSet;
import com.hp.hpl.jena.sparql.resultset.ResultSetMem;

import eu.cysaria.sdk.lod.BindingFactory;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * In-memory result set with a JSON representation, which uses a
 * {@link BindingFactory} for object creation.
 * 
 */
public final class CustomJsonResultSet extends ResultSetMem {

    /** Binding factory for custom terms */
    private BindingFactory bindingFactory;
    /** List of prefixes, which shall be used for IRIs, which can be abbreviated with those. */
    private PrefixList prefixes = PrefixList.EMPTY;

    /**
     * Wraps a given ResultSet and provides a JSON string representation of it.
     * 
     * @param resultSet
     *            The result set which shall wrapped.
     * @param bindingFactory
     *            The binding factory, which shall be used for wrapped elements
     * @param prefixes
     *            List of prefixes, which shall be used for IRIs, which can be abbreviated with those.
     * @return The created JsonResultSet
     */
    public static CustomJsonResultSet fromResultSet(ResultSet resultSet, BindingFactory bindingFactory, PrefixList prefixes) {
        return new CustomJsonResultSet(resultSet, bindingFactory, prefixes);
    }
    
    /**
     * Parses a string representation of a query result and provides a
     * JsonResultSet object
     * 
     * @param resultSetAsJsonString
     *            The JSON string which shall be parsed.
     * @param bindingFactory
     *            The binding factory, which shall be used by the result set
     * @return The created JsonResultSet
     */
    public static CustomJsonResultSet fromJsonString(String resultSetAsJsonString, BindingFactory bindingFactory) {
        return new CustomJsonResultSet(resultSetAsJsonString, bindingFactory);
    }

    /**
     * Uses no state of this instance and returns a separate object. The reader is closed, and with
     * it the stream, even when parsing fails.
     */
    public CustomJsonResultSet fromJsonStream(InputStream in, BindingFactory bindingFactory) throws IOException  {
        
        // Giving UTF-8 explicitly keeps decoding independent of the platform default charset.
        JsonReader reader = new JsonReader(new InputStreamReader(in, "UTF-8"));
        CustomJsonResultSetAdapter adapter = new CustomJsonResultSetAdapter(bindingFactory);
        try {
            return adapter.read(reader);
        } finally {
            reader.close();
        }
    }
    
    /**
     * Wraps a given ResultSet and provides a JSON string representation of it.
     * 
     * @param resultSet
     *            The result set which shall wrapped.
     * @param bindingFactory
     *            The binding factory, which shall be used for wrapped elements
     * @param prefixes List of prefixes for abbreviation and IRIs.
     */
    private CustomJsonResultSet(ResultSet resultSet, BindingFactory bindingFactory, PrefixList prefixes) {
        // super must come first, so the null checks below run only after the rows have been taken
        // from resultSet.
        super(resultSet);
        setBindingFactory(bindingFactory);
        setPrefixes(prefixes);        
    }

    private void setBindingFactory(BindingFactory bindingFactory){
        if (bindingFactory == null) {
            throw new NullPointerException("Parameter cannot be null");
        }
        this.bindingFactory = bindingFactory;
    }

    private void setPrefixes(PrefixList prefixes) {
        if (prefixes == null) {
            throw new NullPointerException("Parameter cannot be null");
        }
        this.prefixes = prefixes;
    }
    
    /**
     * Parses a given string and creates a result set object of that string
     * representation.
     * 
     * @param resultSetAsJsonString
     *            The JSON string which shall be parsed.
     * @param bindingFactory
     *            The binding factory, which shall be used for wrapped elements
     */
    private CustomJsonResultSet(String resultSetAsJsonString, BindingFactory bindingFactory) {
        // Parsing runs before the null check on bindingFactory, because super must come first.
        // This constructor leaves prefixes at PrefixList.EMPTY.
        super(constructResultSet(resultSetAsJsonString, bindingFactory));
        setBindingFactory(bindingFactory);
    }

    /**
     * Helper method for constructing the wrapped ResultSet
     * 
     * @param resultSetAsJsonString
     *            The JSON string representation of the result set
     * @param bindingFactory
     *            The binding factory, which shall be used for wrapped elements
     * @return The created ResultSet object
     */
    private static ResultSet constructResultSet(String resultSetAsJsonString, BindingFactory bindingFactory) {

        GsonBuilder builder = new GsonBuilder();
        builder.registerTypeHierarchyAdapter(ResultSet.class, new CustomJsonResultSetAdapter(
                bindingFactory));
        Gson gson = builder.create();
        // Because the adapter is registered for the whole ResultSet hierarchy, it alone decides
        // how the JSON is read.
        return gson.fromJson(resultSetAsJsonString, ResultSet.class);
    }

    /**
     * Returns a string representation of the result set in JSON format.
     * @return String representation of the result set.
     */
    public String asJsonString(){
        // The writer iterates a fresh copy with the same factory and prefixes, not this set
        // itself.
        CustomJsonResultSet copy = fromResultSet(this, bindingFactory, prefixes);
        return copy.constructJsonString();
    }
    /**
     * Helper method for constructing a JSON string representing the result set.
     * @return String representation of the result set.
     */
    private String constructJsonString() {
        GsonBuilder builder = new GsonBuilder();
        builder.registerTypeHierarchyAdapter(ResultSet.class, new CustomJsonResultSetAdapter(
                bindingFactory, new IriPrefixes(prefixes)).nullSafe());
        Gson gson = builder.create();
        return gson.toJson(this);
    }
    
    @Override
    public String toString() {
        // Serializes the whole result set, so the cost grows with the number of rows.
        return "JsonResultSet [jsonString=" + asJsonString() + "]";
    }
}
