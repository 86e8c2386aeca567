package eu.cysaria.sdk.api.generic.sparql.parser;

import eu.cysaria.sdk.api.generic.sparql.model.ComposedQueryPattern;
import eu.cysaria.sdk.api.generic.sparql.model.OptionalPattern;

import org.pelsarix.yasoop.generator.OptionalPatternGenerator;
import org.pelsarix.yasoop.generator.QueryPatternGenerator;

public class OptionalPatternGeneratorForYasoop implements OptionalPatternGenerator {

    private OptionalPattern optionalPattern;
    private QueryPatternGeneratorForYasoop queryPatternFactory;
    
    @Override
    public QueryPatternGenerator setQueryPattern() {
        final ComposedQueryPattern pattern = new ComposedQueryPattern();
        optionalPattern.setQueryPattern(pattern);
        queryPatternFactory = new QueryPatternGeneratorForYasoop();
        queryPatternFactory.restartWith(pattern);
        return queryPatternFactory;
    }

    public void restartWith(final OptionalPattern optionalPattern) {
        this.optionalPattern = optionalPattern;
    }

}
