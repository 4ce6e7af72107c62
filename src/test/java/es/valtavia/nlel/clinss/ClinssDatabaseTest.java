/*
 * Integration tests of the English, Hindi and Gujarati stores and of RelevanceJudgment's pooling,
 * run against a local MySQL database. open records a table's next AUTO_INCREMENT value in nextId,
 * so each test expects its first inserted row to get that id. The @After restore then deletes
 * every row from nextId up and resets the counter. printed captures what queryDB writes to
 * standard output.
 */
package es.valtavia.nlel.clinss;

import static es.valtavia.nlel.TestFiles.outermostMissing;
import static es.valtavia.nlel.TestFiles.write;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import es.valtavia.nlel.ChildJvm;
import es.valtavia.nlel.db.DriverManagerClass;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import org.apache.commons.io.FileUtils;
import org.junit.After;
import org.junit.Assume;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Against the local clinss database (share/clinss.sql). Each test removes the rows it wrote and
 * puts the table's AUTO_INCREMENT back.
 */
public class ClinssDatabaseTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	interface Job {
		void run() throws Exception;
	}

	private Connection con;
	private String table;
	/**
	 * This is read before any insert, so it is the id the first new row gets and the lower bound
	 * that restore deletes from.
	 */
	private long nextId;

	private void open(String table) throws Exception {
		this.table = table;
		con = DriverManager.getConnection("jdbc:mysql://localhost/clinss?characterEncoding=UTF-8", "dbuser", "DB_PASSWORD");
		PreparedStatement ps = con.prepareStatement("SELECT AUTO_INCREMENT FROM information_schema.TABLES WHERE TABLE_SCHEMA = 'clinss' AND TABLE_NAME = ?");
		ps.setString(1, table);
		ResultSet rs = ps.executeQuery();
		rs.next();
		nextId = rs.getLong(1);
	}

	@After
	public void restore() throws Exception {
		// Tests that never call open, such as the chargeDB one, have no connection and so nothing
		// to restore.
		if (con == null)
			return;
		PreparedStatement ps = con.prepareStatement("DELETE FROM " + table + " WHERE id >= ?");
		ps.setLong(1, nextId);
		ps.executeUpdate();
		// Deleting rows does not lower the counter, so it is set back explicitly.
		con.createStatement().executeUpdate("ALTER TABLE " + table + " AUTO_INCREMENT = " + nextId);
		con.close();
	}

	private static String printed(Job job) throws Exception {
		PrintStream out = System.out;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		System.setOut(new PrintStream(buf, true, "UTF-8"));
		try {
			job.run();
		} finally {
			// System.out is restored in finally, so a job that throws does not leave later output
			// going into the buffer.
			System.setOut(out);
		}
		return buf.toString("UTF-8");
	}

	// The near row (a day after the asked date) is listed under its new id, the far one (two days
	// after) is not.
	private void assertListedNearOnly(String out, String nearTitle, String prefix) {
		// With nextId 42 and prefix english, the expected line is 42 TAB Budget session TAB
		// 1901-01-03 TAB english-document-42.txt, so the listed file name follows the new id, not
		// the name passed to WriteToDB.
		assertTrue(out, out.contains(nextId + "\t" + nearTitle + "\t1901-01-03\t" + prefix + "-document-" + nextId + ".txt\n"));
		// The far row uses far as both title and content, so any occurrence of the word means that
		// row was listed.
		assertFalse(out, out.contains("far"));
	}

	@Test
	public void englishStoresTheFileNameAsTheNextIdAndReadsItBack() throws Exception {
		open("english");
		final English en = new English();
		en.WriteToDB("english-document-7.txt", "Budget session", "near", 1901, 1, 3, "non-fire-doc");
		en.WriteToDB("english-document-8.txt", "far", "far", 1901, 1, 4, "non-fire-doc");
		assertEquals("Budget session", en.getDoc((int) nextId).getTitle());
		assertListedNearOnly(printed(new Job() {
			public void run() throws Exception {
				en.queryDB(1901, 1, 2);
			}
		}), "Budget session", "english");
	}

	@Test
	public void hindiKeepsDevanagariAndListsNearDates() throws Exception {
		open("hindi");
		final Hindi hi = new Hindi();
		hi.WriteToDB("hindi-document-7.txt", "बजट सत्र", "near", 1901, 1, 3, "a.html");
		hi.WriteToDB("hindi-document-8.txt", "far", "far", 1901, 1, 4, "b.html");
		assertEquals("बजट सत्र", hi.getDoc((int) nextId).getTitle());
		assertListedNearOnly(printed(new Job() {
			public void run() throws Exception {
				hi.queryDB(1901, 1, 2);
			}
		}), "बजट सत्र", "hindi");
	}

	// main stores hindi-document-N.txt as row N
	@Test
	public void hindiMainStoresEachDocumentUnderItsNumber() throws Exception {
		File dir = new File("/media/msmith/data/clinss/hindi/hindi/");
		// The test is skipped when the folder the program reads already exists, so it only
		// creates, and later deletes, folders that were absent.
		Assume.assumeFalse(dir.exists());
		// This is the topmost folder this test will create, and it is removed whole in finally.
		File created = outermostMissing(dir);
		open("hindi");
		// The document number is set five past the next id, so the row can only come from the file
		// name: with nextId 42, hindi-document-47.txt must be read back as row 47, which restore
		// later deletes.
		long n = nextId + 5;
		try {
			write(new File(dir, "hindi-document-" + n + ".txt"), "<title>Budget</title><date>10-02-2010</date><content>x</content>");
			// The mapping file is placed under tmp's root, which ChildJvm makes the child's
			// working folder.
			write(new File(tmp.getRoot(), "etc/Hindi-Mapping.txt"), "a.html\thindi-document-" + n + ".txt\n");
			ChildJvm.run(tmp.getRoot(), null, "es.valtavia.nlel.clinss.Hindi");
			assertEquals("Budget", new Hindi().getDoc((int) n).getTitle());
		} finally {
			FileUtils.deleteQuietly(created);
		}
	}

	@Test
	public void gujaratiListsRowsAsGujaratiDocuments() throws Exception {
		open("gujarati");
		final Gujarati gu = new Gujarati();
		gu.WriteToDB("gujarati-document-7.txt", "બજેટ રજૂ", "near", 1901, 1, 3, "NA");
		gu.WriteToDB("gujarati-document-8.txt", "far", "far", 1901, 1, 4, "NA");
		assertEquals("બજેટ રજૂ", gu.getDoc((int) nextId).getTitle());
		assertListedNearOnly(printed(new Job() {
			public void run() throws Exception {
				gu.queryDB(1901, 1, 2);
			}
		}), "બજેટ રજૂ", "gujarati");
	}

	private static String qrel(Connection c) throws Exception {
		// Rows are read in lang1, lang2 order, so the string compares the same whatever the
		// insertion order.
		ResultSet rs = c.createStatement().executeQuery("SELECT lang1, lang2, score FROM junitqrel ORDER BY lang1, lang2");
		String s = "";
		while (rs.next())
			s += rs.getString(1) + " " + rs.getString(2) + " " + rs.getString(3) + "\n";
		return s;
	}

	// Lines past rank 10 and hidden files are left out; a second chargeDB adds nothing.
	@Test
	public void chargeDBPoolsSummedScoresOnce() throws Exception {
		File dir = tmp.newFolder("pool");
		Files.write(new File(dir, "runA").toPath(), "q1 Q0 d1 1 0.5 a\nq1 Q0 d2 2 0.25 a\n".getBytes(StandardCharsets.UTF_8));
		Files.write(new File(dir, "runB").toPath(), "q2 Q0 d1 1 2.0 b\nq1 Q0 d1 1 1.0 b\nq1 Q0 d3 11 4.0 b\n".getBytes(StandardCharsets.UTF_8));
		Files.write(new File(dir, ".hidden").toPath(), "not a run\n".getBytes(StandardCharsets.UTF_8));
		RelevanceJudgment rj = new RelevanceJudgment("hi");
		rj.loadRuns(dir.listFiles(), 10);
		rj.dms = new DriverManagerClass();
		rj.dms.createConnection("localhost");
		Connection c = DriverManager.getConnection("jdbc:mysql://localhost/clinss", "dbuser", "PASSWORD");
		try {
			rj.dms.createQrelTable("clinss", "junitqrel");
			rj.chargeDB("clinss", "junitqrel");
			String first = qrel(c);
			// q1 d1 is 0.5 from runA plus 1.0 from runB, giving 1.500. q1 d2 keeps 0.25. q1 d3, at
			// rank 11, is past the cut of 10 given to loadRuns. q2 d1 is 2.0.
			assertEquals("q1 d1 1.500\nq1 d2 0.250\nq2 d1 2.000\n", first);
			rj.chargeDB("clinss", "junitqrel");
			assertEquals(first, qrel(c));
		} finally {
			c.createStatement().execute("DROP TABLE IF EXISTS junitqrel");
			c.close();
			rj.dms.closeConnection();
		}
	}
}
