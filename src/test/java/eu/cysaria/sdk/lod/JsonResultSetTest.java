/*
 * Round-trips one fixed set of rows through the two JSON codecs of the lod package: the standard
 * SPARQL results form of JsonResultSet and the prefix-based compact form of CustomJsonResultSet.
 * It also reads the standard form into the SDK's SparqlQueryResults. Rows are compared as
 * ResultSetFormatter text tables, so a change of IRI, literal text, datatype, language tag or
 * unbound cell shows as a mismatch. A Jena ResultSet is consumed by iterating it, so rows() builds
 * a fresh set for each use.
 */
package eu.cysaria.sdk.lod;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.hp.hpl.jena.datatypes.xsd.XSDDatatype;
import com.hp.hpl.jena.graph.Node;
import com.hp.hpl.jena.graph.NodeFactory;
import com.hp.hpl.jena.query.ResultSet;
import com.hp.hpl.jena.query.ResultSetFactory;
import com.hp.hpl.jena.query.ResultSetFormatter;
import com.hp.hpl.jena.sparql.core.Var;
import com.hp.hpl.jena.sparql.engine.binding.BindingMap;

import eu.cysaria.sdk.data.SparqlQueryResults;
import eu.cysaria.sdk.data.SparqlQuerySolution;
import eu.cysaria.sdk.lod.custom.CustomJsonResultSet;
import eu.cysaria.sdk.lod.custom.PrefixList;
import eu.cysaria.sdk.lod.json.JsonResultSet;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.junit.Test;

public class JsonResultSetTest {

    private final JenaBindingFactory factory = new JenaBindingFactory();

    private static final String EX = "http://example.org/";

    /**
     * The three rows cover the cases the codecs must keep: the same subject twice; plain,
     * language-tagged, xsd:int and untyped literals; and a row whose mail is unbound.
     */
    private static ResultSet rows() {
        ModifyableResultSet rows = new ModifyableResultSet();
        rows.setVarNames(Arrays.asList("s", "name", "age", "mail"));
        Node anna = NodeFactory.createURI(EX + "anna");
        Node age = NodeFactory.createLiteral("42", XSDDatatype.XSDint);
        Node mail = NodeFactory.createURI("mailto:anna@example.org");
        rows.addBinding(row(anna, NodeFactory.createLiteral("Anna"), age, mail));
        rows.addBinding(row(anna, NodeFactory.createLiteral("Anne", "fr", false), age, mail));
        // The null mail leaves that variable unbound in Bob's row.
        rows.addBinding(row(NodeFactory.createURI("http://other.org/bob"), NodeFactory.createLiteral("Bob"), NodeFactory.createLiteral("7"), null));
        return rows;
    }

    /**
     * Values are matched to variable names by position; a null value, or one missing past the end,
     * leaves that variable unbound.
     */
    private static BindingMap row(Node... values) {
        BindingMap binding = com.hp.hpl.jena.sparql.engine.binding.BindingFactory.create();
        String[] names = { "s", "name", "age", "mail" };
        for (int i = 0; i < values.length; i++) {
            if (values[i] != null) {
                binding.add(Var.alloc(names[i]), values[i]);
            }
        }
        return binding;
    }

    /** Rows as text: typed literals are read back with a datatype of the same IRI. */
    private static String text(ResultSet results) {
        return ResultSetFormatter.asText(results);
    }

    @Test
    public void sparqlJsonResultsAreWrittenAndReadBack() {
        // One encoding is read by two readers, so it must suit both the SDK codec and Jena's own
        // JSON parser.
        String json = new JsonResultSet(rows(), factory).asJsonString();

        assertEquals(text(rows()), text(new JsonResultSet(json, factory)));
        assertEquals(text(rows()), text(ResultSetFactory.fromJSON(new ByteArrayInputStream(json.getBytes(StandardCharsets.UTF_8)))));
    }

    @Test
    public void sparqlQueryResultsAreReadFromJson() {
        String json = new JsonResultSet(rows(), factory).asJsonString();
        SparqlQueryResults results = new SparqlQueryResultsFactoryForJenaDerivates(factory).fromJson(json);

        assertEquals(3, results.size());
        assertArrayEquals(new String[] { "s", "name", "age", "mail" }, results.getVariables());
        // With no rows at all, the variable list still comes through the JSON.
        ModifyableResultSet none = new ModifyableResultSet();
        none.setVarNames(Arrays.asList("s", "name"));
        assertArrayEquals(new String[] { "s", "name" }, new SparqlQueryResultsFactoryForJenaDerivates(factory)
                .fromJson(new JsonResultSet(none, factory).asJsonString()).getVariables());
        SparqlQuerySolution first = results.iterator().next();
        assertTrue(first.isIri("s"));
        assertEquals(EX + "anna", first.getIriFor("s"));
        assertFalse(first.isLiteral("s"));
        assertTrue(first.isLiteral("age"));
        // The literal comes back as its lexical form, without the xsd:int datatype.
        assertEquals("42", first.getLiteralFor("age"));
        // A variable the results don't have reads as neither IRI nor literal, and its literal is
        // null.
        assertFalse(first.isIri("unknown"));
        assertNull(first.getLiteralFor("unknown"));
    }

    @Test
    public void compactJsonResultsUsePrefixesAndDeltas() {
        PrefixList prefixes = new PrefixList();
        prefixes.addMapping("ex:", EX);

        String json = CustomJsonResultSet.fromResultSet(rows(), factory, prefixes).asJsonString();

        // The assertion message is the JSON itself, so a failure shows the whole encoding; anna's
        // IRI must appear shortened by the ex: prefix.
        assertTrue(json, json.contains("{\"p\":\"ex:anna\"}"));
        assertTrue(json, json.contains("{\"0\":["));
        assertEquals(text(rows()), text(CustomJsonResultSet.fromJsonString(json, factory)));

        prefixes.addMapping("ns:", "http://other.org/ns");
        ModifyableResultSet rows = new ModifyableResultSet();
        rows.setVarNames(Arrays.asList("s", "name"));
        // The subject is left unbound here, and name holds an IRI rather than a literal.
        rows.addBinding(row(null, NodeFactory.createURI("http://other.org/ns#x")));
        rows.addBinding(row(null, NodeFactory.createURI("http://other.org/nsy")));
        // The leading zeros in 007 must survive, so the literal can't be read back as a number.
        rows.addBinding(row(NodeFactory.createURI(EX + "z"), NodeFactory.createLiteral("007")));
        String expected = text(rows);
        // text consumed the rows, and reset rewinds them so that the same rows are encoded.
        rows.reset();
        json = CustomJsonResultSet.fromResultSet(rows, factory, prefixes).asJsonString();
        assertEquals(json, expected, text(CustomJsonResultSet.fromJsonString(json, factory)));
    }
}
