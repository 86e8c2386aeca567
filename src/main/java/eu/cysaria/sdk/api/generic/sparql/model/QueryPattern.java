/*
 * Interface for query-pattern nodes. Each node renders itself as SPARQL, with or without a prefix
 * list. It reports and lists its SERVICE (remote) parts and lists all of its triples. It can also
 * produce a variant with the remote parts dropped, or with the SERVICE wrappers turned into local
 * patterns.
 */
package eu.cysaria.sdk.api.generic.sparql.model;

import java.util.Collection;
import java.util.Collections;

public interface QueryPattern
{
    /**
     * Shared no-op pattern. It renders to the empty string and has no remote parts or triples.
     * Both transformations return the same instance, so callers can use it in place of null.
     */
    QueryPattern EMPTY_PATTERN = new QueryPattern()
    {
        @Override
        public QueryPattern asLocalQueryPatternWithoutRemoteParts()
        {
            return this;
        }

        @Override
        public Collection<ServicePattern> getRemoteParts()
        {
            return Collections.emptyList();
        }

        @Override
        public boolean containsRemotePart()
        {
            return false;
        }

        @Override
        public String asSparqlString(PrefixList prefixes)
        {
            return "";
        }

        @Override
        public String asSparqlString()
        {
            return "";
        }

        @Override
        public QueryPattern asFullLocalQueryPattern()
        {
            return this;
        }

        @Override
        public Collection<TriplePattern> getAllTriples()
        {
            return Collections.emptyList();
        }
    };

    boolean containsRemotePart();

    String asSparqlString();

    String asSparqlString( PrefixList prefixes );

    Collection<ServicePattern> getRemoteParts();

    /**
     * Returns the pattern with every SERVICE part removed, keeping only what can be evaluated
     * locally.
     */
    QueryPattern asLocalQueryPatternWithoutRemoteParts();

    /**
     * Returns the pattern with each SERVICE part replaced by its inner pattern, so the whole
     * pattern can be evaluated locally.
     */
    QueryPattern asFullLocalQueryPattern();

    Collection<TriplePattern> getAllTriples();
}
