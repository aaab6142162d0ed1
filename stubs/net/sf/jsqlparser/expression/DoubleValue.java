/*
 * Stand-in: JSqlParser 0.7.0's DoubleValue made a PrimitiveValue, with a constructor from a
 * double.
 */
package net.sf.jsqlparser.expression;

import net.sf.jsqlparser.schema.PrimitiveType;

/**
 * Unlike the library's DoubleValue, this one has no getValue, and toLong truncates, so 2.9 gives
 * 2.
 */
public class DoubleValue implements PrimitiveValue {
	private final double value;

	public DoubleValue(String value) {
		this(Double.parseDouble(value));
	}

	public DoubleValue(double value) {
		this.value = value;
	}

	public PrimitiveType getType() {
		return PrimitiveType.DOUBLE;
	}

	public long toLong() {
		return (long) value;
	}

	public double toDouble() {
		return value;
	}

	public void accept(ExpressionVisitor expressionVisitor) {
		expressionVisitor.visit(this);
	}

	public String toString() {
		return Double.toString(value);
	}
}
