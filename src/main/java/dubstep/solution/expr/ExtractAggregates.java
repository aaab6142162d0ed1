/*
 * Replaces each aggregate call in an expression with a numbered internal column, keeping the
 * replaced calls in order, and folds a column's table name into a table-less column name.
 */
package dubstep.solution.expr;

import java.util.ArrayList;
import java.util.List;

import net.sf.jsqlparser.expression.Function;
import net.sf.jsqlparser.schema.Column;
import net.sf.jsqlparser.schema.Table;

public class ExtractAggregates extends ExpressionRewrite {
	ArrayList<Function> aggregates = new ArrayList<>();

	@Override
	public void visit (Function function) {
		if (ScanForFunctions.isAggregate(function.getName())) {
			// Numbering starts at 1 and is taken before the add, so the first aggregate becomes
			// ___INTERNAL_AGG_1 while its call sits at list index 0.
			ret(aggColumn(aggregates.size()+1));
			aggregates.add(function);
		} else {
			ret(function);
		}
	}
	
	@Override
	public void visit (Column column) {
		ret(new Column(new Table(null,null), inlineColumnName(column)));
	}

	public static String inlineColumnName (Column column) {
		String columnName = column.getColumnName();
		// Column x of table R becomes __R::x, and an unqualified x keeps its bare name.
		if (column.getTable() != null && column.getTable().getName() != null)
			columnName = "__"+column.getTable().getName()+"::"+columnName;
		return columnName;
	}

	public List<Function> getAggregates () { return aggregates; }
	
	public static Column aggColumn (int i) {
		return new Column(new Table(null,null), aggColumnName(i));
	}

	public static String aggColumnName (int i) {
		return "___INTERNAL_AGG_"+i;
	}
}
