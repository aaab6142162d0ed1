/*
 * Stand-in: JSqlParser 0.7.0's Column with equals and hashCode added, so that a column can be
 * found in a HashMap or schema. Names compare ignoring case, and a column whose table has no name
 * matches that column name in any table.
 */
package net.sf.jsqlparser.schema;

import net.sf.jsqlparser.expression.Expression;
import net.sf.jsqlparser.expression.ExpressionVisitor;

public class Column implements Expression {
	private String columnName;
	private Table table;

	public Column(Table table, String columnName) {
		this.table = table;
		this.columnName = columnName;
	}

	public String getColumnName() {
		return columnName;
	}

	public Table getTable() {
		return table;
	}

	private String tableName() {
		return table == null ? null : table.getName();
	}

	public void accept(ExpressionVisitor expressionVisitor) {
		expressionVisitor.visit(this);
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof Column)) {
			return false;
		}
		Column other = (Column) o;
		return columnName.equalsIgnoreCase(other.columnName)
				&& (tableName() == null || other.tableName() == null
						|| tableName().equalsIgnoreCase(other.tableName()));
	}

	@Override
	public int hashCode() {
		return columnName.toUpperCase().hashCode();
	}

	public String toString() {
		return tableName() == null ? columnName : tableName() + "." + columnName;
	}
}
