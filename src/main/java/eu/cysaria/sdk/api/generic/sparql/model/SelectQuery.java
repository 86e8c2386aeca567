/*
 * Holds the parts of a SPARQL SELECT query: prefixes, result variables, the DISTINCT/REDUCED flags
 * and a composed WHERE pattern. asSparqlString renders them in that order. The class also derives
 * new queries for distributed evaluation. One query keeps only the local parts and selects all
 * variables; the other turns SERVICE wrappers into local patterns. The remote SERVICE parts are
 * reached through the composed pattern, which isDistributed, isSimpleRemote and getServicePatterns
 * query.
 */
package eu.cysaria.sdk.api.generic.sparql.model;

import java.util.Collection;
import java.util.List;

public class SelectQuery {
	private PrefixList prefixes=new PrefixList();
	private ResultVariableSet resultVariables=new ResultVariableSet();
	private ComposedQueryPattern queryPattern=new ComposedQueryPattern();
	private boolean distinct=false;
	private boolean reduced=false;

	public SelectQuery() {
	}
	
	/**
	 * This should create a new query but not alter the original
	 */
	public SelectQuery(SelectQuery query) {
		// Prefixes and result variables are copied into new objects, but the query pattern object
		// is shared with the source query.
		createPartialCopyWithoutQueryPattern(this, query);
		queryPattern=query.queryPattern;
	}
	
	/**
	 * The target's prefix list and variable set are replaced by copies, so later addPrefix or
	 * addResultVariable calls on either query stay separate.
	 */
	private static void createPartialCopyWithoutQueryPattern(SelectQuery newQuery, SelectQuery queryToCopy) {
		newQuery.prefixes=queryToCopy.prefixes.copy();
		newQuery.resultVariables=queryToCopy.resultVariables.copy();
		newQuery.distinct=queryToCopy.distinct;
		newQuery.reduced=queryToCopy.reduced;
	}
	
	public void setPrefixes(PrefixList prefixes) {
		this.prefixes=prefixes;
	}
	
	public void addPrefix(String name, String iri) {
		prefixes.addMapping(name, iri);
	}
	
	public void addResultVariable(String var) {
		resultVariables.add(var);
	}
	
	public void setShouldReturnAllVariables() {
		resultVariables.setShouldReturnAllVariables();
	}
	public boolean shouldReturnAllVariables() {
		return resultVariables.isReturnAllVariablesSelected();
	}
	public boolean shouldReturnVariable(Variable var) {
		return resultVariables.contains(var);
	}
	public ComposedQueryPattern getQueryPattern() {
		return queryPattern;
	}
	
	//Should this take a ComposedQueryPattern or a QueryPattern? It's basically the SparqlQueryParser that doesn't know, so the SparqlQueryParser should decide?
	public void setQueryPattern(ComposedQueryPattern pattern) {
		queryPattern=pattern;
	}
	
	public void setDistinct() {
		distinct=true;
	}
	public void setReduced() {
		reduced=true;
	}
	public boolean isDistinct() {
		return distinct;
	}
	public boolean isReduced() {
		return reduced;
	}
	public List<Variable> getResultVariables() {
		return resultVariables.asList();
	}

	public String asSparqlString() {
		final StringBuffer query=new StringBuffer();
		query.append(prefixes.asSparqlString());
		query.append("SELECT ");
		// When both flags are set, only DISTINCT is written, because the else branch skips
		// REDUCED.
		if (distinct) query.append("DISTINCT ");
		else if (reduced) query.append("REDUCED ");
		query.append(resultVariables.asSparqlString());
		query.append(" WHERE ");
		// The pattern gets the prefix list so nested parts, such as a SERVICE IRI, can render
		// against the same declarations.
		query.append(queryPattern.asSparqlString(prefixes));
		return query.toString();
	}

	public SelectQuery getLocalQueryForAllResultVariables() {
		final SelectQuery query=new SelectQuery();

		// The same prefix list object is handed over, so later prefix changes on either query show
		// up in both.
		query.setPrefixes(prefixes);//FIXME should we use EMPTY_PREFIX_LIST?
		query.setShouldReturnAllVariables();
		if (distinct) query.setDistinct();
		if (reduced) query.setReduced();
		
		final ComposedQueryPattern localParts=new ComposedQueryPattern();
		// The local-only form of the current pattern is wrapped in a new composed pattern, and the
		// original pattern is left as it is.
		localParts.add(queryPattern.asLocalQueryPatternWithoutRemoteParts());
		query.setQueryPattern(localParts);
		
		return query;
	}
	
	public SelectQuery getFullQuery() {
		final SelectQuery query=new SelectQuery();
		createPartialCopyWithoutQueryPattern(query, this);
		// Variables, flags and prefixes are copied as in the copy constructor. The pattern is the
		// fully local form, with SERVICE contents inlined.
		query.setQueryPattern(queryPattern.asFullLocalQueryPattern());
		return query;
	}
	
	private void setResultVariables(ResultVariableSet resultVariables) {
		this.resultVariables=resultVariables;
	}
	
	/**
	 * A query counts as simple remote only when its pattern reports no local part and exactly one
	 * SERVICE part; two services give false.
	 */
	public boolean isSimpleRemote() {
		if (queryPattern.containsLocalPart()) return false;
		final Collection<ServicePattern> patterns=getServicePatterns();
		return patterns.size()==1;
	}

	public boolean isDistributed() {
		return queryPattern.containsRemotePart();
	}
	
	public Collection<ServicePattern> getServicePatterns() {
		return queryPattern.getRemoteParts();
	}

	/**
	 * An endpoint given as a variable counts as unbound, so one such service makes this true.
	 */
	public boolean hasServicePatternWithUnboundEndpoint() {
		for (ServicePattern pattern : getServicePatterns()) {
			if (pattern.isUnbound()) return true;
		}
		return false;
	}
}
