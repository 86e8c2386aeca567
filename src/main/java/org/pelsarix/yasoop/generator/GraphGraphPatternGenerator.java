package org.pelsarix.yasoop.generator;

/**
 * The graph is set by a variable or an iri. The inner pattern comes from setQueryPattern.
 */
public interface GraphGraphPatternGenerator {

	/**
	 * Set the graph to a variable
	 * 
	 * @param v
	 *            name of the variable
	 */
	void setEndPointVar(String v);

	/**
	 * Set the graph to an iri
	 * 
	 * @param iri
	 */
	void setEndPointIri(String iri);

	/**
	 * @return a generator for the inner query pattern
	 */
	QueryPatternGenerator setQueryPattern();

}
