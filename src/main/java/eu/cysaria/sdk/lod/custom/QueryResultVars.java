/*
 * Holds the ordered result variable names plus one type slot per variable; QueryResultLine uses
 * these slots to decide whether a value needs its type tag. The object is built either from a list
 * of names or by reading a "v" array from JSON, and it is written back as that same "v" array.
 * Either way every slot starts as LITERAL. A writer and a reader built from the same names
 * therefore stay in step as long as they handle the same lines in the same order.
 */
package eu.cysaria.sdk.lod.custom;

import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;
import com.hp.hpl.jena.sparql.core.Var;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

class QueryResultVars implements Iterable<Var> {
	private List<Var> resultVars = new ArrayList<>();
	/**
	 * Indexed by variable position and sized once in initVarTypes, so an index outside 0 to
	 * size()-1 throws ArrayIndexOutOfBoundsException.
	 */
	private QueryResultLine.NodeType[] resultVarTypes;
	
	private static final class Keywords {
		public static final String VARS = "v";
	}

	public QueryResultVars(List<String> resultVarNames) {
		for(String name : resultVarNames) {
			resultVars.add(Var.alloc(name));
		}
		initVarTypes();
	}
	
	private void initVarTypes() {
		// Must run after the names are known, because the array length is fixed here. The LITERAL
		// default lets plain literals go untagged from the first row.
		resultVarTypes = new QueryResultLine.NodeType[resultVars.size()];
		for(int i = 0;i < resultVarTypes.length; i++) {
			resultVarTypes[i] = QueryResultLine.NodeType.LITERAL;
		}
	}

	public QueryResultVars(JsonReader in) throws IOException {
		readVars(in);
		initVarTypes();
	}
	
	private void readVars(JsonReader reader) throws IOException {
		startReadingVars(reader);
		readVarNames(reader);
		endReadingVars(reader);
	}
	
	/**
	 * Expects the reader inside an object and positioned at the "v" name; any other name gives an
	 * IOException before the array is opened.
	 */
	private void startReadingVars(JsonReader reader) throws IOException {
		String name = reader.nextName();
		if(!Keywords.VARS.equals(name)) {
			throw new IOException();
		}
		reader.beginArray();
	}
	
	private void readVarNames(JsonReader reader) throws IOException {
		while(hasMoreVars(reader)) {
			String var = reader.nextString();
			resultVars.add(Var.alloc(var));
		}
	}
	
	private boolean hasMoreVars(JsonReader reader) throws IOException {
		return !reader.peek().equals(JsonToken.END_ARRAY);
	}
	
	private void endReadingVars(JsonReader reader) throws IOException {
		reader.endArray();
	}

	@Override
	public Iterator<Var> iterator() {
		return resultVars.iterator();
	}
	
	public List<Var> asList() {
		// Returns the backing list, so changes made through it alter iteration and write, but not
		// the length of the slot array.
		return resultVars;
	}
	
	public int size() {
		return resultVars.size();
	}

	/**
	 * Emits "v": [names...] as a name-value pair, so the caller must already have an object open.
	 */
	public void write(JsonWriter writer) throws IOException {
		startWritingVars(writer);
		for(Var var : resultVars) {
			writeSingleVar(writer, var);
		}
		endWritingVars(writer);
	}
	
	private void startWritingVars(JsonWriter writer) throws IOException {
		writer.name(Keywords.VARS);
		writer.beginArray();
	}
	
	private void writeSingleVar(JsonWriter writer, Var var) throws IOException {
		writer.value(var.getName());
	}
	
	private void endWritingVars(JsonWriter writer) throws IOException {
		writer.endArray();
	}

	public void setAsLiteral(int var) {
		setType(var, QueryResultLine.NodeType.LITERAL);
	}
	
	public boolean isLiteral(int var) {
		return (resultVarTypes[var] == QueryResultLine.NodeType.LITERAL);
	}
	
	public QueryResultLine.NodeType getType(int var) {
		return resultVarTypes[var];
	}
	
	public void setType(int var, QueryResultLine.NodeType type) {
		resultVarTypes[var] = type; 
	}

	public boolean isBlank(int var) {
		return (resultVarTypes[var] == QueryResultLine.NodeType.BLANK);
	}

	public void setAsBlank(int var) {
		setType(var, QueryResultLine.NodeType.BLANK);
	}

	public boolean isUri(int var) {
		return (resultVarTypes[var] == QueryResultLine.NodeType.URI);
	}

	public void setAsUri(int var) {
		setType(var, QueryResultLine.NodeType.URI);
	}

	public boolean isPrefixed(int var) {
		return (resultVarTypes[var] == QueryResultLine.NodeType.PREFIXED);
	}

	public void setAsPrefixed(int var) {
		setType(var, QueryResultLine.NodeType.PREFIXED);
	}
	
	public List<String> asStringList() {
		List<String> result = new ArrayList<>();
		for(Var v : resultVars) {
			result.add(v.getName());
		}
		return result;
	}
}
