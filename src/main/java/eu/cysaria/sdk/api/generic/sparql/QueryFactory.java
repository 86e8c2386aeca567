/*
 * Turns SPARQL query text into a SelectQuery model by handing it to one SparqlQueryParser created
 * per factory; parse errors surface as ParseException.
 */
package eu.cysaria.sdk.api.generic.sparql;

import eu.cysaria.sdk.api.generic.sparql.model.SelectQuery;
import eu.cysaria.sdk.api.generic.sparql.parser.SparqlQueryParser;

import org.pelsarix.yasoop.parser.ParseException;

public class QueryFactory {

	private final SparqlQueryParser queryParser;

	public QueryFactory() {
		this.queryParser = new SparqlQueryParser();
	}

	public SelectQuery parseQuery(final String queryAsText)
			throws ParseException {
		return this.queryParser.create(queryAsText);
	}
}
