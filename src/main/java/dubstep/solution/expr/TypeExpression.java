/*
 * Infers the result type of a parsed SQL expression, or fails with SQLException for a non-numeric
 * arithmetic operand, a column missing from the held table definition, or an unhandled node kind.
 * Arithmetic recurses into both operands and widens LONG to DOUBLE, tests and comparisons give
 * BOOL, literals give their own type, columns come from the schema, and a CASE recurses into its
 * ELSE branch.
 */
package dubstep.solution.expr;

import dubstep.solution.Schema;

import java.sql.SQLException;

import net.sf.jsqlparser.expression.AllComparisonExpression;
import net.sf.jsqlparser.expression.AnyComparisonExpression;
import net.sf.jsqlparser.expression.BinaryExpression;
import net.sf.jsqlparser.expression.CaseExpression;
import net.sf.jsqlparser.expression.DateValue;
import net.sf.jsqlparser.expression.DoubleValue;
import net.sf.jsqlparser.expression.Expression;
import net.sf.jsqlparser.expression.LongValue;
import net.sf.jsqlparser.expression.StringValue;
import net.sf.jsqlparser.expression.operators.arithmetic.Addition;
import net.sf.jsqlparser.expression.operators.arithmetic.Concat;
import net.sf.jsqlparser.expression.operators.arithmetic.Division;
import net.sf.jsqlparser.expression.operators.arithmetic.Multiplication;
import net.sf.jsqlparser.expression.operators.arithmetic.Subtraction;
import net.sf.jsqlparser.expression.operators.conditional.AndExpression;
import net.sf.jsqlparser.expression.operators.conditional.OrExpression;
import net.sf.jsqlparser.expression.operators.relational.Between;
import net.sf.jsqlparser.expression.operators.relational.EqualsTo;
import net.sf.jsqlparser.expression.operators.relational.ExistsExpression;
import net.sf.jsqlparser.expression.operators.relational.GreaterThan;
import net.sf.jsqlparser.expression.operators.relational.GreaterThanEquals;
import net.sf.jsqlparser.expression.operators.relational.InExpression;
import net.sf.jsqlparser.expression.operators.relational.IsNullExpression;
import net.sf.jsqlparser.expression.operators.relational.LikeExpression;
import net.sf.jsqlparser.expression.operators.relational.Matches;
import net.sf.jsqlparser.expression.operators.relational.MinorThan;
import net.sf.jsqlparser.expression.operators.relational.MinorThanEquals;
import net.sf.jsqlparser.expression.operators.relational.NotEqualsTo;
import net.sf.jsqlparser.schema.Column;
import net.sf.jsqlparser.schema.PrimitiveType;

public class TypeExpression {
	/**
	 * Column definitions used to resolve Column nodes; it is public, so it can be replaced after
	 * construction and later type calls use the new one.
	 */
	public Schema.TableDefinition schema;
	
	public TypeExpression () {
		this(new Schema.TableDefinition());
	}

	public TypeExpression (Schema.TableDefinition schema) {
		this.schema = schema;
	}

	/**
	 * Accepts only LONG and DOUBLE and returns the type unchanged so the call can be chained;
	 * BOOL, STRING, DATE or any other value raises a typecheck error naming the found type.
	 */
	public PrimitiveType assertNumeric (PrimitiveType type) throws SQLException {
		if (type == PrimitiveType.LONG || type == PrimitiveType.DOUBLE)
			return type;
		else
			throw new SQLException("Typecheck Error: Found "+type+", but expected a number");
	}

	// DOUBLE if either side is DOUBLE, otherwise LONG
	public PrimitiveType escalateNumeric (PrimitiveType left, PrimitiveType right) throws SQLException {
		// Both sides are checked before widening, so LONG plus STRING fails rather than yielding
		// LONG; LONG with DOUBLE gives DOUBLE, and LONG with LONG gives LONG.
		PrimitiveType l = assertNumeric(left), r = assertNumeric(right);
		if (l == PrimitiveType.DOUBLE || r == PrimitiveType.DOUBLE)
			return PrimitiveType.DOUBLE;
		else
			return PrimitiveType.LONG;
	}

