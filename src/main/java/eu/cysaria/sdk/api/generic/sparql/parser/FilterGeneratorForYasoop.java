/*
 * Binds a filter to the bracketed expression the parser builds for it: each
 * addBrackettedExpression call creates a new expression, stores it in the filter and points the
 * shared expression generator at it. restartWith must supply the filter first.
 */
package eu.cysaria.sdk.api.generic.sparql.parser;

import eu.cysaria.sdk.api.generic.sparql.model.BrackettedExpression;
import eu.cysaria.sdk.api.generic.sparql.model.Filter;

import org.pelsarix.yasoop.generator.BrackettedExpressionGenerator;
import org.pelsarix.yasoop.generator.FilterGenerator;

public class FilterGeneratorForYasoop implements FilterGenerator {

    /**
     * Reused across calls, so a generator returned earlier now writes to the most recent
     * expression.
     */
    private BrackettedExpressionGeneratorForYasoop expressionGenerator = new BrackettedExpressionGeneratorForYasoop();
    private Filter filter;

    @Override
    public BrackettedExpressionGenerator addBrackettedExpression() {
        final BrackettedExpression expr = new BrackettedExpression();
        filter.set(expr);
        expressionGenerator.restartWith(expr);
        return expressionGenerator;
    }

    public void restartWith(final Filter filter) {
        this.filter = filter;
    }

}
