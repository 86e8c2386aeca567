/*
 * Receives the parser's callbacks for one bracketed expression and records each operator,
 * variable, literal and IRI into the BrackettedExpression set by restartWith. The relational,
 * numeric, primary, literal and IRI-or-function generator steps are all served by this same
 * object, so their add methods return this and every leaf callback lands on the same expression.
 * Only a nested bracket gets a fresh generator, bound to a new sub-expression that is attached to
 * the current one. restartWith must be called before any callback.
 */
package eu.cysaria.sdk.api.generic.sparql.parser;

import eu.cysaria.sdk.api.generic.sparql.model.BrackettedExpression;

import org.pelsarix.yasoop.generator.BrackettedExpressionGenerator;
import org.pelsarix.yasoop.generator.IriOrFunctionGenerator;
import org.pelsarix.yasoop.generator.LiteralGenerator;
import org.pelsarix.yasoop.generator.NumericExpressionGenerator;
import org.pelsarix.yasoop.generator.PrimaryExpressionGenerator;
import org.pelsarix.yasoop.generator.RelationalExpressionGenerator;

public class BrackettedExpressionGeneratorForYasoop implements BrackettedExpressionGenerator, RelationalExpressionGenerator,
        NumericExpressionGenerator, PrimaryExpressionGenerator, LiteralGenerator, IriOrFunctionGenerator {

    /**
     * Null until restartWith runs; every recording callback dereferences it.
     */
    private BrackettedExpression expression;

    @Override
    public RelationalExpressionGenerator addRelationalExpression() {
        return this;
    }

    @Override
    public void addAnd() {
        expression.addAnd();
    }

    @Override
    public void addOr() {
        expression.addOr();
    }

    @Override
    public NumericExpressionGenerator addNumericExpression() {
        return this;
    }

    @Override
    public void addEquals() {
        expression.addEquals();
    }

    @Override
    public PrimaryExpressionGenerator addPrimaryExpression() {
        return this;
    }

    @Override
    public BrackettedExpressionGenerator addBrackettedExpression() {
        // A nested bracket needs its own generator, because returning this would send the inner
        // callbacks into the outer expression; the sub-expression is attached to the parent before
        // it is handed over.
        BrackettedExpressionGeneratorForYasoop generator = new BrackettedExpressionGeneratorForYasoop();
        BrackettedExpression subexpr = new BrackettedExpression();
        expression.addBrackettedExpression(subexpr);
        generator.restartWith(subexpr);
        return generator;
    }

    @Override
    public LiteralGenerator addLiteral() {
        return this;
    }

    @Override
    public void addVar(final String value) {
        expression.addVar(value);
    }

    @Override
    public void addSimpleLiteral(final String value) {
        expression.addSimpleLiteral(value);
    }

    public void restartWith(final BrackettedExpression expr) {
        this.expression = expr;
    }

    @Override
    public IriOrFunctionGenerator addIriOrFunction() {
        return this;
    }

    @Override
    public void setIri(String iri) {
        expression.addIri(iri);
    }
}
