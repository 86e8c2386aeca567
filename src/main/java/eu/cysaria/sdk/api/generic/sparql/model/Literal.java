/*
 * Marker for graph nodes that are literal values rather than IRIs or variables.
 */
package eu.cysaria.sdk.api.generic.sparql.model;

public interface Literal extends GraphNode {

}
