/*
 * Turns parsed statements into trees of plan operators. loadTableSchema records CREATE TABLE
 * definitions in the shared database object, which later table references are checked against.
 * SELECT bodies go through ParseSelect, which stacks operators in a fixed order: scans and joins
 * from FROM, a Selection for WHERE, a projection or an aggregate under a projection, then Sort and
 * Limit. FROM items go through ParseFrom, which recurses back into selectToPlan for subqueries.
 * Visitor methods cannot throw SQLException, so each visitor stores the failure in its own error
 * field, and its getPlan rethrows it.
 */
package dubstep.solution.sql;

import dubstep.solution.Schema;
import dubstep.solution.data.DataDecoder;
import dubstep.solution.expr.ExtractAggregates;
import dubstep.solution.expr.ScanForFunctions;
import dubstep.solution.plan.Aggregate;
import dubstep.solution.plan.CrossProduct;
import dubstep.solution.plan.FileScan;
import dubstep.solution.plan.Limit;
import dubstep.solution.plan.Operator;
import dubstep.solution.plan.Projection;
import dubstep.solution.plan.Selection;
import dubstep.solution.plan.Sort;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.sf.jsqlparser.expression.Expression;
import net.sf.jsqlparser.expression.Function;
import net.sf.jsqlparser.expression.operators.conditional.AndExpression;
import net.sf.jsqlparser.expression.operators.relational.EqualsTo;
import net.sf.jsqlparser.schema.Column;
import net.sf.jsqlparser.schema.PrimitiveType;
import net.sf.jsqlparser.schema.Table;
import net.sf.jsqlparser.statement.create.table.ColumnDefinition;
import net.sf.jsqlparser.statement.create.table.CreateTable;
import net.sf.jsqlparser.statement.select.AllColumns;
import net.sf.jsqlparser.statement.select.AllTableColumns;
import net.sf.jsqlparser.statement.select.FromItem;
import net.sf.jsqlparser.statement.select.FromItemVisitor;
import net.sf.jsqlparser.statement.select.Join;
import net.sf.jsqlparser.statement.select.OrderByElement;
import net.sf.jsqlparser.statement.select.PlainSelect;
import net.sf.jsqlparser.statement.select.SelectBody;
import net.sf.jsqlparser.statement.select.SelectExpressionItem;
import net.sf.jsqlparser.statement.select.SelectVisitor;
import net.sf.jsqlparser.statement.select.SubJoin;
import net.sf.jsqlparser.statement.select.SubSelect;
import net.sf.jsqlparser.statement.select.Union;

public class SqlToRA {

	public Schema.Database db;
	/**
	 * This is set only by loadTableSchema. It stays set until replaced by a later failure, so
	 * every later checkError call throws it.
	 */
	SQLException error = null;

	public SqlToRA(Schema.Database db) {
		this.db = db;
	}

	public void checkError() throws SQLException {
		if (error != null) {
			throw error;
		}
	}

	/**
	 * This always throws, so callers use it to abort on an unsupported construct.
	 */
	public void feature(String name) throws SQLException {
		throw new SQLException("Unimplemented feature: " + name.toUpperCase());
	}

	public void loadTableSchema(CreateTable createTable) {
		try {
			Schema.TableDefinition tableDef = new Schema.TableDefinition();
			// Tables are registered under the upper-cased name, and ParseFrom upper-cases
			// references before lookup, so the match ignores case.
			String tableName = createTable.getTable().getName().toUpperCase();
			for (Object colDefO : createTable.getColumnDefinitions()) {
				ColumnDefinition col = (ColumnDefinition) colDefO;
				// Each column gets an empty Table and the type parsed from its declared data-type
				// name.
				Schema.ColumnDefinition colDef = new Schema.ColumnDefinition(new Table(),
						col.getColumnName(), PrimitiveType.fromString(col
								.getColDataType().getDataType()));
				tableDef.add(colDef);
			}
			db.addTable(tableName, tableDef);
		} catch (SQLException e) {
			this.error = e;
		}
	}

	public Schema.TableDefinition getSchemaForTable(String tableName) {
		return db.getTable(tableName);
	}

	/**
	 * This produces the registered names joined by ", ", e.g. "A, B", for use in error messages.
	 */
	public String getKnownTables() {
		StringBuilder b = new StringBuilder();
		String delim = "";
		for (String s : db.tableNames()) {
			b.append(delim + s);
			delim = ", ";
		}
		return b.toString();
	}

