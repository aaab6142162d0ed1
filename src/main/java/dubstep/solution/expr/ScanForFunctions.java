/*
 * Walks an expression and records the name of each function call it visits, in visit order, so
 * callers can test whether any of them is an aggregate.
 */
package dubstep.solution.expr;

import java.util.ArrayList;
import java.util.List;

import net.sf.jsqlparser.expression.Expression;
import net.sf.jsqlparser.expression.Function;

public class ScanForFunctions extends ExpressionScan {
	ArrayList<String> functions = new ArrayList<>();
	
	public ScanForFunctions () { super(false); }
	
	@Override
	public void visit (Function function) {
		functions.add(function.getName());
		super.visit(function);
	}
	
	public List<String> getFunctions () { 
		return functions; 
	}
	
	public static List<String> scan (Expression expression) {
		ScanForFunctions functions = new ScanForFunctions();
		expression.accept(functions);
		return functions.getFunctions();
	}

	/**
	 * Returns on the first aggregate name found; an expression with no function calls yields
	 * false.
	 */
	public static boolean hasAggregate(Expression expression) {
		for (String s:scan(expression))
			if(isAggregate(s))
				return true;
		return false;
	}
	
	public static boolean isAggregate(String s) {
		// Matching ignores case, so 'sum' and 'Sum' both count, while a name such as ABS returns
		// false.
		String upper = s.toUpperCase();
		return "SUM".equals(upper) || "COUNT".equals(upper) || "AVG".equals(upper) || "STDDEV".equals(upper) || "MAX".equals(upper) || "MIN".equals(upper);
	}
}
