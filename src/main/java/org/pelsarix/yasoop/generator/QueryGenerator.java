package org.pelsarix.yasoop.generator;

/**
 * The top-level generator. It takes prefixes and hands out the select query generator.
 */
public interface QueryGenerator {

	/**
	 * Add a prefix to the query
	 * 
	 * @param name
	 *            name of the prefix
	 * @param iri
	 *            ns of the prefix
	 */
	void addPrefix(String name, String iri);

	/**
	 * @return the new selectQuery generator
	 */
	SelectQueryGenerator setAsSelectQuery();
}
