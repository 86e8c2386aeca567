/*
 * Fills a ServicePattern from parser callbacks: the silent flag, an endpoint given as a Variable
 * or an Iri, and a new composed query pattern built by a fresh query-pattern generator.
 * restartWith must supply the pattern before any setter is called.
 */
package eu.cysaria.sdk.api.generic.sparql.parser;

import eu.cysaria.sdk.api.generic.sparql.model.ComposedQueryPattern;
import eu.cysaria.sdk.api.generic.sparql.model.Iri;
import eu.cysaria.sdk.api.generic.sparql.model.ServicePattern;
import eu.cysaria.sdk.api.generic.sparql.model.Variable;

import org.pelsarix.yasoop.generator.QueryPatternGenerator;
import org.pelsarix.yasoop.generator.ServicePatternGenerator;

class ServicePatternGeneratorForYasoop implements ServicePatternGenerator {

    private ServicePattern servicePattern;
    /**
     * Stays null until setQueryPattern; it is not created at construction because
     * QueryPatternGeneratorForYasoop already builds a service generator, and eager creation here
     * would recurse.
     */
    private QueryPatternGeneratorForYasoop queryPatternGenerator;

    public void restartWith(final ServicePattern servicePattern) {
        this.servicePattern = servicePattern;
    }
 
    @Override
    public void setSilent() {
        servicePattern.setSilent();
    }

    @Override
    public void setEndPointVar(final String endPoint) {
        // Whether the endpoint is a variable or an IRI is decided by which setter the parser
        // calls, and either way it is stored through the same setEndPoint.
        servicePattern.setEndPoint(new Variable(endPoint));
    }

    @Override
    public void setEndPointIri(final String endPoint) {
        servicePattern.setEndPoint(new Iri(endPoint));
    }

    @Override
    public QueryPatternGenerator setQueryPattern() {
        // The inner pattern is attached before it is filled, and a new generator per call keeps
        // nested patterns from sharing a target.
        final ComposedQueryPattern queryPattern = new ComposedQueryPattern();
        servicePattern.setQueryPattern(queryPattern);
        queryPatternGenerator = new QueryPatternGeneratorForYasoop();
        queryPatternGenerator.restartWith(queryPattern);
        return queryPatternGenerator;
    }
}
