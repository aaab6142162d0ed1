/*
 * Stand-in: JSqlParser 0.7.0's StringValue made a PrimitiveValue. The parser passes the literal
 * with its quotes, a data file the bare field; toString is the bare value.
 */
package net.sf.jsqlparser.expression;

import net.sf.jsqlparser.schema.PrimitiveType;

public class StringValue implements PrimitiveValue {
	private final String value;

	public StringValue(String value) {
		this.value = unquote(value);
	}

	static String unquote(String value) {
		if (value.length() >= 2 && value.startsWith("'") && value.endsWith("'")) {
			return value.substring(1, value.length() - 1);
		}
		return value;
	}

	public String getValue() {
		return value;
	}

	public PrimitiveType getType() {
		return PrimitiveType.STRING;
	}

	public void accept(ExpressionVisitor expressionVisitor) {
		expressionVisitor.visit(this);
	}

	public String toString() {
		return value;
	}
}
