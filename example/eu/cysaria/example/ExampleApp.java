/*
 * Runs one sensor application through its whole lifecycle inside a single Robolectric test,
 * printing each outcome instead of asserting it. Both services are created directly. Each step is
 * then followed by ServiceDelivery.deliver, which passes the start intents that step recorded to
 * their target service and idles the main looper. That way the step's callbacks have printed
 * before the next step starts. Print is the callback for the entity manager calls, and an
 * anonymous AbstractOnetimeQuery handles the query.
 */
package eu.cysaria.example;

import eu.cysaria.application.app.CoreService;
import eu.cysaria.application.app.ServiceDelivery;
import eu.cysaria.data.user.Context;
import eu.cysaria.sdk.api.android.AbstractOnetimeQuery;
import eu.cysaria.sdk.api.android.AbstractRegistration;
import eu.cysaria.sdk.api.android.AbstractService;
import eu.cysaria.sdk.callback.AsyncCallback;
import eu.cysaria.sdk.data.SparqlQueryResults;
import eu.cysaria.sdk.data.SparqlQuerySolution;
import eu.cysaria.sdk.entity.AsyncEntityManager;

import java.util.Set;

import mobi.ixrora.recognition.configuration.RecognitionConfiguration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * A short sensor application, run under Robolectric with the middleware
 * stand-in of stubs/: the middleware starts it; it adds a recognition
 * configuration, persists two contexts with its entity manager, finds them
 * back, runs a one-time SPARQL query, prints what came back, and is stopped.
 *
 * Run it with: mvn -B -q test -Dtest=ExampleApp
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleApp {

    /**
     * Application under test; its registration names it Rooms and declares that it needs both
     * queries and recognition.
     */
    public static class RoomService extends AbstractService {
        public RoomService() {
            super("rooms");
        }

        @Override
        public AbstractRegistration getRegistration() {
            return new AbstractRegistration() {
                @Override
                public String getApplicationName() {
                    return "Rooms";
                }

                @Override
                public boolean requiresQueries() {
                    return true;
                }

                @Override
                public boolean requiresRecognition() {
                    return true;
                }
            };
        }
    }

    /** Prints what an operation returned. */
    static class Print<T> implements AsyncCallback<T> {
        private final String operation;

        Print(String operation) {
            this.operation = operation;
        }

        @Override
        public void onSuccess(T result) {
            // Sets print one line per element, as the Set<Context> from findAll does; any other
            // result, such as the String[] from persist, prints only "done".
            if (result instanceof Set) {
                for (Object context : (Set<?>) result) {
                    System.out.println(operation + ": " + context);
                }
            } else {
                System.out.println(operation + ": done");
            }
        }

        @Override
        public void onFailure(Throwable throwable, String message) {
            System.out.println(operation + " failed: " + message);
        }
    }

    /**
     * Builds a Context with only its name set.
     */
    private static Context context(String name) {
        Context context = new Context();
        context.setContextName(name);
        return context;
    }

    @Test
    public void run() {
        // create() runs each service's onCreate; neither is started until the middleware call
        // below and its delivery.
        CoreService middleware = Robolectric.buildService(CoreService.class).create().get();
        RoomService app = Robolectric.buildService(RoomService.class).create().get();

        middleware.startApplication(app.getPackageName());
        // Without this call the intents recorded by startApplication would reach neither service,
        // so isStarted would be read before any start intent is handled.
        ServiceDelivery.deliver(middleware, app);
        System.out.println("Started: " + app.isStarted());

        app.addConfiguration(new RecognitionConfiguration("presence"));
        AsyncEntityManager<?, ?> manager = app.getEntityManager();
        // Both contexts go in one persist call through the varargs, and its result is reported as
        // a String[].
        manager.persist(new Print<String[]>("Persisted kitchen and hall"), context("kitchen"), context("hall"));
        ServiceDelivery.deliver(middleware, app);
        System.out.println("Configurations: " + app.getConfigurations());

        manager.findAll(new Print<Set<Context>>("Found context"), Context.class, new String[0]);
        ServiceDelivery.deliver(middleware, app);

        // Selects the name value of every subject that has one; onSuccess prints each value as a
        // literal.
        app.executeOnetimeQuery(new AbstractOnetimeQuery(
                "SELECT ?name WHERE { ?context <http://www.cysaria-ict.eu/ont/wolfgang/name> ?name }") {
            @Override
            public void onSuccess(SparqlQueryResults results) {
                for (SparqlQuerySolution solution : results) {
                    System.out.println("Query result: " + solution.getLiteralFor("name"));
                }
            }

            @Override
            public void onFailure(String message) {
                System.out.println("Query failed: " + message);
            }
        });
        ServiceDelivery.deliver(middleware, app);

        // Stopping is delivered the same way, so the second isStarted line is printed after the
        // stop intent has been handled.
        middleware.stopApplication(app.getPackageName());
        ServiceDelivery.deliver(middleware, app);
        System.out.println("Started: " + app.isStarted());
    }
}
