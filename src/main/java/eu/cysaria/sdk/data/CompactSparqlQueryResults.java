/*
 * The constructor keeps the arrays and list it is passed as they are. Each solution returned by
 * the iterator is an inner object that reads the outer variables and strings arrays. Values are
 * looked up by variable name and returned only when their delimiters match the kind asked for.
 */
package eu.cysaria.sdk.data;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Query results whose values are kept once in a strings array. A solution
 * holds, for each variable, the index of its value in the strings array, or -1
 * if the variable is unbound. A value is kept as <code>&lt;iri&gt;</code> for
 * an IRI and as <code>"lexical form"</code> for a literal.
 */
public class CompactSparqlQueryResults implements SparqlQueryResults {

    private final String[] variables;
    private final String[] strings;
    private final List<int[]> solutions;

    public CompactSparqlQueryResults(String[] variables, String[] strings, List<int[]> solutions) {
        this.variables = variables;
        this.strings = strings;
        this.solutions = solutions;
    }

    @Override
    public String[] getVariables() {
        return variables;
    }

    public String[] getStrings() {
        return strings;
    }

    public List<int[]> getSolutions() {
        return solutions;
    }

    @Override
    public int size() {
        return solutions.size();
    }

    @Override
    public Iterator<SparqlQuerySolution> iterator() {
        // Every call wraps all rows again in a new list, so the iterators are independent of each
        // other.
        List<SparqlQuerySolution> result = new ArrayList<SparqlQuerySolution>(solutions.size());
        for (int[] solution : solutions) {
            result.add(new CompactSparqlQuerySolution(solution));
        }
        return result.iterator();
    }

    private class CompactSparqlQuerySolution implements SparqlQuerySolution {

        private final int[] solution;

        CompactSparqlQuerySolution(int[] solution) {
            this.solution = solution;
        }

        /**
         * Scans the columns present in both variables and solution; an unbound column (-1) is
         * skipped. For example, with strings[2] = "\"kitchen\"" and a row holding 2 for name,
         * getLiteralFor("name") gives kitchen and getIriFor("name") gives null.
         */
        private String getValue(String variable, char first, char last) {
            for (int i = 0; i < variables.length && i < solution.length; i++) {
                if (variables[i].equals(variable) && solution[i] >= 0) {
                    String value = strings[solution[i]];
                    if (value.length() >= 2 && value.charAt(0) == first && value.charAt(value.length() - 1) == last) {
                        return value.substring(1, value.length() - 1);
                    }
                    // A bound value of the other kind ends the search with null, even if a later
                    // column shares the name.
                    return null;
                }
            }
            return null;
        }

        @Override
        public boolean isLiteral(String variable) {
            // An empty literal stored as two quotes gives "", which is non-null, so it still
            // counts as a literal.
            return getLiteralFor(variable) != null;
        }

        @Override
        public String getLiteralFor(String variable) {
            return getValue(variable, '"', '"');
        }

        @Override
        public boolean isIri(String variable) {
            return getIriFor(variable) != null;
        }

        @Override
        public String getIriFor(String variable) {
            return getValue(variable, '<', '>');
        }
    }
}
