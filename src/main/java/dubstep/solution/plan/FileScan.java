/*
 * Turns a table's data file into rows, one per line. open creates the reader and close closes it.
 * getNext reads the next line, splits it with the decoder, and converts field i according to the
 * table definition's type for column i. It returns null at end of file. The schema is the
 * definition's column list renamed to the alias, so expressions above the scan refer to the alias
 * rather than to the table name.
 */
package dubstep.solution.plan;

import dubstep.solution.Schema;
import dubstep.solution.data.DataDecoder;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import net.sf.jsqlparser.expression.DateValue;
import net.sf.jsqlparser.expression.DoubleValue;
import net.sf.jsqlparser.expression.LongValue;
import net.sf.jsqlparser.expression.PrimitiveValue;
import net.sf.jsqlparser.expression.StringValue;
import net.sf.jsqlparser.schema.Column;
import net.sf.jsqlparser.schema.PrimitiveType;

/**
 * Reads a table's data file a line at a time. Each line is split by the decoder, and field i is
 * read as the type of the table's column i. The columns belong to the alias.
 */
public class FileScan extends Operator {
	protected final DataDecoder decoder;
	protected final File file;
	protected final String tableName;
	protected final List<Column> schema;
	/**
	 * In the order of the definition's columns. Its length sets the width of every row.
	 */
	protected final PrimitiveType[] types;

	public FileScan(DataDecoder decoder, File file, String tableName, String alias,
			Schema.TableDefinition def) {
		super(Type.SCAN);
		this.decoder = decoder;
		this.file = file;
		this.tableName = tableName;
		this.schema = new ArrayList<Column>(def.changeRangeVariable(alias).names());
		this.types = def.types();
	}

	@Override
	public String detailString() {
		// Shows the scanned table in the debug plan, as in SCAN[R].
		return super.detailString() + "[" + tableName + "]";
	}

	@Override
	public List<Column> getSchema() {
		return schema;
	}

	BufferedReader input = null;

	@Override
	public void open() throws SQLException {
		try {
			input = new BufferedReader(new FileReader(file));
		} catch (IOException e) {
			// Any IOException on opening, a missing file included, becomes this message, which
			// names the table and the path. MainTest checks for this message.
			throw new SQLException("Cannot read table " + tableName + ": " + file);
		}
	}

	@Override
	public void close() throws SQLException {
		try {
			input.close();
		} catch (IOException e) {
			throw new SQLException(e);
		}
	}

	@Override
	public PrimitiveValue[] getNext() throws SQLException {
		String line;
		try {
			line = input.readLine();
		} catch (IOException e) {
			throw new SQLException(e);
		}
		if (line == null) {
			return null;
		}
		String[] fields = decoder.split(line);
		// Row width comes from the declared types, not from the number of fields on the line.
		PrimitiveValue[] row = new PrimitiveValue[types.length];
		for (int i = 0; i < row.length; i++) {
			switch (types[i]) {
			case LONG:
				row[i] = new LongValue(fields[i]);
				break;
			case DOUBLE:
				row[i] = new DoubleValue(fields[i]);
				break;
			case DATE:
				row[i] = new DateValue(fields[i]);
				break;
			default:
				row[i] = new StringValue(fields[i]);
			}
		}
		return row;
	}
}
