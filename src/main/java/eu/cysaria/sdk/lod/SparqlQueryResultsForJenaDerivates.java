/*
 * Adapts a Jena ResultSet to the SDK's SparqlQueryResults by reading every row up front in the
 * constructor. The passed result set is left exhausted, and later calls work only on the stored
 * copies. Each row is wrapped in an inner solution object whose accessors reject a null variable
 * name and return null or false for variables the row leaves unbound. Variable names are gathered
 * from the result header and from every row.
 */
package eu.cysaria.sdk.lod;

import com.hp.hpl.jena.query.QuerySolution;
import com.hp.hpl.jena.query.ResultSet;

import eu.cysaria.sdk.data.SparqlQueryResults;
import eu.cysaria.sdk.data.SparqlQuerySolution;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * 
 * Implementation of {@link SparqlQueryResults} for Jena {@link ResultSet} derivates.
 *
 */
public class SparqlQueryResultsForJenaDerivates implements SparqlQueryResults {

    /**
     * Implementation of {@link SparqlQuerySolution} for Jena {@link QuerySolution} derivates.
     */
    class SparqlQuerySolutionForJenaDerivates implements SparqlQuerySolution {

        private QuerySolution solution;

        public SparqlQuerySolutionForJenaDerivates(QuerySolution solution) {
            this.solution = solution;
        }

        @Override
        public String getIriFor(String variable) {
            if (variable == null) {
                throw new NullPointerException("Variable name must not be NULL");
            }
            if (solution.contains(variable)) {
                // Expects the bound node to be an IRI; isIri tells whether it is one.
                return solution.get(variable).asNode().getURI();
            }
            return null;
        }

        @Override
        public String getLiteralFor(String variable) {
            if (variable == null) {
                throw new NullPointerException("Variable name must not be NULL");
            }
            if (solution.contains(variable)) {
                // Returns only the lexical form, so the datatype and language tag are not exposed
                // here.
                return solution.get(variable).asNode().getLiteralLexicalForm();
            }
            return null;
        }

        @Override
        public boolean isIri(String variable) {
            if (variable == null) {
                throw new NullPointerException("Variable name must not be NULL");
            }
            if (solution.contains(variable)) {
                return solution.get(variable).asNode().isURI();
            }
            return false;
        }

        @Override
        public boolean isLiteral(String variable) {
            if (variable == null) {
                throw new NullPointerException("Variable name must not be NULL");
            }
            if (solution.contains(variable)) {
                return solution.get(variable).asNode().isLiteral();
            }
            return false;
        }

    }

    /** {@link SparqlQuerySolution} objects in the result set. */
    private ArrayList<SparqlQuerySolution> solutions = new ArrayList<SparqlQuerySolution>();

    /** Variables in the result set */
    private String[] variables;

    /**
     * Creates a {@link SparqlQueryResultsForJenaDerivates} object from a given {@link ResultSet}
     * 
     * @param result The underlying result set
     */
    public SparqlQueryResultsForJenaDerivates(ResultSet result) {
        // Starting from the header puts its order first, and the set drops repeats, so header s,p
        // plus a row binding s,o gives s,p,o.
        Set<String> strings = new LinkedHashSet<String>(result.getResultVars());
        // Iterating through result solutions
        while (result.hasNext()) {
            QuerySolution s = result.next();
            solutions.add(new SparqlQuerySolutionForJenaDerivates(s));
            // Searching for variables
            Iterator<String> it = s.varNames();
            // Rows may bind names that are missing from the header, and those are added here.
            while (it.hasNext()) {
                strings.add(it.next());
            }
        }
        variables = strings.toArray(new String[strings.size()]);
    }

    @Override
    public String[] getVariables() {
        // Returns the array held by this object, not a copy.
        return variables;
    }

    @Override
    public Iterator<SparqlQuerySolution> iterator() {
        // Iteration covers the stored wrappers, so it can be repeated independently of the Jena
        // result set.
        return solutions.iterator();
    }

    @Override
    public int size() {
        return solutions.size();
    }

}
