package org.pelsarix.yasoop.generator;

/**
 * Each add call appends one element and returns its own generator. Nesting comes from the service,
 * graph, optional and union generators, which each lead back to another QueryPatternGenerator.
 */
public interface QueryPatternGenerator {

	/**
	 * Add a service pattern to the query pattern
	 * 
	 * @return a new service pattern generator that should set values for the
	 *         added pattern
	 */
	ServicePatternGenerator addServicePattern();

	/**
	 * Add a triple pattern to the query pattern
	 * 
	 * @return a new triple pattern generator that should set values for the
	 *         added pattern
	 */
	TriplePatternGenerator addTriplePattern();

	/**
	 * Add a graph graph pattern to the query pattern
	 * 
	 * @return a new graph graph pattern generator that should set values for
	 *         the added pattern
	 */
	GraphGraphPatternGenerator addGraphGraphPattern();

	/**
	 * Add a optional pattern to the query pattern
	 * 
	 * @return a new optional pattern generator that should set values for the
	 *         added pattern
	 */
	OptionalPatternGenerator addOptionalPattern();

	/**
	 * Add a union pattern to the query pattern
	 * 
	 * @return a new union pattern generator that should set values for the
	 *         added pattern
	 */
	GroupOrUnionPatternGenerator addGroupOrUnionPattern();

	/**
	 * Add a filter to the query pattern
	 * 
	 * @return a new filter generator
	 */
	FilterGenerator addFilter();
}
