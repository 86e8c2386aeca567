/*
 * Iterable SPARQL solutions, with their count and the projected variable names.
 */
package eu.cysaria.sdk.data;

public interface SparqlQueryResults extends Iterable<SparqlQuerySolution> {

    public int size();
    public String[] getVariables();

}
