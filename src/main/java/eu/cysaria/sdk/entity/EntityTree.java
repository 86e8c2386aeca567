/*
 * Builds a tree of field selections for an entity type, turns it into one SPARQL SELECT, and maps
 * the result rows back into entity objects. Each node sorts its type's fields into single-valued
 * primitives, which are always queried, and primitive sets and entity fields, which are queried
 * only when named in references. It gives each chosen field a unique variable name from a list
 * shared by the whole tree and builds a child node per entity field, named by that field's
 * variable. createQuery emits every variable, the selectors' text and the nested graph pattern;
 * createResult walks each solution through the same tree, reusing entities by type and IRI through
 * an EntityResult.
 */
package eu.cysaria.sdk.entity;

import eu.cysaria.sdk.data.SparqlQueryResults;
import eu.cysaria.sdk.data.SparqlQuerySolution;
import eu.cysaria.sdk.entity.model.Entity;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

/**
 * Entity field tree used tree structure and generation of queries and
 * processing results.
 */
public class EntityTree<TripleType, NodeType> {

    /**
     * Variable name of the root subject, always first in any variable list.
     */
    public static final String ROOT = "root";

    final Class<? extends Entity> type;
    final List<EntityField> fields;

    /**
     * Map of relevant primitive fields indexed by field name.
     */
    final Map<String, EntityField> primitives = new HashMap<String, EntityField>();            

    /**
     * Map of relevant set fields indexed by field name.
     */    
    final Map<String, EntityField> sets = new HashMap<String, EntityField>();      

   /**
     * Map of relevant entity fields indexed by field name.
     */    
    final Map<String, EntityField> entities = new HashMap<String, EntityField>();      

    /**
     * Map of children for each entity field.
     */
    final Map<String, EntityTree<TripleType, NodeType>> children = new HashMap<String, EntityTree<TripleType, NodeType>>();

    /**
     * The fields I am requested to load.
     */
    final EntityReferences references;

    /**
     * Map holding names for each field.
     */
    final Map<String, String> names = new HashMap<String, String>();

    /**
     * Storage.
     */
    final AsyncEntityManager<TripleType, NodeType> storage;
    
    final String name;
    
    /**
     * Creates the root node with a fresh list holding only ROOT; the private constructor passes
     * that same list down so names stay unique across the whole tree.
     */
    public <T extends Entity> EntityTree(AsyncEntityManager<TripleType, NodeType> storage, Class<T> type, EntityReferences references) {
        this(storage, type, ROOT, references, createVariables());
    }

    public String getName() {
        return name;
    }
    
    public Class<? extends Entity> getType() {
        return type;
    }
    
    /**
     * Order matters: the field maps must exist before names are assigned, and children need
     * names.get(field) as their own node name, so they are built last, after the parent's
     * variables have been reserved.
     */
    private <T extends Entity> EntityTree(AsyncEntityManager<TripleType, NodeType> storage, Class<T> type, String name, EntityReferences references, List<String> variables) {
        this.name = name;
        this.references = references;
        this.type = type;
        this.storage = storage;
        fields = storage.getEntityFields(type);
        initializeFields(variables);
        initializeVariables(variables);
        initializeChildren(variables);
    }

    private static List<String> createVariables() {
    	ArrayList<String> list = new ArrayList<String>();
    	list.add(ROOT);
    	return list;
    }
    
    private void initializeFields(List<String> variables) {
        for (EntityField field : fields) {
            if (field.isSet && field.isPrimitive) {
                // Primitive sets are queried only when referenced.
                if (references.contains(field.field.getName())) {
                    sets.put(field.field.getName(), field);
                }
            } else if (!field.isPrimitive) {
                if (references.contains(field.field.getName())) {
                    entities.put(field.field.getName(), field);
                }                
            } else {
                // Single-valued primitives are always included, whatever the references.
                primitives.put(field.field.getName(), field);
            }
        }        
    }
    
    private void initializeChildren(List<String> variables) {
        for (Entry<String, EntityField> entry : entities.entrySet()) {
            Field field = entry.getValue().field;
            String name = field.getName();
            Class<Entity> baseType = EntityReflection.getBaseParameterType(field);
            // The child is named by the parent's variable for this field, so the parent's
            // predicate pattern and the child's rdf:type pattern join on the same variable.
            children.put(name, new EntityTree<TripleType, NodeType>(storage, baseType, names.get(name), references.derive(name), variables));
        }
    }
    
    private void initializeVariables(List<String> variables) {
        // Names are handed out in HashSet iteration order, which decides which field gets which
        // numeric suffix.
        Set<String> everything = new HashSet<String>();
        everything.addAll(primitives.keySet());
        everything.addAll(sets.keySet());
        everything.addAll(entities.keySet());
        for (String field : everything) {
            String name = createVariable(variables, field);
            names.put(field, name);
            variables.add(name);
        }
    }
    
    /**
     * Appends a counter starting at 0 until the name is free; for example, prefix "name" against
     * [root, name0] yields "name1".
     */
    public String createVariable(List<String> variables, String prefix) {
        int counter = 0;
        String name = prefix + counter;
        while (variables.contains(name)) {
            ++counter;
            name = prefix + counter;
            if (counter < 0) {
                throw new RuntimeException("Seems like we ran out of variable names. Didn't I say to use a long instead? Not that I want to say, I told you so, but you should have listened.");
            }
        }
        return name;        
    }

