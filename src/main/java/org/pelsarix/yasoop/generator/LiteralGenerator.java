package org.pelsarix.yasoop.generator;

/**
 * Only simple literals can be set through this interface.
 */
public interface LiteralGenerator {

	/**
	 * Set a simple literal
	 * 
	 * @param value
	 *            value of the literal
	 */
	void addSimpleLiteral(String value);

}
