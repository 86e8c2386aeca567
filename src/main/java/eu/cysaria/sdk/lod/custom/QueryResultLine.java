/*
 * Encodes one variable binding of a query result row, a Jena Node, as compact JSON and decodes it
 * back. Writing goes through NodeToJsonConverter, a visitor that picks an output form for each
 * node kind. Reading peeks at the next JSON token and rebuilds the Node from it. Both sides share
 * a QueryResultVars whose per-variable slot holds the last type sent for that variable. A value
 * whose type matches its slot is written bare; otherwise it is written as a one-key object naming
 * the new type, and the slot is updated, so lines must be read in the order they were written,
 * starting from equal slot states.
 */
package eu.cysaria.sdk.lod.custom;

import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;
import com.hp.hpl.jena.datatypes.BaseDatatype;
import com.hp.hpl.jena.datatypes.RDFDatatype;
import com.hp.hpl.jena.graph.Node;
import com.hp.hpl.jena.graph.NodeVisitor;
import com.hp.hpl.jena.graph.Node_ANY;
import com.hp.hpl.jena.graph.Node_Blank;
import com.hp.hpl.jena.graph.Node_Literal;
import com.hp.hpl.jena.graph.Node_URI;
import com.hp.hpl.jena.graph.Node_Variable;
import com.hp.hpl.jena.graph.impl.LiteralLabel;
import com.hp.hpl.jena.rdf.model.AnonId;

import java.io.IOException;
import java.util.regex.Pattern;

/**
 * Holds one binding: the variable index, its node, and whether the index is implied by position so
 * that it can be left out of the JSON.
 */
class QueryResultLine {
	/**
	 * This class and its children handle the conversion of a Jena Node (Graph composite) to its JSON represantation
	 * 
	 *
	 */
	private static class NodeToJsonConverter implements NodeVisitor {
		private IriPrefixes prefixes;
		private int var;
		private QueryResultVars vars;
		/**
		 * Replaced on every write call, so one converter can serve several writers.
		 */
		private JsonWriter writer;
		
		public NodeToJsonConverter(int var, IriPrefixes prefixes, QueryResultVars vars) {
			if(prefixes == null) {
				throw new NullPointerException("Prefixes may not be null");
			}
			this.prefixes = prefixes;
			this.var = var;
			this.vars = vars;
		}
		public void setWriter(JsonWriter writer) {
			this.writer = writer;
		}
		/**
		 * Wildcard and variable nodes have no encoding. Because NodeVisitor methods cannot throw
		 * checked exceptions, they return an IOException, which write casts and rethrows.
		 */
		@Override
		public Object visitAny(Node_ANY it) {
			return new IOException();
		}

		@Override
		public Object visitBlank(Node_Blank it, AnonId id) {
			try {
				// The full form {"b": label} is used the first time, or after the variable last
				// held another type; later blank nodes for the same variable write only the label.
				if(!vars.isBlank(var)) {
					writer.beginObject();
					writer.name(QueryResultLine.Keywords.NODETYPE_BLANK);
					writer.value(id.getLabelString());
					writer.endObject();
					vars.setAsBlank(var);
				} else {
					writer.value(id.getLabelString());
				}
				return null;
			} catch (IOException e) {
				return e;
			}
		}

		private void writeNameValuePair(String name, String value) throws IOException {
			writer.name(name);
			writer.value(value);
		}
		
		@Override
		public Object visitLiteral(Node_Literal it, LiteralLabel lit) {
			try {
				// A plain literal needs no type tag when the slot is already LITERAL, which is the
				// starting state of every slot. A datatype or language always forces the object
				// form, because a bare value has no room for it.
				if(vars.isLiteral(var) && !hasDatatype(lit) && !hasLanguage(lit)) {
					writeLiteralShort(lit);
				} else {
					writeLiteralLong(lit);
				}
				return null;
			} catch (IOException e) {
				return e;
			}
		}

		private void writeLiteralLong(LiteralLabel lit) throws IOException {
			writer.beginObject();
			writer.name(QueryResultLine.Keywords.NODETYPE_LITERAL);
			writeLiteralValue(lit);
			vars.setAsLiteral(var);
			// Adds "d" or "x" after the "l" value inside the same object; the reader finds it by
			// peeking for a NAME token after the value.
			writeDatatypeOrLanguage(lit);
			writer.endObject();
		}

