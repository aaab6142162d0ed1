/*
 * Stand-in: an addition to the JSqlParser 0.7 API that no registry serves. Computes the value of
 * an expression; a subclass gives the value of each column.
 */
package net.sf.jsqlparser.eval;

import java.sql.SQLException;
import java.util.regex.Pattern;

import net.sf.jsqlparser.expression.BinaryExpression;
import net.sf.jsqlparser.expression.BooleanValue;
import net.sf.jsqlparser.expression.CaseExpression;
import net.sf.jsqlparser.expression.DateValue;
import net.sf.jsqlparser.expression.DoubleValue;
import net.sf.jsqlparser.expression.Expression;
import net.sf.jsqlparser.expression.Function;
import net.sf.jsqlparser.expression.InverseExpression;
import net.sf.jsqlparser.expression.LongValue;
import net.sf.jsqlparser.expression.Parenthesis;
import net.sf.jsqlparser.expression.PrimitiveValue;
import net.sf.jsqlparser.expression.StringValue;
import net.sf.jsqlparser.expression.WhenClause;
import net.sf.jsqlparser.expression.operators.arithmetic.Addition;
import net.sf.jsqlparser.expression.operators.arithmetic.Division;
import net.sf.jsqlparser.expression.operators.arithmetic.Multiplication;
import net.sf.jsqlparser.expression.operators.arithmetic.Subtraction;
import net.sf.jsqlparser.expression.operators.conditional.AndExpression;
import net.sf.jsqlparser.expression.operators.conditional.OrExpression;
import net.sf.jsqlparser.expression.operators.relational.Between;
import net.sf.jsqlparser.expression.operators.relational.EqualsTo;
import net.sf.jsqlparser.expression.operators.relational.ExpressionList;
import net.sf.jsqlparser.expression.operators.relational.GreaterThan;
import net.sf.jsqlparser.expression.operators.relational.GreaterThanEquals;
import net.sf.jsqlparser.expression.operators.relational.InExpression;
import net.sf.jsqlparser.expression.operators.relational.LikeExpression;
import net.sf.jsqlparser.expression.operators.relational.MinorThan;
import net.sf.jsqlparser.expression.operators.relational.MinorThanEquals;
import net.sf.jsqlparser.expression.operators.relational.NotEqualsTo;
import net.sf.jsqlparser.schema.Column;
import net.sf.jsqlparser.schema.PrimitiveType;

public abstract class Eval {
	public abstract PrimitiveValue eval(Column column) throws SQLException;

