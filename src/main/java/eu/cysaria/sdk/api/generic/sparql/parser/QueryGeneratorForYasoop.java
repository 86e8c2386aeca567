/*
 * Top-level target of the parser's callbacks: prefix mappings are collected first, then
 * setAsSelectQuery creates the single SelectQuery, gives it the prefix list and returns the select
 * generator bound to it. getQuery returns null if no select query was declared.
 */
package eu.cysaria.sdk.api.generic.sparql.parser;

import eu.cysaria.sdk.api.generic.sparql.model.PrefixList;
import eu.cysaria.sdk.api.generic.sparql.model.SelectQuery;

import org.pelsarix.yasoop.generator.QueryGenerator;
import org.pelsarix.yasoop.generator.SelectQueryGenerator;

class QueryGeneratorForYasoop implements QueryGenerator {

    private SelectQuery query = null;
    private PrefixList prefixes = new PrefixList();
    private SelectQueryGeneratorForYasoop selectQueryGenerator = new SelectQueryGeneratorForYasoop();

    @Override
    public void addPrefix(String name, String iri) {
        prefixes.addMapping(name, iri);
    }

    @Override
    public SelectQueryGenerator setAsSelectQuery() {
        // Only one query is allowed per generator; a second call throws IllegalStateException.
        if (query != null) {
            throw new IllegalStateException();
        }
        query = new SelectQuery();
        // The query receives the same PrefixList object that addPrefix keeps filling.
        query.setPrefixes(prefixes);
        selectQueryGenerator.restartWith(query);
        return selectQueryGenerator;
    }

    public SelectQuery getQuery() {
        return query;
    }
}