		private void writeLiteralValue(LiteralLabel lit) throws IOException {
			String value = lit.getLexicalForm();
			// For example, "42" is written as the JSON number 42, while "007" or "1.5" stay
			// strings because the pattern rejects them. A twenty-digit form matches but makes
			// parseLong throw, so it also falls back to a string. Gson's nextString returns a
			// number's text, so these canonical forms read back unchanged.
			if(QueryResultLine.isInteger(value)) {
				try {
					long v = Long.parseLong(value);
					writer.value(v);
				} catch(NumberFormatException e) {
					writer.value(value);
				}
			} else {
				writer.value(value);
			}
		}

		private void writeDatatypeOrLanguage(LiteralLabel lit) throws IOException {
			// Datatype takes precedence, so at most one of "d" and "x" is written.
			if(hasDatatype(lit)) {
				writeDatatype(lit.getDatatypeURI());
			} else if(hasLanguage(lit)) {
				writeLanguage(lit.language());
			}
		}

		private boolean hasDatatype(LiteralLabel lit) {
			String datatype = lit.getDatatypeURI();
			return datatype != null;
		}
		private boolean hasLanguage(LiteralLabel lit) {
			String language = lit.language();
			return !"".equals(language);
		}
		private void writeDatatype(String datatype) throws IOException {
			writeNameValuePair(QueryResultLine.Keywords.DATATYPE, datatype);
		}
		private void writeLanguage(String language) throws IOException {
			writeNameValuePair(QueryResultLine.Keywords.LANGUAGE, language);
		}

		private void writeLiteralShort(LiteralLabel lit) throws IOException {
			writeLiteralValue(lit);
		}

		@Override
		public Object visitURI(Node_URI it, String uri) {
			//SYNCHRONIZE WITH visitBlank, visitLiteral
			try {
				handleUri(uri);
				return null;
			} catch (IOException e) {
				return e;
			}
		}

		private void handleUri(String uri) throws IOException {
			// A null result means no known prefix fits. URI and PREFIXED are separate slot types,
			// so a variable that alternates between prefixed and unprefixed values gets the full
			// object every time.
			String prefixed = prefixes.createPrefixedIri(uri);
			if(prefixed == null) {
				handleUnprefixedUri(uri);
			} else {
				handlePrefixedUri(prefixed);
			}
		}

		private void handleUnprefixedUri(String uri) throws IOException {
			if(!vars.isUri(var)) {
				vars.setAsUri(var);
				writeUnprefixedUriFull(uri);
			} else {
				writeUnprefixedUriShort(uri);
			}
		}

		private void writeUnprefixedUriFull(String uri) throws IOException {
			writer.beginObject();
			writeNameValuePair(QueryResultLine.Keywords.NODETYPE_URI, uri);
			writer.endObject();
		}

		private void writeUnprefixedUriShort(String uri) throws IOException {
			writer.value(uri);
		}

		private void handlePrefixedUri(String prefixed) throws IOException {
			if(!vars.isPrefixed(var)) {
				vars.setAsPrefixed(var);
				writePrefixedUriFull(prefixed);
			} else {
				writePrefixedUriShort(prefixed);
			}
		}
		private void writePrefixedUriFull(String prefixed) throws IOException {
			writer.beginObject();
			writeNameValuePair(QueryResultLine.Keywords.NODETYPE_PREFIXED, prefixed);
			writer.endObject();
		}
		private void writePrefixedUriShort(String prefixed) throws IOException {
			writer.value(prefixed);
		}

		@Override
		public Object visitVariable(Node_Variable it, String name) {
			return new IOException();
		}

	}
	/**
	 * Slot types shared with QueryResultVars. fromString maps the one-letter keys of Keywords, and
	 * any other key gives UNKNOWN, which both read paths reject with an IOException.
	 */
	public static enum NodeType {
		/**
		 * Unrecognized node type
		 */
		UNKNOWN,
		/**
		 * AKA Jenas URI node
		 */
		URI,
		/**
		 * A URI node that is related to a prefix known by the client.
		 * Handle like a normal URI, except that you can use prefixes.convertToFullIri to transform the URI.
		 * 
		 */
		PREFIXED,
		LITERAL,
		BLANK;
		
