/*
 * Contract for RDF terms such as IRIs and variables that render to SPARQL.
 */
package eu.cysaria.sdk.api.generic.sparql.model;

public interface GraphNode {
	public String asSparqlString();

	public Object asSparqlString(final PrefixList prefixes);
}
