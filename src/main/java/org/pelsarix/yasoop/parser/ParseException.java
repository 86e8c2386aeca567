package org.pelsarix.yasoop.parser;

/**
 * Thrown if a text does not follow the supported SPARQL grammar.
 */
public class ParseException extends Exception {

	private static final long serialVersionUID = 1L;

	public ParseException(String message) {
		super(message);
	}
}
