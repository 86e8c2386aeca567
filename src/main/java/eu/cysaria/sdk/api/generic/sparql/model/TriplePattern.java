/*
 * Holds one subject, predicate and object, each set separately, and renders them as SPARQL text
 * joined by single spaces. A triple has no SERVICE part, so the remote queries give an empty list
 * and both local forms give the pattern itself. All three nodes must be set before rendering,
 * because each is called directly. Equality and hashing compare the three nodes and allow nulls.
 */
package eu.cysaria.sdk.api.generic.sparql.model;

import java.util.Collection;
import java.util.Collections;

public class TriplePattern implements QueryPattern {

	private GraphNode subject;
	private GraphNode predicate;
	private GraphNode object;

	public TriplePattern() {
		super();
	}

	public void setSubject(final GraphNode subject) {
		this.subject = subject;
	}

	public void setPredicate(final GraphNode predicate) {
		this.predicate = predicate;
	}

	public void setObject(final GraphNode object) {
		this.object = object;
	}

	@Override
	public boolean containsRemotePart() {
		// a triple pattern has no remote parts
		return false;
	}

	@Override
	public String asSparqlString() {
		// No trailing "." is added, so "?s ?p ?o" is returned as is.
		return this.subject.asSparqlString() + " " + this.predicate.asSparqlString() + " "
				+ this.object.asSparqlString();
	}

	@Override
	public String asSparqlString(final PrefixList prefixes) {
		// Each node chooses its own prefixed form from the given list.
		return this.subject.asSparqlString(prefixes) + " " + this.predicate.asSparqlString(prefixes) + " "
				+ this.object.asSparqlString(prefixes);
	}

	@Override
	public Collection<ServicePattern> getRemoteParts() {
		return Collections.emptyList();
	}

	@Override
	public QueryPattern asLocalQueryPatternWithoutRemoteParts() {
		return this;
	}

	@Override
	public QueryPattern asFullLocalQueryPattern() {
		return this;
	}

	@Override
	public Collection<TriplePattern> getAllTriples() {
		// Its only triple is itself, in an immutable single-element list.
		return Collections.singletonList(this);
	}

	@Override
	public int hashCode() {
		// A null node hashes as 0, which matches equal(), where two null nodes count as equal.
		final int prime = 31;
		int result = 1;
		result = prime * result + ((this.subject == null) ? 0 : this.subject.hashCode());
		result = prime * result + ((this.predicate == null) ? 0 : this.predicate.hashCode());
		result = prime * result + ((this.object == null) ? 0 : this.object.hashCode());
		return result;
	}

	@Override
	public boolean equals(final Object obj) {
		if (this == obj) {
			return true;
		}
		// instanceof also accepts subclasses as candidates for equality.
		if (!(obj instanceof TriplePattern)) {
			return false;
		}
		final TriplePattern other = (TriplePattern) obj;
		return equal(this.subject, other.subject) && equal(this.predicate, other.predicate)
				&& equal(this.object, other.object);
	}

	private static boolean equal(final GraphNode a, final GraphNode b) {
		return a == null ? b == null : a.equals(b);
	}

	@Override
	public String toString() {
		return this.asSparqlString();
	}
}
