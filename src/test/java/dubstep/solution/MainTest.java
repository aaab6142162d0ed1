/*
 * Runs the whole program end to end. Each call to run writes the same two small tables, R.dat and
 * S.dat, into a fresh temporary folder, writes the CREATE TABLE statements plus the queries to
 * q.sql, and calls Main.main with --data pointing there. It captures standard output as the return
 * value and standard error in the err field. Expected output is built with lines, one row per line
 * and fields joined by |.
 */
package dubstep.solution;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.PrintStream;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Runs the program as a user does: tiny data files and an SQL file in a temporary folder, the
 * output read back.
 */
public class MainTest {
	/**
	 * JUnit makes a new temporary folder for each test and deletes it afterwards. Each run call
	 * also takes a new subfolder, so runs never see each other's files.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * R covers the int, decimal, string and date column types. S shares column A with R, and only
	 * A = 1 and A = 3 appear in both, which the join tests depend on.
	 */
	static final String TABLES = "CREATE TABLE R (A int, B decimal, C varchar(10), D date);\n"
			+ "CREATE TABLE S (A int, E int);\n";

	/**
	 * Captured standard error of the most recent run call, kept for tests that check messages or
	 * the debug plan.
	 */
	String err;

	/** Writes R.dat and S.dat, runs TABLES and then the queries, returns standard output. */
	String run(String queries, String... options) throws Exception {
		File data = folder.newFolder();
		Files.writeString(new File(data, "R.dat").toPath(), "1|2.5|abc|1995-01-01\n"
				+ "2|4.0|abd|1995-07-01\n3|1.5|xyz|1996-01-01\n4|3.0|abc|1994-01-01\n");
		Files.writeString(new File(data, "S.dat").toPath(), "1|10\n3|30\n5|50\n");
		File sql = new File(data, "q.sql");
		Files.writeString(sql.toPath(), TABLES + queries);
		// Extra options such as --debug come first, then --data and the folder, then the SQL file,
		// which Main takes as a file because it is not a flag.
		String[] args = new String[options.length + 3];
		System.arraycopy(options, 0, args, 0, options.length);
		args[options.length] = "--data";
		args[options.length + 1] = data.getPath();
		args[options.length + 2] = sql.getPath();
		// Both streams are restored in finally, so an exception from main does not leave later
		// tests writing into these buffers.
		PrintStream out = System.out, errStream = System.err;
		ByteArrayOutputStream outBytes = new ByteArrayOutputStream();
		ByteArrayOutputStream errBytes = new ByteArrayOutputStream();
		System.setOut(new PrintStream(outBytes, true));
		System.setErr(new PrintStream(errBytes, true));
		try {
			Main.main(args);
		} finally {
			System.setOut(out);
			System.setErr(errStream);
		}
		err = errBytes.toString();
		return outBytes.toString();
	}

	static String lines(String... lines) {
		// Each line ends with a newline, matching println in Main.
		return String.join("\n", lines) + "\n";
	}

	@Test
	public void declaresAndScansTable() throws Exception {
		assertEquals(lines("1|2.5|abc|1995-01-01", "2|4.0|abd|1995-07-01",
				"3|1.5|xyz|1996-01-01", "4|3.0|abc|1994-01-01"), run("SELECT * FROM R;"));
		assertEquals("", err);
	}

	@Test
	public void projectsExpressionsAndTableColumns() throws Exception {
		// For A = 1, B * 2 = 5.0 and A + 1 = 2. In the second query, the lower-case r names R, and
		// the cross product with the two S rows where A < 5 repeats R's A = 1 row twice.
		assertEquals(lines("1|5.0|2", "2|8.0|3"),
				run("SELECT A, B * 2, A + 1 AS X FROM R WHERE A < 3;"));
		assertEquals(lines("1|2.5|abc|1995-01-01", "1|2.5|abc|1995-01-01"),
				run("SELECT r.* FROM r, S WHERE r.A = 1 AND S.A < 5;"));
	}

	@Test
	public void filtersRows() throws Exception {
		// A > 1 leaves 2, 3 and 4. Row 2 passes through abd LIKE 'a%', row 4 through both parts,
		// and row 3 (xyz, 1996) through neither.
		assertEquals(lines("2", "4"), run("SELECT A FROM R WHERE A > 1 AND "
				+ "(C LIKE 'a%' OR D < DATE('1995-06-01'));"));
		assertEquals(lines("2", "3"), run("SELECT A FROM R WHERE A BETWEEN 2 AND 3;"));
		assertEquals(lines("1", "4"), run("SELECT A FROM R WHERE A IN (1, 4);"));
		assertEquals(lines("2", "3", "4"), run("SELECT A FROM R WHERE NOT (A = 1);"));
		assertEquals(lines("small", "big"), run("SELECT CASE WHEN A > 2 THEN 'big' "
				+ "ELSE 'small' END FROM R WHERE A IN (2, 3);"));
		assertEquals(lines("-1|-2.5"), run("SELECT -A, -B FROM R WHERE A = 1;"));
	}

	@Test
	public void joins() throws Exception {
		String joined = lines("1|10", "3|30");
		assertEquals(joined, run("SELECT R.A, E FROM R, S WHERE R.A = S.A;"));
		assertEquals(joined, run("SELECT R.A, E FROM R JOIN S ON R.A = S.A;"));
		// A natural join on A keeps all of R's columns followed by all of S's, so A appears twice
		// in each row.
		assertEquals(lines("1|2.5|abc|1995-01-01|1|10", "3|1.5|xyz|1996-01-01|3|30"),
				run("SELECT * FROM R NATURAL JOIN S;"));
		assertEquals(joined, run("SELECT J.A, J.E FROM (R JOIN S ON R.A = S.A) AS J;"));
	}

