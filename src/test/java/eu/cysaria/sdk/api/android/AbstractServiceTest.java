/*
 * Tests the service side of a sensor application against an in-process core service under
 * Robolectric. setUp builds both services fresh for each test. Calls on the app or its binder
 * queue work, and the tests run deliver() before reading middleware state or the recorded
 * callbacks. start() asks the middleware to start the application and then delivers, which tests
 * need whenever an operation requires a started service. The nested Query, Continuous, Recording
 * and Callback classes only record what they receive, so assertions can inspect it afterwards.
 */
package eu.cysaria.sdk.api.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import eu.cysaria.application.app.CoreService;
import eu.cysaria.application.app.ServiceDelivery;
import eu.cysaria.data.user.Pseudonym;
import eu.cysaria.sdk.api.generic.security.CertificateUtils;
import eu.cysaria.sdk.api.generic.sparql.QueryFactory;
import eu.cysaria.sdk.callback.AsyncCallback;
import eu.cysaria.sdk.data.SparqlQueryResults;
import eu.cysaria.sdk.data.SparqlQuerySolution;
import eu.cysaria.sdk.entity.AsyncEntityManager;
import eu.cysaria.sdk.rdf.DataFactory;
import eu.cysaria.sdk.rdf.DataTriple;
import eu.cysaria.sdk.rdf.DataUpdate;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import mobi.ixrora.recognition.configuration.RecognitionConfiguration;

import com.hp.hpl.jena.rdf.model.ModelFactory;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.pelsarix.yasoop.parser.ParseException;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/**
 * Robolectric supplies the Android classes used here (services, intents, receivers, resources) on
 * the plain JVM.
 */
@RunWith(RobolectricTestRunner.class)
public class AbstractServiceTest {

    /** The caller's part: a sensor application. */
    public static class SensorService extends AbstractService {
        /**
         * The string "sensor" goes to the superclass constructor; getRegistration reports the name
         * "Sensor", which the first test reads back from the middleware's registrations.
         */
        public SensorService() {
            super("sensor");
        }

        /**
         * A new registration is built on each call, and only getApplicationName is overridden, so
         * every other registration flag keeps the superclass default.
         */
        @Override
        public AbstractRegistration getRegistration() {
            return new AbstractRegistration() {
                @Override
                public String getApplicationName() {
                    return "Sensor";
                }
            };
        }
    }

    /** A query that records what it receives. */
    static class Query extends AbstractOnetimeQuery {
        /**
         * results stays null until onSuccess runs, so a test can tell a completed query from one
         * still waiting or failed; failure keeps the onFailure message.
         */
        SparqlQueryResults results;
        String failure;

        Query(String query) {
            super(query);
        }

        @Override
        public void onSuccess(SparqlQueryResults results) {
            this.results = results;
        }

        @Override
        public void onFailure(String message) {
            failure = message;
        }
    }

    /** A continuous query that records each batch it receives. */
    static class Continuous extends AbstractContinuousQuery {
        /**
         * One entry per onSuccess call, so the list size counts the result batches the continuous
         * query has produced so far.
         */
        final List<SparqlQueryResults> batches = new ArrayList<SparqlQueryResults>();
        String failure;

        Continuous(String query) {
            super(query);
        }

        @Override
        public void onSuccess(SparqlQueryResults results) {
            batches.add(results);
        }

        @Override
        public void onFailure(String message) {
            failure = message;
        }
    }

    /**
     * middleware exposes its maps (registrations, configurations, store, transfers, certificates,
     * remotes, queries) to the assertions, and packageName is the app's own package, the key under
     * which the middleware files this app's data.
     */
    private CoreService middleware;
    private SensorService app;
    private String packageName;

    @Before
    public void setUp() {
        // Both services are created anew before each test, so no map or stored triple carries over
        // from one test to the next.
        middleware = Robolectric.buildService(CoreService.class).create().get();
        app = Robolectric.buildService(SensorService.class).create().get();
        packageName = app.getPackageName();
    }

    private void deliver() {
        // Every test calls this after a group of app calls and before checking what reached the
        // other side.
        ServiceDelivery.deliver(middleware, app);
    }

    private void start() {
        // Delivering right after the start lets the app see it and lets the middleware receive
        // whatever the app had queued before being started.
        middleware.startApplication(packageName);
        deliver();
    }

