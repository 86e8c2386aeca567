/*
 * Represents a GRAPH clause: a variable or IRI naming the graph plus one inner pattern.
 * Remote-part queries, triple collection and local copying all delegate to that inner pattern.
 * Both fields must be set before rendering or copying.
 */
package eu.cysaria.sdk.api.generic.sparql.model;

import java.util.Collection;

public class GraphPattern implements QueryPattern {

	private QueryPattern queryPattern;
	private GraphNode endPoint;

	public GraphPattern() {
		super();
	}

	public void setQueryPattern(final QueryPattern groupPattern) {
		if (groupPattern == null) {
			throw new NullPointerException();
		}
		this.queryPattern = groupPattern;
	}

	public QueryPattern getQueryPattern() {
		return this.queryPattern;
	}

	public void setEndPoint(final GraphNode endPoint) {
		// A null endpoint fails both instanceof checks and is also rejected with
		// IllegalArgumentException.
		if (!(endPoint instanceof Variable) && !(endPoint instanceof Iri)) {
			throw new IllegalArgumentException();
		}
		this.endPoint = endPoint;
	}

	public GraphNode getEndPoint() {
		return this.endPoint;
	}

	@Override
	public String asSparqlString() {
		String result = "GRAPH ";
		result += this.endPoint.asSparqlString();
		result += " ";
		result += this.queryPattern.asSparqlString();
		return result;
	}

	@Override
	public String asSparqlString(final PrefixList prefixes) {
		String result = "GRAPH ";
		// Only IRI endpoints are shortened through the prefixes; a variable endpoint uses its
		// plain form.
		if (this.endPoint instanceof Iri) {
			result += ((Iri) this.endPoint).asSparqlString(prefixes);
		} else {
			result += this.endPoint.asSparqlString();
		}
		result += " ";
		result += this.queryPattern.asSparqlString(prefixes);
		return result;

	}

	@Override
	public boolean containsRemotePart() {
		return this.queryPattern.containsRemotePart();
	}

	@Override
	public Collection<ServicePattern> getRemoteParts() {
		return this.queryPattern.getRemoteParts();
	}

	@Override
	public QueryPattern asLocalQueryPatternWithoutRemoteParts() {
		// Copies go through the setters, so the endpoint check runs again and a null inner result
		// throws; the endpoint object itself is shared, not copied.
		final GraphPattern pattern = new GraphPattern();
		pattern.setEndPoint(this.endPoint);
		pattern.setQueryPattern(this.queryPattern.asLocalQueryPatternWithoutRemoteParts());
		return pattern;
	}

	@Override
	public QueryPattern asFullLocalQueryPattern() {
		final GraphPattern pattern = new GraphPattern();
		pattern.setEndPoint(this.endPoint);
		pattern.setQueryPattern(this.queryPattern.asFullLocalQueryPattern());
		return pattern;
	}

	@Override
	public Collection<TriplePattern> getAllTriples() {
		return this.queryPattern.getAllTriples();
	}
}
