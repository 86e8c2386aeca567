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
import eu.cysaria.sdk.data.SparqlQueryResults;
import eu.cysaria.sdk.data.SparqlQuerySolution;
import eu.cysaria.sdk.rdf.DataFactory;
import eu.cysaria.sdk.rdf.DataTriple;
import eu.cysaria.sdk.rdf.DataUpdate;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import mobi.ixrora.recognition.configuration.RecognitionConfiguration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class AbstractServiceTest {

    /** The caller's part: a sensor application. */
    public static class SensorService extends AbstractService {
        public SensorService() {
            super("sensor");
        }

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

    private CoreService middleware;
    private SensorService app;
    private String packageName;

    @Before
    public void setUp() {
        middleware = Robolectric.buildService(CoreService.class).create().get();
        app = Robolectric.buildService(SensorService.class).create().get();
        packageName = app.getPackageName();
    }

    private void deliver() {
        ServiceDelivery.deliver(middleware, app);
    }

    private void start() {
        middleware.startApplication(packageName);
        deliver();
    }

    @Test
    public void middlewareStartsAndStopsTheApplication() {
        app.addConfiguration(new RecognitionConfiguration("walking"));
        deliver();
        middleware.configurations.clear();
        Query pending = new Query("SELECT ?s WHERE { ?s ?p ?o }");
        app.executeOnetimeQuery(pending);
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();

        start();
        assertTrue(app.isStarted());
        assertEquals("Sensor", middleware.registrations.get(packageName).getApplicationName());
        assertTrue(middleware.configurations.containsKey(packageName + ".walking"));
        assertEquals(0, pending.results.size());

        middleware.stopApplication(packageName);
        deliver();
        assertFalse(app.isStarted());

        middleware.registrations.clear();
        app.onStartCommand(null, 0, 0);
        deliver();
        assertTrue(app.isStarted());
        assertNotNull(middleware.registrations.get(packageName));
    }
}