    @Test
    public void middlewareStartsAndStopsTheApplication() {
        app.addConfiguration(new RecognitionConfiguration("walking"));
        deliver();
        // The configuration map is emptied after the first delivery, so the containsKey check
        // after start() can only pass if starting sends the configuration again.
        middleware.configurations.clear();
        Query pending = new Query("SELECT ?s WHERE { ?s ?p ?o }");
        app.executeOnetimeQuery(pending);
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();

        start();
        assertTrue(app.isStarted());
        assertEquals("Sensor", middleware.registrations.get(packageName).getApplicationName());
        // Configuration keys are the package name, a dot and the local name, so "walking" is filed
        // as packageName + ".walking".
        assertTrue(middleware.configurations.containsKey(packageName + ".walking"));
        // The query queued before the start is answered once started, with zero rows because
        // nothing has been stored yet.
        assertEquals(0, pending.results.size());

        middleware.stopApplication(packageName);
        deliver();
        assertFalse(app.isStarted());

        middleware.registrations.clear();
        // With the registrations cleared, a bare onStartCommand with a null intent must make the
        // app register again and report itself started.
        app.onStartCommand(null, 0, 0);
        deliver();
        assertTrue(app.isStarted());
        assertNotNull(middleware.registrations.get(packageName));
    }

    @Test
    public void configurationsAreAddedRemovedAndDroppedOnDestroy() {
        app.addConfiguration(new RecognitionConfiguration("walking"));
        app.addConfiguration(new RecognitionConfiguration("running"));
        try {
            // A second configuration named "walking" is refused with this exact message and is not
            // added, which is why the middleware holds 2 after delivery.
            app.addConfiguration(new RecognitionConfiguration("walking"));
            fail();
        } catch (IllegalArgumentException e) {
            assertEquals("The configuration name is not locally unique.", e.getMessage());
        }
        deliver();
        assertEquals(2, middleware.configurations.size());

        assertTrue(app.removeConfiguration("running"));
        // removeConfiguration returns false for "swimming", a name that was never added, and true
        // only for "running", which was.
        assertFalse(app.removeConfiguration("swimming"));
        deliver();
        assertEquals(Arrays.asList("walking"), new ArrayList<String>(app.getConfigurations()));
        assertEquals(1, middleware.configurations.size());

        Query pending = new Query("SELECT ?s WHERE { ?s ?p ?o }");
        app.executeOnetimeQuery(pending);
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();
        // A query still pending at onDestroy fails with "Service is destroyed.", and both the
        // local and the middleware configuration lists are emptied.
        app.onDestroy();
        deliver();
        assertTrue(app.getConfigurations().isEmpty());
        assertTrue(middleware.configurations.isEmpty());
        assertEquals("Service is destroyed.", pending.failure);
    }

    private static final DataFactory DATA = new DataFactory();

    private static DataUpdate insert(String subject, String object) {
        return new DataUpdate(DataUpdate.UpdateType.INSERT, triple(subject, object));
    }

    private static DataTriple triple(String subject, String object) {
        return DATA.createTriple(DATA.createURI(subject), DATA.createURI("http://example.org/name"), DATA.createLiteral(object));
    }

    @Test
    public void queryResultsReachTheQueryOnTheLastChunk() {
        // Two literals of 70000 characters make the result large; the assertions check that each
        // name still arrives whole, with length 70000.
        char[] big = new char[70000];
        Arrays.fill(big, 'x');
        app.executeUpdate(Arrays.asList(insert("http://example.org/a", new String(big)),
                insert("http://example.org/b", new String(big).replace('x', 'y'))));
        // ?none is never bound, so the results list three variables but isLiteral("none") is false
        // in every row.
        Query once = new Query("SELECT ?s ?name ?none WHERE { ?s <http://example.org/name> ?name }");
        app.executeOnetimeQuery(once);
        Continuous continuous = new Continuous("SELECT ?s WHERE { ?s ?p ?o }");
        app.executeContinuousQuery(continuous);
        // "SELECT WHERE" is not valid SPARQL; the query gets no results and a failure message
        // containing "Encountered".
        Query broken = new Query("SELECT WHERE");
        app.executeOnetimeQuery(broken);
        deliver();

        assertEquals(2, once.results.size());
        assertEquals(3, once.results.getVariables().length);
        for (SparqlQuerySolution solution : once.results) {
            assertTrue(solution.isIri("s"));
            assertEquals(70000, solution.getLiteralFor("name").length());
            assertFalse(solution.isLiteral("none"));
        }
        assertNull(continuous.failure);
        assertEquals(1, continuous.batches.size());
        assertEquals(2, continuous.batches.get(0).size());
        // Sends the continuous query's intent straight to the middleware with its package, id and
        // query text, as if the query fired again; a second batch with the same two rows is
        // expected.
        middleware.onStartCommand(new Intent(IConstants.INTENT_QUERY_DATA_CONT).putExtra(IConstants.EXTRA_PACKAGE, packageName)
                .putExtra(IConstants.EXTRA_ID, continuous.getId()).putExtra(IConstants.EXTRA_DATA, continuous.getQuery()), 0, 0);
        deliver();
        assertEquals(2, continuous.batches.size());
        assertEquals(2, continuous.batches.get(1).size());
        assertNull(broken.results);
        assertTrue(broken.failure, broken.failure.contains("Encountered"));
    }

