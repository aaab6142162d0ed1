/*
 * Applies OFFSET and LIMIT. open pulls and discards the first offset rows of the child, and
 * getNext passes child rows on while a counter stays below count.
 */
package dubstep.solution.plan;

import java.sql.SQLException;
import java.util.List;

import net.sf.jsqlparser.expression.PrimitiveValue;
import net.sf.jsqlparser.schema.Column;

/**
 * Skips the first offset rows of the child, then passes on at most count rows (-1: all of them).
 */
public class Limit extends Operator.Unary {
	protected final long count, offset;

	public Limit(Operator child, long count, long offset) {
		super(Type.LIMIT);
		this.setChild(child);
		this.count = count;
		this.offset = offset;
	}

	@Override
	public List<Column> getSchema() {
		return child.getSchema();
	}

	long returned;

	@Override
	public void open() throws SQLException {
		child.open();
		long skipped = 0;
		// Stops early if the child runs out first, so an offset larger than the input leaves
		// nothing to return.
		while (skipped < offset && child.getNext() != null) {
			skipped++;
		}
		returned = 0;
	}

	@Override
	public void close() throws SQLException {
		child.close();
	}

	@Override
	public PrimitiveValue[] getNext() throws SQLException {
		// A negative count means no cap. For LIMIT 2 OFFSET 1 over A = 1..4, open skips 1, getNext
		// returns 2 and 3, and the third call sees returned = 2 and returns null.
		if (count >= 0 && returned >= count) {
			return null;
		}
		returned++;
		return child.getNext();
	}
}
