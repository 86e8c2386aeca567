package org.pelsarix.yasoop.generator;

/**
 * Each addResultVariable call adds one more variable. The pattern body is built through the
 * generator returned by setQueryPattern.
 */
public interface SelectQueryGenerator {

	/**
	 * Set the query to select distinct
	 */
	void setDistinct();

	/**
	 * Set the query to select reduced
	 */
	void setReduced();

	/**
	 * Add a variable which is returned by the select.<br>
	 * If no variables are returned all variables are returned.
	 * 
	 * @param v
	 *            variable
	 */
	void addResultVariable(String v);

	/**
	 * Return all available variables in the current context
	 */
	void setReturnAllVariables();

	/**
	 * @return the new query pattern generator
	 */
	QueryPatternGenerator setQueryPattern();
}
