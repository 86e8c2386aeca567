/*
 * Triples of type T are built with the factory this storage supplies; each operation reports its
 * outcome through a callback instead of returning it.
 */
package eu.cysaria.sdk.data;

import eu.cysaria.sdk.callback.AsyncCallback;

import java.util.List;

/**
 * Asynchronous triple store on which the entity manager runs.
 */
public interface AsyncDataStorage<T, N> {

    public TripleFactory<T, N> getRdfFactory();

    public void executeQuery(AsyncCallback<SparqlQueryResults> result, String query);

    public void addTriples(AsyncCallback<Void> result, List<T> triples);

    public void removeTriples(AsyncCallback<Void> result, List<T> triples);

}
