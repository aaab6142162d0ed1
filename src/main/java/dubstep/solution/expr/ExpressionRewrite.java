/*
 * Copies a parser expression tree node by node through the visitor pattern, so subclasses can
 * override single visit methods to replace nodes while inheriting the rest of the traversal. Each
 * visit pushes one result onto the result stack and rewrite pops it right after accept, so any
 * override must push once. Because visit methods cannot throw SQLException, failures are parked in
 * error via raise; internalRewrite stops descending once an error is set and rewrite rethrows it
 * to its caller. Literals, columns, JDBC parameters and subselects pass through as the same
 * objects, while composite nodes are rebuilt.
 */
package dubstep.solution.expr;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

import net.sf.jsqlparser.expression.AllComparisonExpression;
import net.sf.jsqlparser.expression.AnyComparisonExpression;
import net.sf.jsqlparser.expression.BinaryExpression;
import net.sf.jsqlparser.expression.BooleanValue;
import net.sf.jsqlparser.expression.CaseExpression;
import net.sf.jsqlparser.expression.DateValue;
import net.sf.jsqlparser.expression.DoubleValue;
import net.sf.jsqlparser.expression.Expression;
import net.sf.jsqlparser.expression.ExpressionVisitor;
import net.sf.jsqlparser.expression.Function;
import net.sf.jsqlparser.expression.InverseExpression;
import net.sf.jsqlparser.expression.JdbcParameter;
import net.sf.jsqlparser.expression.LongValue;
import net.sf.jsqlparser.expression.NullValue;
import net.sf.jsqlparser.expression.StringValue;
import net.sf.jsqlparser.expression.TimeValue;
import net.sf.jsqlparser.expression.TimestampValue;
import net.sf.jsqlparser.expression.WhenClause;
import net.sf.jsqlparser.expression.operators.arithmetic.Addition;
import net.sf.jsqlparser.expression.operators.arithmetic.BitwiseAnd;
import net.sf.jsqlparser.expression.operators.arithmetic.BitwiseOr;
import net.sf.jsqlparser.expression.operators.arithmetic.BitwiseXor;
import net.sf.jsqlparser.expression.operators.arithmetic.Concat;
import net.sf.jsqlparser.expression.operators.arithmetic.Division;
import net.sf.jsqlparser.expression.operators.arithmetic.Multiplication;
import net.sf.jsqlparser.expression.operators.arithmetic.Subtraction;
import net.sf.jsqlparser.expression.operators.conditional.AndExpression;
import net.sf.jsqlparser.expression.operators.conditional.OrExpression;
import net.sf.jsqlparser.expression.operators.relational.Between;
import net.sf.jsqlparser.expression.operators.relational.EqualsTo;
import net.sf.jsqlparser.expression.operators.relational.ExistsExpression;
import net.sf.jsqlparser.expression.operators.relational.ExpressionList;
import net.sf.jsqlparser.expression.operators.relational.GreaterThan;
import net.sf.jsqlparser.expression.operators.relational.GreaterThanEquals;
import net.sf.jsqlparser.expression.operators.relational.InExpression;
import net.sf.jsqlparser.expression.operators.relational.IsNullExpression;
import net.sf.jsqlparser.expression.operators.relational.ItemsList;
import net.sf.jsqlparser.expression.operators.relational.LikeExpression;
import net.sf.jsqlparser.expression.operators.relational.Matches;
import net.sf.jsqlparser.expression.operators.relational.MinorThan;
import net.sf.jsqlparser.expression.operators.relational.MinorThanEquals;
import net.sf.jsqlparser.expression.operators.relational.NotEqualsTo;
import net.sf.jsqlparser.schema.Column;
import net.sf.jsqlparser.statement.select.SubSelect;

