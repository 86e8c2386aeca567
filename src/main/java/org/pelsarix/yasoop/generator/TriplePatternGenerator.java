package org.pelsarix.yasoop.generator;

/**
 * The expect methods choose which position, subject, predicate or object, the next add call fills.
 */
public interface TriplePatternGenerator {

	/**
	 * Expect the next variable to be the subject
	 */
	void expectSubject();

	/**
	 * Expect the next variable to be the predicate
	 */
	void expectPredicate();

	/**
	 * Expect the next variable to be the object
	 */
	void expectObject();

	/**
	 * Add a variable
	 * 
	 * @param name
	 *            variable name
	 */
	void addVariable(String name);

	/**
	 * Add an iri
	 * 
	 * @param iri
	 *            iri
	 */
	void addIri(String iri);

	/**
	 * @return a new literal generator for the value
	 */
	LiteralGenerator addLiteral();

}
