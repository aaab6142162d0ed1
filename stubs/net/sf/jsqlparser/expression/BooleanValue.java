/*
 * Stand-in: an addition to the JSqlParser 0.7 API that no registry serves. The value of a
 * condition.
 */
package net.sf.jsqlparser.expression;

import net.sf.jsqlparser.schema.PrimitiveType;

public class BooleanValue implements PrimitiveValue {
	private final boolean value;

	public BooleanValue(boolean value) {
		this.value = value;
	}

	public PrimitiveType getType() {
		return PrimitiveType.BOOL;
	}

	public boolean toBool() {
		return value;
	}

	public void accept(ExpressionVisitor expressionVisitor) {
		expressionVisitor.visit(this);
	}

	public String toString() {
		return Boolean.toString(value);
	}
}
