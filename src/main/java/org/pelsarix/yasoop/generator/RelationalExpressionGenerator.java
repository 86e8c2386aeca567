/*
 * Relational expression builder offering numeric operands and an equals operator.
 */
package org.pelsarix.yasoop.generator;

public interface RelationalExpressionGenerator {

	NumericExpressionGenerator addNumericExpression();

	void addEquals();
}
