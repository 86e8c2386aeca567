/*
 * Builds one ComposedQueryPattern: each add call creates a new model element of the matching kind,
 * appends it to the pattern in call order, rebinds the matching child generator to it and returns
 * that generator. The six child generators are created once per instance and reused, so a
 * generator returned earlier is redirected when another element of the same kind is added, and the
 * callbacks for one element must be finished before the next of its kind is added. Nested patterns
 * still get their own instance, because the graph, optional, group-or-union and service generators
 * each create a new QueryPatternGeneratorForYasoop. restartWith must be called before any add.
 */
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

    /**
     * Null until restartWith; each add method appends to it.
     */
    private ComposedQueryPattern pattern;
    /**
     * Constructed eagerly; the child generators build their own query-pattern generators only on
     * demand, so this does not recurse.
     */
    private ServicePatternGeneratorForYasoop servicePatternGenerator = new ServicePatternGeneratorForYasoop();
    private TriplePatternGeneratorForYasoop triplePatternGenerator = new TriplePatternGeneratorForYasoop();
    private GraphPatternGeneratorForYasoop graphPatternGenerator = new GraphPatternGeneratorForYasoop();
    private OptionalPatternGeneratorForYasoop optionalPatternGenerator = new OptionalPatternGeneratorForYasoop();
    private GroupOrUnionPatternGeneratorForYasoop groupOrUnionPatternGenerator = new GroupOrUnionPatternGeneratorForYasoop();
    private FilterGeneratorForYasoop filterGenerator = new FilterGeneratorForYasoop();

    public void restartWith(final ComposedQueryPattern pattern) {
        this.pattern = pattern;
    }

    @Override
    public ServicePatternGenerator addServicePattern() {
        final ServicePattern servicePattern = new ServicePattern();
        // The element is appended while still empty, so it keeps its position in the pattern while
        // the returned generator fills it.
        this.pattern.add(servicePattern);
        servicePatternGenerator.restartWith(servicePattern);
        return servicePatternGenerator;
    }

    @Override
    public TriplePatternGenerator addTriplePattern() {
        // The triple starts empty; its subject, predicate and object are set later through the
        // triple generator's expect and add calls.
        final TriplePattern triplePattern = new TriplePattern();
        this.pattern.add(triplePattern);
        triplePatternGenerator.restartWith(triplePattern);
        return triplePatternGenerator;
    }

    @Override
    public GraphGraphPatternGenerator addGraphGraphPattern() {
        final GraphPattern gPattern = new GraphPattern();
        pattern.add(gPattern);
        graphPatternGenerator.restartWith(gPattern);
        return graphPatternGenerator;
    }

    @Override
    public OptionalPatternGenerator addOptionalPattern() {
        final OptionalPattern optPattern = new OptionalPattern();
        pattern.add(optPattern);
        optionalPatternGenerator.restartWith(optPattern);
        return optionalPatternGenerator;
    }

    @Override
    public GroupOrUnionPatternGenerator addGroupOrUnionPattern() {
        // Its alternatives are appended later, one composed pattern per addQueryPattern call.
        final GroupOrUnionPattern p = new GroupOrUnionPattern();
        pattern.add(p);
        groupOrUnionPatternGenerator.restartWith(p);
        return groupOrUnionPatternGenerator;
    }

    @Override
    public FilterGenerator addFilter() {
        // The filter gets its bracketed expression only when the filter generator's
        // addBrackettedExpression is called.
        final Filter filter = new Filter();
        pattern.add(filter);
        filterGenerator.restartWith(filter);
        return filterGenerator;
    }

}
