/*
 * Holds a result set's namespace prefixes and moves them to and from JSON as a "p" member. That
 * member is an array with one single-member object per prefix, mapping the prefix to its namespace
 * IRI. The reading constructor expects the reader to be positioned at the "p" name inside an
 * enclosing object, and write emits the same shape. Shortening goes to the PrefixList and
 * expansion to an IriConverter built on that same list.
 */
package eu.cysaria.sdk.lod.custom;

import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.util.Map;

public class IriPrefixes {
	private final static class Keywords {
		public static final String PREFIXES = "p";
	}

	private PrefixList prefixes;
	private IriConverter converter;

	public IriPrefixes(PrefixList prefixes) {
		if(prefixes == null) {
			throw new NullPointerException("Parameter must not be null");
		}
		this.prefixes = prefixes;
		converter = new IriConverter(prefixes);
	}

	public IriPrefixes(JsonReader reader) throws IOException {
		prefixes = new PrefixList();
		readPrefixes(reader);
		converter = new IriConverter(prefixes);
	}

	private void readPrefixes(JsonReader reader) throws IOException {
		startReading(reader);
		readEntries(reader);
		endReading(reader);
	}

	private void startReading(JsonReader reader) throws IOException {
		String name = reader.nextName();
		if(!Keywords.PREFIXES.equals(name)) {
			// A differently named member fails with a plain IOException.
			throw new IOException();
		}
		reader.beginArray();
	}

	private void readEntries(JsonReader reader) throws IOException {
		while(hasMoreEntries(reader)) {
			readEntry(reader);
		}
	}

	/**
	 * Reads exactly one member per object; an object with more members fails at endObject.
	 */
	private void readEntry(JsonReader reader) throws IOException {
		reader.beginObject();
		String prefix = reader.nextName();
		String iri = reader.nextString();
		reader.endObject();
		prefixes.addMapping(prefix, iri);
	}

	private boolean hasMoreEntries(JsonReader reader) throws IOException {
		return !reader.peek().equals(JsonToken.END_ARRAY);
	}

	private void endReading(JsonReader reader) throws IOException {
		reader.endArray();
	}

	public void write(JsonWriter writer) throws IOException {
		writer.name(Keywords.PREFIXES);
		writer.beginArray();
		// Entries come from a HashMap, so their order in the array is unspecified.
		for(Map.Entry<String, String> entry : prefixes.asSet()) {
			writeEntry(writer, entry);			
		}
		writer.endArray();
	}

	private void writeEntry(JsonWriter writer, Map.Entry<String, String> entry) throws IOException {
		writer.beginObject();
		writer.name(entry.getKey());
		writer.value(entry.getValue());
		writer.endObject();
	}

	/**
	 * Returns null when no namespace fits the IRI.
	 */
	public String createPrefixedIri(String iri) {
		return prefixes.convertToPrefixedNameIfPossible(iri);
	}

	public String convertToFullIri(String prefixedIri) {
		return converter.createFromPrefixedName(prefixedIri);
	}

	public PrefixList getPrefixList() {
		return prefixes;
	}
}
