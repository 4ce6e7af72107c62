/*
 * Checks the sparse-matrix data code. ConvertData's main runs in a child JVM and turns a one-based
 * tab-separated row, column, value file into a column-wise text format. Handler.loadSparseMatrix
 * parses triples into nested trove maps, keyed first by row and then by column.
 */
package es.valtavia.nlel.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import es.valtavia.nlel.ChildJvm;

import gnu.trove.map.hash.TIntDoubleHashMap;
import gnu.trove.map.hash.TIntObjectHashMap;

import java.io.File;

import org.apache.commons.io.FileUtils;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class DataTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void convertDataWritesColumnsOfPositiveEntries() throws Exception {
		File dir = tmp.getRoot();
		FileUtils.writeStringToFile(new File(dir, "oct.txt"), "1\t1\t0.5\n3\t1\t2\n2\t2\t1.5\n", "UTF-8");
		ChildJvm.run(dir, null, "es.valtavia.nlel.data.ConvertData", "oct.txt", "svd.txt");
		// The header gives 3 rows (the largest row), 2 columns and 3 entries. Then each column
		// gives its entry count, followed by one line per entry with the zero-based row and the
		// value. Column 1 holds rows 1 and 3 as "0 0.5" and "2 2.0"; column 2 holds row 2 as "1
		// 1.5".
		assertEquals("3 2 3\n2\n0 0.5\n2 2.0\n1\n1 1.5\n", FileUtils.readFileToString(new File(dir, "svd.txt"), "UTF-8"));
		// Given only one file argument, the program prints a usage message instead of converting.
		assertTrue(ChildJvm.run(dir, null, "es.valtavia.nlel.data.ConvertData", "oct.txt").startsWith("Usage:"));
	}

	@Test
	public void loadSparseMatrixReadsSpaceOrTabLinesAndKeepsTheLastValue() throws Exception {
		File f = tmp.newFile("m.txt");
		// Both separators are accepted. The repeated (1,2) entry keeps its later value 0.75, and
		// the negative value is stored as is.
		FileUtils.writeStringToFile(f, "1 2 0.5\n1\t3\t1.5\n2 1 -2\n1 2 0.75\n", "UTF-8");
		TIntObjectHashMap<TIntDoubleHashMap> m = Handler.loadSparseMatrix(f.getPath());
		assertEquals(2, m.size());
		assertEquals(2, m.get(1).size());
		assertEquals(0.75, m.get(1).get(2), 0);
		assertEquals(1.5, m.get(1).get(3), 0);
		assertEquals(-2, m.get(2).get(1), 0);
	}
}
