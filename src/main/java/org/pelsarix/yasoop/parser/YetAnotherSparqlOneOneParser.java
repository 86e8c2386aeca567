/*
 * Reads the whole input into text, then tokenizes it one token ahead. advance() sets token to the
 * current unconsumed token, or null at the end. The recursive methods consume tokens and call the
 * generator in the order the parts appear in the query. term() turns variables, IRIs, prefixed
 * names and literals into strings made of a kind mark and a value. Each parse resets next and the
 * prefix map, so one instance can be reused. Every syntax error becomes a ParseException that
 * gives the position.
 */
package org.pelsarix.yasoop.parser;

import java.io.IOException;
import java.io.Reader;
import java.util.HashMap;
import java.util.Map;

import org.pelsarix.yasoop.generator.BrackettedExpressionGenerator;
import org.pelsarix.yasoop.generator.GraphGraphPatternGenerator;
import org.pelsarix.yasoop.generator.GroupOrUnionPatternGenerator;
import org.pelsarix.yasoop.generator.PrimaryExpressionGenerator;
import org.pelsarix.yasoop.generator.QueryGenerator;
import org.pelsarix.yasoop.generator.QueryPatternGenerator;
import org.pelsarix.yasoop.generator.RelationalExpressionGenerator;
import org.pelsarix.yasoop.generator.SelectQueryGenerator;
import org.pelsarix.yasoop.generator.ServicePatternGenerator;
import org.pelsarix.yasoop.generator.TriplePatternGenerator;

/**
 * Recursive-descent parser for the part of SPARQL 1.1 that the generators can
 * express: PREFIX declarations and SELECT queries with triple patterns,
 * OPTIONAL, groups and UNION, GRAPH, SERVICE and FILTER with bracketted
 * expressions of '=', '&&' and '||'. The parsed query is handed to a
 * {@link QueryGenerator}.
 */
public class YetAnotherSparqlOneOneParser {

	/**
	 * IRI that the verb "a" expands to.
	 */
	private static final String RDF_TYPE = "http://www.w3.org/1999/02/22-rdf-syntax-ns#type";

	/** Terms are kept as a kind mark followed by the value. */
	private static final String VARIABLE = "?";
	/**
	 * For example the token <abc> becomes "<abc" and 'room' becomes "\"room"; callers test the
	 * first character and strip it with substring(1).
	 */
	private static final String IRI = "<";
	private static final String LITERAL = "\"";

	/**
	 * Whole query text, read once before tokenizing.
	 */
	private String text;
	/**
	 * Current token, kept until a caller consumes it; null marks the end of the text.
	 */
	private String token;
	/**
	 * Start of the current token, used in error messages.
	 */
	private int position;
	/**
	 * Index just after the current token, where advance() resumes.
	 */
	private int next;
	/**
	 * Declared prefixes, used by term() to expand prefixed names.
	 */
	private final Map<String, String> prefixes = new HashMap<String, String>();

	public void parseFromTo(Reader input, QueryGenerator generator) throws ParseException {
		StringBuilder b = new StringBuilder();
		char[] buffer = new char[1024];
		try {
			// Reads until read() returns -1; an IOException is turned into a ParseException.
			for (int n = input.read(buffer); n != -1; n = input.read(buffer)) {
				b.append(buffer, 0, n);
			}
		} catch (IOException e) {
			throw new ParseException("Cannot read the query: " + e.getMessage());
		}
		text = b.toString();
		next = 0;
		prefixes.clear();
		// Loads the first token, because every method below expects token to hold the current one.
		advance();
		while (isKeyword("PREFIX")) {
			advance();
			// The name must end with its only colon: "ex:" gives ex and ":" gives an empty name,
			// while "ex:a:" is rejected.
			if (token == null || !token.endsWith(":") || token.indexOf(':') != token.length() - 1) {
				throw error("a prefix name");
			}
			String name = token.substring(0, token.length() - 1);
			advance();
			// The IRI kind also accepts a name with an already declared prefix, which term()
			// expands.
			String iri = term("an IRI", IRI, false).substring(1);
			prefixes.put(name, iri);
			generator.addPrefix(name, iri);
		}
		if (!isKeyword("SELECT")) {
			throw error("SELECT");
		}
		advance();
		SelectQueryGenerator select = generator.setAsSelectQuery();
		if (isKeyword("DISTINCT")) {
			select.setDistinct();
			advance();
		} else if (isKeyword("REDUCED")) {
			select.setReduced();
			advance();
		}
		if (is("*")) {
			select.setReturnAllVariables();
			advance();
		} else {
			// At least one variable is required; the loop continues while the next token starts
			// with "?" or "$".
			do {
				select.addResultVariable(term("a variable or '*'", VARIABLE, false).substring(1));
			} while (token != null && "?$".indexOf(token.charAt(0)) >= 0);
		}
		// WHERE is optional.
		if (isKeyword("WHERE")) {
			advance();
		}
		groupGraphPattern(select.setQueryPattern());
		// Any token after the closing "}" is an error.
		if (token != null) {
			throw error("the end of the query");
		}
	}

