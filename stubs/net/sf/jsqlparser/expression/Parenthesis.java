/*
 * Stand-in: JSqlParser 0.7.0's Parenthesis, which the parser still builds. The visitor has no
 * method for it: accept hands the visitor the inner expression, or for NOT (...) an
 * InverseExpression around it.
 */
package net.sf.jsqlparser.expression;

public class Parenthesis implements Expression {
	private final Expression expression;
	private boolean not = false;

	public Parenthesis(Expression expression) {
		this.expression = expression;
	}

	public Expression getExpression() {
		return expression;
	}

	public void setNot() {
		not = true;
	}

	public boolean isNot() {
		return not;
	}

	public void accept(ExpressionVisitor expressionVisitor) {
		(not ? new InverseExpression(expression) : expression).accept(expressionVisitor);
	}

	public String toString() {
		return (not ? "NOT " : "") + "(" + expression + ")";
	}
}
