/*
 * Walks a JSqlParser expression tree without acting on any node, so a subclass can override only
 * the node kinds it cares about and inherit the descent into everything else. Each node is entered
 * through walk, which calls accept and so reaches the visit overload for the node's runtime class.
 * Composite nodes walk their parts left to right. Leaves have empty bodies. Sub-selects are the
 * one place where the recursive flag decides whether the walk goes deeper.
 */
package dubstep.solution.expr;

import net.sf.jsqlparser.expression.AllComparisonExpression;
import net.sf.jsqlparser.expression.AnyComparisonExpression;
import net.sf.jsqlparser.expression.BinaryExpression;
import net.sf.jsqlparser.expression.BooleanValue;
import net.sf.jsqlparser.expression.CaseExpression;
import net.sf.jsqlparser.expression.DateValue;
import net.sf.jsqlparser.expression.DoubleValue;
import net.sf.jsqlparser.expression.Expression;
import net.sf.jsqlparser.expression.ExpressionVisitor;
import net.sf.jsqlparser.expression.Function;
import net.sf.jsqlparser.expression.InverseExpression;
import net.sf.jsqlparser.expression.JdbcParameter;
import net.sf.jsqlparser.expression.LongValue;
import net.sf.jsqlparser.expression.NullValue;
import net.sf.jsqlparser.expression.StringValue;
import net.sf.jsqlparser.expression.TimeValue;
import net.sf.jsqlparser.expression.TimestampValue;
import net.sf.jsqlparser.expression.WhenClause;
import net.sf.jsqlparser.expression.operators.arithmetic.Addition;
import net.sf.jsqlparser.expression.operators.arithmetic.BitwiseAnd;
import net.sf.jsqlparser.expression.operators.arithmetic.BitwiseOr;
import net.sf.jsqlparser.expression.operators.arithmetic.BitwiseXor;
import net.sf.jsqlparser.expression.operators.arithmetic.Concat;
import net.sf.jsqlparser.expression.operators.arithmetic.Division;
import net.sf.jsqlparser.expression.operators.arithmetic.Multiplication;
import net.sf.jsqlparser.expression.operators.arithmetic.Subtraction;
import net.sf.jsqlparser.expression.operators.conditional.AndExpression;
import net.sf.jsqlparser.expression.operators.conditional.OrExpression;
import net.sf.jsqlparser.expression.operators.relational.Between;
import net.sf.jsqlparser.expression.operators.relational.EqualsTo;
import net.sf.jsqlparser.expression.operators.relational.ExistsExpression;
import net.sf.jsqlparser.expression.operators.relational.ExpressionList;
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
import net.sf.jsqlparser.statement.select.PlainSelect;
import net.sf.jsqlparser.statement.select.SelectExpressionItem;
import net.sf.jsqlparser.statement.select.SubSelect;

/**
 * Visits every node of an expression and does nothing with it; a subclass overrides the nodes it
 * looks for and calls super to go on into their parts. Sub-selects are walked into (their
 * selected expressions and WHERE) only when recursive is set.
 */
public class ExpressionScan implements ExpressionVisitor {
	/**
	 * Fixed at construction and read only by visit(SubSelect). Every other node kind is walked
	 * whatever its value.
	 */
	boolean recursive;

	public ExpressionScan(boolean recursive) {
		this.recursive = recursive;
	}

	/**
	 * The null check lets callers pass optional parts unchecked, such as a CASE without ELSE, a
	 * searched CASE with no switch expression, or a sub-select without WHERE. accept dispatches on
	 * the runtime class, so an override in a subclass is reached.
	 */
	public void walk(Expression expression) {
		if (expression != null) {
			expression.accept(this);
		}
	}

	/**
	 * Shared path for every binary operator below. The left side is walked before the right, so
	 * nodes are met in the order they appear in the SQL text.
	 */
	public void visit(BinaryExpression expression) {
		walk(expression.getLeftExpression());
		walk(expression.getRightExpression());
	}

	/**
	 * A function with no parameter list has nothing to walk. The arguments go through
	 * visit(ExpressionList), which walks each one in turn.
	 */
	public void visit(Function function) {
		if (function.getParameters() != null) {
			visit(function.getParameters());
		}
	}

	public void visit(ExpressionList list) {
		// The list is untyped, so each element is cast to Expression before it is walked.
		for (Object expression : list.getExpressions()) {
			walk((Expression) expression);
		}
	}

	/**
	 * Only a PlainSelect body is entered, and only its expression select items and its WHERE.
	 * Items such as * and the FROM, GROUP BY and other clauses are not visited, and other body
	 * kinds are ignored.
	 */
	public void visit(SubSelect subSelect) {
		if (recursive && subSelect.getSelectBody() instanceof PlainSelect) {
			PlainSelect select = (PlainSelect) subSelect.getSelectBody();
			for (Object item : select.getSelectItems()) {
				if (item instanceof SelectExpressionItem) {
					walk(((SelectExpressionItem) item).getExpression());
				}
			}
			walk(select.getWhere());
		}
	}

