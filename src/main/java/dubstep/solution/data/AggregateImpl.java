/*
 * Defines aggregate accumulators that are fed one tuple at a time through update, which evaluates
 * the argument with the supplied TupleEval, and that report their running result through getValue.
 * Factories hold the argument expressions and hand out a fresh accumulator with no state on each
 * make call. Sum, Avg, Max and Min share the arithmetic base, which keeps long arithmetic while
 * both sides are LONG and falls back to double otherwise; Count and CountDistinct keep their own
 * counters.
 */
package dubstep.solution.data;

import dubstep.solution.util.TupleUtils;

import java.sql.SQLException;
import java.util.Comparator;
import java.util.TreeSet;

import net.sf.jsqlparser.expression.DoubleValue;
import net.sf.jsqlparser.expression.Expression;
import net.sf.jsqlparser.expression.LongValue;
import net.sf.jsqlparser.expression.PrimitiveValue;
import net.sf.jsqlparser.schema.PrimitiveType;

public interface AggregateImpl {
	public void update(TupleEval teval)
		throws SQLException;
	public PrimitiveValue getValue()
		throws SQLException;
	
	/**
	 * Subclasses supply the combining op in long and double forms; d holds the running result, and
	 * a null init means the first value seen becomes the result as is.
	 */
	public abstract class ArithmeticAggregate implements AggregateImpl {
		final Expression expr;
		protected PrimitiveValue d;
		
		public ArithmeticAggregate(Expression expr, PrimitiveValue init){
			this.expr = expr;
			d = init;
		}
		public void update(TupleEval teval)
			throws SQLException {
			PrimitiveValue value = teval.eval(expr);
			if(d == null){
				d = value;
			} else {
				// Example: Sum over 3 then 2.5 gives LongValue 3 (0+3 in long), then DoubleValue
				// 5.5 because the second value is not LONG; once d is a double it stays double.
				try {
					if(d.getType() == PrimitiveType.LONG &&
						value.getType() == PrimitiveType.LONG){
						d = new LongValue(op(d.toLong(),
							value.toLong()));
					} else {
						d = new DoubleValue(op(d.toDouble(),
							value.toDouble()));
					}
				} catch(PrimitiveValue.InvalidPrimitive e){
					// A value that cannot be read as a number surfaces as SQLException, the only
					// failure the interface declares.
					throw new SQLException(e);
				}
			}
		}
		public abstract long op(long a, long b);
		public abstract double op(double a, double b);
		public PrimitiveValue getValue()
			throws SQLException {
			return d;
		}
	}
	
	/**
	 * Starting from LongValue 0 means an empty input sums to 0 rather than null.
	 */
	class Sum extends ArithmeticAggregate {
		public Sum(Expression expr){
			super(expr, new LongValue(0L));
		}
		public long op(long a, long b){ return a + b; }
		public double op(double a, double b){ return a + b; }
	}
	class SumFactory implements Factory {
		Expression expr;
		public SumFactory(Expression expr) {
			this.expr = expr;
		}
		public AggregateImpl make() {
			return new Sum(expr);
		}
	}
	
	/**
	 * Counts every update call; the tuple's values are never read.
	 */
	class Count implements AggregateImpl {
		long cnt = 0L;
		public void update(TupleEval teval){
			cnt++;
		}
		public PrimitiveValue getValue(){
			return new LongValue(cnt);
		}
	}
	class CountFactory implements Factory {
		public CountFactory(){}
		public AggregateImpl make() {
			return new Count();
		}
	}
	
	class CountDistinct implements AggregateImpl, Comparator<PrimitiveValue[]> {
		Expression[] distincts;
		/**
		 * The set orders rows with this object's compare, so rows equal column by column are
		 * stored once and the set size is the distinct count.
		 */
		TreeSet<PrimitiveValue[]> values = new TreeSet(this);
		public CountDistinct(Expression[] distincts){
			this.distincts = distincts;
		}
		public void update(TupleEval teval)	throws SQLException {
			PrimitiveValue[] values = new PrimitiveValue[distincts.length];
			for(int i = 0; i < values.length; i++){
				values[i] = teval.eval(distincts[i]);
			}
			this.values.add(values);
		}
		public PrimitiveValue getValue(){
			return new LongValue(values.size());
		}
		public int compare(PrimitiveValue[] a, PrimitiveValue[] b){
			try {
				return TupleUtils.compareRows(a, b);
			} catch(SQLException e){
				System.err.println("DANGER: " + e);
				return 0;
			}
		}
	}
	class CountDistinctFactory implements Factory {
		Expression[] distincts;
		public CountDistinctFactory(Expression[] distincts) {
			this.distincts = distincts;
		}
		public AggregateImpl make() {
			return new CountDistinct(distincts);
		}
	}
	
	class Avg extends ArithmeticAggregate {
		/**
		 * cnt rises once per op call; since d starts at LongValue 0 it is never null, so op runs
		 * on every update and cnt equals the number of tuples.
		 */
		long cnt = 0;
		public Avg(Expression expr){
			super(expr, new LongValue(0L));
		}
		public long op(long a, long b){ 
			cnt++;
			return a + b;
		}
		public double op(double a, double b){ 
			cnt++;
			return a + b;
		}
		public PrimitiveValue getValue()
			throws SQLException {
			// Example: inputs 2 and 4 give d = 6 and cnt = 2, so 3.0; with no input this is 0.0 /
			// 0, which is NaN in double arithmetic.
			return new DoubleValue
				(super.getValue().toDouble() / cnt);
		}
	}
	class AvgFactory implements Factory {
		Expression expr;
		public AvgFactory(Expression expr) {
			this.expr = expr;
		}
		public AggregateImpl make() {
			return new Avg(expr);
		}
	}
	
	class Max extends ArithmeticAggregate {
		public Max(Expression expr){
			// The null init lets the first value stand as the maximum; with no input getValue
			// returns null.
			super(expr, null);
		}
		public long op(long a, long b){ return a > b ? a : b; }
		public double op(double a, double b){ return a > b ? a : b; }
	}
	class MaxFactory implements Factory {
		Expression expr;
		public MaxFactory(Expression expr) {
			this.expr = expr;
		}
		public AggregateImpl make() {
			return new Max(expr);
		}
	}

	class Min extends ArithmeticAggregate {
		public Min(Expression expr){
			// As with Max, the first value seen is the starting minimum and an empty input yields
			// null.
			super(expr, null);
		}
		public long op(long a, long b){ return a < b ? a : b; }
		public double op(double a, double b){ return a < b ? a : b; }
	}
	class MinFactory implements Factory {
		Expression expr;
		public MinFactory(Expression expr) {
			this.expr = expr;
		}
		public AggregateImpl make() {
			return new Min(expr);
		}
	}

	public interface Factory {
		public AggregateImpl make();
	}
}
