/*
 * A Gson type adapter that converts a whole SPARQL result set to and from JSON of the form
 * {"head":{"vars":[...]},"results":{"bindings":[{...},...]}}. Writing takes the variable list from
 * the result set, writes it through QueryResultVars, then writes each solution as an object of
 * QueryResultLine entries. Reading parses head first, then turns each binding object into lines,
 * has the BindingFactory build a Binding from them, and appends it to a ModifyableResultSet. The
 * current reader or writer and the variable list live in fields for the length of a call, so one
 * instance must not serve two calls at once.
 */
package eu.cysaria.sdk.lod.json;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;
import com.hp.hpl.jena.graph.Node;
import com.hp.hpl.jena.query.QuerySolution;
import com.hp.hpl.jena.query.ResultSet;
import com.hp.hpl.jena.rdf.model.RDFNode;
import com.hp.hpl.jena.sparql.core.Var;
import com.hp.hpl.jena.sparql.engine.binding.Binding;

import eu.cysaria.sdk.lod.BindingFactory;
import eu.cysaria.sdk.lod.ModifyableResultSet;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * This adapter describes how to serialize resultsets to json, and vice versa.
 */
class ResultSetAdapter extends TypeAdapter<ResultSet> {

	/**
	 * Replaced on every read or write; writeSolution iterates it to decide which variables to
	 * emit.
	 */
	private QueryResultVars resultVars;
	private BindingFactory bindingFactory;
	
	private JsonWriter writer;
	private JsonReader reader;

	private static final class Keywords {
		public static final String RESULTS = "results";
		public static final String BINDINGS = "bindings";
	}

	public ResultSetAdapter(BindingFactory bindingFactory) {
		this.bindingFactory = bindingFactory;
	}

	@Override
	public void write(JsonWriter out, ResultSet value) throws IOException {
		this.writer = out;
		// The variables are taken before the rows, so every solution is written in head order.
		resultVars = new QueryResultVars(value.getResultVars());
		writer.beginObject();
		resultVars.write(out);
		writeResults(value);
		writer.endObject();
	}

	private void writeResults(ResultSet results) throws IOException {
		startWritingResults();
		startWritingBindings();
		// Iterating consumes the result set, so it is exhausted afterwards.
		while (results.hasNext()) {
			QuerySolution solution = results.next();
			writeSolution(solution);
		}
		endWritingBindings();
		endWritingResults();
	}

	private void startWritingResults() throws IOException {
		writer.name(Keywords.RESULTS);
		writer.beginObject();
	}

	private void startWritingBindings() throws IOException {
		writer.name(Keywords.BINDINGS);
		writer.beginArray();
	}

	private void writeSolution(QuerySolution solution) throws IOException {
		writer.beginObject();
		for (String var : resultVars) {
			RDFNode value = solution.get(var);
			// Unbound variables are left out rather than written as null, so a row can have fewer
			// members than head has vars.
			if (value != null) {
				QueryResultLine line = new QueryResultLine(var, value.asNode());
				line.write(writer);
			}
		}
		writer.endObject();
	}

	private void endWritingBindings() throws IOException {
		writer.endArray();
	}

	private void endWritingResults() throws IOException {
		writer.endObject();
	}

	@Override
	public ResultSet read(JsonReader in) throws IOException {
		this.reader = in;
		ModifyableResultSet resultSetToFill = new ModifyableResultSet();
		startReadingResultSet();
		readResultSetContents(resultSetToFill);
		endReadingResultSet();
		return resultSetToFill;
	}

	private void startReadingResultSet() throws IOException {
		reader.beginObject();
	}

	private void readResultSetContents(ModifyableResultSet resultSetToFill)
			throws IOException {
		readAndSetResultVars(resultSetToFill);
		readAndAddResults(resultSetToFill);
	}

	private void readAndSetResultVars(ModifyableResultSet resultSetToFill)
			throws IOException {
		// Head must come before results in the JSON; the order is not flexible.
		resultVars = new QueryResultVars(reader);
		resultSetToFill.setVarNames(resultVars.asList());
	}

	private void readAndAddResults(ModifyableResultSet res) throws IOException {
		startReadingResults();
		startReadingBindings();
		while (hasMoreBindings()) {
			Binding binding = readBinding(res);
			res.addBinding(binding);
		}
		// Closes the bindings array and then the results object, mirroring startReadingResults and
		// startReadingBindings.
		reader.endArray();
		reader.endObject();
	}

	private void startReadingResults() throws IOException {
		String name = reader.nextName();
		if (!Keywords.RESULTS.equals(name))
			throw new IOException();
		reader.beginObject();
	}

	private void startReadingBindings() throws IOException {
		String name = reader.nextName();
		if (!Keywords.BINDINGS.equals(name))
			throw new IOException();
		reader.beginArray();
	}

	private boolean hasMoreBindings() throws IOException {
		return !reader.peek().equals(JsonToken.END_ARRAY);
	}

	private Binding readBinding(ModifyableResultSet res) throws IOException {
		reader.beginObject();
		List<QueryResultLine> lines = new ArrayList<QueryResultLine>();
		while (hasMoreLines()) {
			QueryResultLine line = new QueryResultLine(reader);
			lines.add(line);
		}
		reader.endObject();
		return convertToBinding(lines);
	}

	private Binding convertToBinding(List<QueryResultLine> lines) {
		// An empty row {} gives a binding with no entries.
		if(lines.size() == 0)
			return bindingFactory.binding();
		if (lines.size() == 1) {
			QueryResultLine line = lines.get(0);
			return bindingFactory.binding(line.getVar(), line.getNode());
		} else {
			// If a row names the same variable twice, the later node replaces the earlier one,
			// since Var equality is by name.
			Map<Var, Node> entries = new HashMap<Var, Node>();
			for (QueryResultLine line : lines) {
				entries.put(line.getVar(), line.getNode());
			}
			return bindingFactory.binding(entries);
		}
	}

	private boolean hasMoreLines() throws IOException {
		return !reader.peek().equals(JsonToken.END_OBJECT);
	}

	private void endReadingResultSet() throws IOException {
		// Closes the top-level object; any member after "results" makes this fail.
		reader.endObject();
	}

}
