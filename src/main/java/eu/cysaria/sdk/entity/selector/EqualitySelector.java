/*
 * Turns a field reference and one or more values into SPARQL pattern text for an entity tree. The
 * values are encoded once, at construction, as IRIs or as literals depending on the flag. At query
 * time the reference is resolved to a chain of entity fields. The intermediate fields are joined
 * through fresh variables, and the last field is matched against each value, with the alternatives
 * combined by UNION. Every new variable name is added to the caller's variables list.
 */
package eu.cysaria.sdk.entity.selector;

import eu.cysaria.sdk.entity.AbstractSelector;
import eu.cysaria.sdk.entity.AsyncEntityManager;
import eu.cysaria.sdk.entity.EntityField;
import eu.cysaria.sdk.entity.EntityTree;
import eu.cysaria.sdk.entity.model.Entity;

import java.util.List;

public class EqualitySelector extends AbstractSelector {

    private final String reference;

    private final String[] values;

    public EqualitySelector(String reference, String value) {
        this(reference, value, false);
    }

    public EqualitySelector(String reference, String[] values) {
        this(reference, values, false);
    }

    public EqualitySelector(String reference, String value, boolean iri) {
        this(reference, new String[] { value }, iri);
    }

    /**
     * All the other constructors end here; a null values array fails when its length is read, and
     * an empty one later yields an empty selection.
     */
    public EqualitySelector(String reference, String[] values, boolean iri) {
        this.reference = reference;
        this.values = new String[values.length];
        for (int i = 0; i < values.length; i++) {
            if (iri) {
                this.values[i] = encodeUri(values[i]);
            }
            else {
                this.values[i] = encodeLiteral(values[i]);
            }
        }
    }

    @Override
    public <T extends Entity> String getSelection(AsyncEntityManager<?, ?> storage, EntityTree<?, ?> tree, List<String> variables) {
        // Resolves the reference against the tree's type into the field path that the pattern
        // walks, starting from the tree's own variable.
        EntityField[] fields = getReferencedFields(storage, tree.getType(), reference);
        return getSelection(tree, fields, values, variables);
    }

    protected String getSelection(EntityTree<?, ?> tree, EntityField fields[], String[] values, List<String> variables) {
        // With no fields or no values, the method returns an empty string instead of a pattern.
        if (fields.length > 0 && values.length > 0) {
            String next, variable = tree.getName();
            StringBuilder builder = new StringBuilder();
            // Every field but the last is a hop: each gets a new variable, which is registered in
            // variables, and the next triple starts from it.
            for (int i = 0 ; i < fields.length - 1 ; ++i) {
                next = tree.createVariable(variables, fields[i].field.getName());
                variables.add(next);
                builder.append(getSelection("?"+variable, "<"+fields[i].predicate+">", "?"+next, fields[i].reverse));
                builder.append(". ");
                variable = next;
            }
            // With two values a and b, the output ends as { pattern a } UNION { pattern b } . and
            // a single value gives just { pattern a } . with no UNION.
            for (int i = 0; i < values.length; i++) {
                builder.append("{ ");
                builder.append(getSelection("?"+variable, "<"+fields[fields.length - 1].predicate+">", values[i], fields[fields.length - 1].reverse));
                builder.append("} ");
                if (values.length - 1 == i) {
                    builder.append(". ");
                }
                else {
                    builder.append("UNION ");
                }
            }
            return builder.toString();
        }
        return "";
    }
}
