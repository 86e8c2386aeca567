/*
 * Reflection helpers that describe annotated Entity subclasses as EntityField descriptors and
 * write converted values into their fields. loadEntityFields walks from a type up through its
 * superclasses, stopping before Entity. It turns each @PredicateClass field into a forward
 * descriptor, and each @Relation field into a reverse descriptor whose predicate it borrows from
 * the mappedBy field on the related type through loadEntityField. getBaseParameterType unwraps
 * Set<X> to X, and the is*Parameter checks built on it decide how a field is classified.
 * setPrimitiveField and setEntityField then either assign a value or add it to the field's
 * existing Set, wrapping failures in EntityException.
 */
package eu.cysaria.sdk.entity;

import eu.cysaria.sdk.entity.model.Entity;
import eu.cysaria.sdk.entity.model.OntologyClass;
import eu.cysaria.sdk.entity.model.PredicateClass;
import eu.cysaria.sdk.entity.model.Relation;

import java.lang.reflect.Field;
import java.lang.reflect.ParameterizedType;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

/**
 * Helper class for reflection magic for entities.
 */
public class EntityReflection {

  /**
   * Marker for a null literal: a string equal to it converts to null, and a string starting with
   * it has the prefix removed before conversion, so "!NULL42" for an int field yields 42.
   */
  public static final String NULL_VALUE = "!NULL";
  /**
   * Cached handle to Entity's private "iri" field, filled on first use by getIriField.
   */
  private static Field iriField;
  
  /**
   * Looks the field up once and makes it accessible so callers can read or write the IRI of any
   * entity; later calls return the cached Field, and a failed lookup becomes a RuntimeException
   * without a cause.
   */
  public static Field getIriField() {
    if (iriField == null) {
      try {
        iriField = Entity.class.getDeclaredField("iri");
        iriField.setAccessible(true);
      } catch (Exception e) {
        throw new RuntimeException("Failed to load iri field.");
      }
    }
    return iriField;
  }
  
  /**
   * Converts a string into the boxed value matching the field's base type by testing the wrapper
   * types in order; String and any unlisted type get the data back unchanged. Parse errors, such
   * as "abc" for an Integer field, and a null data string are rethrown as EntityException naming
   * the field, its class and the data.
   */
  public static Object convertPrimitiveValue(EntityField field, String data) {
    try {
      // The base type is used, so a Set<Integer> field converts each element to Integer.
      Class type = getBaseParameterType(field.field);
      if (data.equals(NULL_VALUE)) {
        return null;
      }
      // Only the leading marker is cut; the remaining text is converted as usual.
      if (data.startsWith(NULL_VALUE)) {
        data = data.substring(NULL_VALUE.length());
      }
      if (type.equals(boolean.class) || type.equals(Boolean.class)) {
        // Any text other than "true" (ignoring case) gives false here rather than an exception.
        return new Boolean(data);
      }
      if (type.equals(char.class) || type.equals(Character.class)) {
        // Only the first character is kept; an empty string fails and is reported as an
        // EntityException.
        return new Character(data.charAt(0));
      }
      if (type.equals(short.class) || type.equals(Short.class)) {
        return new Short(data);
      }
      if (type.equals(int.class) || type.equals(Integer.class)) {
        return new Integer(data);
      }
      if (type.equals(long.class) || type.equals(Long.class)) {
        return new Long(data);
      }
      if (type.equals(float.class) || type.equals(Float.class)) {
        return new Float(data);
      }
      if (type.equals(double.class) || type.equals(Double.class)) {
        return new Double(data);
      }
      if (type.equals(byte.class) || type.equals(Byte.class)) {
        return new Byte(data);
      }
      return data;
    } catch (Exception e) {
      throw new EntityException("Failed to convert string to data type for field " 
              + field.field.getName() + " in class " + field.field.getDeclaringClass().getName() + " (" + data + ").", e);
    }
  }

  /**
   * Checks if a field is a Set parameter.
   * 
   * @param field the field to check
   * @return true if set
   */
  public static boolean isSetParameter(Field field) {
      // Tests the declared type, so a field declared as Set or any Set subtype counts, whatever
      // object it holds at runtime.
      return Set.class.isAssignableFrom(field.getType());
  }
  
  /**
   * Checks if a field is a primitive parameter
   * 
   * @param field the field to check
   * @return true if primitive
   */
  public static boolean isPrimitiveParameter(Field field) {
      // Works on the base type, so both String and Set<String> fields count as primitive.
      Class fieldType = getBaseParameterType(field);
      return fieldType.isPrimitive() || Boolean.class.equals(fieldType) || Integer.class.equals(fieldType)
              || Long.class.equals(fieldType) || Float.class.equals(fieldType) || Double.class.equals(fieldType)
              || Short.class.equals(fieldType) || Byte.class.equals(fieldType) || Character.class.equals(fieldType)
              || String.class.equals(fieldType);
  }    

  /**
   * Checks if a field is an entity parameter
   * 
   * @param field the field to check
   * @return true if entity
   */
  public static boolean isEntityParameter(Field field) {
      Class fieldType = getBaseParameterType(field);
      // Entity itself is excluded, so a field declared as Entity or Set<Entity> is not an entity
      // parameter; loadEntityFields rejects such a field if it carries @Relation.
      return Entity.class.isAssignableFrom(fieldType) && !fieldType.equals(Entity.class);
  }    
  

