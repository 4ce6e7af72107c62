/*
 * Builds a SimilarityMatrix from two sparse matrices and an autoencoder weights file, all written
 * in the temporary folder. It then checks the cosine output file, the linear code written by
 * writeTestProjections, and the refusal of a weights file with too few layers. The helper load
 * sets the prefix and output folder before reading the inputs, and every output file name carries
 * that prefix.
 */
package es.valtavia.nlel.mt;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import es.valtavia.nlel.data.Handler;
import es.valtavia.nlel.deep.AutoencoderWeights;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class SimilarityMatrixTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Both matrices are written as "row column value" triples. The last argument is the number of
	 * layers the weights file must hold.
	 */
	SimilarityMatrix load(String m1, String m2, File weights, int totLayers) throws Exception {
		File dir = tmp.getRoot();
		FileUtils.writeStringToFile(new File(dir, "m1.dat"), m1, "UTF-8");
		FileUtils.writeStringToFile(new File(dir, "m2.dat"), m2, "UTF-8");
		SimilarityMatrix sm = new SimilarityMatrix();
		sm.setPrefix("test-octave");
		sm.setOutdir(dir.getPath());
		sm.m1 = Handler.loadSparseMatrix(new File(dir, "m1.dat").getPath());
		sm.m2 = Handler.loadSparseMatrix(new File(dir, "m2.dat").getPath());
		sm.loadAutoencoder(weights.getPath(), false, "linear", totLayers);
		return sm;
	}

	@Test
	public void identicalRowsScoreOne() throws Exception {
		// The rows of m2 (columns 1 and 5, then columns 0 and 2) repeat m1's rows 1 and 0 with the
		// same values. m1's row 2 matches neither.
		SimilarityMatrix sm = load("0 0 1\n0 2 2\n1 1 1\n1 5 3\n2 3 1\n", "0 1 1\n0 5 3\n1 0 1\n1 2 2\n",
				AutoencoderWeights.write(tmp.newFile("w"), 6, 4, 3, 4, 6), 4);
		sm.calculateSimilarity();
		// One output line per m2 row, with one cosine per m1 row.
		List<String> lines = FileUtils.readLines(new File(tmp.getRoot(), "sim-test-octave.txt"), "UTF-8");
		assertEquals(2, lines.size());
		for (int i = 0; i < 2; i++) {
			String[] s = lines.get(i).trim().split(" ");
			assertEquals(3, s.length);
			// test row 0 is training row 1 and test row 1 is training row 0
			for (int j = 0; j < 3; j++)
				if (j == 1 - i)
					assertEquals(1.0, Double.parseDouble(s[j]), 1e-12);
				else
					assertTrue(Double.parseDouble(s[j]) < 1 - 1e-6);
		}
	}

	@Test
	@SuppressWarnings("unchecked")
	public void linearCodeIsTheInputTimesW1PlusItsLastRowAtUnitLength() throws Exception {
		File w = tmp.newFile("w");
		// w1: 2 inputs + bias row, 2 code units; w2 decodes
		FileUtils.writeStringToFile(w, "# name: w1\n# type: matrix\n# rows: 3\n# columns: 2\n 1 0\n 0 2\n 1 -1\n"
				+ "# name: w2\n# type: matrix\n# rows: 3\n# columns: 2\n 0 0\n 0 0\n 0 0\n", "UTF-8");
		// Only m2 is projected here. Its rows (2,0) and (0,1) are multiplied by w1's first two
		// rows, the last row is added, and the result is divided by its length, sqrt(10) for
		// (3,-1).
		SimilarityMatrix sm = load("0 0 1\n", "0 0 2\n1 1 1\n", w, 2);
		sm.writeTestProjections();
		// The codes are stored as a Java-serialised List<double[]> in the output folder, under a
		// name carrying the prefix.
		ObjectInputStream in = new ObjectInputStream(new FileInputStream(new File(tmp.getRoot(), "h2-test-octave.obj")));
		List<double[]> h2 = (List<double[]>) in.readObject();
		in.close();
		// (2, 0) gives (3, -1); (0, 1) gives (1, 1)
		assertArrayEquals(new double[] { 3 / Math.sqrt(10), -1 / Math.sqrt(10) }, h2.get(0), 1e-12);
		assertArrayEquals(new double[] { Math.sqrt(0.5), Math.sqrt(0.5) }, h2.get(1), 1e-12);
	}

	@Test
	public void weightsFileWithoutAllLayersIsRefused() throws Exception {
		try {
			// This weights file holds matrices only up to w4, so asking for 8 layers fails at w5.
			load("0 0 1\n", "0 0 1\n", AutoencoderWeights.write(tmp.newFile("w"), 6, 4, 3, 4, 6), 8);
			fail();
		} catch (IOException e) {
			assertTrue(e.getMessage().endsWith("no matrix w5"));
		}
	}
}
