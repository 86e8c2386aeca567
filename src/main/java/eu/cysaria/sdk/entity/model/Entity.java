/*
 * Base model type holding an entity's IRI, which only subclasses and this package can set.
 */
package eu.cysaria.sdk.entity.model;

public class Entity {
	
	private String iri;
	
	public String getIri() {
		return iri;
	}

	protected void setIri(String iri) {
		this.iri = iri;
	}
}
