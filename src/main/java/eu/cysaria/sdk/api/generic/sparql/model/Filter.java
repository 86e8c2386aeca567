/*
 * Wraps one bracketed expression as a FILTER clause. It is always local, carries no triples and is
 * returned unchanged by both local-copy methods.
 */
package eu.cysaria.sdk.api.generic.sparql.model;

import java.util.Collection;
import java.util.Collections;

public class Filter implements QueryPattern {

	private BrackettedExpression expression;

	public Filter() {
		super();
		// Stays null until set is called, and both rendering methods dereference it, so set must
		// come first.
		this.expression = null;
	}

	@Override
	public boolean containsRemotePart() {
		// a filter has no remote parts
		return false;
	}

	@Override
	public String asSparqlString() {
		return "FILTER " + this.expression.asSparqlString();
	}

	@Override
	public String asSparqlString(final PrefixList prefixes) {
		return "FILTER " + this.expression.asSparqlString(prefixes);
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
		return Collections.emptyList();
	}

	public void set(final BrackettedExpression expr) {
		this.expression = expr;
	}

}
