/*
 * Contract for filter expressions that render to SPARQL, optionally shortening IRIs through a
 * prefix list.
 */
package eu.cysaria.sdk.api.generic.sparql.model;

public interface Expression {
	public String asSparqlString();

	public String asSparqlString(PrefixList prefixes);
}
