/*
 * Reflection metadata for one mapped entity field, read by the manager when it builds and removes
 * triples and by selectors when they resolve references.
 */
package eu.cysaria.sdk.entity;

import java.lang.reflect.Field;

public class EntityField {

    public Field field;
    /**
     * When true, the entity is the object rather than the subject of this field's triples.
     */
    public boolean reverse;
    public String predicate;
    public boolean isSet;
    /**
     * When true, values are stored as literals from toString(), and when false, as the IRIs of
     * referenced entities.
     */
    public boolean isPrimitive;

    @Override
    public String toString() {
        return "Class: " + field.getDeclaringClass().getName() + " Field: " + this.field.getName()
                + " Predicate: " + predicate + " Reverse: " + reverse
                + " IsList: " + isSet + " IsPrimitive: " + isPrimitive;
    }

}
