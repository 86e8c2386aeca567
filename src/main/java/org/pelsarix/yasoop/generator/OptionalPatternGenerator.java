/*
 * Optional pattern builder; its single call yields the inner query pattern generator.
 */
package org.pelsarix.yasoop.generator;

public interface OptionalPatternGenerator {

	QueryPatternGenerator setQueryPattern();
}
