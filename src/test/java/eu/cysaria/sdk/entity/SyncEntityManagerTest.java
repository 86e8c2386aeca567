/*
 * Exercises SyncEntityManager end to end on a storage backed by a Jena in-memory model. Persist
 * and merge reach the model through addTriples and removeTriples. The find methods read it back
 * through SPARQL that queryForSparqlQueryResults first checks with the SDK's own parser. JUnit 4
 * makes a new test-class instance for each test method, so each test starts with an empty model
 * and its own manager. Within a test the steps are chained, so a later assertion relies on the
 * writes made before it.
 */
package eu.cysaria.sdk.entity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.hp.hpl.jena.graph.Node;
import com.hp.hpl.jena.graph.NodeFactory;
import com.hp.hpl.jena.graph.Triple;
import com.hp.hpl.jena.query.QueryExecutionFactory;
import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.ModelFactory;

import eu.cysaria.data.user.Context;
import eu.cysaria.data.user.Permission;
import eu.cysaria.data.user.User;
import eu.cysaria.sdk.api.generic.sparql.QueryFactory;
import eu.cysaria.sdk.data.DataStorage;
import eu.cysaria.sdk.data.SparqlQueryResults;
import eu.cysaria.sdk.data.TripleFactory;
import eu.cysaria.sdk.entity.model.Entity;
import eu.cysaria.sdk.entity.selector.EqualitySelector;
import eu.cysaria.sdk.entity.selector.IriSelector;
import eu.cysaria.sdk.lod.SparqlQueryResultsForJenaDerivates;

import java.util.Collections;
import java.util.List;
import java.util.Set;

import org.junit.Test;

public class SyncEntityManagerTest {

    /** The caller's part: a store on a Jena in-memory model. Every query must also be read by the SDK's parser. */
    static class JenaDataStorage implements DataStorage<Triple, Node> {
        final Model model = ModelFactory.createDefaultModel();

        public SparqlQueryResults queryForSparqlQueryResults(String query) {
            try {
                // The query is parsed only as a check: one the SDK's parser rejects fails the test
                // as an AssertionError, even where Jena alone could run it.
                new QueryFactory().parseQuery(query);
            } catch (Exception e) {
                throw new AssertionError(e);
            }
            // Jena's rows are wrapped so the manager reads them through the SDK's
            // SparqlQueryResults type rather than through Jena's ResultSet.
            return new SparqlQueryResultsForJenaDerivates(QueryExecutionFactory.create(query, model).execSelect());
        }

        public void addTriples(List<Triple> triples) {
            for (Triple triple : triples) {
                // A Jena graph is a set of triples, so adding one that is already stored leaves
                // the model unchanged.
                model.getGraph().add(triple);
            }
        }

        public void removeTriples(List<Triple> triples) {
            for (Triple triple : triples) {
                // Deleting a triple the graph doesn't hold changes nothing.
                model.getGraph().delete(triple);
            }
        }

        public TripleFactory<Triple, Node> getTripleFactory() {
            return new TripleFactory<Triple, Node>() {
                public Triple createTriple(Node subject, Node predicate, Node object) {
                    return Triple.create(subject, predicate, object);
                }

                public Node createURI(String uri) {
                    return NodeFactory.createURI(uri);
                }

                // Literals made here carry neither a datatype nor a language tag.
                public Node createLiteral(String literal) {
                    return NodeFactory.createLiteral(literal);
                }
            };
        }
    }

    private final JenaDataStorage storage = new JenaDataStorage();
    private final SyncEntityManager<Triple, Node> manager = new SyncEntityManager<Triple, Node>(storage);

    private static Context context(String name) {
        Context context = new Context();
        context.setContextName(name);
        return context;
    }

    @Test
    public void persistFindMergeAndRemove() {
        Context kitchen = context("kitchen");
        Context home = context("home");
        home.setContextList(Collections.singleton(kitchen));
        // Both contexts go in one call, so home's link to kitchen is written along with them; the
        // returned IRIs follow argument order, kitchen first, and match the IRI the entity reports
        // afterwards.
        String[] iris = manager.persist(kitchen, home);
        assertEquals(kitchen.getIri(), iris[0]);

        // The last argument names the relations to load with each result; only contextList is
        // asked for here.
        Set<Context> found = manager.findAll(Context.class, new EqualitySelector("contextName", "home"),
                new String[] { "contextList" });
        assertEquals(1, found.size());
        Context read = found.iterator().next();
        assertEquals(home.getIri(), read.getIri());
        // contextClass was never set, so it reads back as null.
        assertNull(read.getContextClass());
        // The loaded relation holds a Context whose own name was read, not just its IRI.
        assertEquals("kitchen", read.getContextList().iterator().next().getContextName());

        kitchen.setContextName("cellar");
        manager.merge(kitchen);
        // After merge the stored name is replaced rather than kept beside the old one; an empty
        // relation array loads plain fields only.
        assertEquals("cellar", manager.findByIri(Context.class, kitchen.getIri(), new String[0]).getContextName());
        // The dotted path follows contextList into the related context, so home is found by
        // kitchen's new name, and it is the only match.
        assertEquals(1, manager.findAll(Context.class, new EqualitySelector("contextList.contextName", "cellar"),
                new String[0]).size());

        manager.remove(kitchen);
        assertNull(manager.findByIri(Context.class, kitchen.getIri(), new String[0]));
        // Removing kitchen leaves home, which referred to it, in place.
        assertEquals(1, manager.findAll(Context.class, new IriSelector(home.getIri()), new String[0]).size());
    }

    @Test
    public void relationIsLoadedThroughMappedBy() {
        User user = new User();
        Permission permission = new Permission();
        permission.setScope(2);
        permission.setUser(user);
        manager.persist(user, permission);

        // This overload takes no selector and returns every stored Permission; only one was
        // persisted, so the first is that one.
        Permission read = manager.findAll(Permission.class, new String[] { "user" }).iterator().next();
        assertEquals(2, read.getScope());
        assertEquals(user.getIri(), read.getUser().getIri());

        // Only permission.setUser was called, yet the user's permissions hold the permission, so
        // this relation is read from the link stored on the Permission side.
        User owner = manager.findByIri(User.class, user.getIri(), new String[] { "permissions" });
        assertEquals(permission.getIri(), owner.getPermissions().iterator().next().getIri());
    }

    static class Unmapped extends Entity {
    }

    @Test
    public void modelErrorRaisesEntityException() {
        try {
            // Unmapped declares nothing the manager can map, so persist must throw; fail runs only
            // if it returns normally.
            manager.persist(new Unmapped());
            fail();
        } catch (EntityException e) {
            // The message is checked as well as the exception type.
            assertEquals("Triple generation failed.", e.getMessage());
        }
    }
}
