/*
 * Filter builder whose only step opens a bracketed expression generator.
 */
package org.pelsarix.yasoop.generator;

public interface FilterGenerator {

	BrackettedExpressionGenerator addBrackettedExpression();
}
