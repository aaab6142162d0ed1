/*
 * Describes table layouts for the query engine: a column definition pairs a parser Column with its
 * primitive type, a table definition is an ordered list of those, and a database maps upper-cased
 * table names to table definitions and data-file locations. Column definitions are immutable, so
 * re-qualifying a table under another range variable builds new definitions rather than editing
 * the old ones.
 */
package dubstep.solution;

import java.io.File;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import net.sf.jsqlparser.schema.Column;
import net.sf.jsqlparser.schema.PrimitiveType;
import net.sf.jsqlparser.schema.Table;

public class Schema {

	/**
	 * Every constructor funnels into the Column-plus-type one; the String variants build a Table
	 * with no schema, and with a null table name when none is given.
	 */
	public static class ColumnDefinition {
		public final Column name;
		public final PrimitiveType type;

		public ColumnDefinition(String strName, PrimitiveType type) {
			this(new Column(new Table(null, null), strName),
				type);
		}
		public ColumnDefinition(String table, String strName,
					PrimitiveType type) {
			this(new Column(new Table(null, table), strName),
				type);
		}
		public ColumnDefinition(Table table, String strName,
					PrimitiveType type) {
			this(new Column(table, strName),
				type);
		}
		public ColumnDefinition(Column name, PrimitiveType type) {
			this.name = name;
			this.type = type;
		}
		public ColumnDefinition(net.sf.jsqlparser.statement.create.table.ColumnDefinition def) 
			throws SQLException {
			this
			(def.getColumnName(), 
			 PrimitiveType.fromString
			 (def.getColDataType().getDataType())
			 );
		}
		/**
		 * Keeps the column name and type but qualifies the column by varRef, so an alias such as L
		 * over LINEITEM yields columns qualified as L.name.
		 */
		public ColumnDefinition changeRangeVariable(String varRef){
			return new ColumnDefinition
				(varRef, name.getColumnName(), type);	
		}
		public String getName() {
			return name.getColumnName();
		}
		public String toString(){
			return getName() + " " + type.toString();
		}
	}
	
	public static class TableDefinition 
	extends ArrayList<Schema.ColumnDefinition> {
		public TableDefinition(){ super(); }
		/**
		 * Shallow copy: the new list holds the same immutable ColumnDefinition objects as the
		 * source.
		 */
		public TableDefinition(TableDefinition def){ super(def); }
		public Collection<Column> names(){
			Collection<Column> names = new ArrayList<Column>();
			for(ColumnDefinition cd : this){
				names.add(cd.name);
			}
			return names;
		}
		/**
		 * Types come back in list order, so index i matches the i-th column of a row.
		 */
		public PrimitiveType[] types(){
			PrimitiveType[] types = new PrimitiveType[size()];
			for(int i = 0; i < types.length; i++){
				types[i] = get(i).type;
			}
			return types;
		}		
		public TableDefinition changeRangeVariable(String varRef){
			TableDefinition newTab = new TableDefinition();
			for(ColumnDefinition cd : this){
				newTab.add(cd.changeRangeVariable(varRef));
			}
			return newTab;
		}
		/**
		 * Linear scan using Column.equals; returns the first match, or null when no column
		 * matches, so callers must handle null.
		 */
		public ColumnDefinition lookup(Column name){
			for(ColumnDefinition cd : this){
				if(name.equals(cd.name)){ return cd; }
			}
			return null;
		}
	}
	
	public static class Database {
		public final Map<String, TableDefinition> tables
			= new HashMap<String, TableDefinition>();
		public File dataDir = new File("data");
		public File indexDir = null;
		public File swapDir = null;
		public boolean debug = false;
		
		/**
		 * Names are upper-cased on both store and fetch, so lookups ignore case; tableNames
		 * therefore reports the upper-case keys.
		 */
		public void addTable(String name, TableDefinition def){
			tables.put(name.toUpperCase(), def);
		}
		public TableDefinition getTable(String name){
			return tables.get(name.toUpperCase());
		}
		public Collection<String> tableNames(){
			return tables.keySet();
		}
		/**
		 * For example, table lineitem under the default dataDir resolves to data/LINEITEM.dat.
		 */
		public File getTablePath(String table){
			return new File(dataDir, table.toUpperCase() + ".dat");
		}
	}
}
