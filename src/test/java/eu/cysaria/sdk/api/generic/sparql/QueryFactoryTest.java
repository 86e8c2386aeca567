/*
 * Tests the SPARQL parser and writer: text is parsed into a SelectQuery, written back, and
 * compared with Jena's algebra to check the meaning did not change. It also checks how the local
 * and SERVICE parts of a query are split, how a SERVICE template is repeated for each receiver,
 * and that text outside the grammar raises ParseException with a message giving the zero-based
 * position.
 */
package eu.cysaria.sdk.api.generic.sparql;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import eu.cysaria.sdk.api.android.DistributedQueryFactory;
import eu.cysaria.sdk.api.generic.sparql.model.SelectQuery;

import java.util.Arrays;

import org.junit.Test;
import org.pelsarix.yasoop.parser.ParseException;

public class QueryFactoryTest {

    /**
     * The query covers a prefix, 'a', the ';' and ',' shorthands, OPTIONAL, UNION, GRAPH, a FILTER
     * with || and &&, and SERVICE SILENT.
     */
    private static final String QUERY = "PREFIX ex: <http://example.org/>\n"
            + "SELECT ?s ?name WHERE { ?s a ex:Person ; ex:name ?name .\n"
            + "  OPTIONAL { ?s ex:mail ?mail }\n"
            + "  { ?s ex:age '42' } UNION { ?s ex:age \"43\" } .\n"
            + "  GRAPH ex:g { ?s ex:knows ?o, ex:bob }\n"
            + "  FILTER (?name = 'Bob' || (?s = ex:bob && ?o = ?s))\n"
            + "  SERVICE SILENT <http://remote.org/sparql> { ?o ex:name ?other } }";

    private final QueryFactory factory = new QueryFactory();

    private static com.hp.hpl.jena.sparql.algebra.Op algebra(String query) {
        // Compiling both texts with Jena compares them by meaning rather than spelling.
        return com.hp.hpl.jena.sparql.algebra.Algebra.compile(com.hp.hpl.jena.query.QueryFactory.create(query));
    }

    @Test
    public void parsesAndWritesBackEquivalentSparql() throws ParseException {
        String text = factory.parseQuery(QUERY).asSparqlString();

        // The writer expands 'a' into the rdf:type IRI, splits ';' and ',' into separate triples,
        // turns single quotes into double quotes and ends every pattern with " . ".
        assertEquals("PREFIX ex: <http://example.org/> SELECT ?s ?name WHERE { "
                + "?s <http://www.w3.org/1999/02/22-rdf-syntax-ns#type> ex:Person . ?s ex:name ?name . "
                + "OPTIONAL { ?s ex:mail ?mail . } . "
                + "{ ?s ex:age \"42\" . } UNION { ?s ex:age \"43\" . } . "
                + "GRAPH ex:g { ?s ex:knows ?o . ?s ex:knows ex:bob . } . "
                + "FILTER (?name = \"Bob\" || (?s = ex:bob && ?o = ?s)) . "
                + "SERVICE SILENT <http://remote.org/sparql> { ?o ex:name ?other . } . }", text);
        assertEquals(algebra(QUERY), algebra(text));
        // Writing is stable: parsing the written text and writing it again gives the same string.
        assertEquals(text, factory.parseQuery(text).asSparqlString());
        SelectQuery query = factory.parseQuery(QUERY);
        // Changes to the copy must not show in the original, whose text stays as before.
        SelectQuery copy = new SelectQuery(query);
        copy.addResultVariable("mail");
        copy.addPrefix("r:", "http://remote.org/");
        assertEquals(text, query.asSparqlString());
        String quoted = "SELECT ?a WHERE { ?a ?b 'say \"hi\"' }";
        assertEquals(algebra(quoted), algebra(factory.parseQuery(quoted).asSparqlString()));
        // REDUCED is written as DISTINCT, and the omitted WHERE keyword is added.
        assertEquals("SELECT DISTINCT ?a WHERE { ?a ?b ?c . }",
                factory.parseQuery("select reduced ?a { ?a ?b ?c }").asSparqlString());
    }

