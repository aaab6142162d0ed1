/*
 * Stand-in: an addition to the JSqlParser 0.7 API that no registry serves. The column types the
 * engine knows, and the mapping from CREATE TABLE type names to them.
 */
package net.sf.jsqlparser.schema;

import java.sql.SQLException;

public enum PrimitiveType {
	LONG, DOUBLE, STRING, DATE, BOOL;

	public static PrimitiveType fromString(String name) throws SQLException {
		switch (name.toUpperCase()) {
		case "INT":
		case "INTEGER":
			return LONG;
		case "DECIMAL":
		case "DOUBLE":
		case "FLOAT":
		case "REAL":
			return DOUBLE;
		case "CHAR":
		case "VARCHAR":
		case "STRING":
		case "TEXT":
			return STRING;
		case "DATE":
			return DATE;
		default:
			throw new SQLException("Unknown column type: " + name);
		}
	}
}