	public Operator selectToPlan(SelectBody select) throws SQLException {
		return selectToPlan(select, null);
	}

	/**
	 * The alias reaches ParseSelect, which gives it to the plain projection it builds, so a
	 * subquery's output is named after it.
	 */
	public Operator selectToPlan(SelectBody select, final String alias)
			throws SQLException {
		ParseSelect selectVisitor = new ParseSelect(alias);
		select.accept(selectVisitor);
		return selectVisitor.getPlan();
	}

	public Operator parseFrom(FromItem fromItem) throws SQLException {
		// Parse visit joins, etc.
		ParseFrom fromVisitor = new ParseFrom();
		fromItem.accept(fromVisitor);
		return fromVisitor.getPlan();
	}

	public Operator where(Expression where, Operator child) {
		// Parse the WHERE statement.
		return new Selection(child, where);
	}

	/**
	 * Parses the right item, builds a cross product with the left plan, and filters it by the ON
	 * condition if there is one. A natural join adds an equality for each column name the two
	 * sides share. For example, left (A, B) joined with right (B, C) gets left.B = right.B, ANDed
	 * onto any existing ON expression.
	 */
	public Operator join(Operator left, Join join) throws SQLException {
		Expression on = join.getOnExpression();
		Operator right = parseFrom(join.getRightItem());
		if (join.isNatural()) {
			HashMap<String, Column> leftAttrs = new HashMap<String, Column>();
			for (Column c : left.getSchema()) {
				leftAttrs.put(c.getColumnName(), c);
			}
			for (Column c : right.getSchema()) {
				if (leftAttrs.containsKey(c.getColumnName())) {
					EqualsTo eq = new EqualsTo();
					eq.setLeftExpression(leftAttrs.get(c.getColumnName()));
					eq.setRightExpression(c);
					if (on == null) {
						on = eq;
					} else {
						on = new AndExpression(on, eq);
					}
					// Removing the matched name means a second right-side column with the same
					// name adds no further equality.
					leftAttrs.remove(c.getColumnName());
				}
			}
		} else if (join.isOuter()) {
			// feature always throws, so outer joins never reach the cross product.
			feature("OUTER JOIN");
		}
		Operator result = new CrossProduct(left, right);
		if (on != null) {
			result = where(on, result);
		}
		return result;
	}

	public List<Projection.Target> getProjection(Operator child) {
		return getProjection(child, null);
	}

	/**
	 * Get the complete list of columns returned by an operator. This will
	 * consist of all columns that match the specified table, or all columns if
	 * tableName is null.
	 */
	public List<Projection.Target> getProjection(Operator child,
			final String tableName) {
		// Get the source for all columns
		List<Projection.Target> selectItems = new ArrayList<Projection.Target>();
		// Each target is named by the bare column name, so columns from different tables with the
		// same name produce targets with the same name.
		for (Column c : child.getSchema()) {
			// The table name matches the column's table name ignoring case, since scans
			// upper-case their alias.
			if (tableName == null || tableName.equalsIgnoreCase(c.getTable().getName())) {
				selectItems.add(new Projection.Target(c.getColumnName(), c));
			}
		}
		return selectItems;
	}

	public class ParseSelect implements SelectVisitor {
		Operator node;
		SQLException error = null;
		String alias;
		/**
		 * The counter is shared by every select this visitor handles, including all branches of a
		 * UNION, so suffixes keep rising across them.
		 */
		int exprId = 0; // incrementing ID used for naming expressions uniquely.

		public ParseSelect(String alias) {
			this.alias = alias;
		}

		public String getAlias(Expression expr) {
			if (expr instanceof Column)
				return ((Column) expr).getColumnName();
			else
				return "expr";
		}

		/**
		 * The count includes the item itself, so a unique base gives 1 and keeps its plain name.
		 * In SELECT a+1, b*2 both bases are "expr", the count is 2, and the items become expr_1
		 * and expr_2.
		 */
		@SuppressWarnings("unchecked")
		public String getAlias(Expression expr, List selectList) {
			String base = getAlias(expr);
			int overlaps = 0;
			for (Object o : selectList) {
				if (o instanceof SelectExpressionItem) {
					if (base.equals(getAlias(((SelectExpressionItem) o)
							.getExpression()))) {
						overlaps++;
					}
				}
			}
			if (overlaps > 1) {
				exprId++;
				return base + "_" + exprId;
			} else {
				return base;
			}
		}