    @Test
    public void separatesLocalAndRemoteParts() throws ParseException {
        SelectQuery query = factory.parseQuery(QUERY);
        assertTrue(query.isDistributed());
        assertFalse(query.isSimpleRemote());
        assertFalse(query.hasServicePatternWithUnboundEndpoint());

        // The local query selects every variable and drops the SERVICE part but keeps the OPTIONAL
        // and GRAPH parts.
        String local = query.getLocalQueryForAllResultVariables().asSparqlString();
        assertTrue(local, local.contains("SELECT  * WHERE"));
        assertFalse(local, local.contains("SERVICE"));
        assertTrue(local, local.contains("?s ex:name ?name"));
        assertTrue(local, local.contains("OPTIONAL { ?s ex:mail ?mail . }"));
        assertTrue(local, local.contains("GRAPH ex:g { ?s ex:knows ?o ."));

        // The full query removes the SERVICE keyword but keeps its group inline; algebra(full)
        // throws if the result is not valid SPARQL.
        String full = query.getFullQuery().asSparqlString();
        assertFalse(full, full.contains("SERVICE"));
        assertTrue(full, full.contains("GRAPH ex:g { ?s ex:knows ?o ."));
        assertTrue(full, full.contains("{ ?o ex:name ?other . }"));
        algebra(full);

        // A SERVICE with a variable endpoint is both a simple remote query and one with an unbound
        // endpoint.
        SelectQuery remote = factory.parseQuery("SELECT * { SERVICE ?device { ?a ?b ?c } }");
        assertTrue(remote.isSimpleRemote());
        assertTrue(remote.hasServicePatternWithUnboundEndpoint());
        SelectQuery nested = factory.parseQuery("SELECT * { GRAPH <http://g> { ?a <http://p> ?b . SERVICE <http://r> { ?b <http://q> ?c } } }");
        // Triples inside a SERVICE nested in a GRAPH are still counted, which gives 2.
        assertEquals(2, nested.getQueryPattern().getAllTriples().size());
    }

    @Test
    public void distributesTheServicePatternOverTheReceivers() throws ParseException {
        // The SERVICE template is repeated once for each receiver, in list order, with the
        // template endpoint replaced by the receiver IRI.
        String query = new DistributedQueryFactory().constructDistributedQueryFromReceiverList(
                Arrays.asList("http://device/1", "http://device/2"),
                "SELECT ?a WHERE { ?a <http://p> ?b . SERVICE <http://template> { ?a <http://q> ?c } }");

        assertEquals("SELECT ?a WHERE { ?a <http://p> ?b . "
                + "SERVICE <http://device/1> { ?a <http://q> ?c . } . "
                + "SERVICE <http://device/2> { ?a <http://q> ?c . } . }", query);
    }

    @Test
    public void refusesTextOutsideTheGrammar() {
        String[] malformed = {
                "SELECT ?a WHERE { ?a ?b ?c ",
                "SELECT ?a WHERE { ?a ex:b ?c }",
                "SELECT ?a WHERE { ?a ?b 42 }",
                "SELECT ?a WHERE { ?a ?b ?c ?d ?e ?f }",
                "ASK { ?a ?b ?c }" };
        // Positions are zero-based character offsets: the first text has 27 characters, so its end
        // is at 27, and in the second "ex" starts at offset 21.
        String[] messages = {
                "Expected '}' at position 27 but found the end of the query",
                "Undeclared prefix 'ex' at position 21",
                "Expected a variable, an IRI or a literal at position 24 but found '42'",
                "Expected '.' or '}' at position 27 but found '?d'",
                "Expected SELECT at position 0 but found 'ASK'" };
        for (int i = 0; i < malformed.length; i++) {
            try {
                factory.parseQuery(malformed[i]);
                fail(malformed[i]);
            } catch (ParseException e) {
                assertEquals(messages[i], e.getMessage());
            }
        }
    }
}