  /**
   * Returns the generic type of a Set parameter.
   * 
   * @param field the field to return the parameter type for
   * @return the base type
   */
  public static Class getSetParameterType(Field field) {
      // Precondition: the field is declared with a type argument that is a plain class, such as
      // Set<Project>.
      return (Class) ((ParameterizedType) field.getGenericType()).getActualTypeArguments()[0];
  }
  
  public static <T extends Entity> EntityField loadEntityField(Class<T> type, String name) {
      Class<?> current = type;
      while (current != null && !current.equals(Entity.class)) {
          Field[] fields = current.getDeclaredFields();
          for (int i = 0; i < fields.length; i++) {
              if (fields[i].getName().equals(name)) {
                PredicateClass predicate = fields[i].getAnnotation(PredicateClass.class);
                if (predicate == null) {
                  // A matching field without the annotation ends the search; superclasses are not
                  // checked further.
                  return null;
                }
                EntityField ef = new EntityField();
                ef.field = fields[i];
                ef.predicate = predicate.value();
                ef.reverse = false;
                ef.isSet = EntityReflection.isSetParameter(fields[i]);
                ef.isPrimitive = EntityReflection.isPrimitiveParameter(fields[i]);
                return ef;
              }
          }    
          current = current.getSuperclass();
      }
      return null;
  }

  /**
   * EntityTree uses this value as the rdf:type object of each query node; a type whose
   * getAnnotation returns null is rejected with an EntityException.
   */
  public static <T extends Entity> String getOntologyClass(Class<T> type) {
    OntologyClass ontologyClass = type.getAnnotation(OntologyClass.class);
    if (ontologyClass == null) {
      throw new EntityException("Dude, your entity of type " + type.getName() + " does not have an ontology class annotation. Fix your code.");
    }
    return ontologyClass.value();
  }
  
  /**
   * For a single-valued field, the converted value is assigned, so the NULL marker clears it. For
   * a Set field, a null data string is skipped and any other value is added to the Set already
   * held by the entity; repeated values arriving from several query rows collapse into one
   * element.
   */
  public static void setPrimitiveField(EntityField field, Entity entity, String data) {
      try {
        if (!field.isSet) {
          field.field.set(entity, convertPrimitiveValue(field, data));
        } else if (data != null) {
          Set set = (Set) field.field.get(entity);
          set.add(convertPrimitiveValue(field, data));          
        }
      } catch (Exception e) {
        throw new EntityException("Failed to set field " + field.field.getName() + " in " + entity.getClass().getName() + " to " + data + ".", e);
      }
  }
  
  /**
   * Same split as setPrimitiveField but without conversion; a Set field must already hold a Set
   * instance, otherwise the failure is rethrown as EntityException.
   */
  public static void setEntityField(EntityField field, Entity entity, Entity data) {
      try {
        if (!field.isSet) {
          field.field.set(entity, data);
        } else {
          Set set = (Set) field.field.get(entity);
          set.add(data);          
        }
      } catch (Exception e) {
        throw new EntityException("Failed to set field " + field.field.getName() + " in " + entity.getClass().getName() + " to " + data + ".", e);
      }
  }  
  
  /**
   * Central to classification: a Set<X> field reports X, any other field its declared type.
   */
  public static Class getBaseParameterType(Field field) {
    if (isSetParameter(field)) {
      return getSetParameterType(field);
    } else {
      return field.getType();
    }
  }
  
  public static <T extends Entity> List<EntityField> loadEntityFields(Class<T> type) {
      LinkedList<EntityField> result = new LinkedList<EntityField>();
      Class<?> current = type;
      while (current != null && !current.equals(Entity.class)) {
          Field[] fields = current.getDeclaredFields();
          for (int i = 0; i < fields.length; i++) {
              // Every field is made accessible here so the setters above can write private fields
              // through these descriptors.
              fields[i].setAccessible(true);
              PredicateClass predicate = fields[i].getAnnotation(PredicateClass.class);
              Relation relation = fields[i].getAnnotation(Relation.class);
              if (predicate == null && relation == null) {
                  // not interested
              } else if (predicate != null) {
                  EntityField ef = new EntityField();
                  ef.field = fields[i];
                  ef.predicate = predicate.value();
                  ef.reverse = false;
                  ef.isSet = EntityReflection.isSetParameter(fields[i]);
                  ef.isPrimitive = EntityReflection.isPrimitiveParameter(fields[i]);
                  result.add(ef);
              } else if (EntityReflection.isEntityParameter(fields[i])) {                
                // The related type's mappedBy field supplies the predicate; for example, a
                // Set<Project> field with mappedBy "owner" reuses the predicate of Project.owner.
                EntityField rf = EntityReflection.loadEntityField(EntityReflection.getBaseParameterType(fields[i]), relation.mappedBy());
                if (rf == null) {
                  throw new EntityException("Dude, I am unable to resolve the mappedBy value of " + relation.mappedBy()
                          + " at field " + fields[i].getName() + " in class " + current.getName() + ". Fix your model.");
                }
                EntityField ef = new EntityField();
                ef.field = fields[i];
                ef.predicate = rf.predicate;
                // Reverse makes EntityTree write the triple with the related entity as subject and
                // this entity as object.
                ef.reverse = true;
                ef.isSet = EntityReflection.isSetParameter(fields[i]);
                ef.isPrimitive = false;
                result.add(ef);
              } else {
                // A @Relation on a field that is not an entity type is rejected.
                throw new EntityException("Dude, your model is broken.");
              }
          }
          current = current.getSuperclass();
      }
      return result;
  }
  
}
