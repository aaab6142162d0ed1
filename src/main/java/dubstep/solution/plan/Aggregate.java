/*
 * Computes grouped aggregates in one pass. open pulls every child row, evaluates the group-by
 * expressions against the child's schema, and keeps one AggregateImpl per AggColumn for each
 * distinct group key in a map sorted by TupleUtils.compareRows. getNext then walks that map, so
 * groups come out in comparator order rather than in the order they were first seen. open must run
 * before getNext, because the iterator is null until open sets it.
 */
package dubstep.solution.plan;

import dubstep.solution.data.AggregateImpl;
import dubstep.solution.data.TupleEval;
import dubstep.solution.util.TupleUtils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import net.sf.jsqlparser.expression.Expression;
import net.sf.jsqlparser.expression.PrimitiveValue;
import net.sf.jsqlparser.schema.Column;
import net.sf.jsqlparser.schema.Table;

/**
 * Groups the child's rows by the group-by values and computes each aggregate over every group. A
 * row comes out for each group: the group-by values, then the aggregates' values, in group order.
 */
public class Aggregate extends Operator.Unary {

	public enum AType {
		SUM, COUNT, COUNT_DISTINCT, AVG, MIN, MAX
	}

	public static class AggColumn {
		public final String name;
		final AggregateImpl.Factory factory;

		/**
		 * COUNT takes no parameter, COUNT_DISTINCT takes all of them, and the other kinds use only
		 * params[0], so those need at least one parameter. Any type not matched earlier falls to
		 * default, which here is only MAX.
		 */
		public AggColumn(String name, Expression[] params, AType type) {
			this.name = name;
			switch (type) {
			case SUM:
				factory = new AggregateImpl.SumFactory(params[0]);
				break;
			case COUNT:
				factory = new AggregateImpl.CountFactory();
				break;
			case COUNT_DISTINCT:
				factory = new AggregateImpl.CountDistinctFactory(params);
				break;
			case AVG:
				factory = new AggregateImpl.AvgFactory(params[0]);
				break;
			case MIN:
				factory = new AggregateImpl.MinFactory(params[0]);
				break;
			default:
				factory = new AggregateImpl.MaxFactory(params[0]);
			}
		}
	}

	/**
	 * Each target's name becomes one of the leading output columns, and each target's expr is
	 * evaluated against every child row to form the group key.
	 */
	protected List<Projection.Target> groupBy;
	protected List<AggColumn> aggregates = new ArrayList<AggColumn>();

	public Aggregate(List<Projection.Target> groupBy) {
		super(Type.AGGREGATE);
		this.groupBy = groupBy;
	}

	public void addAggregate(AggColumn aggregate) {
		aggregates.add(aggregate);
	}

	@Override
	public List<Column> getSchema() {
		List<Column> schema = new ArrayList<Column>();
		for (Projection.Target target : groupBy) {
			// Output columns belong to a table with no name, so they carry only the target or
			// aggregate name.
			schema.add(new Column(new Table(null, null), target.name));
		}
		for (AggColumn aggregate : aggregates) {
			schema.add(new Column(new Table(null, null), aggregate.name));
		}
		return schema;
	}

	Iterator<Map.Entry<PrimitiveValue[], AggregateImpl[]>> groups = null;

	@Override
	public void open() throws SQLException {
		// A comparator is needed because arrays have no value equality. A hash map would treat
		// each new key array as a new group, while this map finds groups by their contents.
		TreeMap<PrimitiveValue[], AggregateImpl[]> byGroup = new TreeMap<PrimitiveValue[], AggregateImpl[]>(
				(a, b) -> {
					try {
						return TupleUtils.compareRows(a, b);
					} catch (SQLException e) {
						// A comparison that throws prints a warning and counts the two keys as
						// equal, so their rows fall into one group.
						System.err.println("WARNING: " + e);
						return 0;
					}
				});
		TupleEval eval = new TupleEval(child.getSchema());
		child.open();
		PrimitiveValue[] row;
		while ((row = child.getNext()) != null) {
			eval.setTuple(row);
			// A fresh array for each row, since it may be stored as the key of a new group.
			PrimitiveValue[] group = new PrimitiveValue[groupBy.size()];
			for (int i = 0; i < group.length; i++) {
				group[i] = eval.eval(groupBy.get(i).expr);
			}
			AggregateImpl[] impls = byGroup.get(group);
			if (impls == null) {
				impls = new AggregateImpl[aggregates.size()];
				for (int i = 0; i < impls.length; i++) {
					impls[i] = aggregates.get(i).factory.make();
				}
				byGroup.put(group, impls);
			}
			for (AggregateImpl impl : impls) {
				// Each aggregate reads the current row through eval, which holds the tuple set
				// just above.
				impl.update(eval);
			}
		}
		child.close();
		groups = byGroup.entrySet().iterator();
	}

	@Override
	public void close() throws SQLException {
		groups = null;
	}

	@Override
	public PrimitiveValue[] getNext() throws SQLException {
		if (!groups.hasNext()) {
			return null;
		}
		Map.Entry<PrimitiveValue[], AggregateImpl[]> group = groups.next();
		PrimitiveValue[] row = new PrimitiveValue[groupBy.size() + aggregates.size()];
		// Group values are copied first and aggregate results after them. For the GROUP BY C query
		// in MainTest, the key {abc} with SUM(B) over 2.5 and 3.0 and COUNT(*) over two rows gives
		// abc|5.5|2.
		System.arraycopy(group.getKey(), 0, row, 0, groupBy.size());
		for (int i = 0; i < aggregates.size(); i++) {
			row[groupBy.size() + i] = group.getValue()[i].getValue();
		}
		return row;
	}
}