    /**
     * Rebuilds the list from the names maps: ROOT first, then this node's names, then each child's
     * recursively, in HashMap order.
     */
    public List<String> getVariables() {
    		List<String> result = createVariables();
    		getVariables(result);
    		return result;
    }
    
    private void getVariables(List<String> list) {
    	for (Entry<String, String> e : names.entrySet()) {   
    		list.add(e.getValue());
    	}
    	for (EntityTree<TripleType, NodeType> entity : children.values()) {
    		entity.getVariables(list);
    	}
    }
    
    /**
     * Produces "SELECT ?root ?… WHERE {" followed by each selector's text, then the graph patterns
     * and the closing brace; each selector receives the storage, this tree and the full variable
     * list.
     */
    public String createQuery(AbstractSelector[] selectors) {
        List<String> allVariables = getVariables();
        StringBuilder builder = new StringBuilder();
        builder.append("SELECT ");
        for (String name : allVariables) {
            builder.append("?");
            builder.append(name);
            builder.append(" ");
        }
        builder.append("WHERE {");
        createSelect(builder, selectors, allVariables);
        createWhere(builder);
        builder.append("}");
        return builder.toString();
    }
    
    private void createSelect(StringBuilder builder, AbstractSelector[] selectors, List<String> allVariables) {
        for (AbstractSelector selector : selectors) {
            builder.append(selector.getSelection(storage, this, allVariables));
        }
    }
    
    private void createWhere(StringBuilder builder) {
        // Each node constrains its subject to the type's ontology class via rdf:type; for a child
        // this sits inside the parent's OPTIONAL block, so it only limits that optional match.
        builder.append("?" + name + " <" + "http://www.w3.org/1999/02/22-rdf-syntax-ns#type" + "> <" + EntityReflection.getOntologyClass(type) + ">. ");
        // Single primitives are required patterns, so a subject lacking any of them drops out of
        // the results.
        for (Entry<String, EntityField> entry : primitives.entrySet()) {
            builder.append("?" + name + " <" + entry.getValue().predicate + "> ?" + names.get(entry.getKey()) + ". ");            
        }
        for (Entry<String, EntityField> entry : sets.entrySet()) {
            // Sets are optional, so an empty set does not remove the subject.
            builder.append("OPTIONAL { ");
            builder.append("?" + name + " <" + entry.getValue().predicate + "> ?" + names.get(entry.getKey()) + ". ");            
            builder.append("}. ");
        }
        for (Entry<String, EntityField> entry : entities.entrySet()) {
            builder.append("OPTIONAL { ");
            if (entry.getValue().reverse) {
                builder.append("?" + names.get(entry.getKey()) + " <" + entry.getValue().predicate + "> ?" + name + ". ");                                
            } else {
                builder.append("?" + name + " <" + entry.getValue().predicate + "> ?" + names.get(entry.getKey()) + ". ");            
            }
            // The child's patterns are nested in the same OPTIONAL block, so its required fields
            // apply only to that branch.
            children.get(entry.getKey()).createWhere(builder);
            builder.append("}. ");
        }
    }

    /**
     * Each solution row yields at most one root entity, and rows where the root is unbound are
     * skipped. Because EntityResult returns the same instance for a repeated IRI, several rows for
     * one root add to one object, and the returned set holds it once.
     */
    public Set<Entity> createResult(SparqlQueryResults results) {
        EntityResult result = new EntityResult();
        for (SparqlQuerySolution solution : results) {
            Entity entity = this.createResult(solution, result);
            if (entity != null) {
              result.putEntity(type, entity.getIri(), entity, true);
            }
        }
        return result.getResults();
    }
    
    /**
     * Returns null when this node's variable is unbound in the row, such as an unmatched optional
     * branch. An entity is created once per type and IRI, and its single primitives are set only
     * then. Sets and entity fields are processed on every row, because each row may carry another
     * element.
     */
    private Entity createResult(SparqlQuerySolution solution, EntityResult result) {
        String iri = solution.getIriFor(name);
        if (iri != null) {
            Entity entity = result.getEntity(type, iri);
            if (entity == null) {
                entity = storage.createEntity(type, iri);
                // The entity is registered before its children are processed, and with false, so
                // it is cached without being counted as a top-level result.
                result.putEntity(type, iri, entity, false);
                for (Entry<String, EntityField> entry : primitives.entrySet()) {
                    EntityReflection.setPrimitiveField(entry.getValue(), entity, solution.getLiteralFor(names.get(entry.getKey())));
                }
            }
            for (Entry<String, EntityField> entry : sets.entrySet()) {
                EntityReflection.setPrimitiveField(entry.getValue(), entity, solution.getLiteralFor(names.get(entry.getKey())));
            }
            for (Entry<String, EntityField> entry : entities.entrySet()) {
                EntityTree<TripleType, NodeType> child = children.get(entry.getKey());
                Entity e = child.createResult(solution, result);
                if (e != null) {
                    EntityReflection.setEntityField(entry.getValue(), entity, e);
                }
            }
            return entity;
        } else {
            return null;
        }
    }
    
}
