/*
 * Serializes a Jena result set to a compact JSON object and reads it back. The object holds the
 * result variables, a "p" array of prefixes and a "b" array of bindings, always in that order,
 * because read consumes them by position. Each binding is written either in full or as a delta
 * against a binding held in solutionCache, keyed by that binding's cache index. Writer and reader
 * each add only full bindings to their cache, in stream order, so the indexes agree on both sides.
 * The current writer, reader, variables and prefixes live in fields, so one instance serves one
 * call at a time.
 */
package eu.cysaria.sdk.lod.custom;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;
import com.hp.hpl.jena.graph.Node;
import com.hp.hpl.jena.query.ResultSet;
import com.hp.hpl.jena.sparql.core.Var;
import com.hp.hpl.jena.sparql.engine.binding.Binding;

import eu.cysaria.sdk.lod.BindingFactory;
import eu.cysaria.sdk.lod.ModifyableResultSet;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

class CustomJsonResultSetAdapter extends TypeAdapter<CustomJsonResultSet> {
	/**
	 * FULL_BINDING never equals a decimal index string, so readBinding can tell full entries from
	 * delta entries by key alone.
	 */
	private final static class Keywords {
		public static final String BINDINGS = "b";
		public static final String FULL_BINDING = "";
	}

	/**
	 * A bounded list of bindings that deltas refer to by position. add evicts the oldest entry
	 * once size is reached, and tag moves an entry to the end. Both shift indexes, so writer and
	 * reader must do the same adds and tags in the same order.
	 */
	private static class BindingCache {
		private static final int STANDARD_CACHE_SIZE = 10;
		protected List<Binding> cached;
		protected final int size;

		public BindingCache() {
			this(STANDARD_CACHE_SIZE);
		}

		public BindingCache(int size) {
			this.cached = new ArrayList<Binding>();
			this.size = size;
		}

		public Binding get(int index) {
			return cached.get(index);
		}

		public void add(Binding solution) {
			if(cached.size() >= size) {
				cached.remove(0);
			}
			cached.add(solution);
		}

		public int getSimilar(Binding solution) {
			for(int i = 0; i < cached.size(); i++) {
				Binding cachedSolution = cached.get(i);
				if(isSimilar(solution, cachedSolution)) {
					return i;
				}
			}
			return -1;
		}

		/**
		 * Returns the index with the highest getSimilarity score, or -1 when every score is 0; the
		 * strict comparison keeps the earliest index on ties.
		 */
		public int getMostSimilar(Binding solution) {
			int mostSimIndex = -1;
			int highestSimLevel = 0;
			for(int i = 0; i < cached.size(); i++) {
				Binding cachedSolution = cached.get(i);
				int simLevel = getSimilarity(solution, cachedSolution);
				if(simLevel > highestSimLevel) {
					highestSimLevel = simLevel;
					mostSimIndex = i;
				}
			}
			return mostSimIndex;
		}

		private boolean isSimilar(Binding solutionToCompare, Binding cachedSolution) {
			Iterator<Var> cachedNames = cachedSolution.vars();
			int similarityLevel = 0;
			while(cachedNames.hasNext()) {
				Var varName = cachedNames.next();
				Node nodeToCompare = solutionToCompare.get(varName);
				if(nodeToCompare == null) {
					return false;
				}
				Node cachedNode = cachedSolution.get(varName);
				if(nodeToCompare.equals(cachedNode)) {
					similarityLevel++;
				}
			}
			return similarityLevel > 0;
		}

		/**
		 * Counts the cached variables whose value is equal in the compared binding, and returns 0
		 * if any cached variable is unbound there. Example: cached {a=1,b=2} scores 1 against
		 * {a=1,b=3,c=4} and 0 against {a=1}. So a chosen delta base never has a variable that the
		 * new binding lacks.
		 */
		private int getSimilarity(Binding bindingToCompare, Binding cachedBinding) {
			Iterator<Var> cachedNames = cachedBinding.vars();
			int similarityLevel = 0;
			while(cachedNames.hasNext()) {
				Var varName = cachedNames.next();
				Node nodeToCompare = bindingToCompare.get(varName);
				if(nodeToCompare == null) {
					return 0;
				}
				Node cachedNode = cachedBinding.get(varName);
				if(nodeToCompare.equals(cachedNode)) {
					similarityLevel++;
				}
			}
			return similarityLevel;
		}

		public void tag(Binding similarSolution) {
			cached.remove(similarSolution);
			cached.add(similarSolution);
		}
	}

	/**
	 * Keeps only the first size bindings and never reorders, so indexes stay fixed and later full
	 * bindings are not cached.
	 */
	private static class SimpleBindingCache extends BindingCache {
		public SimpleBindingCache() {}

		public SimpleBindingCache(int size) {
			super(size);
		}

		public void add(Binding solution) {
			if(cached.size() < size) {
				cached.add(solution);
			}
		}

		public void tag(Binding similarSolution) {}
	}

