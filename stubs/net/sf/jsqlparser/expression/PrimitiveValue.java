/*
 * Stand-in: an addition to the JSqlParser 0.7 API that no registry serves. A literal value that
 * the engine computes with.
 */
package net.sf.jsqlparser.expression;

import java.sql.SQLException;

import net.sf.jsqlparser.schema.PrimitiveType;

public interface PrimitiveValue extends Expression {
	public static class InvalidPrimitive extends SQLException {
		public InvalidPrimitive(String message) {
			super(message);
		}
	}

	public PrimitiveType getType();

	public default long toLong() throws InvalidPrimitive {
		throw new InvalidPrimitive("Not a number: " + this);
	}

	public default double toDouble() throws InvalidPrimitive {
		throw new InvalidPrimitive("Not a number: " + this);
	}

	public default boolean toBool() throws InvalidPrimitive {
		throw new InvalidPrimitive("Not a boolean: " + this);
	}
}
