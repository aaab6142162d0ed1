/*
 * Filters the rows of one child operator, passing on only those for which a boolean condition
 * evaluates true. The condition is either a single expression or a collection folded into a chain
 * of AND expressions, and conjunctiveClauses splits such a chain back into its parts. The row
 * evaluator is built in open from the child's schema, so open must run before getNext.
 */
package dubstep.solution.plan;

import dubstep.solution.data.TupleEval;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import net.sf.jsqlparser.expression.Expression;
import net.sf.jsqlparser.expression.PrimitiveValue;
import net.sf.jsqlparser.expression.operators.conditional.AndExpression;
import net.sf.jsqlparser.schema.Column;

public class Selection extends Operator.Unary {
	protected Expression condition;

	public Selection(Expression condition) {
		super(Type.SELECT);
		this.condition = condition;
	}

	public Selection(Collection<Expression> condition) throws SQLException {
		super(Type.SELECT);
		this.setCondition(condition);
	}
	
	public Selection(Operator child, Expression condition){
		this(condition);
		this.setChild(child);
	}

	public void setCondition(Expression condition) {
		this.condition = condition;
	}

	public void setCondition(Collection<Expression> condition)
			throws SQLException {
		// An empty collection leaves no condition to test, so it is rejected before the field is
		// touched.
		if (condition.size() < 1) {
			throw new SQLException("Empty Select Statement");
		}
		this.condition = null;
		for (Expression condPart : condition) {
			if (this.condition == null) {
				this.condition = condPart;
			} else {
				// The fold is left-deep: [a, b, c] becomes ((a AND b) AND c).
				this.condition = new AndExpression(this.condition, condPart);
			}
		}
	}

	public Expression getCondition() {
		return this.condition;
	}

	@Override
	public String detailString() {
		return super.detailString() + "[" + condition.toString() + "]";
	}

	/**
	 * Utility function that converts the conjunctive clause in this operator to
	 * a list. e.g., [a = b, b = c].
	 */
	public Collection<Expression> conjunctiveClauses() {
		// The walk is breadth-first and does not keep input order: ((a AND b) AND c) yields [c, a,
		// b], because the AND node (a AND b) is queued ahead of c and its parts go to the back of
		// the queue.
		List<Expression> clauses = new ArrayList<Expression>();
		List<Expression> pendingExpressions = new ArrayList<Expression>();
		pendingExpressions.add(this.condition);
		while (pendingExpressions.size() > 0) {
			Expression nextExp = pendingExpressions.remove(0);
			if (nextExp instanceof AndExpression) {
				AndExpression andExp = (AndExpression) nextExp;
				pendingExpressions.add(andExp.getLeftExpression());
				pendingExpressions.add(andExp.getRightExpression());
			} else {
				clauses.add(nextExp);
			}
		}
		return clauses;
	}

	// Evaluation

	public List<Column> getSchema() {
		return child.getSchema();
	}

	TupleEval eval = null;

	@Override
	public void open() throws SQLException {
		child.open();
		// The evaluator is built only on the first open, so a reopen keeps the schema read at that
		// time.
		if (eval == null) {
			this.eval = new TupleEval(child.getSchema());
		}
	}

	@Override
	public void close() throws SQLException {
		child.close();
	}

	@Override
	public PrimitiveValue[] getNext() throws SQLException {
		PrimitiveValue[] childNext;
		while ((childNext = child.getNext()) != null) {
			this.eval.setTuple(childNext);
			// The scan stops at the first matching row, and returns null once the child is
			// exhausted.
			if (this.eval.eval(this.condition).toBool()) {
				return childNext;
			}
		}
		return null;
	}

}
