/*
 * One SPARQL result row, whose variable bindings can be tested as IRI or literal and read as
 * strings.
 */
package eu.cysaria.sdk.data;

public interface SparqlQuerySolution {

    public boolean isLiteral(String variable);
    public String getLiteralFor(String variable);

    public boolean isIri(String variable);
    public String getIriFor(String variable);

}