    @Test
    public void cqelsResultsReachTheListener() {
        app.executeUpdate(Arrays.asList(insert("http://example.org/a", "Anna")));
        final List<String> received = new ArrayList<String>();
        app.executeCqelsContinuousQuery(new AbstractCqelsListener("SELECT ?name WHERE { ?s ?p ?name }") {
            @Override
            public void onReceive(String data) {
                received.add(data);
            }
        });
        deliver();

        assertEquals(1, received.size());
        // Spaces are removed before the check, so the JSON-style text matches "value":"Anna"
        // however it is spaced.
        assertTrue(received.get(0), received.get(0).replace(" ", "").contains("\"value\":\"Anna\""));
    }

    @Test
    public void updatesAreStoredAndTransferred() {
        app.executeUpdate(Arrays.asList(insert("http://example.org/a", "Anna"), insert("http://example.org/b", "Bob"),
                insert("http://example.org/c", "Carl")));
        // Deleting the Anna triple and running the CONSTRUCT over b as a delete query leaves only
        // c's triple, hence a store size of 1.
        app.executeUpdate(Arrays.asList(new DataUpdate(DataUpdate.UpdateType.DELETE, triple("http://example.org/a", "Anna")),
                new DataUpdate(DataUpdate.UpdateType.DELETE_QUERY,
                        "CONSTRUCT { <http://example.org/b> ?p ?o } WHERE { <http://example.org/b> ?p ?o }")));
        Pseudonym receiver = Pseudonym.fromString("{c45cc5ec48a998d36c556d574f3fe33e03b570ce}");
        List<DataUpdate> transfer = Arrays.asList(insert("http://example.org/d", "Dora"));
        app.executeTransfer(receiver, transfer);
        deliver();

        assertEquals(1, middleware.store.size());
        assertTrue(middleware.store.contains(middleware.store.createResource("http://example.org/c"), null, "Carl"));
        // The transferred Dora update is recorded under the receiver's string form and is not
        // added to the store, which the size of 1 confirms.
        assertEquals(transfer, middleware.transfers.get(receiver.asString()));
    }

    @Test
    public void certificatesAreSentAsTextAndFromRawResources() throws Exception {
        // A certificate given as text is stored unchanged; one given as a raw resource id is read
        // from resources and stored in converted form.
        app.addCertificate("http://example.org/text", "0001");
        ((IService) app.onBind(new Intent())).addCertificate("http://example.org/raw", android.R.raw.loaderror);
        deliver();

        assertEquals("0001", middleware.certificates.get("http://example.org/text"));
        byte[] raw = new byte[100000];
        // read returns the number of bytes read, and only that many bytes go into the expected
        // value, with a null second entry for the missing trust store.
        int length = app.getResources().openRawResource(android.R.raw.loaderror).read(raw);
        assertEquals(CertificateUtils.convertCertificate(new byte[][] { Arrays.copyOf(raw, length), null }),
                middleware.certificates.get("http://example.org/raw"));
    }

