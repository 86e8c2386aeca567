/*
 * Models a braced group of query patterns and splits it into parts evaluated locally and SERVICE
 * parts that go to remote endpoints. An inner list type holds the child patterns in insertion
 * order and does the local/remote partitioning; the outer class delegates to it and adds
 * rendering, triple collection and removal of remote parts. Derived copies are built by asking
 * each child for its own local form and dropping children that come back as the shared empty
 * pattern, which is detected by reference.
 */
package eu.cysaria.sdk.api.generic.sparql.model;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class ComposedQueryPattern implements QueryPattern {

	/**
	 * Ordered list of child patterns that allows duplicates; equality and hashing follow the
	 * list's element order.
	 */
	public static class QueryPatternList implements Iterable<QueryPattern> {
		private ArrayList<QueryPattern> parts;

		public QueryPatternList() {
			super();
			this.parts = new ArrayList<QueryPattern>();
		}

		@Override
		public int hashCode() {
			return 31 + this.parts.hashCode();
		}

		@Override
		public boolean equals(final Object obj) {
			if (this == obj) {
				return true;
			}
			if (!(obj instanceof QueryPatternList)) {
				return false;
			}
			final QueryPatternList other = (QueryPatternList) obj;
			return this.parts.equals(other.parts);
		}

		/**
		 * A child counts as local only if neither it nor anything nested in it reports a remote
		 * part, so a GRAPH or OPTIONAL wrapping a SERVICE is treated as remote as a whole.
		 */
		public List<QueryPattern> getLocalParts() {
			final ArrayList<QueryPattern> localParts = new ArrayList<>();
			for (final QueryPattern pattern : this.parts) {
				if (!pattern.containsRemotePart()) {
					localParts.add(pattern);
				}
			}
			return localParts;
		}

		public void add(final QueryPattern pattern) {
			this.parts.add(pattern);
		}

		@Override
		public Iterator<QueryPattern> iterator() {
			return this.parts.iterator();
		}

		public boolean contains(final QueryPattern pattern) {
			return this.parts.contains(pattern);
		}

		/**
		 * Flattens the ServicePatterns found inside each remote-containing child into one list, in
		 * child order.
		 */
		public Collection<ServicePattern> getRemoteParts() {
			final ArrayList<ServicePattern> remoteParts = new ArrayList<>();
			for (final QueryPattern pattern : this.parts) {
				if (pattern.containsRemotePart()) {
					remoteParts.addAll(pattern.getRemoteParts());
				}
			}
			return remoteParts;
		}

		public ComposedQueryPattern getWithoutRemoteParts() {
			final ComposedQueryPattern localPattern = new ComposedQueryPattern();
			for (final QueryPattern pattern : this.parts) {
				final QueryPattern filtered = pattern
						.asLocalQueryPatternWithoutRemoteParts();
				if (filtered != QueryPattern.EMPTY_PATTERN) {
					localPattern.add(filtered);
				}
			}
			// A group that is empty or whose children all reduced away collapses to the shared
			// empty instance, so parents can drop it with a reference comparison.
			if (localPattern.parts.isEmpty()) {
				return ComposedQueryPattern.EMPTY_PATTERN;
			}
			return localPattern;
		}

		public boolean isEmpty() {
			return this.parts.isEmpty();
		}

	}

	private QueryPatternList parts;

	public ComposedQueryPattern() {
		super();
		this.parts = new QueryPatternList();
	}

	public List<QueryPattern> getLocalParts() {
		return this.parts.getLocalParts();
	}

	public void add(final QueryPattern pattern) {
		this.parts.add(pattern);
	}

	public void addAll(final Collection<QueryPattern> patterns) {
		for (final QueryPattern pattern : patterns) {
			this.add(pattern);
		}
	}

	/**
	 * Removes every top-level child equal to the given pattern through the list iterator; SERVICE
	 * patterns nested inside GRAPH, OPTIONAL or UNION children are not reached.
	 */
	public void removeRemotePart(
			final ServicePattern remoteQueryPatternPart) {
		final Iterator<QueryPattern> iter = this.parts.iterator();
		while (iter.hasNext()) {
			final QueryPattern pattern = iter.next();
			if (pattern.equals(remoteQueryPatternPart)) {
				iter.remove();
			}
		}
	}

	public boolean contains(final QueryPattern pattern) {
		return this.parts.contains(pattern);
	}

	@Override
	public Collection<ServicePattern> getRemoteParts() {
		return this.parts.getRemoteParts();
	}

	@Override
	public List<TriplePattern> getAllTriples() {
		final ArrayList<TriplePattern> triples = new ArrayList<>();
		for (final QueryPattern localPart : this.getLocalParts()) {
			if (localPart instanceof TriplePattern) {
				triples.add((TriplePattern) localPart);
			} else {
				triples.addAll(localPart.getAllTriples());
			}
		}
		for (final QueryPattern remotePart : this.parts) {
			if (remotePart.containsRemotePart()) {
				triples.addAll(remotePart.getAllTriples());
			}
		}
		return triples;
	}

	@Override
	public ComposedQueryPattern asLocalQueryPatternWithoutRemoteParts() {
		return this.parts.getWithoutRemoteParts();
	}

	@Override
	public ComposedQueryPattern asFullLocalQueryPattern() {
		final ComposedQueryPattern localPattern = new ComposedQueryPattern();
		for (final QueryPattern pattern : this.parts) {
			final QueryPattern filtered = pattern.asFullLocalQueryPattern();
			if (filtered != QueryPattern.EMPTY_PATTERN) {
				localPattern.add(filtered);
			}
		}
		return localPattern;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Depends only on the children, consistent with equals.
		result = prime * result + this.parts.hashCode();
		return result;
	}

	@Override
	public boolean equals(final Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof ComposedQueryPattern)) {
			return false;
		}
		final ComposedQueryPattern other = (ComposedQueryPattern) obj;
		if (!this.parts.equals(other.parts)) {
			return false;
		}
		return true;
	}

	@Override
	public String toString() {
		String result = "{ ";
		for (final QueryPattern localPart : this.parts) {
			result += localPart.toString() + " . ";
		}
		result += " }";
		return result;
	}

	@Override
	public String asSparqlString() {
		return this.asSparqlString(PrefixList.EMPTY_PREFIX_LIST);
	}

	@Override
	public String asSparqlString(final PrefixList prefixes) {
		// Each child is followed by " . ", so two children A and B render as "{ A . B . }".
		String result = "{ ";
		for (final QueryPattern localPart : this.parts) {
			result += localPart.asSparqlString(prefixes) + " . ";
		}
		result += "}";
		return result;
	}

	@Override
	public boolean containsRemotePart() {
		for (final QueryPattern pattern : this.parts) {
			if (pattern.containsRemotePart()) {
				return true;
			}
		}
		return false;
	}

	public boolean containsLocalPart() {
		final List<QueryPattern> localParts = this.getLocalParts();
		return localParts.size() > 0;
	}

	/**
	 * Shared sentinel for an empty group. Code compares against this exact instance, so a freshly
	 * built empty group is not treated as empty.
	 */
	public static ComposedQueryPattern EMPTY_PATTERN = new ComposedQueryPattern() {

		@Override
		public ComposedQueryPattern asLocalQueryPatternWithoutRemoteParts() {
			return this;
		}

		@Override
		public Collection<ServicePattern> getRemoteParts() {
			return Collections.emptyList();
		}

		@Override
		public boolean containsRemotePart() {
			return false;
		}

		@Override
		public String asSparqlString(final PrefixList prefixes) {
			return "{}";
		}

		@Override
		public String asSparqlString() {
			return "{}";
		}

		@Override
		public ComposedQueryPattern asFullLocalQueryPattern() {
			return this;
		}
	};

}
