/*
 * Models a SPARQL SERVICE clause. It holds an endpoint that must be an Iri or a Variable, a SILENT
 * flag and the composed pattern sent to that endpoint. As a QueryPattern it counts as wholly
 * remote. It reports itself as its only remote part and adds nothing to the local-only form. In
 * the fully local form it unwraps to its inner pattern. The endpoint and pattern must be set
 * before rendering, hashing or unwrapping.
 */
package eu.cysaria.sdk.api.generic.sparql.model;

import java.util.Collection;
import java.util.Collections;

public class ServicePattern implements QueryPattern {
	private boolean silent=false;
	private GraphNode endPoint;
	private ComposedQueryPattern queryPattern;
	
	public void setSilent() {
		silent=true;
	}
	public boolean isSilent() {
		return silent;
	}
	
	
	public void setEndPoint(GraphNode endPoint) {
		// Any other node type is rejected, and so is null, because instanceof is false for null.
		if (endPoint instanceof Variable || endPoint instanceof Iri) {
			this.endPoint=endPoint;
		} else {
			throw new IllegalArgumentException();
		}
	}
	public GraphNode getEndPoint() {
		return endPoint;
	}
	
	public void setQueryPattern(ComposedQueryPattern groupPattern) {
		if (groupPattern==null) throw new NullPointerException();
		this.queryPattern=groupPattern;
	}
	public ComposedQueryPattern getQueryPattern() {
		return queryPattern;
	}
	
	/**
	 * The new query selects all variables, has an empty prefix list and shares this service's
	 * pattern object.
	 */
	public SelectQuery getRemoteQueryForAll() {
		final SelectQuery query=new SelectQuery();
		query.setShouldReturnAllVariables();
		query.setQueryPattern(queryPattern);
		return query;
	}
	
	
	//TODO Move/refactor this
	@Override
	public String asSparqlString() {
		// Built as "SERVICE ", then "SILENT " if set, then the endpoint, a space and the inner
		// group.
		String result="SERVICE ";
		if (silent) result+="SILENT ";
		result+=endPoint.asSparqlString();
		result+=" ";
		result+=queryPattern.asSparqlString();
		return result;
	}
	@Override
	public String asSparqlString(PrefixList prefixes) {
		String result="SERVICE ";
		if (silent) result+="SILENT ";
		// Only an Iri endpoint gets the prefix list; a variable endpoint renders the same way
		// either way.
		if (endPoint instanceof Iri) {
			result+=((Iri)endPoint).asSparqlString(prefixes);
		} else {
			result+=endPoint.asSparqlString();
		}
		result+=" ";
		result+=queryPattern.asSparqlString(prefixes);
		return result;
	}
	@Override
	public String toString() {
		return "ServicePattern{silent:"+silent+", receiver:"+endPoint+", pattern:"+queryPattern;
	}
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((endPoint == null) ? 0 : endPoint.hashCode());
		result = prime * result + ((queryPattern == null) ? 0 : queryPattern.hashCode());
		// 1231 and 1237 are the values Boolean.hashCode uses for true and false.
		result = prime * result + (silent ? 1231 : 1237);
		return result;
	}
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		// Uses instanceof, so a subclass instance can compare equal when its three fields match.
		if (!(obj instanceof ServicePattern))
			return false;
		ServicePattern other = (ServicePattern) obj;
		if (endPoint == null) {
			if (other.endPoint != null)
				return false;
		} else if (!endPoint.equals(other.endPoint))
			return false;
		if (queryPattern == null) {
			if (other.queryPattern != null)
				return false;
		} else if (!queryPattern.equals(other.queryPattern))
			return false;
		if (silent != other.silent)
			return false;
		return true;
	}
	public boolean isUnbound() {
		return endPoint instanceof Variable;
	}
	@Override
	public boolean containsRemotePart() {
		return true;
	}
	@Override
	public Collection<ServicePattern> getRemoteParts() {
		return Collections.singletonList(this);
	}
	@Override
	public QueryPattern asLocalQueryPatternWithoutRemoteParts() {
		// The whole service is remote, so nothing local remains.
		return QueryPattern.EMPTY_PATTERN;
	}
	@Override
	public QueryPattern asFullLocalQueryPattern() {
		// The SERVICE wrapper is dropped and its inner pattern is flattened in turn, so nested
		// services become local too.
		return queryPattern.asFullLocalQueryPattern();
	}
	@Override
	public Collection<TriplePattern> getAllTriples() {
		return queryPattern.getAllTriples();
	}
	
}
