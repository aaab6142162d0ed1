/*
 * Nested-loop cross product that holds one LHS row and pairs it with each RHS row in turn. When
 * the RHS runs out, it is closed and reopened and the next LHS row is read. open reads the first
 * LHS row, so it must precede getNext. For 2 LHS rows and 3 RHS rows this gives 6 rows, and the
 * RHS is opened 3 times: once in open and once after each LHS row.
 */
package dubstep.solution.plan;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import net.sf.jsqlparser.expression.PrimitiveValue;
import net.sf.jsqlparser.schema.Column;

/**
 * Every pair of an LHS row and an RHS row, LHS values first. The RHS is reopened for each LHS row.
 */
public class CrossProduct extends Operator.Binary {

	public CrossProduct(Operator lhs, Operator rhs) {
		super(Type.CROSS_PRODUCT);
		this.setLHS(lhs);
		this.setRHS(rhs);
	}

	@Override
	public List<Column> getSchema() {
		List<Column> schema = new ArrayList<Column>(lhs.getSchema());
		schema.addAll(rhs.getSchema());
		return schema;
	}

	PrimitiveValue[] lhsRow;

	@Override
	public void open() throws SQLException {
		lhs.open();
		rhs.open();
		// When the LHS is empty this is null, and getNext returns null at once without reading the
		// RHS.
		lhsRow = lhs.getNext();
	}

	@Override
	public void close() throws SQLException {
		lhs.close();
		rhs.close();
	}

	@Override
	public PrimitiveValue[] getNext() throws SQLException {
		while (lhsRow != null) {
			PrimitiveValue[] rhsRow = rhs.getNext();
			if (rhsRow != null) {
				PrimitiveValue[] row = new PrimitiveValue[lhsRow.length + rhsRow.length];
				System.arraycopy(lhsRow, 0, row, 0, lhsRow.length);
				System.arraycopy(rhsRow, 0, row, lhsRow.length, rhsRow.length);
				return row;
			}
			// Close then open rewinds the RHS to its first row for the next LHS row. For a
			// FileScan this reopens the data file.
			rhs.close();
			rhs.open();
			lhsRow = lhs.getNext();
		}
		return null;
	}
}