		@SuppressWarnings("unchecked")
		@Override
		public void visit(PlainSelect select) {
			try {
				// This throws into the catch below, so DISTINCT queries end with error set.
				if (select.getDistinct() != null) {
					feature("DISTINCT");
				}
				// (1) Parse the FROM statement.
				node = parseFrom(select.getFromItem());

				// (2) Perform joins
				if (select.getJoins() != null) {
					for (Object joinElem : select.getJoins()) {
						// processSelect table may be source *or* subselect
						Join join = (Join) joinElem;
						node = join(node, join);
					}
				}

				// (3) Parse the WHERE statement.
				if (select.getWhere() != null) {
					node = where(select.getWhere(), node);
				}

				// (4) Parse the SELECT statement
				boolean includeAll = false;
				List<Projection.Target> selectItems = new ArrayList<Projection.Target>();
				for (Object o : select.getSelectItems()) {
					if (o instanceof AllColumns) {
						// Expanding * takes every column of the plan built so far, including all
						// joined tables.
						selectItems.addAll(getProjection(node));
						includeAll = true;
					} else if (o instanceof AllTableColumns) {
						AllTableColumns tab = (AllTableColumns) o;
						selectItems.addAll(getProjection(node, tab.getTable()
								.getName()));
					} else if (o instanceof SelectExpressionItem) {
						SelectExpressionItem expr = (SelectExpressionItem) o;
						String alias = expr.getAlias();
						if (alias == null) {
							alias = getAlias(expr.getExpression(),
									select.getSelectItems());
						}
						Projection.Target target = new Projection.Target(alias,
								expr.getExpression());
						selectItems.add(target);
					} else {
						throw new SQLException("Invalid Select Target " + o);
					}
				}

				// When the whole select list is a lone *, no projection node is added and the rows
				// pass through unchanged.
				if (!includeAll || select.getSelectItems().size() != 1) {
					// If there is a * in the select, we can clash with
					// aggregate
					// functions, but they aren't active in that context
					// anyways.
					// Scan to see if any of the select items use Aggregates
					boolean anyAggregate = false;
					for (Projection.Target item : selectItems) {
						if (ScanForFunctions.hasAggregate(item.expr)) {
							anyAggregate = true;
							break;
						}
					}

					if (anyAggregate) {
						// There are aggregate operators in play.
						List<Projection.Target> columns = new ArrayList<Projection.Target>();
						// Each GROUP BY entry must be a plain column. It becomes a target named by
						// inlineColumnName, and anything else fails with "Unknown group by type".
						if (select.getGroupByColumnReferences() != null) {
							for (Object colO : select
									.getGroupByColumnReferences()) {
								String name = null;
								if (colO instanceof Column) {
									name = ExtractAggregates
											.inlineColumnName((Column) colO);
								}
								if (name == null) {
									throw new SQLException(
											"Unknown group by type: "
													+ colO);
								}
								columns.add(new Projection.Target(name,
										(Expression) colO));
							}
						}
						Aggregate agg = new Aggregate(columns);
						Projection proj = new Projection();
						// Strip out and invert aggregate expressions
						ExtractAggregates aggs = new ExtractAggregates();
						// Each select target is rewritten by the same ExtractAggregates instance,
						// which also collects the aggregate calls it finds for the loop below.
						for (Projection.Target target : selectItems) {
							proj.addTarget(new Projection.Target(target.name,
									aggs.rewrite(target.expr)));
						}

						if (select.getHaving() != null) {
							// TODO: Merge into the above
							feature("HAVING");
						}

						// q starts at 1, and the q-th collected aggregate gets aggColumnName(q),
						// tying each aggregate column to its position in getAggregates.
						int q = 0;
						for (Function f : aggs.getAggregates()) {
							q++;

							Expression params[] = null;
							// A function with no parameter list gets an empty parameter array.
							if (f.getParameters() == null) {
								params = new Expression[0];
							} else {
								List pexpr = f.getParameters().getExpressions();
								params = new Expression[pexpr.size()];
								for (int qq = 0; qq < params.length; qq++) {
									params[qq] = (Expression) pexpr.get(qq);
								}
							}

							// The aggregate kind is the upper-cased function name, with _DISTINCT
							// appended for DISTINCT calls, so COUNT(DISTINCT x) maps to
							// COUNT_DISTINCT. A name with no matching constant makes valueOf throw
							// IllegalArgumentException, which is not a SQLException.
							agg.addAggregate(new Aggregate.AggColumn(
									ExtractAggregates.aggColumnName(q), params,
									Aggregate.AType.valueOf(f.getName()
											.toUpperCase()
											+ (f.isDistinct() ? "_DISTINCT"
													: ""))));
						}
						// The resulting chain is child, then Aggregate, then Projection, so the
						// projection reads the aggregate's output.
						agg.setChild(node);
						proj.setChild(agg);
						node = proj;
					} else {
						// Just using a normal projection
						node = new Projection(alias, node, selectItems);
					}
				}

				// (5) Parse the ORDER BY statement
				if (select.getOrderByElements() != null
						&& select.getOrderByElements().size() > 0) {
					// Sort sits above the projection, so ORDER BY expressions are evaluated
					// against the projected columns.
					Sort sort = new Sort();
					sort.setChild(node);
					node = sort;
					for (OrderByElement ele : (List<OrderByElement>) select
							.getOrderByElements()) {
						sort.addSort(ele.getExpression(), ele.isAsc());
					}
				}

				// (6) Parse the LIMIT statement
				if (select.getLimit() != null) {
					// LIMIT ALL becomes a row count of -1, and the offset is passed through
					// unchanged.
					node = new Limit(node,
							(select.getLimit().isLimitAll()) ? -1 : select
									.getLimit().getRowCount(), select
									.getLimit().getOffset());
				}

			} catch (SQLException e) {
				// The plan built so far is abandoned, and getPlan will throw this exception
				// instead.
				this.error = e;
				return;
			}

		}

