/*
 * Checks how DataTriple and DataNode are written as SPARQL, and that DataUpdate and DataTriple
 * compare equal after a JSON round trip.
 */
package eu.cysaria.sdk.rdf;

import static org.junit.Assert.assertEquals;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;

public class DataUpdateTest {

    private final DataFactory factory = new DataFactory();

    /**
     * The predicate is a variable node named p, which asSparql writes as ?p.
     */
    private final DataTriple triple = factory.createTriple(
            factory.createURI("http://s"), new DataNode(DataNode.NodeType.VARIABLE, "p"), factory.createLiteral("o"));

    @Test
    public void writesSparql() {
        assertEquals("<http://s> ?p \"o\"", triple.asSparql());
        // Each quote and backslash inside a literal gets a backslash in front, and the whole
        // literal is wrapped in double quotes.
        assertEquals("\"a \\\"b\\\" c\\\\d\"", factory.createLiteral("a \"b\" c\\d").asSparql());
    }

    @Test
    public void jsonFormsAreReadBackEqual() throws JSONException {
        DataUpdate insert = new DataUpdate(DataUpdate.UpdateType.INSERT, triple);
        DataUpdate deleteQuery = new DataUpdate(DataUpdate.UpdateType.DELETE_QUERY, "CONSTRUCT { ?s ?p ?o } WHERE { ?s ?p ?o }");

        // Going through toString and a new JSONObject makes fromJson read parsed text; both the
        // triple form and the query form are covered.
        assertEquals(insert, DataUpdate.fromJson(new JSONObject(insert.toJson().toString())));
        assertEquals(deleteQuery, DataUpdate.fromJson(new JSONObject(deleteQuery.toJson().toString())));
        assertEquals(triple, DataTriple.fromJson(triple.asJson()));
    }
}
