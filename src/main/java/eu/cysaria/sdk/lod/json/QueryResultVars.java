/*
 * Reads and writes the "head" member of a SPARQL JSON result, an object holding a "vars" array of
 * variable names, and exposes the names as a list and for iteration. Reading expects the reader
 * inside the enclosing result object, just before the "head" name. It also requires "vars" as the
 * first member of head; any other name there raises IOException.
 */
package eu.cysaria.sdk.lod.json;

import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Encapsulates a list of query result variables. I.e. a json data structure of the form head : { vars : [...] }
 */
class QueryResultVars implements Iterable<String> {

	/**
	 * Stored as passed, not copied, and handed out as-is by asList and iterator.
	 */
	private List<String> resultVars;

	/**
	 * This class encapsulates all names that may occur in the json
	 */
	private static final class Keywords {
		public static final String HEAD = "head";

		public static final String VARS = "vars";

	}

	public QueryResultVars(List<String> resultVars) {
		this.resultVars = resultVars;
	}

	public QueryResultVars(JsonReader in) throws IOException {
		// Starts empty so that readVarNames can append in document order.
		resultVars = new ArrayList<String>();
		readHead(in);
	}

	private void readHead(JsonReader reader) throws IOException {
		startReadingHead(reader);
		readVars(reader);
		endReadingHead(reader);
	}

	private void startReadingHead(JsonReader reader) throws IOException {
		String name = reader.nextName();
		if (!Keywords.HEAD.equals(name))
			throw new IOException();
		reader.beginObject();
	}

	private void readVars(JsonReader reader) throws IOException {
		startReadingVars(reader);
		readVarNames(reader);
		endReadingVars(reader);
	}

	private void startReadingVars(JsonReader reader) throws IOException {
		String name = reader.nextName();
		if (!Keywords.VARS.equals(name))
			throw new IOException();
		reader.beginArray();
	}

	private void readVarNames(JsonReader reader) throws IOException {
		// Reads names until the array closes; an empty array leaves the list empty, and a
		// non-string element makes nextString throw.
		while (hasMoreVars(reader)) {
			String var = reader.nextString();
			this.resultVars.add(var);
		}
	}

	private boolean hasMoreVars(JsonReader reader) throws IOException {
		return !reader.peek().equals(JsonToken.END_ARRAY);
	}

	private void endReadingVars(JsonReader reader) throws IOException {
		reader.endArray();
	}

	private void endReadingHead(JsonReader reader) throws IOException {
		// Fails if head has members after "vars".
		reader.endObject();
	}

	@Override
	public Iterator<String> iterator() {
		return resultVars.iterator();
	}

	/**
	 * Returns the internal list, so changes to it show in later iteration and writes.
	 */
	public List<String> asList() {
		return resultVars;
	}

	/**
	 * Variables a and b come out as "head":{"vars":["a","b"]}; the caller must already have an
	 * object open.
	 */
	public void write(JsonWriter writer) throws IOException {
		startWritingHead(writer);
		writeVars(writer);
		endWritingHead(writer);
	}

	private void startWritingHead(JsonWriter writer) throws IOException {
		writer.name(Keywords.HEAD);
		writer.beginObject();
	}

	private void writeVars(JsonWriter writer) throws IOException {
		startWritingVars(writer);
		for (String var : resultVars)
			writeSingleVar(writer, var);
		endWritingVars(writer);
	}

	private void startWritingVars(JsonWriter writer) throws IOException {
		writer.name(Keywords.VARS);
		writer.beginArray();
	}

	private void writeSingleVar(JsonWriter writer, String var)
			throws IOException {
		writer.value(var);
	}

	private void endWritingVars(JsonWriter writer) throws IOException {
		writer.endArray();
	}

	private void endWritingHead(JsonWriter writer) throws IOException {
		writer.endObject();
	}

}