	private JsonWriter writer;
	private JsonReader reader;
	private QueryResultVars resultVars;
	private final BindingFactory bindingFactory;
	private IriPrefixes prefixes;
	/**
	 * Neither read nor write resets this, so bindings cached in one call can still be referenced
	 * in later calls on the same adapter.
	 */
	private BindingCache solutionCache = new SimpleBindingCache();

	public CustomJsonResultSetAdapter(BindingFactory bindingFactory, IriPrefixes prefixes) {
		if(bindingFactory == null || prefixes == null) {
			throw new NullPointerException("Parameter must not be null");
		}
		this.bindingFactory = bindingFactory;
		this.prefixes = prefixes;
	}

	/**
	 * Leaves prefixes null. read replaces it from the stream, but write dereferences it, so
	 * writing needs the other constructor or an earlier read.
	 */
	public CustomJsonResultSetAdapter(BindingFactory bindingFactory) {
		if(bindingFactory == null) {
			throw new NullPointerException("bindingFactory must not be null");
		}
		this.bindingFactory = bindingFactory;
		this.prefixes = null;
	}

	@Override
	public void write(JsonWriter out, CustomJsonResultSet value) throws IOException {
		writer = out;
		resultVars = new QueryResultVars(value.getResultVars());
		writer.beginObject();
		resultVars.write(out);
		prefixes.write(out);
		writeResults(value);
		writer.endObject();
	}

	private void writeResults(ResultSet results) throws IOException {
		startWritingBindings();
		while(results.hasNext()) {
			Binding binding = results.nextBinding();
			writeBinding(binding);
		}
		endWritingBindings();
	}

	private void startWritingBindings() throws IOException {
		writer.name(Keywords.BINDINGS);
		writer.beginArray();
	}

	/**
	 * Writes a delta when some cached binding scores above 0; otherwise writes the binding in full
	 * and caches it.
	 */
	private void writeBinding(Binding binding) throws IOException {
		int similarTo = getSimilarBinding(binding);
		if(similarTo == -1) {
			writeFullBinding(binding);
		} else {
			writeDeltaBinding(binding, similarTo);
		}
	}

	private int getSimilarBinding(Binding solution) {
		return solutionCache.getMostSimilar(solution);
	}

	private void writeFullBinding(Binding binding) throws IOException {
		// This add mirrors the one in readFullBinding, so both caches hold the same bindings at
		// the same indexes.
		solutionCache.add(binding);
		writer.beginObject();
		writer.name(Keywords.FULL_BINDING);
		writer.beginArray();
		Iterator<Var> iter = resultVars.iterator();
		int numberOfResultVars = resultVars.size();
		// continuesIndex is true exactly when i is one past the last written index (or the first
		// variable), which matches the currentVar the reader passes in. Example: with variables
		// a,b,c and only a and c bound, a is written with true, b is skipped, and c is written
		// with false.
		boolean continuesIndex = true;
		for(int i = 0; i < numberOfResultVars; i++) {
			Var var = iter.next();
			Node value = binding.get(var);
			if(value != null) {
				QueryResultLine line = new QueryResultLine(i, value, prefixes, resultVars, continuesIndex);
				line.write(writer);
				continuesIndex = true;
			} else {
				continuesIndex = false;
			}
		}
		writer.endArray();
		writer.endObject();
	}

	/**
	 * Writes only values that differ from the cached binding, keyed by that binding's index;
	 * unchanged or unbound variables clear continuesIndex. Example: cached {a=1,b=2} and new
	 * {a=1,b=3} gives just b=3, flagged false.
	 */
	private void writeDeltaBinding(Binding solutionToWrite, int similarSolutionIndex) throws IOException {
		Binding similarSolution = solutionCache.get(similarSolutionIndex);
		writer.beginObject();
		writer.name("" + similarSolutionIndex);
		writer.beginArray();
		int numberOfResultVars = resultVars.size();
		Iterator<Var> iter = resultVars.iterator();
		boolean continuesIndex = true;
		for(int i = 0; i < numberOfResultVars; i++) {
			Var var = iter.next();
			Node value = solutionToWrite.get(var);
			if(value != null) {
				Node cachedValue = similarSolution.get(var);
				if(!value.equals(cachedValue)) {
					QueryResultLine line = new QueryResultLine(i, value, prefixes, resultVars, continuesIndex);
					line.write(writer);
					continuesIndex = true;
				} else {
					continuesIndex = false;
				}
			} else {
				continuesIndex = false;
			}
		}
		writer.endArray();
		writer.endObject();
		// Tags after the entry is written, matching readDeltaBinding, which tags after it has used
		// the index.
		solutionCache.tag(similarSolution);
	}

	private void endWritingBindings() throws IOException {
		writer.endArray();
	}

	@Override
	public CustomJsonResultSet read(JsonReader in) throws IOException {
		reader = in;
		ModifyableResultSet resultSetToFill = new ModifyableResultSet();
		startReadingResultSet();
		readResultSetContents(resultSetToFill);
		endReadingResultSet();
		// By now prefixes holds the list read from the stream.
		return CustomJsonResultSet.fromResultSet(resultSetToFill, bindingFactory, prefixes.getPrefixList());
	}

