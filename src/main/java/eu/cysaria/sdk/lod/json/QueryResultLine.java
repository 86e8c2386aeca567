/*
 * Converts one variable of a SPARQL JSON result row to and from a Jena Node. Reading expects the
 * cursor at a variable name followed by an object whose first member is "type", whose second is
 * "value", and which, for literals only, may hold one "xml:lang" or "datatype" member; any other
 * shape raises IOException. Writing emits the variable name and then an object filled by
 * NodeToJsonConverter, a NodeVisitor that returns IO failures instead of throwing them, and write
 * rethrows whatever it returns.
 */
package eu.cysaria.sdk.lod.json;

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
import com.hp.hpl.jena.sparql.core.Var;

import java.io.IOException;

/**
 * Encapsulates a query result line, i.e. a json data structure of the form binding: { variablename: {type:'',value:'',...}, ...}
 */
class QueryResultLine {

	/**
	 * Variable name used as the JSON member name on write; each getVar call turns it into a Var.
	 */
	private String var;

	private Node node;

	/* to reuse NodeToJsonConverter */
	private NodeToJsonConverter nodeConverter;

	/**
	 * This class encapsulates all names that may occur in the json
	 */
	private static final class Keywords {

		public static final String TYPE = "type";

		public static final String VALUE = "value";

		public static final String NODETYPE_URI = "uri";

		public static final String NODETYPE_LITERAL = "literal";

		public static final String NODETYPE_BLANK = "bnode";

		public static final String DATATYPE = "datatype";

		public static final String LANGUAGE = "xml:lang";

	}
	
	/**
	 * Identifies nodes within the Json.
	 */
	public enum NodeType {
		UNKNOWN, URI, LITERAL, BLANK;
		
		/**
		 * Any string other than the three keywords, including null, gives UNKNOWN, which read
		 * rejects.
		 */
		public static NodeType fromString(String s) {
			if (Keywords.NODETYPE_URI.equals(s))
				return URI;
			else if (Keywords.NODETYPE_LITERAL.equals(s))
				return LITERAL;
			else if (Keywords.NODETYPE_BLANK.equals(s))
				return BLANK;
			else
				return UNKNOWN;
		}
	}

	
	/**
	 * Writes the type and value of a node to the json writer.
	 * Each visit returns null on success or the {@link IOException} that occurred.
	 */
	private static class NodeToJsonConverter implements NodeVisitor {

		/**
		 * Set by write before every visit, since one converter instance is reused across calls.
		 */
		private JsonWriter writer;

		public void setWriter(JsonWriter writer) {
			this.writer = writer;
		}

		/**
		 * Returning an exception makes write throw, so a wildcard node fails serialization.
		 */
		@Override
		public Object visitAny(Node_ANY it) {
			/*
			 * Will never occur, as an ANY-Node has no serialization
			 */
			return new IOException();
		}

		@Override
		public Object visitBlank(Node_Blank it, AnonId id) {
			try {
				// Type is written before value, the order that readType and readValue demand when
				// reading back.
				writeType(Keywords.NODETYPE_BLANK);
				// The label of the blank node id becomes the value; readBlank rebuilds an AnonId
				// from that same label.
				writeValue(id.getLabelString());
				return null;
			} catch (IOException e) {
				return e;
			}
		}

		private void writeType(String type) throws IOException {
			writeNameValuePair(Keywords.TYPE, type);
		}

		/**
		 * JsonWriter needs the name before its value inside an object.
		 */
		private void writeNameValuePair(String name, String value)
				throws IOException {
			writer.name(name);
			writer.value(value);
		}

		private void writeValue(String value) throws IOException {
			writeNameValuePair(Keywords.VALUE, value);
		}

		@Override
		public Object visitLiteral(Node_Literal it, LiteralLabel lit) {
			try {
				writeType(Keywords.NODETYPE_LITERAL);
				writeValue(lit.getLexicalForm());
				writeDatatypeOrLanguage(lit);
				return null;
			} catch (IOException e) {
				return e;
			}
		}

		private void writeDatatypeOrLanguage(LiteralLabel lit)
				throws IOException {
			// A datatype URI, when present, wins and the language is not written; a literal with
			// neither gets only type and value, which readLiteral turns back into a plain literal.
			if (hasDatatype(lit))
				writeDatatype(lit.getDatatypeURI());
			else if (hasLanguage(lit))
				writeLanguage(lit.language());
		}

		private boolean hasDatatype(LiteralLabel lit) {
			String datatype = lit.getDatatypeURI();
			return datatype != null;
		}

		private boolean hasLanguage(LiteralLabel lit) {
			String language = lit.language();
			// An empty language string means the literal has no language tag.
			return !"".equals(language);
		}

		private void writeDatatype(String datatype) throws IOException {
			writeNameValuePair(Keywords.DATATYPE, datatype);
		}

		private void writeLanguage(String language) throws IOException {
			writeNameValuePair(Keywords.LANGUAGE, language);
		}

