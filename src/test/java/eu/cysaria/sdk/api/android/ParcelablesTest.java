/*
 * Checks that parcelable wrappers written to an Android Parcel and read back through their CREATOR
 * give the same data. Large query results are split into chunks with only the final one marked
 * last, and merging the chunks restores variables, strings and solution rows. Corrupt lengths and
 * indexes in a hand-written parcel are refused with BadParcelableException carrying a precise
 * message. roundTrip is the shared write, rewind and read helper used by the other tests.
 */
package eu.cysaria.sdk.api.android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.os.BadParcelableException;
import android.os.Parcel;
import android.os.Parcelable;

import eu.cysaria.sdk.data.CompactSparqlQueryResults;
import eu.cysaria.sdk.rdf.DataFactory;
import eu.cysaria.sdk.rdf.DataUpdate;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import mobi.ixrora.recognition.configuration.ComponentConfiguration;
import mobi.ixrora.recognition.configuration.LinkConfiguration;
import mobi.ixrora.recognition.configuration.ParameterConfiguration;
import mobi.ixrora.recognition.configuration.RecognitionConfiguration;
import mobi.ixrora.recognition.platform.android.common.ParcelableConfiguration;
import mobi.ixrora.recognition.platform.android.common.ParcelableNotification;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ParcelablesTest {

    private static <T extends Parcelable> T roundTrip(T value, Parcelable.Creator<T> creator) {
        Parcel parcel = Parcel.obtain();
        value.writeToParcel(parcel, 0);
        // Rewinding to position 0 is needed because writing leaves the position at the end, where
        // reading would find nothing.
        parcel.setDataPosition(0);
        return creator.createFromParcel(parcel);
    }

    @Test
    public void resultsAreSplitIntoChunksAndMergedBack() {
        char[] big = new char[100000];
        List<String> strings = new ArrayList<String>();
        List<int[]> solutions = new ArrayList<int[]>();
        for (int i = 0; i < 4; i++) {
            // Each of the four strings is 100000 copies of one letter in quotes; row i points
            // variable a at string i and b at string i-1, with -1 in row 0 meaning b is unbound.
            Arrays.fill(big, (char) ('a' + i));
            strings.add("\"" + new String(big) + "\"");
            solutions.add(new int[] { i, i == 0 ? -1 : i - 1 });
        }
        CompactSparqlQueryResults results = new CompactSparqlQueryResults(new String[] { "a", "b" },
                strings.toArray(new String[4]), solutions);

        List<ParcelableResults> chunks = new ArrayList<ParcelableResults>();
        for (ParcelableResults chunk : ParcelableResults.createParcelables(results)) {
            chunks.add(roundTrip(chunk, ParcelableResults.CREATOR));
        }
        // Four strings of about 100000 characters each yield three chunks, and only the final one
        // reports isLast.
        assertEquals(3, chunks.size());
        assertFalse(chunks.get(0).isLast());
        assertFalse(chunks.get(1).isLast());
        assertTrue(chunks.get(2).isLast());

        CompactSparqlQueryResults merged = ParcelableResults.createResults(chunks);
        assertArrayEquals(results.getVariables(), merged.getVariables());
        assertArrayEquals(results.getStrings(), merged.getStrings());
        assertEquals(4, merged.size());
        for (int i = 0; i < 4; i++) {
            assertArrayEquals(solutions.get(i), merged.getSolutions().get(i));
        }
        // The quotes are not counted in the literal, so row 0's a value has length 100000, and its
        // b is not a literal because of the -1.
        assertEquals(100000, merged.iterator().next().getLiteralFor("a").length());
        assertFalse(merged.iterator().next().isLiteral("b"));

        // Even empty results produce one chunk marked last, so a receiver waiting for the last
        // chunk still gets an answer.
        List<ParcelableResults> empty = ParcelableResults.createParcelables(
                new CompactSparqlQueryResults(new String[0], new String[0], new ArrayList<int[]>()));
        assertEquals(1, empty.size());
        assertTrue(empty.get(0).isLast());
    }

    @Test
    public void updatesRegistrationConfigurationAndNotificationSurvive() {
        DataFactory data = new DataFactory();
        List<DataUpdate> updates = Arrays.asList(
                new DataUpdate(DataUpdate.UpdateType.INSERT, data.createTriple(data.createURI("http://s"),
                        data.createURI("http://p"), data.createLiteral("o"))),
                new DataUpdate(DataUpdate.UpdateType.DELETE, data.createTriple(data.createURI("http://s"),
                        data.createURI("http://p"), data.createURI("http://o"))),
                new DataUpdate(DataUpdate.UpdateType.DELETE_QUERY, "CONSTRUCT { ?s ?p ?o } WHERE { ?s ?p ?o }"));
        // All three update kinds survive: an insert with a literal object, a delete with an IRI
        // object, and a delete query carried as text.
        assertEquals(updates, roundTrip(new ParcelableUpdates(updates), ParcelableUpdates.CREATOR).getUpdates());

        // Only the name and requiresQueries are overridden, so after the round trip
        // requiresStorage keeps its default false.
        ParcelableRegistration registration = roundTrip(new ParcelableRegistration(new AbstractRegistration() {
            @Override
            public String getApplicationName() {
                return "Sensor";
            }

            @Override
            public boolean requiresQueries() {
                return true;
            }
        }), ParcelableRegistration.CREATOR);
        assertEquals("Sensor", registration.getApplicationName());
        assertTrue(registration.requiresQueries());
        assertFalse(registration.requiresStorage());

        RecognitionConfiguration configuration = new RecognitionConfiguration("walking");
        ComponentConfiguration sensor = new ComponentConfiguration("acc", "sensor.Accelerometer");
        sensor.getParameters().add(new ParameterConfiguration("rate", "50"));
        configuration.getComponents().add(sensor);
        configuration.getLinks().add(new LinkConfiguration("acc", "out", "classifier", "in"));
        // The configuration with a component, a parameter and a link is compared through its
        // toString text.
        assertEquals(configuration.toString(), roundTrip(new ParcelableConfiguration(configuration),
                ParcelableConfiguration.CREATOR).getConfiguration().toString());

        ParcelableNotification notification = roundTrip(new ParcelableNotification(42L,
                ParcelableNotification.ACTION_CONFIGURATION_STARTED, Arrays.asList("app.walking")),
                ParcelableNotification.CREATOR);
        assertEquals(42L, notification.getTime());
        assertEquals(ParcelableNotification.ACTION_CONFIGURATION_STARTED, notification.getAction());
        assertEquals(Arrays.asList("app.walking"), notification.getConfigurations());
    }

    @Test
    public void corruptLengthsAndIndexesAreRefused() {
        Parcel length = Parcel.obtain();
        // A byte followed by the length 1000 with no data behind it is refused with that length in
        // the message.
        length.writeByte((byte) 1);
        length.writeInt(1000);
        length.setDataPosition(0);
        try {
            ParcelableResults.CREATOR.createFromParcel(length);
            fail();
        } catch (BadParcelableException e) {
            assertEquals("Invalid array length: 1000", e.getMessage());
        }

        Parcel index = Parcel.obtain();
        index.writeInt(1);
        index.writeStringArray(new String[] { "http://s" });
        index.writeInt(1);
        // The string array holds one entry, and the trailing 7 in the int array is reported as an
        // invalid index.
        index.writeIntArray(new int[] { 0, 1, 0, 1, 0, 1, 7 });
        index.setDataPosition(0);
        try {
            ParcelableUpdates.CREATOR.createFromParcel(index);
            fail();
        } catch (BadParcelableException e) {
            assertEquals("Invalid index: 7", e.getMessage());
        }
    }
}
