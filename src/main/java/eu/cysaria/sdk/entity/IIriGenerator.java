package eu.cysaria.sdk.entity;

import eu.cysaria.sdk.entity.model.Entity;

/**
 * Interface for the creation of custom IRIs for entities.
 */
public interface IIriGenerator {
    
    /**
     * Generates an IRI for the given entity if possible. If no IRI can be generated, return null.
     * 
     * @param <T> the type of entity
     * @param entity the entity to generate the IRI for
     * @return the IRI for the entity or null if no IRI can be generated
     */
    <T extends Entity> String generateIri(T entity);
    
}
