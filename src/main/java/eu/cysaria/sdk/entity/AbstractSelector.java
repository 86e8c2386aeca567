/*
 * Base for selectors that add SPARQL graph patterns to the query an EntityTree builds for a
 * manager. Subclasses supply getSelection and can use the helpers here. One helper resolves a
 * dotted reference path into the chain of entity fields. Others write a triple pattern in either
 * direction and encode IRIs and literals for safe inclusion in query text.
 */
package eu.cysaria.sdk.entity;

import eu.cysaria.sdk.entity.model.Entity;

import java.util.List;

public abstract class AbstractSelector {

    public abstract <T extends Entity> String getSelection(
            AsyncEntityManager<?, ?> manager, EntityTree<?, ?> tree, List<String> variables);

    /**
     * Walks the path one segment at a time, so "author.address" gives the author field of parent
     * and then the address field of the author field's type.
     */
    protected EntityField[] getReferencedFields(
            AsyncEntityManager<?, ?> storage, Class<? extends Entity> parent, String reference) {
        Class<? extends Entity> type = parent;
        // The delimiter is escaped because split takes a regex and a bare '.' would match any
        // character.
        String[] sequence = reference.split("\\" + Character.toString(EntityReferences.DELIMITER));
        EntityField[] fields = new EntityField[sequence.length];
        outer:
        for (int i = 0; i < sequence.length; i++) {
            List<EntityField> list = storage.getEntityFields(type);
            try {
                for (EntityField f : list) {
                    if (f.field.getName().equals(sequence[i])) {
                        fields[i] = f;
                        // The next segment is looked up in the type taken from this field, which
                        // lets the path follow references.
                        type = (Class<? extends Entity>) EntityReflection.getBaseParameterType(f.field);
                        continue outer;
                    }
                }
            } catch (Exception e) {
                throw new EntityException("Cannot dereference " + reference + " in type " + parent.getName() + ".", e);
            }
            // Reached only when no field of the current type has the segment's name, because a
            // match continues the outer loop.
            throw new EntityException("Cannot find field for " + reference + " in type " + parent.getName() + ".");
        }
        return fields;
    }

    /**
     * With reverse set, the entity is the object rather than the subject of the pattern.
     */
    protected String getSelection(String subject, String predicate, String object, boolean reverse) {
        if (reverse) return object + " " + predicate + " " + subject;
        else return subject + " " + predicate + " " + object;
    }

    /**
     * Wraps the IRI in angle brackets and percent-encodes control characters, space and characters
     * not allowed inside an IRI reference, so a space becomes %20.
     */
    protected static String encodeUri(String s) {
        StringBuilder b = new StringBuilder(s.length() + 2);
        b.append('<');
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c <= 0x20 || "<>\"{}|^`\\".indexOf(c) >= 0) {
                b.append('%');
                b.append("0123456789ABCDEF".charAt((c >> 4) & 0xF));
                b.append("0123456789ABCDEF".charAt(c & 0xF));
            } else {
                b.append(c);
            }
        }
        b.append('>');
        return b.toString();
    }

    /**
     * Produces a double-quoted SPARQL string literal with backslash escapes for quotes and control
     * characters.
     */
    protected static String encodeLiteral(String s) {
        // backslashes first, so the escapes added below are not doubled
        s = s.replace("\\", "\\\\");
        s = s.replace("\t", "\\t");
        s = s.replace("\n", "\\n");
        s = s.replace("\r", "\\r");
        s = s.replace("\b", "\\b");
        s = s.replace("\f", "\\f");
        s = s.replace("\"", "\\\"");
        s = s.replace("\'", "\\\'");
        return "\"" + s + "\"";
    }

}
