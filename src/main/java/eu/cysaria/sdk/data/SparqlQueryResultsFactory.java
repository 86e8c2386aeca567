/*
 * Builds query results from their JSON text form.
 */
package eu.cysaria.sdk.data;

public interface SparqlQueryResultsFactory {

    public SparqlQueryResults fromJson(String queryResultsAsJson);

}