		public static NodeType fromString(String typeName) {
			if(QueryResultLine.Keywords.NODETYPE_LITERAL.equals(typeName)) {
				return LITERAL;
			} else if(QueryResultLine.Keywords.NODETYPE_URI.equals(typeName)) {
				return URI;
			} else if(QueryResultLine.Keywords.NODETYPE_PREFIXED.equals(typeName)) {
				return PREFIXED;
			} else if(QueryResultLine.Keywords.NODETYPE_BLANK.equals(typeName)) {
				return BLANK;
			} else {
				return UNKNOWN;
			}
		}
	}
	/**
	 * Single-letter keys act both as type tags and as literal attribute names. The write and read
	 * sides must use the same values.
	 */
	private static final class Keywords {
		public static final String NODETYPE_URI = "u";
		public static final String NODETYPE_PREFIXED = "p";
		public static final String NODETYPE_LITERAL = "l";
		public static final String NODETYPE_BLANK = "b";
		public static final String DATATYPE = "d";
		public static final String LANGUAGE = "x";
	}
	private int var;
	private Node node;
	private NodeToJsonConverter nodeConverter;
	private IriPrefixes prefixes;
	private QueryResultVars vars;
	/**
	 * When true, write omits the {"index": ...} wrapper. It is set only by the Node constructor;
	 * the reading constructor leaves it false.
	 */
	private boolean continuesIndex;
	
	/**
	 * Leading zeros and a lone minus sign are rejected, so any match is canonical decimal text; a
	 * match says nothing about fitting in int or long.
	 */
	private static final Pattern INTEGER = Pattern.compile("0|-?[1-9][0-9]*");

	public static boolean isInteger(String text) {
		return INTEGER.matcher(text).matches();
	}

	public QueryResultLine(int varIndex, Node node, IriPrefixes prefixes, QueryResultVars vars, boolean continuesIndex) {
		this.var = varIndex;
		this.node = node;
		this.prefixes = prefixes;
		this.vars = vars;
		this.continuesIndex = continuesIndex;
	}
	
	/**
	 * Decodes immediately. varIndex is the variable assumed when the entry carries no explicit
	 * index; readLong replaces it when an index is present.
	 */
	public QueryResultLine(JsonReader in,  IriPrefixes prefixes, QueryResultVars vars, int varIndex) throws IOException {
		this.prefixes = prefixes;
		this.vars = vars;
		this.var = varIndex;
		read(in);
	}
	
	private void read(JsonReader reader) throws IOException {
		// An object means a type tag or an index key follows; any other token is a bare value
		// typed by the variable's current slot.
		if(reader.peek().equals(JsonToken.BEGIN_OBJECT)) {
			readLong(reader);
		} else {
			readShort(reader);
		}
	}
	
	private void readLong(JsonReader reader) throws IOException {
		reader.beginObject();
		String name = reader.nextName();
		// For example, {"3": ...} selects variable 3, while {"l": ...} keeps the assumed variable
		// and gives it a new type.
		if(isInteger(name)) {
			readEntryForArbitraryResultVariable(name, reader);
		} else {
			readEntryForNextResultVariableWithNewType(name, reader);			
		}
		reader.endObject();
	}
	private void readEntryForArbitraryResultVariable(String name, JsonReader reader) throws IOException {
		try {
			int var = Integer.parseInt(name);
			this.var = var;
			// Inside an indexed entry, a nested object carries a type change, as in
			// {"3":{"p":"ex:a"}}, while a bare value, as in {"3":"ex:b"}, reuses slot 3's stored
			// type.
			if(reader.peek().equals(JsonToken.BEGIN_OBJECT)) {
				reader.beginObject();
				NodeType type = NodeType.fromString(reader.nextName());
				vars.setType(var, type);
				readNode(type, reader);
				reader.endObject();
			} else {
				NodeType type = vars.getType(var);
				readNode(type, reader);
			}
		} catch(NumberFormatException e) {
			readEntryForNextResultVariableWithNewType(name, reader);
		}
	}

	private void readEntryForNextResultVariableWithNewType(String name, JsonReader reader) throws IOException {
		NodeType type = NodeType.fromString(name);
		// The slot is updated before the value is read, so later bare values for this variable use
		// the new type.
		vars.setType(var, type);
		readNode(type, reader);
	}

