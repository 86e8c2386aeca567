/*
 * Numeric expression step that leads only to adding a primary expression.
 */
package org.pelsarix.yasoop.generator;

public interface NumericExpressionGenerator {

	PrimaryExpressionGenerator addPrimaryExpression();
}