	public void visit(CaseExpression expression) {
		walk(expression.getSwitchExpression());
		for (Object clause : expression.getWhenClauses()) {
			// A WhenClause is itself an Expression, so walk dispatches it to visit(WhenClause)
			// below, which walks the condition and then the result.
			walk((Expression) clause);
		}
		walk(expression.getElseExpression());
	}

	public void visit(WhenClause clause) {
		walk(clause.getWhenExpression());
		walk(clause.getThenExpression());
	}

	/**
	 * Visits the tested value first, then the lower bound, then the upper bound.
	 */
	public void visit(Between between) {
		walk(between.getLeftExpression());
		walk(between.getBetweenExpressionStart());
		walk(between.getBetweenExpressionEnd());
	}

	public void visit(InExpression expression) {
		walk(expression.getLeftExpression());
		// The items of IN are either a literal list or a sub-select. The sub-select path goes
		// through visit(SubSelect) and so obeys the recursive flag. Any other kind of items list
		// is skipped.
		if (expression.getItemsList() instanceof ExpressionList) {
			visit((ExpressionList) expression.getItemsList());
		} else if (expression.getItemsList() instanceof SubSelect) {
			visit((SubSelect) expression.getItemsList());
		}
	}

	public void visit(IsNullExpression expression) {
		walk(expression.getLeftExpression());
	}

	public void visit(ExistsExpression expression) {
		// The sub-select of EXISTS is its right expression. Walking it reaches visit(SubSelect),
		// so it too is entered only when recursive is set.
		walk(expression.getRightExpression());
	}

	public void visit(AllComparisonExpression expression) {
		// ALL and ANY comparisons have no operand to walk besides their sub-select, which is
		// handed straight to visit(SubSelect).
		visit(expression.GetSubSelect());
	}

	public void visit(AnyComparisonExpression expression) {
		visit(expression.GetSubSelect());
	}

	public void visit(InverseExpression expression) {
		// An inverse node has a single operand, which is walked like any other child.
		walk(expression.getExpression());
	}

	public void visit(Addition expression) {
		// The cast selects the BinaryExpression overload. Without it, this call would resolve back
		// to visit(Addition) and recurse forever. Every operator down to BitwiseXor routes the
		// same way.
		visit((BinaryExpression) expression);
	}

	public void visit(Division expression) {
		visit((BinaryExpression) expression);
	}

	public void visit(Multiplication expression) {
		visit((BinaryExpression) expression);
	}

	public void visit(Subtraction expression) {
		visit((BinaryExpression) expression);
	}

	public void visit(AndExpression expression) {
		// A subclass that overrides this without calling super stops the walk at the AND, and
		// neither conjunct is visited.
		visit((BinaryExpression) expression);
	}

	public void visit(OrExpression expression) {
		visit((BinaryExpression) expression);
	}

	public void visit(EqualsTo expression) {
		visit((BinaryExpression) expression);
	}

	public void visit(GreaterThan expression) {
		visit((BinaryExpression) expression);
	}

	public void visit(GreaterThanEquals expression) {
		visit((BinaryExpression) expression);
	}

	public void visit(LikeExpression expression) {
		visit((BinaryExpression) expression);
	}

	public void visit(MinorThan expression) {
		visit((BinaryExpression) expression);
	}

	public void visit(MinorThanEquals expression) {
		visit((BinaryExpression) expression);
	}

	public void visit(NotEqualsTo expression) {
		visit((BinaryExpression) expression);
	}

	public void visit(Concat expression) {
		visit((BinaryExpression) expression);
	}

	public void visit(Matches expression) {
		visit((BinaryExpression) expression);
	}

	public void visit(BitwiseAnd expression) {
		visit((BinaryExpression) expression);
	}

	public void visit(BitwiseOr expression) {
		visit((BinaryExpression) expression);
	}

	public void visit(BitwiseXor expression) {
		visit((BinaryExpression) expression);
	}


	/**
	 * Columns, literals and parameters have no parts. These empty bodies are the hooks a subclass
	 * overrides, for example to collect each Column it meets.
	 */
	public void visit(Column column) {
	}

	public void visit(NullValue value) {
	}

	public void visit(JdbcParameter parameter) {
	}

	public void visit(DoubleValue value) {
	}

	public void visit(LongValue value) {
	}

	public void visit(BooleanValue value) {
	}

	public void visit(DateValue value) {
	}

	public void visit(TimeValue value) {
	}

	public void visit(TimestampValue value) {
	}

	public void visit(StringValue value) {
	}
}