public abstract class ExpressionRewrite 
implements ExpressionVisitor {

	/**
	 * A stack rather than a single slot, because nested rewrites inside a visit push and pop their
	 * own results before the outer visit pushes its node.
	 */
	Stack<Expression> result = new Stack<Expression>();
	/**
	 * Holds at most one pending failure; rewrite clears it when it rethrows after a visit.
	 */
	SQLException error = null;
	public void raise(SQLException e){ error = e; }
	public void ret(Expression res){ result.push(res); }
	public Expression get(){ return result.pop(); }
	/**
	 * Builds a same-class copy through the no-argument constructor, then rewrites both operands;
	 * the process exits if the class cannot be instantiated that way.
	 */
	public void visit(BinaryExpression expn){
		try {
			BinaryExpression cpy = (BinaryExpression) expn.getClass().newInstance();
			cpy.setLeftExpression(internalRewrite(expn.getLeftExpression()));
			cpy.setRightExpression(internalRewrite(expn.getRightExpression()));
			// setNot takes no argument here, so the flag is set on the copy only when the original
			// has it.
			if(expn.isNot()){ cpy.setNot(); }
			ret(cpy);
		} catch(InstantiationException e){
			e.printStackTrace();
			System.exit(-1);
		} catch(IllegalAccessException e){
			e.printStackTrace();
			System.exit(-1);
		}
	}
	public void visit(Addition add){
		visit((BinaryExpression) add);
	}
	public void visit(AllComparisonExpression expn) {
		// visit(SubSelect) returns the subselect unchanged, so this cast holds unless a subclass
		// returns another node type for it.
		ret(new AllComparisonExpression((SubSelect) internalRewrite(expn.GetSubSelect())));
	}
	public void visit(AndExpression expn) {
		ret(new AndExpression
			(internalRewrite(expn.getLeftExpression()),
			 internalRewrite(expn.getRightExpression())));
	}
	public void visit(AnyComparisonExpression expn) {
		ret(new AnyComparisonExpression((SubSelect) internalRewrite(expn.GetSubSelect())));
	}
	public void visit(Between between) {
		Between between2 = new Between();
		between2.setNot(between.isNot());
		between2.setLeftExpression(internalRewrite(between.getLeftExpression()));
		between2.setBetweenExpressionStart(internalRewrite(between.getBetweenExpressionStart()));
		between2.setBetweenExpressionEnd(internalRewrite(between.getBetweenExpressionEnd()));
		ret(between2);
	}
	public void visit(BitwiseXor xor) {
		visit((BinaryExpression) xor);
	}
	public void visit(BitwiseOr or) {
		visit((BinaryExpression) or);
	}
	public void visit(BitwiseAnd and) {
		visit((BinaryExpression) and);
	}
	public void visit(CaseExpression expn) {
		CaseExpression expn2 = new CaseExpression();
		expn2.setSwitchExpression(internalRewrite(expn.getSwitchExpression()));
		expn2.setElseExpression(internalRewrite(expn.getElseExpression()));
		List<WhenClause> whenclauses = new ArrayList<WhenClause>();
		// Each WHEN clause goes through visit(WhenClause), and the cast requires that rewriting a
		// WhenClause still yields a WhenClause.
		for(WhenClause clause : (List<WhenClause>) expn.getWhenClauses()){
			whenclauses.add((WhenClause) internalRewrite(clause));
		}
		expn2.setWhenClauses(whenclauses);
		ret(expn2);
	}
	/**
	 * Leaves return the original instance, so the copy shares them with the input tree.
	 */
	public void visit(Column column) {
		ret(column);
	}
	public void visit(Concat concat) {
		visit((BinaryExpression) concat);
	}
	public void visit(DateValue value) {
		ret(value);
	}
	public void visit(Division division) {
		visit((BinaryExpression) division);
	}
	public void visit(DoubleValue v) {
		ret(v);
	}
	public void visit(EqualsTo to) {
		visit((BinaryExpression) to);
	}
	public void visit(ExistsExpression expn) {
		ExistsExpression expn2 = new ExistsExpression();
		expn2.setNot(expn.isNot());
		expn2.setRightExpression(internalRewrite(expn.getRightExpression()));
		ret(expn2);
	}
	public void visit(Function fn) {
		Function fn2 = new Function();
		fn2.setName(fn.getName());
		fn2.setEscaped(fn.isEscaped());
		fn2.setAllColumns(fn.isAllColumns());
		fn2.setDistinct(fn.isDistinct());
		// Parameters go through rewrite(ExpressionList), which keeps a null list null.
		fn2.setParameters(rewrite(fn.getParameters()));
		ret(fn2);
	}
	public void visit(GreaterThan than) {
		visit((BinaryExpression) than);
	}
	public void visit(GreaterThanEquals equals) {
		visit((BinaryExpression) equals);
	}
	public void visit(InExpression expn) {
		InExpression expn2 = new InExpression();
		expn2.setNot(expn.isNot());
		expn2.setLeftExpression(internalRewrite(expn.getLeftExpression()));
		expn2.setItemsList(rewrite(expn.getItemsList()));
		ret(expn2);
	}
	public void visit(InverseExpression iexpn) {
		ret(new InverseExpression(internalRewrite(iexpn.getExpression())));
	}
	public void visit(IsNullExpression expn) {
		IsNullExpression expn2 = new IsNullExpression();
		expn2.setNot(expn.isNot());
		expn2.setLeftExpression(internalRewrite(expn.getLeftExpression()));
		ret(expn2);
	}
	public void visit(JdbcParameter parm) {
		ret(parm);
	}
	public void visit(LikeExpression expn) {
		// LIKE's negation is set with a boolean on the copy just pushed, read with peek so it
		// stays on the stack for the caller to pop.
		visit((BinaryExpression) expn);
		((LikeExpression) result.peek()).setNot(expn.isNot());
	}
	public void visit(LongValue v) {
		ret(v);
	}
	public void visit(BooleanValue v) {
		ret(v);
	}
	public void visit(Matches matches) {
		visit((BinaryExpression) matches);
	}
	public void visit(MinorThan than) {
		visit((BinaryExpression) than);
	}
	public void visit(MinorThanEquals equals) {
		visit((BinaryExpression) equals);
	}
	public void visit(Multiplication multiplication) {
		visit((BinaryExpression) multiplication);
	}
	public void visit(NotEqualsTo to) {
		visit((BinaryExpression) to);
	}
	public void visit(NullValue v) {
		ret(v);
	}
	public void visit(OrExpression expn) {
		ret(new OrExpression
			(internalRewrite(expn.getLeftExpression()),
			 internalRewrite(expn.getRightExpression())));
	}
	public void visit(StringValue v) {
		ret(v);
	}
	public void visit(SubSelect select) {
		// Subselects are not descended into; the same SubSelect object is returned.
		ret(select);
	}
	public void visit(Subtraction subtraction) {
		visit((BinaryExpression) subtraction);
	}
	public void visit(TimestampValue v) {
		ret(v);
	}
	public void visit(TimeValue v) {
		ret(v);
	}
	public void visit(WhenClause clause) {
		WhenClause clause2 = new WhenClause();
		clause2.setWhenExpression(internalRewrite(clause.getWhenExpression()));
		clause2.setThenExpression(internalRewrite(clause.getThenExpression()));
		ret(clause2);
	}
	
	// An absent part (a CASE without switch or ELSE) stays absent. Once an error has been raised,
	// the remaining subtree is left unchanged.
	public Expression internalRewrite(Expression exp){
		if(exp == null || error != null){ return exp; }
		try { return rewrite(exp); }
		catch(SQLException e){
			// The error is recorded instead of propagated because callers are visit methods, which
			// cannot throw SQLException; the original subtree is kept so the parent node can still
			// be built and pushed.
			raise(e);
			return exp;
		}
	}

	public Expression rewrite(Expression exp) 
	throws SQLException {
		// A pending error from an earlier step is thrown before anything is visited.
		if(error != null){ throw error; }
		exp.accept(this);
		// Popped before the error check so the stack stays balanced even when the rewrite fails; a
		// visit that raises must still push, or this pops the wrong entry or hits an empty stack.
		Expression res = get();
		// Clearing before rethrowing lets the same rewriter handle another expression. Example: a
		// subclass raises on column a inside a + b; the inner rewrite throws, internalRewrite
		// records it and keeps a, b is skipped unchanged, the Addition copy is pushed, and here
		// the error reaches the top-level caller.
		if(error != null){ SQLException e = error; error = null; throw e; }
		return res;
	}
	/**
	 * Null lists stay null; each element is rewritten on its own, so after an error the remaining
	 * elements are kept unchanged.
	 */
	public ExpressionList rewrite(ExpressionList lst){
		if(lst == null){
			return null;
		} else {
			List<Expression> lst2 = new ArrayList<Expression>();
			for(Expression expn : (List<Expression>) lst.getExpressions()){
				lst2.add(internalRewrite(expn));
			}
			return new ExpressionList(lst2);
		}
	}
	public ItemsList rewrite(ItemsList lst){
		if(lst instanceof ExpressionList){
			return rewrite((ExpressionList) lst);
		} else if(lst instanceof SubSelect){
			return (SubSelect) 
				internalRewrite((SubSelect) lst);
		} else {
			// Item lists of any other kind become null in the copy.
			return null;
		}
	}
}
