package org.pelsarix.yasoop.generator;

/**
 * Call addQueryPattern once per alternative, then setFinished to close the union.
 */
public interface GroupOrUnionPatternGenerator {

	/**
	 * Add a query pattern to the union
	 * 
	 * @return a new generator to set the added query pattern
	 */
	QueryPatternGenerator addQueryPattern();

	/**
	 * finish definition of the union
	 */
	void setFinished();
}
