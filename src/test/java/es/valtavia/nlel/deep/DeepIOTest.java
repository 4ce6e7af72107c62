/*
 * Runs parts of the deep package end to end. Two tests start main classes in a child JVM whose
 * working folder is the temporary root, then compare the files they write. The third drives
 * AdjustBiases's loaders directly and recomputes its bias per column. The first test writes its
 * input at an absolute path, uses that path only when nothing is there yet, and removes the
 * outermost folder it created afterwards.
 */
package es.valtavia.nlel.deep;

import static es.valtavia.nlel.TestFiles.outermostMissing;
import static es.valtavia.nlel.TestFiles.write;
import static es.valtavia.nlel.TestFiles.read;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import es.valtavia.nlel.ChildJvm;
import es.valtavia.nlel.math.Matrix;

import java.io.File;

import org.apache.commons.io.FileUtils;
import org.junit.Assume;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class DeepIOTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void similarityConfusionMatrixWritesCosinesOfTheUpperTriangle() throws Exception {
		File in = new File("/home/user/workspace/autoencoder_mycode/projections10");
		// The test is skipped rather than overwrite an existing file there. outermostMissing
		// records the highest folder the write will create, so the finally block deletes exactly
		// what the test added.
		Assume.assumeFalse(in.exists());
		File created = outermostMissing(in);
		try {
			// The expected 3x3 output shows the '#' line is not a row. With rows (1,0,0), (1,1,0)
			// and (0,0,2), only rows 0 and 1 share a direction, with cosine 1/sqrt(2) printed as
			// the float 0.70710677. Entries below the diagonal stay 0.0.
			write(in, "# projections\n1 0 0\n1 1 0\n0 0 2\n");
			// The program writes into output/deep under its working folder, and that folder must
			// already exist.
			new File(tmp.getRoot(), "output/deep").mkdirs();
			ChildJvm.run(tmp.getRoot(), null, "es.valtavia.nlel.deep.SimilarityConfusionMatrix");
			assertEquals("1.0 0.70710677 0.0\n0.0 1.0 0.0\n0.0 0.0 1.0\n",
					read(new File(tmp.getRoot(), "output/deep/10Confusion.txt")));
		} finally {
			FileUtils.deleteQuietly(created);
		}
	}

	@Test
	public void conversionsWriteBinaryAndOneBasedTriples() throws Exception {
		File deep = new File(tmp.getRoot(), "output/deep");
		// the empty lines are documents with no features
		write(new File(deep, "en200x3000trainwikiInputMatrix.txt"), "3:0.25 7:2\n\n0:5\n");
		write(new File(deep, "en200x3000trainwikiwcInputMatrix.txt"), "0:2.5 4:1\n\n2:3\n");
		ChildJvm.run(tmp.getRoot(), null, "es.valtavia.nlel.deep.io.ConvertCont2Binary");
		ChildJvm.run(tmp.getRoot(), null, "es.valtavia.nlel.deep.io.ConvertTXT2DAT");
		assertEquals("3:1.0 7:1.0 \n\n0:1.0 \n", read(new File(deep, "en200x3000trainwikibinInputMatrix.txt.temp")));
		assertEquals("1\t1\t2.5\n1\t5\t1.0\n3\t3\t3.0\n", read(new File(deep, "en200x3000trainwikiwcInputMatrix.dat")));
	}

	@Test
	public void adjustBiasesAveragesDataMinusReconstructionPerColumn() throws Exception {
		File data = tmp.newFile("data.txt"), recon = tmp.newFile("recon.txt");
		write(data, "0:1 2:0.5\n\n1:2\n");
		// The expected biases show that the empty data line is skipped, so the data rows are
		// (1,0,0.5) and (0,2,0). They also show that 'x' counts as 0, so column 2 gives (0.5-0.25
		// + 0-0)/2 = 0.125.
		write(recon, "0.5 0 0.25\n0.5 0.75 x\n");
		AdjustBiases adjust = new AdjustBiases();
		adjust.loadData(data.getPath(), 2, 3);
		adjust.loadRecon(recon.getPath(), 2, 3);
		double[] bias = new double[3];
		// as AdjustBiases.main does for each column
		for (int i = 0; i < 3; i++)
			bias[i] = Matrix.sumCols(Matrix.subtract(new double[][] { Matrix.getCol(adjust.data, i) },
					new double[][] { Matrix.getCol(adjust.recon, i) }))[0] / adjust.data.length;
		assertArrayEquals(new double[] { 0, 0.625, 0.125 }, bias, 1e-12);
	}
}
