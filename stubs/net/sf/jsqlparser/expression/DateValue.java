/*
 * Stand-in: JSqlParser 0.7.0's DateValue made a PrimitiveValue. Takes yyyy-mm-dd, quoted as the
 * parser passes it or bare as a data file holds it.
 */
package net.sf.jsqlparser.expression;

import java.sql.Date;

import net.sf.jsqlparser.schema.PrimitiveType;

public class DateValue implements PrimitiveValue {
	private final Date value;

	public DateValue(String value) {
		this.value = Date.valueOf(StringValue.unquote(value));
	}

	public Date getValue() {
		return value;
	}

	public PrimitiveType getType() {
		return PrimitiveType.DATE;
	}

	public void accept(ExpressionVisitor expressionVisitor) {
		expressionVisitor.visit(this);
	}

	public String toString() {
		return value.toString();
	}
}