		@SuppressWarnings("unchecked")
		@Override
		public void visit(Union select) {
			try {
				Operator result = null;
				for (Object o : select.getPlainSelects()) {
					// node is cleared before each branch, so getPlan returns only that branch's
					// plan.
					node = null;
					visit((PlainSelect) o);
					if (result == null) {
						result = this.getPlan();
					} else {
						// UNION without ALL throws here.
						if (select.isDistinct()) {
							feature("DISTINCT");
						} else {
							// Branches nest to the left, so A UNION ALL B UNION ALL C becomes
							// Union(Union(A, B), C).
							result = new dubstep.solution.plan.Union(result,
									this.getPlan());
						}
					}
				}
				node = result;
			} catch (SQLException e) {
				this.error = e;
			}
		}

		public Operator getPlan() throws SQLException {
			if (error == null) {
				return node;
			} else {
				throw error;
			}
		}

	}

	public class ParseFrom implements FromItemVisitor {
		Operator node;
		SQLException error;

		@Override
		public void visit(Table table) {
			try {
				// The upper-cased name matches how loadTableSchema registered the table.
				String tName = table.getName().toUpperCase();

				Schema.TableDefinition tDef = getSchemaForTable(tName);
				if (tDef == null) {
					throw new SQLException("Unknown Table Reference: " + tName
							+ "; Known Tables: " + getKnownTables());
				}

				// Without an alias, the table's own name becomes the alias. Both are upper-cased
				// for the scan, which is what getProjection's case-insensitive match relies on.
				String alias = table.getAlias();
				if (alias == null) {
					alias = table.getName();
				}
				// Rows are read as text fields split on the literal pipe character, from the path
				// the database holds for the table name as written in the query.
				node = new FileScan(new DataDecoder.CSV("\\|"),
						db.getTablePath(table.getName()), table
								.getName().toUpperCase(), alias.toUpperCase(),
						tDef);
			} catch (SQLException e) {
				error = e;
				return;
			}
		}

		@Override
		public void visit(SubJoin bigJoin) {
			try {
				// The left item is parsed first and then joined through the same join path used
				// for comma-separated FROM lists.
				node = join(parseFrom(bigJoin.getLeft()), bigJoin.getJoin());
				if (bigJoin.getAlias() != null) {
					// An aliased sub-join is wrapped in a projection of all its columns under that
					// alias.
					node = new Projection(bigJoin.getAlias(), node,
							getProjection(node));
				}
			} catch (SQLException e) {
				error = e;
				return;
			}
		}

		@Override
		public void visit(SubSelect subselect) {
			try {
				// The subquery's alias is handed down, so its top-level projection carries that
				// name.
				node = selectToPlan(subselect.getSelectBody(),
						subselect.getAlias());
			} catch (SQLException e) {
				error = e;
				return;
			}
		}

		public Operator getPlan() throws SQLException {
			if (error == null) {
				return node;
			} else {
				throw error;
			}
		}
	}

}
