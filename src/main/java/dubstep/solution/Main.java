package dubstep.solution;

import dubstep.solution.plan.Operator;
import dubstep.solution.sql.SqlToRA;

import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import net.sf.jsqlparser.expression.PrimitiveValue;
import net.sf.jsqlparser.parser.CCJSqlParser;
import net.sf.jsqlparser.statement.Statement;
import net.sf.jsqlparser.statement.create.table.CreateTable;
import net.sf.jsqlparser.statement.select.Select;

/**
 * Runs the SQL files named on the command line in order, or standard input when none is named.
 * --data DIR names the folder of TABLE.dat files, --debug prints each query's plan.
 */
public class Main {

	public static void main(String[] args) throws IOException {
		Schema.Database db = new Schema.Database();
		List<File> files = new ArrayList<File>();
		for (int i = 0; i < args.length; i++) {
			if (args[i].equals("--data")) {
				db.dataDir = new File(args[++i]);
			} else if (args[i].equals("--debug")) {
				db.debug = true;
			} else {
				files.add(new File(args[i]));
			}
		}
		if (files.isEmpty()) {
			run(db, new String(System.in.readAllBytes()));
		}
		for (File file : files) {
			run(db, new String(Files.readAllBytes(file.toPath())));
		}
	}

	/**
	 * Runs each statement of the text in turn. A statement that fails prints its message on
	 * standard error, and the next one still runs.
	 */
	public static void run(Schema.Database db, String text) {
		for (String sql : text.split(";")) {
			if (sql.trim().isEmpty()) {
				continue;
			}
			try {
				Statement statement = new CCJSqlParser(new StringReader(sql)).Statement();
				// A new translator each time, since a stored error is never cleared.
				SqlToRA toRA = new SqlToRA(db);
				if (statement instanceof CreateTable) {
					toRA.loadTableSchema((CreateTable) statement);
					toRA.checkError();
				} else if (statement instanceof Select) {
					Operator plan = toRA.selectToPlan(((Select) statement).getSelectBody());
					if (db.debug) {
						System.err.print(plan);
					}
					plan.open();
					PrimitiveValue[] row;
					while ((row = plan.getNext()) != null) {
						StringBuilder line = new StringBuilder();
						String delim = "";
						for (PrimitiveValue value : row) {
							line.append(delim).append(value);
							delim = "|";
						}
						System.out.println(line);
					}
					plan.close();
				}
			} catch (Exception e) {
				System.err.println(e.getMessage());
			}
		}
	}
}
