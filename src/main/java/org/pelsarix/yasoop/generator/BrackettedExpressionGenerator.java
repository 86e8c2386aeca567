package org.pelsarix.yasoop.generator;

/**
 * Builds a bracketed expression from relational expressions joined by 'and' or 'or'.
 */
public interface BrackettedExpressionGenerator {

	/**
	 * Set a relational expression
	 * 
	 * @return generator
	 */
	RelationalExpressionGenerator addRelationalExpression();

	/**
	 * Add an 'and'
	 */
	void addAnd();

	/**
	 * Add an 'or'
	 */
	void addOr();
}
