package org.pelsarix.yasoop.generator;

/**
 * The endpoint comes from an iri or from a variable. The body of the service is built through
 * setQueryPattern.
 */
public interface ServicePatternGenerator {

	/**
	 * Set the silent option of the query to true.<br>
	 * Since the default of the silent option is false it should be set here if
	 * the option should occur in the query.
	 */
	void setSilent();

	/**
	 * Set the endpoint for the service by an iri
	 * 
	 * @param iri
	 *            iri
	 */
	void setEndPointIri(String iri);

	/**
	 * Set the endpoint for the service by a variable
	 * 
	 * @param v
	 *            the name of the variable
	 */
	void setEndPointVar(String v);

	/**
	 * @return the new query pattern generator
	 */
	QueryPatternGenerator setQueryPattern();
}