	/**
	 * The cast holds for the calls in type(), which reaches this only for Addition, Division,
	 * Multiplication and Subtraction; each side is typed recursively, so (1 + 2.0) * 3 gives
	 * DOUBLE and 7 / 2 gives LONG.
	 */
	public PrimitiveType arith (Expression expression) throws SQLException {
		BinaryExpression arith = (BinaryExpression) expression;
		return escalateNumeric(type(arith.getLeftExpression()), type(arith.getRightExpression()));
	}

	/**
	 * Dispatches on the node's class through a chain of instanceof tests, and the first match
	 * wins; only arithmetic, CASE and Column look at their parts, while every other handled node
	 * gets a fixed type without checking its operands, so 'a' = 1 still types as BOOL.
	 */
	public PrimitiveType type (Expression expression) throws SQLException {
		if (expression instanceof Addition)
			return arith(expression);
		else if (expression instanceof Division)
			return arith(expression);
		else if (expression instanceof Multiplication)
			return arith(expression);
		else if (expression instanceof Subtraction)
			return arith(expression);
		else if (expression instanceof AndExpression)
			return PrimitiveType.BOOL;
		else if (expression instanceof OrExpression)
			return PrimitiveType.BOOL;
		else if (expression instanceof EqualsTo)
			return PrimitiveType.BOOL;
		else if (expression instanceof NotEqualsTo)
			return PrimitiveType.BOOL;
		else if (expression instanceof GreaterThan)
			return PrimitiveType.BOOL;
		else if (expression instanceof GreaterThanEquals)
			return PrimitiveType.BOOL;
		else if (expression instanceof MinorThan)
			return PrimitiveType.BOOL;
		else if (expression instanceof MinorThanEquals)
			return PrimitiveType.BOOL;
		else if (expression instanceof DateValue)
			return PrimitiveType.DATE;
		else if (expression instanceof DoubleValue)
			return PrimitiveType.DOUBLE;
		else if (expression instanceof LongValue)
			return PrimitiveType.LONG;
		else if (expression instanceof StringValue)
			return PrimitiveType.STRING;
		else if (expression instanceof CaseExpression)
			return type((CaseExpression) expression);
		else if (expression instanceof Column)
			return type((Column) expression);
		else if(expression instanceof AllComparisonExpression)
			return PrimitiveType.BOOL;
		else if(expression instanceof AnyComparisonExpression)
			return PrimitiveType.BOOL;
		else if(expression instanceof Between)
			return PrimitiveType.BOOL;
		else if(expression instanceof ExistsExpression)
			return PrimitiveType.BOOL;
		else if(expression instanceof InExpression)
			return PrimitiveType.BOOL;
		else if(expression instanceof LikeExpression)
			return PrimitiveType.BOOL;
		else if(expression instanceof Matches)
			return PrimitiveType.BOOL;
		else if(expression instanceof Concat)
			return PrimitiveType.STRING;
		else if(expression instanceof IsNullExpression)
			return PrimitiveType.BOOL;
		else
			throw new SQLException("Invalid or unhandled operator:"+expression);
	}	

	// the type of a CASE is taken from its ELSE branch
	public PrimitiveType type (CaseExpression c) throws SQLException {
		// A CASE without ELSE passes null on, which matches no instanceof test in type(Expression)
		// and so ends in the unhandled-operator error.
		return type(c.getElseExpression());	
	}

	public PrimitiveType type (Column col) throws SQLException {
		// A null definition means the column is outside this table's scope, and the SQLException
		// quotes the column's text.
		Schema.ColumnDefinition def = schema.lookup(col);
		if (def != null)
			return def.type;
		else
			throw new SQLException("Column out scope: "+col.toString());
	}
}
