/*
 * Restricts an entity tree's variable to one fixed IRI by emitting a SPARQL FILTER equality. The
 * IRI is encoded once in the constructor, and storage and variables are not used.
 */
package eu.cysaria.sdk.entity.selector;

import eu.cysaria.sdk.entity.AbstractSelector;
import eu.cysaria.sdk.entity.AsyncEntityManager;
import eu.cysaria.sdk.entity.EntityTree;
import eu.cysaria.sdk.entity.model.Entity;

import java.util.List;

public class IriSelector extends AbstractSelector {

    private String value;

    public IriSelector(String value) {
        this.value = encodeUri(value);
    }

    @Override
    public <T extends Entity> String getSelection(AsyncEntityManager<?, ?> storage, EntityTree<?, ?> tree, List<String> variables) {
        return "FILTER(?"+tree.getName()+" = "+value+"). ";
    }
}
