/*
 * An empty public class with no fields or methods of its own.
 */
package eu.cysaria.sdk.api.generic.sparql.model;

public class SelectQueryFactory {

}
