/*
 * Holds the projection of a SELECT query: either the "all variables" flag or an ordered list of
 * distinct variables. It renders that projection as SPARQL and can copy itself for derived
 * queries.
 */
package eu.cysaria.sdk.api.generic.sparql.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

class ResultVariableSet {
	private boolean shouldReturnAll=false;
	private ArrayList<Variable> variables=new ArrayList<Variable>();

	public void add(String varName) {
		/* We don't want to allow cases like
		 * SELECT ?geo, ?geo
		 */
		if (variables.contains(new Variable(varName))) return;
		variables.add(new Variable(varName));
	}

	/**
	 * The copy gets its own list holding the same Variable objects, so adding to one set does not
	 * change the other.
	 */
	ResultVariableSet copy() {
		final ResultVariableSet copy=new ResultVariableSet();
		copy.shouldReturnAll=shouldReturnAll;
		copy.variables.addAll(variables);
		return copy;
	}

	public void setShouldReturnAllVariables() {
		shouldReturnAll=true;
	}

	public boolean isReturnAllVariablesSelected() {
		return shouldReturnAll;
	}

	public boolean contains(Variable name) {
		return variables.contains(name);
	}

	public List<Variable> asList() {
		return Collections.unmodifiableList(variables);
	}

	public String asSparqlString() {
		// The flag takes precedence, so any stored variables are not rendered but are still
		// returned by asList.
		if (isReturnAllVariablesSelected()) return " *";
		final StringBuffer varList=new StringBuffer();
		for (Variable var:variables) {
			varList.append(var.asSparqlString());
			varList.append(" ");
		}
		// Each variable is followed by a space, and trim drops the last one; no variables gives an
		// empty string.
		return varList.toString().trim();
	}
}