	private void startReadingResultSet() throws IOException {
		reader.beginObject();
	}

	private void readResultSetContents(ModifyableResultSet resultSetToFill) throws IOException {
		readAndSetResultVars(resultSetToFill);
		readAndSetPrefixes();
		readAndAddResults(resultSetToFill);
	}

	private void readAndSetResultVars(ModifyableResultSet resultSetToFill) throws IOException {
		resultVars = new QueryResultVars(reader);
		resultSetToFill.setVarNames(resultVars.asStringList());
	}

	private void readAndSetPrefixes() throws IOException {
		prefixes = new IriPrefixes(reader);
	}

	private void readAndAddResults(ModifyableResultSet res) throws IOException {
		startReadingBindings();
		while(hasMoreBindings()) {
			Binding binding = readBinding();
			res.addBinding(binding);
		}
		endReadingBindings();
	}

	private void startReadingBindings() throws IOException {
		String name = reader.nextName();
		if(!Keywords.BINDINGS.equals(name)) {
			// A missing or differently named bindings member fails with a plain IOException.
			throw new IOException();
		}
		reader.beginArray();
	}

	private void endReadingBindings() throws IOException {
		reader.endArray();
	}

	private boolean hasMoreBindings() throws IOException {
		return !reader.peek().equals(JsonToken.END_ARRAY);
	}

	private Binding readBinding() throws IOException {
		reader.beginObject();
		String type = reader.nextName();
		Binding result;
		if(type.equals(Keywords.FULL_BINDING)) {
			result = readFullBinding();
		} else {
			result = readDeltaBinding(type);
		}
		reader.endObject();
		return result;
	}

	private Binding readFullBinding() throws IOException {
		reader.beginArray();
		int currentVar = 0;
		List<QueryResultLine> lines = new ArrayList<QueryResultLine>();
		while(hasMoreLines()) {
			// currentVar starts at 0 and is one past the previous line's index, mirroring the
			// writer's continuesIndex rule.
			QueryResultLine line = new QueryResultLine(reader, prefixes, resultVars, currentVar);
			currentVar = line.getVarIndex() + 1;
			lines.add(line);
		}
		Binding result = convertToBinding(lines);
		solutionCache.add(result);
		reader.endArray();
		return result;
	}

	private boolean hasMoreLines() throws IOException {
		return !reader.peek().equals(JsonToken.END_ARRAY);
	}

	private Binding readDeltaBinding(String bindingIndex) throws IOException {
		reader.beginArray();
		// A non-numeric key throws NumberFormatException, and an index outside the cache throws
		// IndexOutOfBoundsException.
		Binding similar = solutionCache.get(Integer.parseInt(bindingIndex));
		int currentVar = 0;
		List<QueryResultLine> lines = new ArrayList<QueryResultLine>();
		while(hasMoreLines()) {
			QueryResultLine line = new QueryResultLine(reader, prefixes, resultVars, currentVar);
			lines.add(line);
			currentVar = line.getVarIndex() + 1;
		}
		Binding result = convertToBindingWithSimilar(lines, similar);
		reader.endArray();
		solutionCache.tag(similar);
		return result;
	}

	/**
	 * Chooses the factory overload by line count: no lines gives an empty binding, one line gives
	 * a single variable, and more give a map.
	 */
	private Binding convertToBinding(List<QueryResultLine> lines) {
		if(lines.size() == 0) {
			return bindingFactory.binding();
		} else if(lines.size() == 1) {
			QueryResultLine line = lines.get(0);
			int varIndex = line.getVarIndex();
			Var var = resultVars.asList().get(varIndex);
			return bindingFactory.binding(var, line.getNode());
		} else {
			Map<Var, Node> entries = new HashMap<Var, Node>();
			for(QueryResultLine line : lines) {
				int varIndex = line.getVarIndex();
				Var var = resultVars.asList().get(varIndex);
				entries.put(var, line.getNode());
			}
			return bindingFactory.binding(entries);
		}
	}

	/**
	 * Rebuilds the full binding: variables in lines take their new values, and every other
	 * variable of similar keeps its cached value. An empty similar falls back to convertToBinding,
	 * and an empty delta returns similar itself.
	 */
	private Binding convertToBindingWithSimilar(List<QueryResultLine> lines, Binding similar) {
		if(similar.size() == 0) {
			return convertToBinding(lines);
		}
		if(lines.size() == 0) {
			return similar;
		}
		Map<Var, Node> entries = new HashMap<Var, Node>();
		for(QueryResultLine line : lines) {
			int varIndex = line.getVarIndex();
			Var var = resultVars.asList().get(varIndex);
			entries.put(var, line.getNode());
		}
		Iterator<Var> vars = similar.vars();
		while(vars.hasNext()) {
			Var v = vars.next();
			if(!entries.containsKey(v)) {
				entries.put(v, similar.get(v));
			}
		}
		return bindingFactory.binding(entries);
	}

	private void endReadingResultSet() throws IOException {
		reader.endObject();
	}
}
