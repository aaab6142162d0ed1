/*
 * Evaluates expressions against one row at a time: columns resolve to array positions fixed at
 * construction, and setTuple must install the current row before any eval call.
 */
package dubstep.solution.data;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;

import net.sf.jsqlparser.eval.Eval;
import net.sf.jsqlparser.expression.PrimitiveValue;
import net.sf.jsqlparser.schema.Column;

public class TupleEval extends Eval {
	HashMap<Column, Integer> schema
		= new HashMap<Column, Integer>();
	PrimitiveValue[] tuple;
	
	public TupleEval(){
		this.schema = null;
	}
	public TupleEval(List<Column> columns){
		int idx = 0;
		for(Column c : columns){
			schema.put(c, idx++);
		}
		this.tuple = null;
	}
	
	public void setTuple(PrimitiveValue[] tuple){
		this.tuple = tuple;
	}
	
	public PrimitiveValue eval(Column column)
		throws SQLException {
		// The missing-row check runs before the unknown-column check; lookup relies on Column's
		// equals and hashCode matching the columns given to the constructor.
		Integer idx = schema.get(column);
		if(tuple == null){ throw new SQLException("No tuple in scope"); }
		if(idx == null){ throw new SQLException("Unknown column '" + column + "'"); }
		return tuple[idx];
	}
}
