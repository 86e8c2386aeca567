/*
 * Fills a GraphPattern from parser callbacks: the endpoint becomes a Variable or an Iri depending
 * on which setter is called, and setQueryPattern attaches a new composed pattern whose contents
 * are built by a fresh query-pattern generator. restartWith must be called before any setter.
 */
package eu.cysaria.sdk.api.generic.sparql.parser;

import eu.cysaria.sdk.api.generic.sparql.model.ComposedQueryPattern;
import eu.cysaria.sdk.api.generic.sparql.model.GraphPattern;
import eu.cysaria.sdk.api.generic.sparql.model.Iri;
import eu.cysaria.sdk.api.generic.sparql.model.Variable;

import org.pelsarix.yasoop.generator.GraphGraphPatternGenerator;
import org.pelsarix.yasoop.generator.QueryPatternGenerator;

public class GraphPatternGeneratorForYasoop implements GraphGraphPatternGenerator {
       
    private GraphPattern graphPattern;
    /**
     * Left uninitialized and created per call, because QueryPatternGeneratorForYasoop builds a
     * graph generator in its own field initializers; creating one here eagerly would recurse
     * without end.
     */
    private QueryPatternGeneratorForYasoop queryPatternGenerator;
    
    public void restartWith(final GraphPattern pattern) {
        this.graphPattern = pattern;
    }

    @Override
    public void setEndPointVar(final String endPoint) {
        this.graphPattern.setEndPoint(new Variable(endPoint));
    }

    @Override
    public void setEndPointIri(final String endPoint) {
        this.graphPattern.setEndPoint(new Iri(endPoint));
    }

    @Override
    public QueryPatternGenerator setQueryPattern() {
        // The pattern is attached before it is filled, so the graph pattern holds it while the
        // returned generator adds its elements.
        final ComposedQueryPattern queryPattern = new ComposedQueryPattern();
        graphPattern.setQueryPattern(queryPattern);
        queryPatternGenerator = new QueryPatternGeneratorForYasoop();
        queryPatternGenerator.restartWith(queryPattern);
        return queryPatternGenerator;
    }

}
