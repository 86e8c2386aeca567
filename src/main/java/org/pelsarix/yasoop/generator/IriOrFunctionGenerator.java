package org.pelsarix.yasoop.generator;

/**
 * Only the iri form can be set through this interface.
 */
public interface IriOrFunctionGenerator {

	/**
	 * Set the iri value
	 * 
	 * @param value
	 *            iri value
	 */
	void setIri(String value);
}
