/*
 * Calls public helpers directly instead of going through Main. TypeExpression infers and checks
 * expression types against a table definition. Selection joins and splits AND-ed conditions.
 * SetUtils provides set union, intersection and difference. The static helpers parse a SELECT with
 * JSqlParser and return either its first selected expression or its WHERE, so each case is written
 * as a SQL fragment.
 */
package dubstep.solution;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import dubstep.solution.expr.TypeExpression;
import dubstep.solution.plan.Selection;
import dubstep.solution.util.SetUtils;

import java.io.StringReader;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.sf.jsqlparser.expression.Expression;
import net.sf.jsqlparser.parser.CCJSqlParser;
import net.sf.jsqlparser.schema.PrimitiveType;
import net.sf.jsqlparser.statement.select.PlainSelect;
import net.sf.jsqlparser.statement.select.Select;
import net.sf.jsqlparser.statement.select.SelectExpressionItem;

import org.junit.Test;

public class PublicCallsTest {

	/**
	 * The casts assume a plain SELECT statement. The two helpers below only ever build one.
	 */
	static PlainSelect parse(String sql) throws Exception {
		Select select = (Select) new CCJSqlParser(new StringReader(sql)).Statement();
		return (PlainSelect) select.getSelectBody();
	}

	static Expression selected(String expression) throws Exception {
		// Wrapping in SELECT … FROM T only gives the parser a full statement. The table T is never
		// declared or read.
		SelectExpressionItem item = (SelectExpressionItem) parse("SELECT " + expression
				+ " FROM T").getSelectItems().get(0);
		return item.getExpression();
	}

	static Expression where(String condition) throws Exception {
		return parse("SELECT * FROM T WHERE " + condition).getWhere();
	}

	@Test
	public void typesExpressions() throws Exception {
		Schema.TableDefinition def = new Schema.TableDefinition();
		def.add(new Schema.ColumnDefinition("A", PrimitiveType.LONG));
		def.add(new Schema.ColumnDefinition("B", PrimitiveType.DOUBLE));
		def.add(new Schema.ColumnDefinition("C", PrimitiveType.STRING));
		TypeExpression types = new TypeExpression(def);
		// LONG combined with LONG stays LONG. LONG plus DOUBLE gives DOUBLE. A comparison gives
		// BOOL.
		assertEquals(PrimitiveType.LONG, types.type(selected("A * 2 + 1")));
		assertEquals(PrimitiveType.DOUBLE, types.type(selected("A + B")));
		assertEquals(PrimitiveType.BOOL, types.type(where("A > B")));
		assertTypeError(types, "C + 1", "Typecheck Error");
		assertTypeError(types, "B + C", "Typecheck Error");
		// Z is not among the definition's columns A, B and C.
		assertTypeError(types, "Z", "Column out scope");
	}

	/**
	 * Passes only when type throws an SQLException whose message starts with error. If no
	 * exception is thrown, the test fails with the expression as its message.
	 */
	static void assertTypeError(TypeExpression types, String expression, String error)
			throws Exception {
		try {
			types.type(selected(expression));
			fail(expression);
		} catch (SQLException e) {
			assertTrue(e.getMessage(), e.getMessage().startsWith(error));
		}
	}

	@Test
	public void splitsAndJoinsConjuncts() throws Exception {
		List<Expression> parts = Arrays.asList(where("A = 1"), where("B < 2"),
				where("C > 3"));
		Selection selection = new Selection(parts);
		// The three conjuncts are joined with AND in list order.
		assertEquals("A = 1 AND B < 2 AND C > 3", selection.getCondition().toString());
		Collection<Expression> clauses = selection.conjunctiveClauses();
		assertEquals(3, clauses.size());
		// The split returns the same three expressions that were joined, no more and no fewer.
		assertTrue(clauses.containsAll(parts));
		try {
			new Selection(new ArrayList<Expression>());
			fail();
		} catch (SQLException e) {
			assertEquals("Empty Select Statement", e.getMessage());
		}
	}

	@Test
	public void setOperations() {
		Set<Integer> a = new HashSet<Integer>(Arrays.asList(1, 2, 3));
		Set<Integer> b = new HashSet<Integer>(Arrays.asList(2, 3, 4));
		assertEquals(new HashSet<Integer>(Arrays.asList(1, 2, 3, 4)), SetUtils.union(a, b));
		assertEquals(new HashSet<Integer>(Arrays.asList(2, 3)), SetUtils.intersect(a, b));
		assertEquals(new HashSet<Integer>(Arrays.asList(1)), SetUtils.diff(a, b));
		// a still holds its three elements after all three operations.
		assertEquals(new HashSet<Integer>(Arrays.asList(1, 2, 3)), a);
	}
}
