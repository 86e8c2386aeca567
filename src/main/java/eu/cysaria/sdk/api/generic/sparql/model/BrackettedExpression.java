/*
 * Builds a parenthesised filter expression from an ordered list of parts. Operator strings,
 * variables, literals, IRIs and nested expressions are appended in call order, then rendered
 * either plainly or with IRIs shortened through a PrefixList.
 */
package eu.cysaria.sdk.api.generic.sparql.model;

import java.util.ArrayList;

public class BrackettedExpression implements Expression {
	/**
	 * Holds only Strings, Expressions and GraphNodes; any other type makes rendering throw. The
	 * caller must add operators between operands itself, since nothing checks the order of parts.
	 */
	private ArrayList<Object> parts;

	public BrackettedExpression() {
		super();
		this.parts = new ArrayList<Object>();
	}

	@Override
	public String asSparqlString() {
		final StringBuilder text = new StringBuilder("(");
		// Parts are joined with no separator, so the spaces around operators come from the
		// operator strings themselves, such as " && ".
		for (final Object o : this.parts) {
			if (o instanceof String) {
				text.append((String) o);
			} else if (o instanceof Expression) {
				text.append(((Expression) o).asSparqlString());
			} else if (o instanceof GraphNode) {
				text.append(((GraphNode) o).asSparqlString());
			} else {
				throw new IllegalArgumentException(
						"Something bad happened, the BrackettedExpression contained an illegal part of type "
								+ o.getClass());
			}
		}
		text.append(")");
		return text.toString();
	}

	@Override
	public String asSparqlString(final PrefixList prefixes) {
		final StringBuilder text = new StringBuilder("(");
		for (final Object o : this.parts) {
			if (o instanceof String) {
				text.append((String) o);
			} else if (o instanceof Expression) {
				// Nested expressions and nodes receive the same prefix list, so shortening applies
				// at every depth.
				text.append(((Expression) o).asSparqlString(prefixes));
			} else if (o instanceof GraphNode) {
				text.append(((GraphNode) o).asSparqlString(prefixes));
			} else {
				throw new IllegalArgumentException(
						"Something bad happened, the BrackettedExpression contained an illegal part of type "
								+ o.getClass());
			}
		}
		text.append(")");
		return text.toString();

	}

	public void addAnd() {
		this.parts.add(" && ");
	}

	public void addOr() {
		this.parts.add(" || ");
	}

	public void addEquals() {
		this.parts.add(" = ");
	}

	public void addVar(final String value) {
		final Variable variable = new Variable(value);
		this.parts.add(variable);
	}

	/**
	 * Currently only supports simple values (without language, type or
	 * anything)
	 * 
	 * @param value
	 *            the value of the Literal without quotes
	 */
	public void addSimpleLiteral(final String value) {
		final SimpleLiteral literal = new SimpleLiteral(value);
		this.parts.add(literal);
	}

	public void addBrackettedExpression(final BrackettedExpression subexpr) {
		this.parts.add(subexpr);
	}

	public void addIri(final String iri) {
		final Iri iriNode = new Iri(iri);
		this.parts.add(iriNode);
	}

}
