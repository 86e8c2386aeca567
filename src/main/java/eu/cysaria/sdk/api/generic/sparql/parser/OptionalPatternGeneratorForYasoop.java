/*
 * Gives an optional pattern its inner composed pattern: setQueryPattern creates it, stores it in
 * the OptionalPattern set by restartWith, and returns a new generator that fills it.
 */
package eu.cysaria.sdk.api.generic.sparql.parser;

import eu.cysaria.sdk.api.generic.sparql.model.ComposedQueryPattern;
import eu.cysaria.sdk.api.generic.sparql.model.OptionalPattern;

import org.pelsarix.yasoop.generator.OptionalPatternGenerator;
import org.pelsarix.yasoop.generator.QueryPatternGenerator;

public class OptionalPatternGeneratorForYasoop implements OptionalPatternGenerator {

    private OptionalPattern optionalPattern;
    private QueryPatternGeneratorForYasoop queryPatternGenerator;
    
    @Override
    public QueryPatternGenerator setQueryPattern() {
        final ComposedQueryPattern pattern = new ComposedQueryPattern();
        optionalPattern.setQueryPattern(pattern);
        // Created per call rather than at construction, since QueryPatternGeneratorForYasoop
        // itself constructs an optional generator and eager creation here would recurse.
        queryPatternGenerator = new QueryPatternGeneratorForYasoop();
        queryPatternGenerator.restartWith(pattern);
        return queryPatternGenerator;
    }

    public void restartWith(final OptionalPattern optionalPattern) {
        this.optionalPattern = optionalPattern;
    }

}