	private void groupGraphPattern(QueryPatternGenerator pattern) throws ParseException {
		expect("{");
		// A "." is skipped wherever it appears, so separators between parts are optional.
		while (!is("}")) {
			if (token == null) {
				throw error("'}'");
			} else if (is(".")) {
				advance();
			} else if (isKeyword("OPTIONAL")) {
				advance();
				groupGraphPattern(pattern.addOptionalPattern().setQueryPattern());
			} else if (isKeyword("GRAPH")) {
				advance();
				GraphGraphPatternGenerator graph = pattern.addGraphGraphPattern();
				// The kinds "?<" accept a variable or an IRI and reject literals.
				String endPoint = term("a variable or an IRI", VARIABLE + IRI, false);
				if (endPoint.startsWith(VARIABLE)) {
					graph.setEndPointVar(endPoint.substring(1));
				} else {
					graph.setEndPointIri(endPoint.substring(1));
				}
				groupGraphPattern(graph.setQueryPattern());
			} else if (isKeyword("SERVICE")) {
				advance();
				ServicePatternGenerator service = pattern.addServicePattern();
				if (isKeyword("SILENT")) {
					service.setSilent();
					advance();
				}
				String endPoint = term("a variable or an IRI", VARIABLE + IRI, false);
				if (endPoint.startsWith(VARIABLE)) {
					service.setEndPointVar(endPoint.substring(1));
				} else {
					service.setEndPointIri(endPoint.substring(1));
				}
				groupGraphPattern(service.setQueryPattern());
			} else if (isKeyword("FILTER")) {
				advance();
				brackettedExpression(pattern.addFilter().addBrackettedExpression());
			} else if (is("{")) {
				// A nested group always becomes a union, with one branch when no UNION follows;
				// setFinished is called after the last branch.
				GroupOrUnionPatternGenerator union = pattern.addGroupOrUnionPattern();
				groupGraphPattern(union.addQueryPattern());
				while (isKeyword("UNION")) {
					advance();
					groupGraphPattern(union.addQueryPattern());
				}
				union.setFinished();
			} else {
				triplesSameSubject(pattern);
				// A following term start means the separator is missing: "?s ?p ?o ?x" fails here,
				// while "}" or a keyword is allowed.
				if (token != null && ("?$<\"'".indexOf(token.charAt(0)) >= 0 || token.indexOf(':') >= 0)) {
					throw error("'.' or '}'");
				}
			}
		}
		// Consumes the closing "}".
		advance();
	}

	/**
	 * The subject is read once, predicates are separated by ";" and objects by ",", and each
	 * object adds one triple. For example "?s a :C ; :p ?x , ?y" adds three triples. A trailing
	 * ";" before "." or "}" is allowed.
	 */
	private void triplesSameSubject(QueryPatternGenerator pattern) throws ParseException {
		String subject = term("a variable, an IRI or a literal", VARIABLE + IRI + LITERAL, false);
		do {
			// The verb flag makes "a" valid here, and literals are excluded as predicates.
			String predicate = term("a variable, an IRI or 'a'", VARIABLE + IRI, true);
			do {
				String object = term("a variable, an IRI or a literal", VARIABLE + IRI + LITERAL, false);
				TriplePatternGenerator triple = pattern.addTriplePattern();
				triple.expectSubject();
				add(triple, subject);
				triple.expectPredicate();
				add(triple, predicate);
				triple.expectObject();
				add(triple, object);
			} while (accept(","));
		} while (accept(";") && !is(".") && !is("}"));
	}

	/**
	 * Strips the kind mark and passes the value to the matching generator call.
	 */
	private static void add(TriplePatternGenerator triple, String term) {
		String value = term.substring(1);
		if (term.startsWith(VARIABLE)) {
			triple.addVariable(value);
		} else if (term.startsWith(IRI)) {
			triple.addIri(value);
		} else {
			triple.addLiteral().addSimpleLiteral(value);
		}
	}

	private void brackettedExpression(BrackettedExpressionGenerator expression) throws ParseException {
		expect("(");
		relationalExpression(expression.addRelationalExpression());
		// The && and || operators are recorded in the order read, each between two relational
		// expressions.
		while (is("&&") || is("||")) {
			if (is("&&")) {
				expression.addAnd();
			} else {
				expression.addOr();
			}
			advance();
			relationalExpression(expression.addRelationalExpression());
		}
		expect(")");
	}

	private void relationalExpression(RelationalExpressionGenerator relation) throws ParseException {
		primaryExpression(relation.addNumericExpression().addPrimaryExpression());
		// A relation holds at most one "=".
		if (accept("=")) {
			relation.addEquals();
			primaryExpression(relation.addNumericExpression().addPrimaryExpression());
		}
	}

	private void primaryExpression(PrimaryExpressionGenerator primary) throws ParseException {
		// A "(" starts a nested bracketted expression, handled recursively.
		if (is("(")) {
			brackettedExpression(primary.addBrackettedExpression());
			return;
		}
		String term = term("'(', a variable, an IRI or a literal", VARIABLE + IRI + LITERAL, false);
		String value = term.substring(1);
		if (term.startsWith(VARIABLE)) {
			primary.addVar(value);
		} else if (term.startsWith(IRI)) {
			primary.addIriOrFunction().setIri(value);
		} else {
			primary.addLiteral().addSimpleLiteral(value);
		}
	}

