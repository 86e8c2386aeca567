/*
 * Parses a SPARQL string into a SelectQuery. Each call uses a new parser and a new
 * QueryGeneratorForYasoop, so no state carries over between calls; the result is null when the
 * text declares no select query.
 */
package eu.cysaria.sdk.api.generic.sparql.parser;

import eu.cysaria.sdk.api.generic.sparql.model.SelectQuery;

import java.io.Reader;
import java.io.StringReader;

import org.pelsarix.yasoop.parser.ParseException;
import org.pelsarix.yasoop.parser.YetAnotherSparqlOneOneParser;

public class SparqlQueryParser {
    public SelectQuery create(final String queryAsSparqlString) throws ParseException {
        YetAnotherSparqlOneOneParser parser  = new YetAnotherSparqlOneOneParser();
        QueryGeneratorForYasoop generator = new QueryGeneratorForYasoop();
        Reader input = new StringReader(queryAsSparqlString);
        // The parser drives the generator's callbacks, which build the model; a ParseException is
        // passed on to the caller.
        parser.parseFromTo(input, generator);
        return generator.getQuery();
    }
}
