/*
 * Represents an OPTIONAL clause around one inner pattern, to which rendering, remote-part queries,
 * triple collection and local copying delegate. Local copies wrap the inner pattern's copy in a
 * new OptionalPattern.
 */
package eu.cysaria.sdk.api.generic.sparql.model;

import java.util.Collection;

public class OptionalPattern implements QueryPattern {

	/**
	 * May be null, unlike in GraphPattern. Equals and hashCode handle null, but rendering,
	 * remote-part queries, copying and triple collection dereference it, so it must be set before
	 * those.
	 */
	private QueryPattern queryPattern;

	public OptionalPattern() {
		super();
	}

	public void setQueryPattern(final QueryPattern queryPattern) {
		this.queryPattern = queryPattern;
	}

	public QueryPattern getQueryPattern() {
		return this.queryPattern;
	}

	@Override
	public int hashCode() {
		// The hash is 31 plus the inner hash, or 31 when unset, so two unset optionals are equal
		// and hash alike.
		return 31 + (this.queryPattern == null ? 0 : this.queryPattern.hashCode());
	}

	@Override
	public boolean equals(final Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj instanceof OptionalPattern) {
			final OptionalPattern other = (OptionalPattern) obj;
			if (this.queryPattern == null) {
				return other.queryPattern == null;
			} else {
				return this.queryPattern.equals(other.queryPattern);
			}
		} else {
			return false;
		}
	}

	@Override
	public String asSparqlString() {
		String result = "OPTIONAL ";
		result += this.queryPattern.asSparqlString();
		return result;
	}

	@Override
	public String asSparqlString(final PrefixList prefixes) {
		String result = "OPTIONAL ";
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
		// The copy is always a new wrapper, even when the inner pattern's copy is empty.
		final OptionalPattern pattern = new OptionalPattern();
		pattern.setQueryPattern(this.queryPattern.asLocalQueryPatternWithoutRemoteParts());
		return pattern;
	}

	@Override
	public QueryPattern asFullLocalQueryPattern() {
		final OptionalPattern pattern = new OptionalPattern();
		pattern.setQueryPattern(this.queryPattern.asFullLocalQueryPattern());
		return pattern;
	}

	@Override
	public Collection<TriplePattern> getAllTriples() {
		return this.queryPattern.getAllTriples();
	}
}
