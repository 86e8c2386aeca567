/*
 * Fills the subject, predicate and object of a TriplePattern from parser callbacks. An expect call
 * selects the slot, and each later addVariable, addIri or addSimpleLiteral wraps its value and
 * stores it there. The slot stays selected until the next expect call, and restartWith does not
 * reset it, so a new triple starts with the previous triple's last slot still selected.
 */
package eu.cysaria.sdk.api.generic.sparql.parser;

import eu.cysaria.sdk.api.generic.sparql.model.GraphNode;
import eu.cysaria.sdk.api.generic.sparql.model.Iri;
import eu.cysaria.sdk.api.generic.sparql.model.SimpleLiteral;
import eu.cysaria.sdk.api.generic.sparql.model.TriplePattern;
import eu.cysaria.sdk.api.generic.sparql.model.Variable;

import org.pelsarix.yasoop.generator.LiteralGenerator;
import org.pelsarix.yasoop.generator.TriplePatternGenerator;

class TriplePatternGeneratorForYasoop implements TriplePatternGenerator, LiteralGenerator {

    private TriplePattern triplePattern;

    private enum TriplePart {UNKNOWN, SUBJECT, PREDICATE, OBJECT};
    /**
     * UNKNOWN until the first expect call; adding a node in that state throws
     * IllegalStateException.
     */
    private TriplePart expectedPart = TriplePart.UNKNOWN;

    public void restartWith(final TriplePattern triplePattern) {
        this.triplePattern = triplePattern;
    }

    @Override
    public void expectSubject() {
        expectedPart = TriplePart.SUBJECT;
    }

    @Override
    public void expectPredicate() {
        expectedPart = TriplePart.PREDICATE;
    }

    @Override
    public void expectObject() {
        expectedPart = TriplePart.OBJECT;
    }

    @Override
    public void addVariable(final String var) {
        Variable variable = new Variable(var);
        add(variable);
    }

    private void add(final GraphNode node) {
        // Example: after expectObject, addIri with a value wraps it in an Iri and this switch
        // stores it through setObject.
        switch(expectedPart) {
            case SUBJECT:
                triplePattern.setSubject(node);
                break;
            case PREDICATE:
                triplePattern.setPredicate(node);
                break;
            case OBJECT:
                triplePattern.setObject(node);
                break;
            default:
                throw new IllegalStateException();
        }
    }

    @Override
    public void addIri(final String iri) {
        Iri anIri = new Iri(iri);
        add(anIri);
    }

    @Override
    public void addSimpleLiteral(final String value) {
        SimpleLiteral literal = new SimpleLiteral(value);
        add(literal);
    }

    @Override
    public LiteralGenerator addLiteral() {
        return this;
    }
}
