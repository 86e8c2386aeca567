package org.pelsarix.yasoop.generator;

/**
 * Each add method starts one kind of primary term. Only a variable is set directly. The other
 * kinds return a generator that fills them in.
 */
public interface PrimaryExpressionGenerator {
	/**
	 * Add a brackettedExpression
	 * 
	 * @return new generator to define the brackettedExpression
	 */
	BrackettedExpressionGenerator addBrackettedExpression();

	/**
	 * Add a literal to the primary expression
	 * 
	 * @return literal generator to define the literal
	 */
	LiteralGenerator addLiteral();

	/**
	 * Add a variable to the primary expression
	 * 
	 * @param v
	 *            variable
	 */
	void addVar(String v);

	/**
	 * Add an iri or function to the primary expression
	 * 
	 * @return iri or function to define the iri or function
	 */
	IriOrFunctionGenerator addIriOrFunction();
}