    @Test
    public void binderCallsReachTheService() {
        // The binder returned by onBind is a ServiceBinder, and its entity manager is the same
        // instance as the app's.
        IService binder = (IService) app.onBind(new Intent());
        assertTrue(binder instanceof ServiceBinder);
        assertSame(app.getEntityManager(), binder.getEntityManager());
        assertNotNull(binder.getEntityManager("http://example.org/device"));

        // All of this work goes through the binder before the application is started; the checks
        // after start() show it arrives just as direct calls do, each query seeing the one
        // inserted triple.
        binder.addConfiguration(new RecognitionConfiguration("walking"));
        binder.addCertificate("http://example.org/text", "0001");
        binder.executeUpdate(Arrays.asList(insert("http://example.org/a", "Anna")));
        binder.executeTransfer(Pseudonym.fromString("{c45cc5ec48a998d36c556d574f3fe33e03b570ce}"), new ArrayList<DataUpdate>());
        Query once = new Query("SELECT ?s WHERE { ?s ?p ?o }");
        binder.executeOnetimeQuery(once);
        Continuous continuous = new Continuous("SELECT ?s WHERE { ?s ?p ?o }");
        binder.executeContinuousQuery(continuous);
        final List<String> received = new ArrayList<String>();
        binder.executeCqelsContinuousQuery(new AbstractCqelsListener("SELECT ?s WHERE { ?s ?p ?o }") {
            @Override
            public void onReceive(String data) {
                received.add(data);
            }
        });
        start();

        assertTrue(binder.isStarted());
        assertEquals(app.getConfigurations(), binder.getConfigurations());
        assertEquals("0001", middleware.certificates.get("http://example.org/text"));
        assertEquals(1, middleware.transfers.size());
        assertEquals(1, once.results.size());
        assertEquals(1, continuous.batches.get(0).size());
        assertEquals(1, received.size());
        assertTrue(binder.removeConfiguration("walking"));
        deliver();
        assertTrue(middleware.configurations.isEmpty());
    }

    static class Recording extends RecognitionReceiver {
        /**
         * Each callback is logged as a verb plus its argument, so the whole sequence can be
         * compared against one expected list.
         */
        final List<String> calls = new ArrayList<String>();

        @Override
        public void onAdd(Context context, String configuration) {
            calls.add("add " + configuration);
        }

        @Override
        public void onRemove(Context context, String configuration) {
            calls.add("remove " + configuration);
        }

        @Override
        public void onStart(Context context, String configuration) {
            calls.add("start " + configuration);
        }

        @Override
        public void onStop(Context context, String configuration) {
            calls.add("stop " + configuration);
        }

        @Override
        public void onDeny(Context context, String configuration) {
            calls.add("deny " + configuration);
        }

        @Override
        public void onFail(Context context, String configuration) {
            calls.add("fail " + configuration);
        }

        @Override
        public void onResult(Context context, Intent intent) {
            calls.add("result " + intent.getAction());
        }
    }

    @Test
    public void recognitionNotificationsReachTheReceiver() {
        Recording receiver = new Recording();
        // One receiver listens to both the recognition action and the query-result action.
        IntentFilter filter = new IntentFilter(RecognitionReceiver.INTENT_ACTION);
        filter.addAction(IConstants.INTENT_QUERY_RESULT);
        app.registerReceiver(receiver, filter, Context.RECEIVER_EXPORTED);

        app.addConfiguration(new RecognitionConfiguration("walking"));
        app.removeConfiguration("walking");
        deliver();
        // Messages are sent as enum ordinals; each broadcast names a configuration of another app
        // and this package's "walking", and the expected calls contain only the local name
        // "walking" once per message.
        String[] messages = { "STARTED", "STOPPED", "DENIED", "FAILED" };
        for (String message : messages) {
            app.sendBroadcast(new Intent(RecognitionReceiver.INTENT_ACTION)
                    .putExtra(RecognitionReceiver.EXTRA_MESSAGE, RecognitionReceiver.MESSAGE.valueOf(message).ordinal())
                    .putExtra(RecognitionReceiver.EXTRA_CONFIGURATION, new String[] { "other.app.walking", packageName + ".walking" }));
        }
        app.sendBroadcast(new Intent(IConstants.INTENT_QUERY_RESULT));
        deliver();

        // Expected order: add and remove from the local calls, then start, stop, deny and fail in
        // send order, then the query-result action.
        assertEquals(Arrays.asList("add walking", "remove walking", "start walking", "stop walking", "deny walking",
                "fail walking", "result " + IConstants.INTENT_QUERY_RESULT), receiver.calls);
    }

    static class Callback<T> implements AsyncCallback<T> {
        /**
         * Holds whatever onSuccess received; failure keeps the onFailure message for the
         * assertions.
         */
        T result;
        String failure;