		@Override
		public Object visitURI(Node_URI it, String uri) {
			try {
				writeType(Keywords.NODETYPE_URI);
				writeValue(uri);
				return null;
			} catch (IOException e) {
				return e;
			}
		}

		/**
		 * Handled like visitAny: the returned exception makes write throw.
		 */
		@Override
		public Object visitVariable(Node_Variable it, String name) {
			/*
			 * will never occur as only accessed nodes will be parsed.
			 */
			/*
			 * Do not handle, only handle accessed nodes!
			 */
			return new IOException();
		}

	}

	/**
	 * Used when writing; the node comes straight from a solution.
	 */
	public QueryResultLine(String var, Node node) {
		this.var = var;
		this.node = node;
	}

	/**
	 * The reader must stand at a member name inside a binding object.
	 */
	public QueryResultLine(JsonReader in) throws IOException {
		read(in);
	}

	/**
	 * For example "x": {"type":"bnode","value":"b0"} yields var "x" and a blank node labelled b0.
	 */
	private void read(JsonReader reader) throws IOException {
		var = reader.nextName();
		reader.beginObject();
		NodeType type = readType(reader);
		switch (type) {
		case URI:
			node = readURI(reader);
			break;
		case LITERAL:
			node = readLiteral(reader);
			break;
		case BLANK:
			node = readBlank(reader);
			break;
		default:
			// UNKNOWN type strings land here.
			throw new IOException();
		}
		// Fails if members remain, such as a literal that carries both "xml:lang" and "datatype".
		reader.endObject();

	}

	private NodeType readType(JsonReader reader) throws IOException {
		String name = reader.nextName();
		// "type" must be the first member; an object listing "value" first is rejected even though
		// it is valid JSON.
		if (!Keywords.TYPE.equals(name))
			throw new IOException();
		String type = reader.nextString();
		return NodeType.fromString(type);
	}

	private Node readURI(JsonReader reader) throws IOException {
		String value = readValue(reader);
		return Node.createURI(value);
	}

	private Node readLiteral(JsonReader reader) throws IOException {
		String value = readValue(reader);
		// If the object ends right after the value, there is neither a language nor a datatype, so
		// the literal is plain.
		if (hasNeitherLanguageNorDatatype(reader))
			return shortLiteral(value);
		return longLiteral(value,reader);
	}

	private boolean hasNeitherLanguageNorDatatype(JsonReader reader)
			throws IOException {
		return reader.peek().equals(JsonToken.END_OBJECT);
	}

	private Node shortLiteral(String value) {
		return Node.createLiteral(value);

	}

	private Node longLiteral(String value, JsonReader reader)
			throws IOException {
		// The single extra member name decides the literal kind; any name other than "xml:lang" or
		// "datatype" raises.
		String elementName = reader.nextName();
		if (hasLanguage(elementName))
			return literalWithLanguage(value, reader);
		if (hasDatatype(elementName))
			return literalWithDatatype(value, reader);
		throw new IOException();
	}

	private boolean hasLanguage(String elementName) {
		return Keywords.LANGUAGE.equals(elementName);
	}

	private Node literalWithLanguage(String value, JsonReader reader)
			throws IOException {
		String language = readLanguage(reader);
		// A language-tagged literal is built with no datatype.
		return Node.createLiteral(value, language, null);
	}

	private String readLanguage(JsonReader reader) throws IOException {
		return reader.nextString();
	}

	private boolean hasDatatype(String elementName) {
		return Keywords.DATATYPE.equals(elementName);
	}

	private Node literalWithDatatype(String value, JsonReader reader)
			throws IOException {
		String datatype = readDatatype(reader);
		// The URI from the JSON is wrapped directly in a BaseDatatype rather than looked up among
		// known datatypes.
		RDFDatatype dtype = new BaseDatatype(datatype);
		// An empty language marks a typed literal.
		return Node.createLiteral(value, "", dtype);
	}

	private String readDatatype(JsonReader reader) throws IOException {
		return reader.nextString();
	}

	private Node readBlank(JsonReader reader) throws IOException {
		String value = readValue(reader);

		return Node.createAnon(new AnonId(value));
	}

	private String readValue(JsonReader reader) throws IOException {
		String name = reader.nextName();
		// "value" must follow "type" immediately.
		if (!Keywords.VALUE.equals(name))
			throw new IOException();
		return reader.nextString();
	}

	public void write(JsonWriter writer) throws IOException {
		// The converter is created once per instance and then reused.
		if (nodeConverter == null)
			nodeConverter = new NodeToJsonConverter();
		nodeConverter.setWriter(writer);
		writer.name(var);
		writer.beginObject();
		// The converter returns null on success or an IOException, so the cast holds for every
		// node kind.
		IOException e = ((IOException) node.visitWith(nodeConverter));
		if (e != null)
			throw e;
		writer.endObject();
	}

	public Var getVar() {
		// Allocates a Var from the name on each call.
		return Var.alloc(var);
	}

	public Node getNode() {
		return node;
	}

}
