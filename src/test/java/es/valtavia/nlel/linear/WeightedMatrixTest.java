package es.valtavia.nlel.linear;

import static org.junit.Assert.assertEquals;

import es.valtavia.nlel.structures.Vector;

import gnu.trove.map.hash.TIntFloatHashMap;

import java.io.File;

import org.apache.commons.io.FileUtils;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class WeightedMatrixTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	// a docs x 2 D matrix; every row stored, as termDocMatrixOPCA gives it
	static DMatrix d(String lang, float[][] rows) {
		DMatrix d = new DMatrix(lang, rows.length, 2);
		for (int i = 0; i < rows.length; i++) {
			d.D.m.put(i, new TIntFloatHashMap());
			for (int j = 0; j < 2; j++)
				if (rows[i][j] != 0)
					d.D.m.get(i).put(j, rows[i][j]);
		}
		return d;
	}

	@Test
	public void meanAndSMatrixOfTwoLanguages() throws Exception {
		WeightedMatrix wm = new WeightedMatrix(tmp.getRoot().getPath());
		wm.setMaxDocs(2);
		wm.setMaxDim(2);
		DMatrix[] d = { d("en", new float[][] { { 1, 2 }, { 3, 0 } }), d("hi", new float[][] { { 0, 4 }, { 1, 0 } }) };
		File out = new File(tmp.getRoot(), "out.txt");

		wm.generateMeanDMatrix(d[0], d[1]).D.printMatrix(out.getPath());
		assertEquals("0.5 3.0\n2.0 0.0\n", FileUtils.readFileToString(out, "UTF-8"));

		Vector mean = new Vector(2, wm.generateMeanVector(d));
		assertEquals(2.5 * 2.5 + 3 * 3, Vector.dotProduct(mean, mean), 1e-6);

		// (D'D of each language) / (2 languages x 2 docs), summed
		wm.generateSMatrix(d, 0).printMatrix(out.getPath());
		assertEquals("2.75 0.5\n0.5 5.0\n", FileUtils.readFileToString(out, "UTF-8"));

		// the languages' documents need not use as many terms
		d[1] = d("hi", new float[][] { { 1, 0 }, { 2, 0 } });
		wm.generateSMatrix(d, 0).printMatrix(out.getPath());
		assertEquals("3.75 0.5\n0.5 1.0\n", FileUtils.readFileToString(out, "UTF-8"));
		// a term (column 0) that no document of a language uses
		d[1] = d("hi", new float[][] { { 0, 1 }, { 0, 2 } });
		wm.generateSMatrix(d, 0).printMatrix(out.getPath());
		assertEquals("2.5 0.5\n0.5 2.25\n", FileUtils.readFileToString(out, "UTF-8"));
	}
}
