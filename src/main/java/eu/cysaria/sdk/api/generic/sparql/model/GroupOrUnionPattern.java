/*
 * Represents a brace group or a UNION of several brace groups, each branch being a
 * ComposedQueryPattern. Rendering joins the branches with UNION, and remote-part queries and
 * triple collection merge the results of all branches. Local copies rebuild the union from each
 * branch's local copy, dropping branches that collapse to the shared empty group.
 */
package eu.cysaria.sdk.api.generic.sparql.model;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

public class GroupOrUnionPattern implements QueryPattern {

	private ArrayList<ComposedQueryPattern> parts;

	public GroupOrUnionPattern() {
		super();
		this.parts = new ArrayList<>();
	}

	public void add(final ComposedQueryPattern queryPattern) {
		this.parts.add(queryPattern);
	}

	@Override
	public String asSparqlString() {
		return this.asSparqlString(PrefixList.EMPTY_PREFIX_LIST);
	}

	@Override
	public String asSparqlString(final PrefixList prefixes) {
		// No branches renders as the empty string, which is also what a local copy produces when
		// every branch was stripped.
		if (this.parts.isEmpty()) {
			return "";
		}
		final Iterator<ComposedQueryPattern> iter = this.parts.iterator();
		// The first branch is written alone and each later one is prefixed with UNION, so branches
		// A, B, C give "A UNION B UNION C"; a single branch renders as a plain group.
		String result = iter.next().asSparqlString(prefixes);
		while (iter.hasNext()) {
			final ComposedQueryPattern pattern = iter.next();
			result += " UNION " + pattern.asSparqlString(prefixes);
		}
		return result;
	}

	@Override
	public boolean containsRemotePart() {
		for (final ComposedQueryPattern pattern : this.parts) {
			if (pattern.containsRemotePart()) {
				return true;
			}
		}
		return false;
	}

	@Override
	public Collection<ServicePattern> getRemoteParts() {
		final ArrayList<ServicePattern> remoteParts = new ArrayList<>();
		for (final QueryPattern pattern : this.parts) {
			if (pattern.containsRemotePart()) {
				remoteParts.addAll(pattern.getRemoteParts());
			}
		}
		return remoteParts;
	}

	@Override
	public GroupOrUnionPattern asLocalQueryPatternWithoutRemoteParts() {
		final GroupOrUnionPattern localPattern = new GroupOrUnionPattern();
		for (final ComposedQueryPattern pattern : this.parts) {
			final ComposedQueryPattern filtered = pattern
					.asLocalQueryPatternWithoutRemoteParts();
			// Identity check against the sentinel: only branches that reduced to exactly that
			// instance are dropped.
			if (filtered != ComposedQueryPattern.EMPTY_PATTERN) {
				localPattern.add(filtered);
			}
		}
		return localPattern;
	}

	@Override
	public GroupOrUnionPattern asFullLocalQueryPattern() {
		final GroupOrUnionPattern pattern = new GroupOrUnionPattern();
		for (final ComposedQueryPattern part : this.parts) {
			final ComposedQueryPattern filtered = part.asFullLocalQueryPattern();
			if (filtered != ComposedQueryPattern.EMPTY_PATTERN) {
				pattern.add(filtered);
			}
		}
		return pattern;
	}
	
	/**
	 * Called when a union is complete; it keeps no state, so calling it or not changes nothing.
	 */
	public void setFinished(){
		// nothing to do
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
		if (obj instanceof GroupOrUnionPattern) {
			final GroupOrUnionPattern other = (GroupOrUnionPattern) obj;
			return this.parts.equals(other.parts);

		} else {
			return false;
		}
	}

	@Override
	public Collection<TriplePattern> getAllTriples() {
		final Collection<TriplePattern> result = new ArrayList<>();
		for (final ComposedQueryPattern part : this.parts) {
			result.addAll(part.getAllTriples());
		}
		return result;
	}

}