	/**
	 * Reads the current token as a term of one of the given kinds.
	 */
	private String term(String expected, String kinds, boolean verb) throws ParseException {
		// Reads the current token as a term and advances only when the term's kind is among the
		// kinds allowed. On an error the token stays in place for the message.
		String result = null;
		if (token != null) {
			char c = token.charAt(0);
			if (c == '?' || c == '$') {
				result = VARIABLE + token.substring(1);
			} else if (c == '<') {
				result = IRI + token.substring(1, token.length() - 1);
			} else if (c == '"' || c == '\'') {
				// Single- and double-quoted literals both get the double-quote mark; the quotes
				// are stripped and escapes are kept as written.
				result = LITERAL + token.substring(1, token.length() - 1);
			} else if (verb && token.equals("a")) {
				result = IRI + RDF_TYPE;
			} else if (token.indexOf(':') >= 0) {
				String prefix = token.substring(0, token.indexOf(':'));
				if (!prefixes.containsKey(prefix)) {
					throw new ParseException("Undeclared prefix '" + prefix + "' at position " + position);
				}
				// With ex declared as "urn:x/", the name ex:room becomes "<urn:x/room".
				result = IRI + prefixes.get(prefix) + token.substring(prefix.length() + 1);
			}
		}
		// Rejects unknown tokens and terms of a kind the caller does not allow.
		if (result == null || kinds.indexOf(result.charAt(0)) < 0) {
			throw error(expected);
		}
		advance();
		return result;
	}

	private boolean is(String text) {
		return text.equals(token);
	}

	private boolean isKeyword(String keyword) {
		// Keywords match without regard to case, so "select" is accepted.
		return keyword.equalsIgnoreCase(token);
	}

	private boolean accept(String text) throws ParseException {
		if (is(text)) {
			advance();
			return true;
		}
		return false;
	}

	private void expect(String text) throws ParseException {
		if (!accept(text)) {
			throw error("'" + text + "'");
		}
	}

	private ParseException error(String expected) {
		return new ParseException("Expected " + expected + " at position " + position + " but found "
				+ (token == null ? "the end of the query" : "'" + token + "'"));
	}

	/**
	 * Moves to the next token: an IRI, a variable, a literal, a name, a
	 * keyword or a punctuation mark. The token is null at the end of the text.
	 */
	private void advance() throws ParseException {
		int i = next;
		// Skips whitespace and "#" comments up to the end of the line.
		while (i < text.length() && (Character.isWhitespace(text.charAt(i)) || text.charAt(i) == '#')) {
			if (text.charAt(i) == '#') {
				while (i < text.length() && text.charAt(i) != '\n') {
					i++;
				}
			} else {
				i++;
			}
		}
		// The start is recorded before scanning, so errors point at the first character of the
		// token.
		position = i;
		token = null;
		if (i == text.length()) {
			next = i;
			return;
		}
		char c = text.charAt(i);
		int end;
		if (c == '<') {
			// An IRI runs to the first ">" that follows.
			end = text.indexOf('>', i) + 1;
			if (end == 0) {
				throw new ParseException("Expected '>' to close the IRI at position " + i);
			}
		} else if (c == '"' || c == '\'') {
			end = i + 1;
			while (end < text.length() && text.charAt(end) != c) {
				// A backslash skips the next character, so the quote in "a\"b" does not close the
				// literal.
				end += text.charAt(end) == '\\' ? 2 : 1;
			}
			// Reaching the end of the text means the literal was never closed.
			if (end >= text.length()) {
				throw new ParseException("Expected " + c + " to close the literal at position " + i);
			}
			end++;
		} else if (c == '?' || c == '$') {
			// Variable names are letters, digits and "_".
			end = nameEnd(i + 1, "_");
		} else if (text.startsWith("&&", i) || text.startsWith("||", i)) {
			end = i + 2;
		} else if ("{}().;,*=".indexOf(c) >= 0) {
			end = i + 1;
		} else {
			// Names may contain "_-:." but trailing dots are trimmed, so ":o." yields ":o" and
			// then ".".
			end = nameEnd(i, "_-:.");
			while (end > i && text.charAt(end - 1) == '.') {
				end--;
			}
		}
		// An empty token means the character is not recognized, as with "@"; a lone "?" or "$" has
		// no name.
		if (end == i || end == i + 1 && (c == '?' || c == '$')) {
			throw new ParseException("Unexpected character '" + c + "' at position " + i);
		}
		token = text.substring(i, end);
		next = end;
	}

	private int nameEnd(int i, String extra) {
		// Returns the first index at or after i that is neither a letter, a digit nor one of the
		// extra characters.
		while (i < text.length() && (Character.isLetterOrDigit(text.charAt(i)) || extra.indexOf(text.charAt(i)) >= 0)) {
			i++;
		}
		return i;
	}
}
