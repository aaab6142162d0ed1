/*
 * Orders the rows of one child operator by a list of expressions, each ascending or descending. On
 * the first open it reads every child row, computes each row's sort keys once with a shared
 * evaluator, sorts the rows and keeps them. Each later open only restarts an iterator over the
 * kept rows. The SortableRow instances read the enclosing operator's evaluator and direction bits,
 * so they can only be built inside open, after both are set.
 */
package dubstep.solution.plan;

import dubstep.solution.data.TupleEval;
import dubstep.solution.util.TupleUtils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import net.sf.jsqlparser.expression.Expression;
import net.sf.jsqlparser.expression.PrimitiveValue;
import net.sf.jsqlparser.schema.Column;

public class Sort extends Operator.Unary {

	public static class Ordering {
		public final Expression expr;
		public final boolean ascending;

		public Ordering(Expression expr, boolean ascending) {
			this.expr = expr;
			this.ascending = ascending;
		}
		
		public String toString(){
			return expr.toString() + (ascending ? " ASC" : " DESC");
		}
	}

	/**
	 * Position in this list is both the key's index in SortableRow.sort and its bit in ascending.
	 */
	protected ArrayList<Ordering> sorts;

	public Sort() {
		super(Type.SORT);
		sorts = new ArrayList<Ordering>();
	}

	public Sort(Collection<Ordering> sorts) {
		super(Type.SORT);
		this.sorts = new ArrayList<Ordering>(sorts);
	}

	@Override
	public String detailString() {
		StringBuilder buf = new StringBuilder(super.detailString() + "[");
		String delim = "";
		for (Ordering o : sorts) {
			buf.append(delim + o);
			delim = ", ";
		}
		buf.append("]");
		return buf.toString();
	}
	
	public List<Ordering> getSorts(){
		return sorts;
	}

	public void addSort(Expression expr, boolean ascending) {
		this.addSort(new Ordering(expr, ascending));
	}

	public void addSort(Sort.Ordering order) {
		sorts.add(order);
	}

	@Override
	public List<Column> getSchema() {
		return this.getChild().getSchema();
	}

	public class SortableRow implements Comparable<SortableRow> {
		public final PrimitiveValue sort[];
		public final PrimitiveValue data[];

		public SortableRow(PrimitiveValue[] data) throws SQLException {
			// Keys are computed at construction, because the shared evaluator is re-pointed at
			// each new row.
			this.sort = new PrimitiveValue[sorts.size()];
			this.data = data;
			Sort.this.eval.setTuple(this.data);
			for (int i = 0; i < sorts.size(); i++) {
				this.sort[i] = Sort.this.eval.eval(sorts.get(i).expr);
			}
		}

		@Override
		public int compareTo(SortableRow o) {
			for(int i = 0; i < this.sort.length; i++){
				// Compare the primitives
				try {
					int cmp = TupleUtils.comparePrimitives(this.sort[i], o.sort[i]);
					if(cmp != 0){
						// A descending key flips the sign: with keys 3 and 5, cmp is negative, so
						// DESC returns a positive value and 5 sorts first.
						return ascending.get(i) ? cmp : -cmp;
					}
				} catch (SQLException e) {
					// compareTo cannot throw SQLException, so a failed comparison ends the sort
					// unchecked, with the same message.
					throw new RuntimeException(e.getMessage(), e);
				}
				
			}
			// All keys are equal here, and Collections.sort is stable, so such rows keep the
			// child's order.
			return 0;
		}
	}

	protected List<SortableRow> elems = null;
	BitSet ascending = null;
	TupleEval eval = null;

	Iterator<SortableRow> iter = null;
	
	@Override
	public void open() throws SQLException {
		// Only compute values once, but allow multiple iterations over them.
		if (elems == null) {
			// A null elems means nothing is computed yet. Later opens only restart the iterator,
			// and the child is read through just once. Rows are kept only once all are read.
			this.eval = new TupleEval(child.getSchema());
			List<SortableRow> rows = new ArrayList<SortableRow>();
			ascending = new BitSet();
			for(int i = 0; i < sorts.size(); i++){
				// This copies each Ordering's flag into bit i, which makes compareTo's lookup by
				// key index direct.
				ascending.set(i, sorts.get(i).ascending);
			}
			child.open();
			PrimitiveValue row[] = null;
			while ( (row = child.getNext()) != null ) {
				rows.add(new SortableRow(row));
			}
			// The child is closed as soon as it has been read, because later opens never touch it
			// again.
			child.close();
			Collections.sort(rows);
			elems = rows;
		}
		// A fresh iterator on every open lets the sorted rows be replayed from the start.
		iter = elems.iterator();
	}

	@Override
	public void close() throws SQLException {
		iter = null;
	}

	@Override
	public PrimitiveValue[] getNext() throws SQLException {
		// This requires a prior open, because close and the initial state both leave iter null.
		if (!iter.hasNext())
			return null;
		return iter.next().data;
	}

}
