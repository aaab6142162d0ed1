/*
 * Evaluates a list of named expressions over each child row. open opens the child and builds a
 * TupleEval from the child's schema. getNext binds each child row to it and produces one value per
 * target, in target order. The output schema uses the target names, all placed under the alias.
 */
package dubstep.solution.plan;

import dubstep.solution.data.TupleEval;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import net.sf.jsqlparser.expression.Expression;
import net.sf.jsqlparser.expression.PrimitiveValue;
import net.sf.jsqlparser.schema.Column;
import net.sf.jsqlparser.schema.Table;

/**
 * Computes one named value for each target over each child row. The output columns belong to the
 * alias, or to no table when it is null.
 */
public class Projection extends Operator.Unary {

	public static class Target {
		public final String name;
		public final Expression expr;

		public Target(String name, Expression expr) {
			this.name = name;
			this.expr = expr;
		}
	}

	/**
	 * May be null, which leaves the output columns under a table with no name.
	 */
	protected String alias;
	protected List<Target> targets = new ArrayList<Target>();

	public Projection() {
		super(Type.PROJECTION);
	}

	public Projection(String alias, Operator child, List<Target> targets) {
		this();
		this.alias = alias;
		this.setChild(child);
		this.targets.addAll(targets);
	}

	public void addTarget(Target target) {
		targets.add(target);
	}

	@Override
	public List<Column> getSchema() {
		List<Column> schema = new ArrayList<Column>();
		for (Target target : targets) {
			// The alias is passed as the table's name, so a later reference such as T.X can match
			// these columns.
			schema.add(new Column(new Table(null, alias), target.name));
		}
		return schema;
	}

	TupleEval eval = null;

	@Override
	public void open() throws SQLException {
		child.open();
		// The evaluator exists only after open, so open must come before getNext.
		this.eval = new TupleEval(child.getSchema());
	}

	@Override
	public void close() throws SQLException {
		child.close();
	}

	@Override
	public PrimitiveValue[] getNext() throws SQLException {
		PrimitiveValue[] childNext = child.getNext();
		if (childNext == null) {
			return null;
		}
		this.eval.setTuple(childNext);
		PrimitiveValue[] row = new PrimitiveValue[targets.size()];
		for (int i = 0; i < row.length; i++) {
			// One value per target, in target order. For the target A + 1 AS X and a child row
			// with A = 1, column X gets 2.
			row[i] = this.eval.eval(targets.get(i).expr);
		}
		return row;
	}
}