	@Test
	public void queriesSubSelect() throws Exception {
		assertEquals(lines("3", "4"),
				run("SELECT T.X FROM (SELECT A AS X FROM R) AS T WHERE T.X > 2;"));
	}

	@Test
	public void aggregates() throws Exception {
		// Groups come out sorted by C. For abc, the rows with A = 1 and A = 4 give SUM(B) 2.5 +
		// 3.0 = 5.5, two rows, two distinct A values, AVG 2.75, MIN 1 and MAX 4.
		assertEquals(lines("abc|5.5|2|2|2.75|1|4", "abd|4.0|1|1|4.0|2|2", "xyz|1.5|1|1|1.5|3|3"),
				run("SELECT C, SUM(B), COUNT(*), COUNT(DISTINCT A), AVG(B), MIN(A), MAX(A) "
						+ "FROM R GROUP BY C;"));
		// Without GROUP BY the whole table is a single group: SUM 1+2+3+4 = 10, COUNT 4 and AVG
		// 2.5.
		assertEquals(lines("10|4|2.5"), run("SELECT SUM(A), COUNT(*), AVG(A) FROM R;"));
		assertEquals(lines("abc|0|0|2", "abd|0|1|1", "xyz|1|1|1"), run("SELECT C, CASE WHEN C "
				+ "NOT LIKE 'a%' THEN 1 ELSE 0 END, CASE WHEN NOT C = 'abc' THEN 1 ELSE 0 END, "
				+ "COUNT(*) FROM R GROUP BY C;"));
	}

	@Test
	public void sortsAndLimits() throws Exception {
		// C descending puts xyz first. The two abc rows tie on C and are then ordered by A
		// ascending, giving 1 before 4.
		assertEquals(lines("3|xyz", "2|abd", "1|abc", "4|abc"),
				run("SELECT A, C FROM R ORDER BY C DESC, A;"));
		assertEquals(lines("4", "3"), run("SELECT A FROM R ORDER BY A DESC LIMIT 2;"));
		assertEquals(lines("2", "3"), run("SELECT A FROM R LIMIT 2 OFFSET 1;"));
		// Counts the entries of /proc/self/fd, the process's open file descriptors, before and
		// after a sorted query. Equal counts show that the query left no data file open. This
		// check needs a Linux /proc filesystem.
		int openFiles = new File("/proc/self/fd").list().length;
		run("SELECT A FROM R ORDER BY A;");
		assertEquals(openFiles, new File("/proc/self/fd").list().length);
	}

	@Test
	public void unionAllGivesRowsOfBoth() throws Exception {
		assertEquals(lines("1", "2", "3", "4", "1", "3", "5"),
				run("SELECT A FROM R UNION ALL SELECT A FROM S;"));
	}

	@Test
	public void reportsWhatItCannotDoAndGoesOn() throws Exception {
		// Each failing statement is followed by a query that prints 1. Five 1s show that every
		// statement after a failure still ran, and err holds one message per failure, in order.
		assertEquals(lines("1", "1", "1", "1", "1"),
				run("SELECT * FROM Q;\nSELECT A FROM S WHERE A = 1;\n"
						+ "CREATE TABLE Z (A blob);\nSELECT A FROM S WHERE A = 1;\n"
						+ "SELECT DISTINCT A FROM R;\nSELECT A FROM S WHERE A = 1;\n"
						+ "SELECT C, SUM(A) FROM R GROUP BY C HAVING SUM(A) > 1;\n"
						+ "SELECT A FROM S WHERE A = 1;\n"
						+ "SELECT * FROM R LEFT OUTER JOIN S ON R.A = S.A;\n"
						+ "SELECT A FROM S WHERE A = 1;\n"));
		assertEquals(lines("Unknown Table Reference: Q; Known Tables: R, S",
				"Unknown column type: blob", "Unimplemented feature: DISTINCT",
				"Unimplemented feature: HAVING", "Unimplemented feature: OUTER JOIN"), err);
	}

	@Test
	public void reportsMissingDataFile() throws Exception {
		// T is declared, but no T.dat is written, so opening the scan fails.
		run("CREATE TABLE T (A int);\nSELECT * FROM T;");
		assertTrue(err, err.startsWith("Cannot read table T: "));
	}

	@Test
	public void debugPrintsThePlan() throws Exception {
		assertEquals(lines("1"), run("SELECT A FROM R WHERE A < 2;", "--debug"));
		// The plan goes to standard error, one node per line, each child indented two spaces under
		// its parent.
		assertEquals(lines("PROJECTION", "  SELECT[A < 2]", "    SCAN[R]"), err);
	}

	@Test
	public void readsStandardInputWhenNoFileIsNamed() throws Exception {
		// Does not use run, which always names a file. Swapping System.in makes Main read the
		// statements from standard input. Here R has a single column and R.dat holds 1 and 2, so A
		// = 1 gives A + 1 = 2.
		InputStream in = System.in;
		PrintStream out = System.out;
		ByteArrayOutputStream outBytes = new ByteArrayOutputStream();
		System.setIn(new ByteArrayInputStream(
				"CREATE TABLE R (A int);\nSELECT A + 1 FROM R WHERE A = 1;".getBytes()));
		System.setOut(new PrintStream(outBytes, true));
		try {
			File data = folder.newFolder();
			Files.writeString(new File(data, "R.dat").toPath(), "1\n2\n");
			Main.main(new String[] {"--data", data.getPath()});
		} finally {
			System.setIn(in);
			System.setOut(out);
		}
		assertEquals(lines("2"), outBytes.toString());
	}
}
