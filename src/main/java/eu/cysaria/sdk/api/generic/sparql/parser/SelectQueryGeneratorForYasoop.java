/*
 * Applies the select clause's callbacks to the SelectQuery given by restartWith: distinct and
 * reduced flags, result variables or all-variables, and a new composed query pattern filled by the
 * shared query-pattern generator. restartWith must be called before the other methods.
 */
package eu.cysaria.sdk.api.generic.sparql.parser;

import eu.cysaria.sdk.api.generic.sparql.model.ComposedQueryPattern;
import eu.cysaria.sdk.api.generic.sparql.model.SelectQuery;

import org.pelsarix.yasoop.generator.QueryPatternGenerator;
import org.pelsarix.yasoop.generator.SelectQueryGenerator;

class SelectQueryGeneratorForYasoop implements SelectQueryGenerator {
    
    private SelectQuery query;
    private QueryPatternGeneratorForYasoop queryPatternGenerator = new QueryPatternGeneratorForYasoop();
    
    public void restartWith(final SelectQuery query) {
        // Rejects null at bind time, so the failure appears here and not at a later callback.
        if (query == null) {
            throw new NullPointerException();
        }
        this.query = query;
    }
    
    @Override
    public void setDistinct() {
        query.setDistinct();
    }

    // REDUCED is treated the same as DISTINCT
    @Override
    public void setReduced() {
        query.setDistinct();
    }

    @Override
    public void addResultVariable(final String var) {
        query.addResultVariable(var);
    }

    @Override
    public void setReturnAllVariables() {
        query.setShouldReturnAllVariables();
    }

    @Override
    public QueryPatternGenerator setQueryPattern() {
        // The pattern is created here and the one query-pattern generator is rebound to it, so its
        // element callbacks go into this query's pattern.
        final ComposedQueryPattern pattern = new ComposedQueryPattern();
        query.setQueryPattern(pattern);
        queryPatternGenerator.restartWith(pattern);
        return queryPatternGenerator;
    }
}
