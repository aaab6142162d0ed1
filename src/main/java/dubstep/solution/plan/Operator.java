package dubstep.solution.plan;

import java.sql.SQLException;
import java.util.List;

import net.sf.jsqlparser.expression.PrimitiveValue;
import net.sf.jsqlparser.schema.Column;

/**
 * A node of the query plan. Rows are pulled one at a time: open, then getNext until it returns
 * null, then close.
 */
public abstract class Operator {

	public enum Type {
		SELECT, SORT, UNION, PROJECTION, AGGREGATE, CROSS_PRODUCT, SCAN, LIMIT
	}

	protected final Type type;

	public Operator(Type type) {
		this.type = type;
	}

	public String detailString() {
		return type.name();
	}

	public abstract List<Column> getSchema();

	public abstract void open() throws SQLException;

	public abstract void close() throws SQLException;

	public abstract PrimitiveValue[] getNext() throws SQLException;

	/**
	 * The tree below this node, a node a line, each child indented under its parent.
	 */
	public String toString() {
		return toString("");
	}

	protected String toString(String indent) {
		return indent + detailString() + "\n";
	}

	public static abstract class Unary extends Operator {
		protected Operator child;

		public Unary(Type type) {
			super(type);
		}

		public void setChild(Operator child) {
			this.child = child;
		}

		public Operator getChild() {
			return child;
		}

		@Override
		protected String toString(String indent) {
			return super.toString(indent) + child.toString(indent + "  ");
		}
	}

	public static abstract class Binary extends Operator {
		protected Operator lhs, rhs;

		public Binary(Type type) {
			super(type);
		}

		public void setLHS(Operator lhs) {
			this.lhs = lhs;
		}

		public Operator getLHS() {
			return lhs;
		}

		public void setRHS(Operator rhs) {
			this.rhs = rhs;
		}

		public Operator getRHS() {
			return rhs;
		}

		@Override
		protected String toString(String indent) {
			return super.toString(indent) + lhs.toString(indent + "  ")
					+ rhs.toString(indent + "  ");
		}
	}
}
