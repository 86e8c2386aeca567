package eu.cysaria.sdk.api.generic.sparql.parser;

import eu.cysaria.sdk.api.generic.sparql.model.ComposedQueryPattern;
import eu.cysaria.sdk.api.generic.sparql.model.Filter;
import eu.cysaria.sdk.api.generic.sparql.model.GraphPattern;
import eu.cysaria.sdk.api.generic.sparql.model.GroupOrUnionPattern;
import eu.cysaria.sdk.api.generic.sparql.model.OptionalPattern;
import eu.cysaria.sdk.api.generic.sparql.model.ServicePattern;
import eu.cysaria.sdk.api.generic.sparql.model.TriplePattern;

import org.pelsarix.yasoop.generator.FilterGenerator;
import org.pelsarix.yasoop.generator.GraphGraphPatternGenerator;
import org.pelsarix.yasoop.generator.GroupOrUnionPatternGenerator;
import org.pelsarix.yasoop.generator.OptionalPatternGenerator;
import org.pelsarix.yasoop.generator.QueryPatternGenerator;
import org.pelsarix.yasoop.generator.ServicePatternGenerator;
import org.pelsarix.yasoop.generator.TriplePatternGenerator;

class QueryPatternGeneratorForYasoop implements QueryPatternGenerator {

    private ComposedQueryPattern pattern;
    private ServicePatternGeneratorForYasoop servicePatternFactory = new ServicePatternGeneratorForYasoop();
    private TriplePatternGeneratorForYasoop tripleFactory = new TriplePatternGeneratorForYasoop();
    private GraphPatternGeneratorForYasoop graphPatternFactory = new GraphPatternGeneratorForYasoop();
    private OptionalPatternGeneratorForYasoop optionalPatternFactory = new OptionalPatternGeneratorForYasoop();
    private GroupOrUnionPatternGeneratorForYasoop groupOrUnionPatternFactory = new GroupOrUnionPatternGeneratorForYasoop();
    private FilterGeneratorForYasoop filterFactory = new FilterGeneratorForYasoop();

    public void restartWith(final ComposedQueryPattern pattern) {
        this.pattern = pattern;
    }

    @Override
    public ServicePatternGenerator addServicePattern() {
        final ServicePattern servicePattern = new ServicePattern();
        this.pattern.add(servicePattern);
        servicePatternFactory.restartWith(servicePattern);
        return servicePatternFactory;
    }

    @Override
    public TriplePatternGenerator addTriplePattern() {
        final TriplePattern triplePattern = new TriplePattern();
        this.pattern.add(triplePattern);
        tripleFactory.restartWith(triplePattern);
        return tripleFactory;
    }

    @Override
    public GraphGraphPatternGenerator addGraphGraphPattern() {
        final GraphPattern gPattern = new GraphPattern();
        pattern.add(gPattern);
        graphPatternFactory.restartWith(gPattern);
        return graphPatternFactory;
    }

    @Override
    public OptionalPatternGenerator addOptionalPattern() {
        final OptionalPattern optPattern = new OptionalPattern();
        pattern.add(optPattern);
        optionalPatternFactory.restartWith(optPattern);
        return optionalPatternFactory;
    }

    @Override
    public GroupOrUnionPatternGenerator addGroupOrUnionPattern() {
        final GroupOrUnionPattern p = new GroupOrUnionPattern();
        pattern.add(p);
        groupOrUnionPatternFactory.restartWith(p);
        return groupOrUnionPatternFactory;
    }

    @Override
    public FilterGenerator addFilter() {
        final Filter filter = new Filter();
        pattern.add(filter);
        filterFactory.restartWith(filter);
        return filterFactory;
    }

}
