package eu.cysaria.sdk.lod;

import com.hp.hpl.jena.query.ResultSet;

import eu.cysaria.sdk.data.SparqlQueryResults;
import eu.cysaria.sdk.data.SparqlQueryResultsFactory;
import eu.cysaria.sdk.lod.json.JsonResultSet;

/**
 * Factory implementation for creating {@link SparqlQueryResults} objects from JSON strings.
 * 
 * This implementation is based on the Apache Jena library.
 * 
 */
public class SparqlQueryResultsFactoryForJenaDerivates implements
	SparqlQueryResultsFactory {
	

    /** Binding factory for custom terms */
    private BindingFactory bindingFactory;
    /**
     * Creates an instance of {@link SparqlQueryResultsFactoryForJenaDerivates}.
     * 
     * @param bindingFactory
     *            The {@link BindingFactory} for creating Jena bindings.
     * @throws NullPointerException
     *             If parameter is NULL.
     */
    public SparqlQueryResultsFactoryForJenaDerivates(
	    BindingFactory bindingFactory) {
	if (bindingFactory == null) {
	    throw new NullPointerException("Parameter should not be null");
	}
        this.bindingFactory = bindingFactory;
    }
    
    @Override
    public SparqlQueryResults fromJson(String queryResultsAsJson) {
        // The wrapper reads every row in its constructor, so this JSON result set is fully
        // consumed here. The same binding factory is shared by every parse.
        ResultSet resultSet = new JsonResultSet(queryResultsAsJson, bindingFactory);
        return new SparqlQueryResultsForJenaDerivates(resultSet);
    }

}
