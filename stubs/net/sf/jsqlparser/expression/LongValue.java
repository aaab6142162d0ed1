/*
 * Stand-in: JSqlParser 0.7.0's LongValue made a PrimitiveValue, with a constructor from a long.
 */
package net.sf.jsqlparser.expression;

import net.sf.jsqlparser.schema.PrimitiveType;

public class LongValue implements PrimitiveValue {
	private final long value;

	public LongValue(String value) {
		this(Long.parseLong(value));
	}

	public LongValue(long value) {
		this.value = value;
	}

	public PrimitiveType getType() {
		return PrimitiveType.LONG;
	}

	public long toLong() {
		return value;
	}

	public double toDouble() {
		return value;
	}

	public void accept(ExpressionVisitor expressionVisitor) {
		expressionVisitor.visit(this);
	}

	public String toString() {
		return Long.toString(value);
	}
}
