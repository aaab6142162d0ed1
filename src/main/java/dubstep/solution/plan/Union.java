/*
 * Concatenates two child operators into one stream, keeping duplicates. It returns every left row
 * first, then every right row, and reports the left child's schema.
 */
package dubstep.solution.plan;

import java.sql.SQLException;
import java.util.List;

import net.sf.jsqlparser.expression.PrimitiveValue;
import net.sf.jsqlparser.schema.Column;

public class Union extends Operator.Binary {

	public Union() {
		super(Type.UNION);
	}

	public Union(Operator lhs, Operator rhs) {
		this();
		this.setLHS(lhs);
		this.setRHS(rhs);
	}

	@Override
	public List<Column> getSchema() {
		return this.getLHS().getSchema();
	}

	@Override
	public String detailString() {
		return super.detailString() + " ALL";
	}

	boolean inLHS;

	@Override
	public void open() throws SQLException {
		lhs.open();
		rhs.open();
		// Resetting the flag makes a reopen start again from the left child.
		inLHS = true;
	}

	@Override
	public void close() throws SQLException {
		lhs.close();
		rhs.close();
	}

	@Override
	public PrimitiveValue[] getNext() throws SQLException {
		if (inLHS) {
			PrimitiveValue[] pv = lhs.getNext();
			if (pv != null) {
				return pv;
			}
			// Once the left child returns null it is never asked again, and every later row comes
			// from the right child.
			inLHS = false;
		}
		return rhs.getNext();
	}

}