	public PrimitiveValue eval(Expression e) throws SQLException {
		if (e instanceof PrimitiveValue) {
			return (PrimitiveValue) e;
		} else if (e instanceof Column) {
			return eval((Column) e);
		} else if (e instanceof Parenthesis) {
			Parenthesis p = (Parenthesis) e;
			return eval(p.isNot() ? new InverseExpression(p.getExpression()) : p.getExpression());
		} else if (e instanceof InverseExpression) {
			PrimitiveValue v = eval(((InverseExpression) e).getExpression());
			if (v.getType() == PrimitiveType.LONG) {
				return new LongValue(-v.toLong());
			} else if (v.getType() == PrimitiveType.DOUBLE) {
				return new DoubleValue(-v.toDouble());
			}
			return new BooleanValue(!v.toBool());
		} else if (e instanceof AndExpression) {
			AndExpression and = (AndExpression) e;
			return new BooleanValue(eval(and.getLeftExpression()).toBool()
					&& eval(and.getRightExpression()).toBool());
		} else if (e instanceof OrExpression) {
			OrExpression or = (OrExpression) e;
			return new BooleanValue(eval(or.getLeftExpression()).toBool()
					|| eval(or.getRightExpression()).toBool());
		} else if (e instanceof Addition || e instanceof Subtraction
				|| e instanceof Multiplication || e instanceof Division) {
			return arith((BinaryExpression) e);
		} else if (e instanceof LikeExpression) {
			LikeExpression like = (LikeExpression) e;
			StringBuilder regex = new StringBuilder();
			for (char c : eval(like.getRightExpression()).toString().toCharArray()) {
				regex.append(c == '%' ? ".*" : c == '_' ? "." : Pattern.quote(String.valueOf(c)));
			}
			boolean match = eval(like.getLeftExpression()).toString().matches(regex.toString());
			return new BooleanValue(match != like.isNot());
		} else if (e instanceof EqualsTo || e instanceof NotEqualsTo || e instanceof GreaterThan
				|| e instanceof GreaterThanEquals || e instanceof MinorThan
				|| e instanceof MinorThanEquals) {
			BinaryExpression b = (BinaryExpression) e;
			int cmp = compare(eval(b.getLeftExpression()), eval(b.getRightExpression()));
			boolean result = e instanceof EqualsTo ? cmp == 0
					: e instanceof NotEqualsTo ? cmp != 0
					: e instanceof GreaterThan ? cmp > 0
					: e instanceof GreaterThanEquals ? cmp >= 0
					: e instanceof MinorThan ? cmp < 0
					: cmp <= 0;
			return new BooleanValue(result != b.isNot());
		} else if (e instanceof Between) {
			Between between = (Between) e;
			PrimitiveValue v = eval(between.getLeftExpression());
			boolean in = compare(v, eval(between.getBetweenExpressionStart())) >= 0
					&& compare(v, eval(between.getBetweenExpressionEnd())) <= 0;
			return new BooleanValue(in != between.isNot());
		} else if (e instanceof InExpression
				&& ((InExpression) e).getItemsList() instanceof ExpressionList) {
			InExpression in = (InExpression) e;
			PrimitiveValue v = eval(in.getLeftExpression());
			boolean found = false;
			for (Object item : ((ExpressionList) in.getItemsList()).getExpressions()) {
				found = found || compare(v, eval((Expression) item)) == 0;
			}
			return new BooleanValue(found != in.isNot());
		} else if (e instanceof CaseExpression) {
			CaseExpression c = (CaseExpression) e;
			PrimitiveValue switchValue = c.getSwitchExpression() == null ? null
					: eval(c.getSwitchExpression());
			for (Object o : c.getWhenClauses()) {
				WhenClause when = (WhenClause) o;
				PrimitiveValue test = eval(when.getWhenExpression());
				if (switchValue == null ? test.toBool() : compare(switchValue, test) == 0) {
					return eval(when.getThenExpression());
				}
			}
			return c.getElseExpression() == null ? null : eval(c.getElseExpression());
		} else if (e instanceof Function && ((Function) e).getName().equalsIgnoreCase("DATE")
				&& ((Function) e).getParameters() != null) {
			Expression arg = (Expression) ((Function) e).getParameters().getExpressions().get(0);
			return new DateValue(eval(arg).toString());
		}
		throw new SQLException("Cannot evaluate: " + e);
	}

	PrimitiveValue arith(BinaryExpression e) throws SQLException {
		PrimitiveValue l = eval(e.getLeftExpression());
		PrimitiveValue r = eval(e.getRightExpression());
		if (l.getType() == PrimitiveType.LONG && r.getType() == PrimitiveType.LONG) {
			long a = l.toLong(), b = r.toLong();
			return new LongValue(e instanceof Addition ? a + b : e instanceof Subtraction ? a - b
					: e instanceof Multiplication ? a * b : a / b);
		}
		double a = l.toDouble(), b = r.toDouble();
		return new DoubleValue(e instanceof Addition ? a + b : e instanceof Subtraction ? a - b
				: e instanceof Multiplication ? a * b : a / b);
	}

	/** Numbers compare as numbers, LONG against DOUBLE too; strings and dates by value. */
	int compare(PrimitiveValue a, PrimitiveValue b) throws SQLException {
		if (a instanceof StringValue && b instanceof StringValue) {
			return ((StringValue) a).getValue().compareTo(((StringValue) b).getValue());
		} else if (a instanceof DateValue && b instanceof DateValue) {
			return ((DateValue) a).getValue().compareTo(((DateValue) b).getValue());
		} else if (a.getType() == PrimitiveType.LONG && b.getType() == PrimitiveType.LONG) {
			return Long.compare(a.toLong(), b.toLong());
		}
		return Double.compare(a.toDouble(), b.toDouble());
	}
}
