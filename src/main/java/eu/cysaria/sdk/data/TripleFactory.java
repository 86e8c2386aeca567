/*
 * Builds storage-specific node and triple objects from IRI and literal strings.
 */
package eu.cysaria.sdk.data;

public interface TripleFactory<T, N> {

    public T createTriple(N subject, N predicate, N object);
    public N createURI(String uri);
    public N createLiteral(String literal);

}