	private void readNode(NodeType type, JsonReader reader) throws IOException {
		switch(type) {
		case URI:
			node = readURI(reader);
			break;
		case PREFIXED:
			node = readPrefixed(reader);
			break;
		case LITERAL:
			node = readLiteral(reader);
			break;
		case BLANK:
			node = readBlank(reader);
			break;
		default:
			throw new IOException();
		}
	}
	
	private void readShort(JsonReader reader) throws IOException {
		NodeType type = vars.getType(var);
		switch(type) {
		case URI:
			node = readURI(reader);
			break;
		case PREFIXED:
			node = readPrefixed(reader);
			break;
		case LITERAL:
			// A bare literal carries no datatype or language, unlike readLiteral, which may find a
			// following key.
			node = shortLiteral(readValue(reader));
			break;
		case BLANK:
			node = readBlank(reader);
			break;
		default:
			throw new IOException();
		}
	}

	private Node readURI(JsonReader reader) throws IOException {
		String value = readValue(reader);
		return Node.createURI(value);
	}
	private Node readPrefixed(JsonReader reader) throws IOException {
		String prefixedIri = readValue(reader);
		// The prefixed form is expanded with the reader's IriPrefixes, so it must hold the same
		// prefixes the writer used to get the same URI back.
		String fullIri = prefixes.convertToFullIri(prefixedIri);
		return Node.createURI(fullIri);
	}
	private Node readLiteral(JsonReader reader) throws IOException {
		String value = readValue(reader);
		if(hasNeitherLanguageNorDatatype(reader)) {
			return shortLiteral(value);
		} else {
			return longLiteral(value, reader);
		}
	}

	private boolean hasNeitherLanguageNorDatatype(JsonReader reader) throws IOException {
		// After the value, a NAME token means a "d" or "x" key follows in the same object;
		// END_OBJECT means a plain literal.
		return !reader.peek().equals(JsonToken.NAME);
	}

	private Node shortLiteral(String value) {
		return Node.createLiteral(value);
	}
	
	private Node longLiteral(String value, JsonReader reader) throws IOException {
		String elementName = reader.nextName();
		if(hasLanguage(elementName)) {
			return literalWithLanguage(value, reader);
		} else if(hasDatatype(elementName)) {
			return literalWithDatatype(value, reader);
		} else {
			throw new IOException();
		}
	}

	private boolean hasLanguage(String elementName) {
		return QueryResultLine.Keywords.LANGUAGE.equals(elementName);
	}

	private Node literalWithLanguage(String value, JsonReader reader) throws IOException {
		String language = readLanguage(reader);
		return Node.createLiteral(value, language, null);
	}

	private String readLanguage(JsonReader reader) throws IOException {
		return reader.nextString();
	}

	private boolean hasDatatype(String elementName) {
		return QueryResultLine.Keywords.DATATYPE.equals(elementName);
	}

	private Node literalWithDatatype(String value, JsonReader reader) throws IOException {
		String datatype = readDatatype(reader);
		RDFDatatype dtype = new BaseDatatype(datatype);
		// The empty language string goes with the datatype, mirroring the writer, which emits only
		// one of the two.
		return Node.createLiteral(value, "" , dtype);
	}

	private String readDatatype(JsonReader reader) throws IOException {
		return reader.nextString();
	}

	private Node readBlank(JsonReader reader) throws IOException {
		String value = readValue(reader);
		return Node.createAnon(new AnonId(value));
	}
	
	private String readValue(JsonReader reader) throws IOException {
		return reader.nextString();
	}

	public void write(JsonWriter writer) throws IOException {
		// The converter is created once and reused; it captures var, prefixes and vars at
		// creation.
		if(nodeConverter == null) {
			nodeConverter = new NodeToJsonConverter(var, prefixes, vars);
		}
		nodeConverter.setWriter(writer);
		if(continuesIndex) {
			// A null result means success; a non-null result is the IOException returned by the
			// visitor.
			IOException e = (IOException) node.visitWith(nodeConverter);
			if(e != null) {
				throw e;
			}
		} else {
			writer.beginObject();
			// Writes, for example, {"3": value}, the form readLong recognises by its integer key.
			writer.name(var+"");
			IOException e = (IOException) node.visitWith(nodeConverter);
			if(e != null) {
				throw e;
			}
			writer.endObject();
		}
	}

	public int getVarIndex() {
		return var;
	}

	public Node getNode() {
		return node;
	}
	
}
