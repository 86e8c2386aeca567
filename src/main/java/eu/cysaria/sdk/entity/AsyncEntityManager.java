/*
 * Maps entity objects to RDF triples and back, running find, persist, remove and merge
 * asynchronously through the storage and reporting through callbacks. Reads build an EntityTree
 * that turns the selectors into a SPARQL query and then turns the results into entities. Writes
 * convert entity fields into triples using EntityField lists cached per class. merge removes and
 * then persists. remove queries every triple that touches each IRI and deletes the ones tied to
 * mapped fields or the type statement. persist assigns missing IRIs before it serialises anything.
 */
package eu.cysaria.sdk.entity;

import eu.cysaria.sdk.callback.AsyncCallback;
import eu.cysaria.sdk.data.AsyncDataStorage;
import eu.cysaria.sdk.data.SparqlQueryResults;
import eu.cysaria.sdk.data.SparqlQuerySolution;
import eu.cysaria.sdk.data.TripleFactory;
import eu.cysaria.sdk.entity.iri.RandomIriGenerator;
import eu.cysaria.sdk.entity.model.Entity;
import eu.cysaria.sdk.entity.model.IriGenerator;
import eu.cysaria.sdk.entity.selector.IriSelector;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class AsyncEntityManager<TripleType, NodeType> {

    /**
     * The rdf:type predicate. Each persisted entity gets one type triple with it, and remove uses
     * it to recognise that triple again.
     */
    public static final String TYPE_RELATION = "http://www.w3.org/1999/02/22-rdf-syntax-ns#type";

    AsyncDataStorage<TripleType, NodeType> storage;
    TripleFactory<TripleType, NodeType> factory;
    /**
     * Holds one generator instance per generator class, shared by every entity type that names
     * that class. RandomIriGenerator is registered at construction as the fallback.
     */
    Map<Class<? extends IIriGenerator>, IIriGenerator> generators;
    /**
     * Lazily filled cache of field metadata per entity class. It is read and written only through
     * the synchronized getEntityFields.
     */
    Map<Class<? extends Entity>, List<EntityField>> fields;

    public AsyncEntityManager(AsyncDataStorage<TripleType, NodeType> storage) {
        this.generators = new HashMap<Class<? extends IIriGenerator>, IIriGenerator>();
        this.fields = new HashMap<Class<? extends Entity>, List<EntityField>>();
        this.storage = storage;
        // The factory is taken once from the storage, so the nodes and triples it builds have the
        // storage's own types.
        this.factory = storage.getRdfFactory();
        generators.put(RandomIriGenerator.class, new RandomIriGenerator());
    }

    AsyncDataStorage<TripleType, NodeType> getStorage() {
        return storage;
    }

    public <T extends Entity> void findAll(
            final AsyncCallback<Set<T>> result, Class<T> type, String[] references) {
        findAll(result, type, new AbstractSelector[0], references);
    }

    public <T extends Entity> void findAll(
            final AsyncCallback<Set<T>> result, Class<T> type, final AbstractSelector selector, String[] references) {
        findAll(result, type, new AbstractSelector[]{selector}, references);
    }

    /**
     * The same tree builds the query and later interprets its results, so the variables it chose
     * for the query match what createResult reads.
     */
    public <T extends Entity> void findAll(
            final AsyncCallback<Set<T>> result, Class<T> type, AbstractSelector[] selectors, String[] references) {
        final EntityTree<TripleType, NodeType> tree =
                new EntityTree<TripleType, NodeType>(this, type, new EntityReferences(references));
        storage.executeQuery(new AsyncCallback<SparqlQueryResults>() {
            @Override
            public void onFailure(Throwable t, String message) {
                result.onFailure(t, message);
            }

            @Override
            public void onSuccess(SparqlQueryResults r) {
                result.onSuccess((Set<T>) tree.createResult(r));
            }
        }, tree.createQuery(selectors));
    }

    /**
     * Zero matches are reported as success with null, and more than one match is reported as a
     * failure.
     */
    public <T extends Entity> void findByIri(final AsyncCallback<T> result, Class<T> type, String iri, String[] references) {
        findAll(new AsyncCallback<Set<T>>() {
            @Override
            public void onFailure(Throwable t, String message) {
                result.onFailure(t, message);
            }

            @Override
            public void onSuccess(Set<T> set) {
                if (set.size() == 1) {
                    result.onSuccess(set.iterator().next());
                } else if (set.size() == 0) {
                    result.onSuccess(null);
                } else {
                    result.onFailure(new EntityException("The returned multiple results."), "Inconsistent storage state.");
                }
            }
        }, type, new IriSelector(iri), references);
    }

    /**
     * Every entity is checked for an IRI before anything is removed, so one unpersisted entity
     * leaves the storage untouched. After the old triples are removed, persist keeps the existing
     * IRIs because none are null.
     */
    public <T extends Entity> void merge(final AsyncCallback<Void> result, T... entities) {
        for (Entity entity : entities) {
            if (entity.getIri() == null) {
                result.onFailure(new EntityException(
                        "The entity of type " + entity.getClass().getName() + " has not been persisted yet."),
                        "Failed to get iri.");
                return;
            }
        }
        remove(new AsyncCallback<Void>() {
            @Override
            public void onFailure(Throwable t, String message) {
                result.onFailure(t, message);
            }

            @Override
            public void onSuccess(Void r) {
                persist(new AsyncCallback<String[]>() {
                    @Override
                    public void onFailure(Throwable t, String message) {
                        result.onFailure(t, message);
                    }

                    @Override
                    public void onSuccess(String[] r) {
                        result.onSuccess(null);
                    }
                }, entities);
            }
        }, entities);
    }

    public <T extends Entity> void remove(final AsyncCallback<Void> result, T... entities) {
        // With no entities there is nothing to look up, so the method succeeds without running a
        // query.
        if (entities.length == 0) {
            result.onSuccess(null);
        } else {
            final String[] iris = new String[entities.length];
            final List<EntityField>[] fields = new List[entities.length];
            for (int i = 0; i < entities.length; i++) {
                iris[i] = entities[i].getIri();
                // This check runs before any query is built, so the method fails without touching
                // the storage.
                if (iris[i] == null) {
                    result.onFailure(new EntityException(
                            "Entity is not persisted."),
                            "Failed to retrieve iri.");
                    return;
                }
                fields[i] = getEntityFields(entities[i].getClass());
            }
            StringBuilder b = new StringBuilder();
            // Entity i uses four variables. var(4i) and var(4i+1) are the predicate and object of
            // triples going out from its IRI, and var(4i+2) and var(4i+3) are the subject and
            // predicate of triples coming in. Two entities give ?var0 to ?var7 and four UNION
            // branches.
            b.append("SELECT ");
            for (int i = 0; i < entities.length * 4; i++) {
                b.append("?var" + i + " ");
            }
            b.append("WHERE { ");
            for (int i = 0; i < entities.length; i++) {
                b.append("{");
                b.append(AbstractSelector.encodeUri(iris[i]) + " ");
                b.append("?var" + (i * 4));
                b.append(" ?var" + (i * 4 + 1) + ". ");
                b.append("} UNION {");
                b.append("?var" + (i * 4 + 2));
                b.append(" ?var" + (i * 4 + 3));
                b.append(" " + AbstractSelector.encodeUri(iris[i]) + ". ");
                b.append("}");
                if (i != entities.length - 1) {
                    b.append(" UNION ");
                }
            }
            b.append(" }");
            storage.executeQuery(new AsyncCallback<SparqlQueryResults>() {
                @Override
                public void onFailure(Throwable t, String message) {
                    result.onFailure(t, message);
                }

                @Override
                public void onSuccess(SparqlQueryResults r) {
                    ArrayList<TripleType> triples = new ArrayList<TripleType>();
                    // Each solution binds the variables of only one UNION branch, so every
                    // entity's slots are tested and unbound ones fail the isIri checks.
                    for (SparqlQuerySolution s : r) {
                        for (int i = 0; i < iris.length; i++) {
                            String v0 = "var" + (i * 4 + 0);
                            if (s.isIri(v0)) {
                                NodeType n0 = factory.createURI(s.getIriFor(v0));
                                String v1 = "var" + (i * 4 + 1);
                                NodeType n1 = null;
                                if (s.isIri(v1)) {
                                    n1 = factory.createURI(s.getIriFor(v1));
                                } else if (s.isLiteral(v1)) {
                                    n1 = factory.createLiteral(s.getLiteralFor(v1));
                                }
                                // An outgoing triple is kept when its object is bound and either
                                // it is rdf:type pointing at the entity's ontology class or its
                                // predicate is a mapped field that is not reversed. Any other
                                // statements about the IRI stay in the storage. The isIri guard
                                // means getIriFor is called on the object only when it is an IRI.
                                if (n1 != null && (s.isIri(v1) &&
                                        isTypeDeclaration(entities[i].getClass(), s.getIriFor(v0), s.getIriFor(v1)) ||
                                        hasField(fields[i], s.getIriFor(v0), false))) {
                                    triples.add(factory.createTriple(factory.createURI(iris[i]), n0, n1));
                                }
                            }
                            // Here v2 holds the predicate slot (4i+3) and v3 the subject slot
                            // (4i+2), the reverse of the order in which they are declared in the
                            // query.
                            String v2 = "var" + (i * 4 + 3);
                            if (s.isIri(v2)) {
                                NodeType n2 = factory.createURI(s.getIriFor(v2));
                                String v3 = "var" + (i * 4 + 2);
                                NodeType n3 = null;
                                if (s.isIri(v3)) {
                                    n3 = factory.createURI(s.getIriFor(v3));
                                } else if (s.isLiteral(v3)) {
                                    n3 = factory.createLiteral(s.getLiteralFor(v3));
                                }
                                // Incoming triples are kept only for reversed fields. The type
                                // statement is never matched on this side.
                                if (n3 != null && hasField(fields[i], s.getIriFor(v2), true)) {
                                    triples.add(factory.createTriple(n3, n2, factory.createURI(iris[i])));
                                }
                            }
                        }
                    }
                    // All collected triples are removed in one call, and the caller's callback
                    // receives the outcome directly.
                    storage.removeTriples(result, triples);
                }
            }, b.toString());
        }
    }

    /**
     * A predicate counts only when the field's direction matches too, so the same predicate used
     * outgoing does not remove incoming triples.
     */
    private boolean hasField(List<EntityField> fields, String predicate, boolean reverse) {
        for (EntityField field : fields) {
            if (field.predicate.equals(predicate) && field.reverse == reverse) {
                return true;
            }
        }
        return false;
    }

    /**
     * The null checks keep equals from being called on a missing binding.
     */
    private boolean isTypeDeclaration(Class<? extends Entity> entity, String predicate, String object) {
        return predicate != null && object != null &&
                predicate.equals(TYPE_RELATION) && object.equals(EntityReflection.getOntologyClass(entity));
    }

    /**
     * IRIs are assigned to every entity in a first pass and triples are built in a second. This
     * way a reference to another entity in the same call already sees that entity's new IRI. An
     * early return in the first pass leaves the IRIs already written into earlier entities in
     * place.
     */
    public <T extends Entity> void persist(final AsyncCallback<String[]> result, T... entities) {
        final String[] iris = new String[entities.length];
        for (int i = 0; i < entities.length; i++) {
            T entity = entities[i];
            if (entity.getIri() == null) {
                IIriGenerator generator;
                try {
                    generator = getIriGenerator(entity.getClass());
                } catch (EntityException e) {
                    result.onFailure(e, "Iri generation failed.");
                    return;
                }
                String iri = generator.generateIri(entity);
                // A generator that returns null is reported as a failure instead of storing
                // triples with no subject.
                if (iri == null) {
                    result.onFailure(
                            new EntityException(
                                    "The iri generator of type " + generator.getClass() + " produces illegal iris."),
                            "Iri generation failed.");
                    return;
                }
                try {
                    // The IRI is written straight into the entity through reflection, so the
                    // caller's object holds it after the call.
                    EntityReflection.getIriField().set(entity, iri);
                } catch (Exception e) {
                    result.onFailure(e, "Failed to set iri field.");
                    return;
                }
                iris[i] = iri;
            } else {
                iris[i] = entity.getIri();
            }
        }
        List<TripleType> triples = new ArrayList<TripleType>();
        for (int i = 0; i < entities.length; i++) {
            T entity = entities[i];
            try {
                triples.addAll(createTriples(entity));
            } catch (EntityException e) {
                result.onFailure(e, "Triple generation failed.");
                return;
            }
        }
        // Each entity contributes at least its type triple, so this branch is taken only when no
        // entities are passed.
        if (triples.size() == 0) {
            result.onSuccess(new String[0]);
        } else {
            storage.addTriples(new AsyncCallback<Void>() {

                @Override
                public void onFailure(Throwable t, String message) {
                    result.onFailure(t, message);
                }

                @Override
                public void onSuccess(Void r) {
                    // The IRIs come back in the same order as the entities were given.
                    result.onSuccess(iris);
                }
            }, triples);
        }
    }

    /**
     * The check and the put happen under one lock, so each class is loaded once. The list is
     * unmodifiable because every caller shares it.
     */
    protected synchronized <T extends Entity> List<EntityField> getEntityFields(Class<T> type) {
        if (!fields.containsKey(type)) {
            fields.put(type, Collections.unmodifiableList(EntityReflection.loadEntityFields(type)));
        }
        return fields.get(type);
    }

    /**
     * An IriGenerator annotation names a generator class, which is created through its no-arg
     * constructor on first use. A failure there surfaces as EntityException, which persist
     * catches.
     */
    private synchronized IIriGenerator getIriGenerator(Class<? extends Entity> entity) {
        IriGenerator generator = entity.getAnnotation(IriGenerator.class);
        if (generator != null) {
            if (!generators.containsKey(generator.value())) {
                try {
                    generators.put(generator.value(), generator.value().newInstance());
                } catch (Exception e) {
                    throw new EntityException(
                            "Failed to instantiate the iri generator of type " + generator.value().getName()
                                    + " for entity type " + entity.getName(), e);
                }
            }
            return generators.get(generator.value());
        } else {
            return generators.get(RandomIriGenerator.class);
        }
    }

    /**
     * The type triple comes first, followed by the triples for each field in cache order.
     */
    private <T extends Entity> LinkedList<TripleType> createTriples(T entity) {
        LinkedList<TripleType> triples = new LinkedList<TripleType>();
        triples.add(createTriple(
                factory.createURI(entity.getIri()),
                factory.createURI(TYPE_RELATION),
                factory.createURI(EntityReflection.getOntologyClass(entity.getClass())),
                false));
        List<EntityField> fields = getEntityFields(entity.getClass());
        for (EntityField field : fields) {
            // This call is needed so that private entity fields can be read.
            field.field.setAccessible(true);
            try {
                if (!field.isSet) {
                    Object value = field.field.get(entity);
                    if (field.isPrimitive) {
                        // A null single-valued primitive is stored as the marker literal "!NULL",
                        // so the field still gets a triple.
                        if (value == null) {
                            triples.add(createTriple(
                                    factory.createURI(entity.getIri()),
                                    factory.createURI(field.predicate),
                                    factory.createLiteral("!NULL"),
                                    field.reverse));
                        } else {
                            String data = value.toString();
                            // Values that already start with the marker get a second copy of it,
                            // so "!NULLx" is written as "!NULL!NULLx". This way a real value never
                            // produces the bare marker written for null.
                            if (data.startsWith("!NULL")) {
                                data = "!NULL" + data;
                            }
                            triples.add(createTriple(
                                    factory.createURI(entity.getIri()),
                                    factory.createURI(field.predicate),
                                    factory.createLiteral(data),
                                    field.reverse));
                        }
                    } else {
                        // A null single reference produces no triple at all, unlike a null
                        // primitive.
                        if (value != null) {
                            triples.add(createTriple(
                                    factory.createURI(entity.getIri()),
                                    factory.createURI(field.predicate),
                                    factory.createURI(((Entity) value).getIri()),
                                    field.reverse));
                        }
                    }
                } else {
                    // A null set adds nothing. Null primitive elements are skipped, and referenced
                    // entities without an IRI are skipped too.
                    Set list = (Set) field.field.get(entity);
                    if (list != null) {
                        if (field.isPrimitive) {
                            for (Object object : list) {
                                if (object != null) {
                                    triples.add(createTriple(
                                            factory.createURI(entity.getIri()),
                                            factory.createURI(field.predicate),
                                            factory.createLiteral(object.toString()),
                                            field.reverse));
                                }
                            }
                        } else {
                            for (Object object : list) {
                                Entity reference = (Entity) object;
                                if (reference != null && reference.getIri() != null) {
                                    triples.add(createTriple(
                                            factory.createURI(entity.getIri()),
                                            factory.createURI(field.predicate),
                                            factory.createURI(reference.getIri()),
                                            field.reverse));
                                }
                            }
                        }
                    }
                }
            } catch (Exception e) {
                // Reflection and cast failures are wrapped with the failing field's name. persist
                // reports them as a triple generation failure.
                throw new EntityException("Failed to create all triples for the entity of type "
                        + entity.getClass() + " at field " + field.field.getName() + ".", e);
            }
        }
        return triples;
    }

    /**
     * For reversed fields the entity becomes the object, so the triple reads from the referenced
     * node to the entity.
     */
    private TripleType createTriple(NodeType subject, NodeType predicate, NodeType object, boolean reverse) {
        if (reverse) return factory.createTriple(object, predicate, subject);
        else return factory.createTriple(subject, predicate, object);
    }

    /**
     * Creates the instance through the class's no-arg constructor and sets its IRI. Every set
     * field starts as an empty HashSet, so the returned entity's set fields are never null.
     */
    protected Entity createEntity(Class<? extends Entity> type, String iri) {
        try {
            Entity e = type.newInstance();
            EntityReflection.getIriField().set(e, iri);
            List<EntityField> fields = getEntityFields(type);
            for (EntityField field : fields) {
                if (field.isSet) {
                    field.field.set(e, new HashSet());
                }
            }
            return e;
        } catch (Exception e) {
            throw new EntityException(
                    "Failed to create instance of type " + type.getName() + ".", e);
        }
    }

}
