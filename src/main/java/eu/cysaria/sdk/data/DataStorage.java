package eu.cysaria.sdk.data;

import java.util.List;

/**
 * Synchronous triple store used by the synchronous entity manager.
 */
public interface DataStorage<T, N> {

    public SparqlQueryResults queryForSparqlQueryResults(String query);

    public void addTriples(List<T> triples);

    public void removeTriples(List<T> triples);

    public TripleFactory<T, N> getTripleFactory();

}