        @Override
        public void onSuccess(T result) {
            this.result = result;
        }

        @Override
        public void onFailure(Throwable throwable, String message) {
            failure = message;
        }
    }

    private static eu.cysaria.data.user.Context context(String name) {
        eu.cysaria.data.user.Context context = new eu.cysaria.data.user.Context();
        context.setContextName(name);
        return context;
    }

    @Test
    public void entityManagerRoundTripsThroughTheMiddleware() {
        AsyncEntityManager<?, ?> manager = app.getEntityManager();
        Callback<String[]> refused = new Callback<String[]>();
        // Before start() a persist fails at once with "Service not started.", without any
        // delivery.
        manager.persist(refused, context("attic"));
        assertEquals("Service not started.", refused.failure);

        start();
        eu.cysaria.data.user.Context kitchen = context("kitchen");
        eu.cysaria.data.user.Context home = context("home");
        // home contains kitchen; both are persisted in one call and findAll returns the two
        // contexts.
        home.setContextList(Collections.singleton(kitchen));
        manager.persist(new Callback<String[]>(), kitchen, home);
        deliver();
        Callback<Set<eu.cysaria.data.user.Context>> all = new Callback<Set<eu.cysaria.data.user.Context>>();
        manager.findAll(all, eu.cysaria.data.user.Context.class, new String[] { "contextList" });
        deliver();
        assertEquals(2, all.result.size());

        kitchen.setContextName("cellar");
        // After renaming and merging kitchen, lookup by its IRI returns "cellar", so merge
        // replaced the stored name.
        manager.merge(new Callback<Void>(), kitchen);
        deliver();
        Callback<eu.cysaria.data.user.Context> found = new Callback<eu.cysaria.data.user.Context>();
        manager.findByIri(found, eu.cysaria.data.user.Context.class, kitchen.getIri(), new String[0]);
        deliver();
        assertEquals("cellar", found.result.getContextName());

        // Removing kitchen leaves home as the only context found.
        manager.remove(new Callback<Void>(), kitchen);
        deliver();
        manager.findAll(all, eu.cysaria.data.user.Context.class, new String[0]);
        deliver();
        assertEquals("home", all.result.iterator().next().getContextName());
        assertEquals(1, all.result.size());
    }

    @Test
    public void remoteEntityManagerQueriesThroughServiceAndRefusesChanges() throws ParseException {
        start();
        app.getEntityManager().persist(new Callback<String[]>(), context("kitchen"));
        deliver();
        String device = "http://example.org/device";
        // The persisted data is copied into a remote model under the device IRI and the local
        // store is emptied, so any result now must come from the remote side.
        middleware.remotes.put(device, ModelFactory.createDefaultModel().add(middleware.store));
        middleware.store.removeAll();

        AsyncEntityManager<?, ?> remote = app.getEntityManager(device);
        Callback<Set<eu.cysaria.data.user.Context>> found = new Callback<Set<eu.cysaria.data.user.Context>>();
        remote.findAll(found, eu.cysaria.data.user.Context.class, new String[0]);
        deliver();
        assertEquals("kitchen", found.result.iterator().next().getContextName());
        // The last query sent to the middleware must parse as a simple remote query.
        assertTrue(new QueryFactory().parseQuery(middleware.queries.get(middleware.queries.size() - 1)).isSimpleRemote());
        Callback<SparqlQueryResults> ordered = new Callback<SparqlQueryResults>();
        // ORDER BY and LIMIT are accepted on a remote query, which returns the kitchen name with
        // no failure.
        new DataStorage(app, device).executeQuery(ordered,
                "select ?o where { ?s <http://www.cysaria-ict.eu/ont/wolfgang/name> ?o } ORDER BY ?o LIMIT 5");
        deliver();
        assertNull(ordered.failure);
        assertEquals("kitchen", ordered.result.iterator().next().getLiteralFor("o"));

        Callback<String[]> inserted = new Callback<String[]>();
        remote.persist(inserted, context("cellar"));
        // A remote persist fails at once, while a remote remove fails only after delivery, each
        // with its own message.
        assertEquals("Remote insertion not supported, yet.", inserted.failure);
        Callback<Void> removed = new Callback<Void>();
        remote.remove(removed, found.result.iterator().next());
        deliver();
        assertEquals("Remote deletion not supported, yet.", removed.failure);
    }
}
