/*
 * Builds an IRI from the entity's runtime class name with dots turned into slashes, then a slash
 * and a random long that may be negative: class a.b.C gives the http scheme, then a/b/C/, then the
 * number.
 */
package eu.cysaria.sdk.entity.iri;

import eu.cysaria.sdk.entity.IIriGenerator;
import eu.cysaria.sdk.entity.model.Entity;

import java.util.Random;

public class RandomIriGenerator implements IIriGenerator {
    
    private Random random = new Random();

    @Override
    public <T extends Entity> String generateIri(T entity) {
        return new String("http://"+entity.getClass().getName().replace('.', '/')+"/"+random.nextLong());
    }

}
