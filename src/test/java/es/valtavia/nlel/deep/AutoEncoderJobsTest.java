/*
 * Trains and reads back the autoencoder and RBM stacks through their main programs, each run in a
 * child JVM on a temporary working folder. Every test first writes the input matrices, id maps and
 * config files under the fixed relative names the programs derive from language, corpus and size
 * settings, then checks the logs, saved objects and output files. matrix builds a reproducible
 * sparse input. bibleStack serialises three small pretrained RBMs for the FineTune and
 * BottleNeckPlot runs.
 */
package es.valtavia.nlel.deep;

import static es.valtavia.nlel.TestFiles.outermostMissing;
import static es.valtavia.nlel.TestFiles.write;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import es.valtavia.nlel.ChildJvm;

import com.syvys.jaRBM.Layers.LogisticLayer;
import com.syvys.jaRBM.RBMImpl;

import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.util.List;
import java.util.Random;

import org.apache.commons.io.FileUtils;
import org.junit.Assume;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class AutoEncoderJobsTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** rows sparse "index:value" rows of dim columns, each one of two word groups (counts if wc). */
	static String matrix(int rows, int dim, boolean wc) {
		// Seeding by the row count makes each size produce the same matrix on every run.
		Random random = new Random(rows);
		StringBuilder sb = new StringBuilder();
		for (int r = 0; r < rows; r++) {
			// A row uses only one half of the columns, starting at 0 or dim/2. For dim 12, that is
			// indices 0 to 5 or 6 to 11.
			int group = random.nextInt(2) * dim / 2;
			for (int j = group; j < group + dim / 2; j++)
				if (j == group || random.nextInt(3) > 0)
					sb.append(j).append(':').append(wc ? 1 + random.nextInt(3) : 1).append(' ');
			sb.append('\n');
		}
		return sb.toString();
	}

	static void assertNumbersPerLine(File f, int lines, int numbers) throws Exception {
		List<String> l = FileUtils.readLines(f, "UTF-8");
		assertEquals(lines, l.size());
		for (String line : l) {
			// Each line must have exactly the given count of space-separated numbers, none of them
			// NaN.
			String[] cols = line.trim().split(" ");
			assertEquals(numbers, cols.length);
			for (String c : cols)
				assertFalse(Double.isNaN(Double.parseDouble(c)));
		}
	}

	@Test
	public void autoEncoderMainTrainsAStackThatAnalyseRBMNetReadsBack() throws Exception {
		File dir = tmp.getRoot();
		// The name combines lang en, suffix 5x20000, train, corpus movie-dic and Random, as the
		// config below sets them.
		write(new File(dir, "output/deep/en5x20000trainmovie-dicInputMatrixRandom.txt"), matrix(100, 12, false));
		// AnalyseRBMNet expects 573 test rows for movie-dic; the logged error scores the first 500
		write(new File(dir, "output/deep/en5x20000testmovie-dicInputMatrix.txt"), matrix(573, 12, false));
		StringBuilder idMap = new StringBuilder();
		for (int i = 0; i < 12; i++)
			idMap.append(i).append("\tterm").append(i).append('\t').append(i + 1).append('\n');
		write(new File(dir, "etc/en_movie-dic_newIdMap_5x20000.txt"), idMap.toString());
		new File(dir, "objects/deep/movie-dic").mkdirs();
		new File(dir, "output/deep/movie-dic").mkdirs();
		// Here dim 12 matches the matrices written above; the stack is 12 to 6 (logistic) to 2
		// (linear).
		String conf = "lang=en\ncorpus=movie-dic\nsuffix=5x20000\ndim=12\nlayers=2\nvlayer=logistic\n"
				+ "h1layer=logistic\nh1layersize=6\nh2layer=linear\nh2layersize=2\nlr1=0.1\nlr2=0.01\n"
				+ "epoch=3\nbackepoch=3\nbatchsize=10\n";
		write(new File(dir, "bp.conf"), conf + "backprop=true\n");
		write(new File(dir, "rbm.conf"), conf + "backprop=false\n");

		String out = ChildJvm.run(dir, null, "es.valtavia.nlel.deep.AutoEncoderMain", "bp.conf");
		// With epoch=3, the last backprop epoch is logged as 2.
		assertTrue(out, out.contains("backprop training error epoch: 2 = ") && out.endsWith("Exiting Successfully.\n"));
		double logged = Double.parseDouble(FileUtils.readFileToString(new File(dir, "etc/en-error.log"), "UTF-8").trim());
		// The error log holds a single number, which must lie strictly between 0 and 1.
		assertTrue("" + logged, logged > 0 && logged < 1);
		// each RBM is cached under the layers up to its own, so a second run reads both back
		out = ChildJvm.run(dir, null, "es.valtavia.nlel.deep.AutoEncoderMain", "rbm.conf");
		assertTrue(out, out.contains("Object 0 Read\nObject 1 Read\n") && !out.contains("training greedily"));

		// with backprop the tuned net is read, without it the two RBMs
		for (String backprop : new String[] { "-backprop", "" }) {
			out = ChildJvm.run(dir, null, "es.valtavia.nlel.deep.AnalyseRBMNet", backprop.isEmpty() ? "rbm.conf" : "bp.conf");
			assertTrue(out, out.matches("(?s).*Recon Error Before Naormalisation = 0\\.\\d+.*"));
			String name = "-5x20000-logistic-12-logistic-6-linear-2" + backprop + "-lr-0.1.txt";
			// There is one line per test row (573). Projections have the top layer's 2 values per
			// line, and reconstructions have dim's 12.
			assertNumbersPerLine(new File(dir, "output/deep/movie-dic/projection" + name), 573, 2);
			assertNumbersPerLine(new File(dir, "output/deep/movie-dic/recon" + name), 573, 12);
		}
	}

	@Test
	public void tempAutoEncoderMainTrainsAnRSMThatExportRBM2OctaveWrites() throws Exception {
		// ExportRBM2Octave writes to this fixed path, so the test skips if it already exists and
		// deletes the created folders afterwards.
		File out = new File("/home/jdoe/workspace/autoencoder/obj/movievhenwcjv");
		Assume.assumeFalse(out.exists());
		File created = outermostMissing(out);
		try {
			out.getParentFile().mkdirs();
			File dir = tmp.getRoot();
			// the sizes ExportRBM2Octave's object name gives
			write(new File(dir, "output/deep/en5x20000trainmovie-dicwcInputMatrixRandom.txt"), matrix(20, 2895, true));
			// An empty test matrix is enough for this run, which only trains and saves.
			write(new File(dir, "output/deep/en5x20000testmovie-dicwcInputMatrix.txt"), "");
			new File(dir, "objects/deep/movie-dic").mkdirs();
			new File(dir, "etc").mkdirs();
			write(new File(dir, "rsm.conf"), "lang=en\ncorpus=movie-dic\nsuffix=5x20000\ndim=2895\nlayers=1\n"
					+ "vlayer=rsmsoftmax\nh1layer=rsmstobinary\nh1layersize=500\nlr1=0.1\nepoch=1\nbatchsize=10\n"
					+ "wordcount=true\n");
			String log = ChildJvm.run(dir, null, "es.valtavia.nlel.deep.TempAutoEncoderMain", "rsm.conf");
			assertTrue(log, log.contains("RBM0 Trained!") && log.endsWith("Exiting Successfully.\n"));

			log = ChildJvm.run(dir, null, "es.valtavia.nlel.deep.io.ExportRBM2Octave");
			assertEquals("", log);
			List<String> lines = FileUtils.readLines(out, "UTF-8");
			// Three Octave blocks, each with 5 header lines: a 2895 by 500 weight matrix, then one
			// row of 500 values, then one row of 2895 values.
			assertEquals(5 + 2895 + 5 + 1 + 5 + 1, lines.size());
			assertEquals("# rows: 2895", lines.get(3));
			assertEquals("# columns: 500", lines.get(4));
			assertEquals(500, lines.get(5).trim().split(" ").length);
			assertEquals("# columns: 500", lines.get(5 + 2895 + 4));
			assertEquals("# columns: 2895", lines.get(5 + 2895 + 6 + 4));
			assertEquals(2895, lines.get(lines.size() - 1).trim().split(" ").length);
		} finally {
			FileUtils.deleteQuietly(created);
		}
	}

	@Test
	public void tempAutoEncoderMainReadsBackEachRBMOfATwoLayerStack() throws Exception {
		File dir = tmp.getRoot();
		// Only the first layer's learning rate and one epoch are set, and backprop is not
		// configured.
		write(new File(dir, "output/deep/en5x20000trainc2InputMatrixRandom.txt"), matrix(20, 12, false));
		write(new File(dir, "output/deep/en5x20000testc2InputMatrix.txt"), "");
		new File(dir, "objects/deep/c2").mkdirs();
		new File(dir, "etc").mkdirs();
		write(new File(dir, "c2.conf"), "lang=en\ncorpus=c2\nsuffix=5x20000\ndim=12\nlayers=2\nvlayer=logistic\n"
				+ "h1layer=logistic\nh1layersize=6\nh2layer=linear\nh2layersize=2\nlr1=0.1\nepoch=1\n");
		// each RBM is saved under the layers up to its own, so the second run reads both back
		for (String step : new String[] { "RBM1 Trained!", "Object 0 Read\nObject 1 Read\n" }) {
			String out = ChildJvm.run(dir, null, "es.valtavia.nlel.deep.TempAutoEncoderMain", "c2.conf");
			assertTrue(out, out.contains(step) && out.endsWith("Exiting Successfully.\n"));
		}
	}

	@Test
	public void autoEncoderTrainsAndCachesItsRBMThenFineTunes() throws Exception {
		File dir = tmp.getRoot();
		// These names combine en, 10x500 and bible, with 2985 columns, which is what AutoEncoder
		// looks for.
		write(new File(dir, "output/deep/en10x500trainbibleInputMatrixRandom.txt"), matrix(10, 2985, false));
		write(new File(dir, "output/deep/en10x500testbibleInputMatrix.txt"), matrix(5, 2985, false));
		new File(dir, "objects/deep").mkdirs();
		new File(dir, "etc").mkdirs();
		String out = ChildJvm.run(dir, null, "es.valtavia.nlel.deep.AutoEncoder");
		// The log line for epoch 99 shows that the fine-tuning ran a hundred epochs.
		assertTrue(out, out.contains("training greedily") && out.contains("backprop training error epoch: 99 = "));
		assertTrue(new File(dir, "objects/deep/en_rbmNet_logisticstochxyz.obj").exists());
		// the RBM is saved under the name it is looked for, so the second run reads it back
		out = ChildJvm.run(dir, null, "es.valtavia.nlel.deep.AutoEncoder");
		assertTrue(out, out.contains("Object1 Read") && !out.contains("training greedily"));
		// Each of the two runs adds one line to the error log.
		assertEquals(2, FileUtils.readLines(new File(dir, "etc/en-error.log"), "UTF-8").size());
	}

	@Test
	public void miscPrintsTheCountOfEachIndexOfFiftyDraws() throws Exception {
		// Ten lines, each an index from 0 to 9 followed by a count; the counts must add up to the
		// fifty draws.
		String[] lines = ChildJvm.run(tmp.getRoot(), null, "es.valtavia.nlel.deep.Misc").split("\n");
		assertEquals(10, lines.length);
		int sum = 0;
		for (int i = 0; i < 10; i++) {
			assertTrue(lines[i], lines[i].startsWith(i + " "));
			sum += Integer.parseInt(lines[i].substring(lines[i].indexOf(' ') + 1));
		}
		assertEquals(50, sum);
	}

	/**
	 * FineTune's and BottleNeckPlot's input: 500 rows of 6590 columns (one batch for getError) and
	 * the three pretrained RBMs under their fixed names, with 4 hidden units in place of 1500 and
	 * 750 so that a run takes seconds; the third still has the 325 units the fourth RBM is built on.
	 */
	static File bibleStack(File dir) throws Exception {
		StringBuilder sb = new StringBuilder();
		for (int r = 0; r < 500; r++)
			sb.append(r % 2 * 3000 + r % 7).append(":1 ").append(6589 - r % 5).append(":1\n");
		write(new File(dir, "output/deep/enBibleInputMatrixRandom.txt"), sb.toString());
		String[] names = { "6590_1500", "1500_750", "750_325" };
		// RBM i maps units[i] to units[i + 1], giving 6590 to 4, then 4 to 4, then 4 to 325.
		int[] units = { 6590, 4, 4, 325 };
		new File(dir, "objects/deep").mkdirs();
		for (int i = 0; i < 3; i++) {
			ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(new File(dir, "objects/deep/en_rbm1_bible_" + names[i] + ".obj")));
			out.writeObject(new RBMImpl(new LogisticLayer(units[i]), new LogisticLayer(units[i + 1])));
			out.close();
		}
		new File(dir, "etc").mkdirs();
		// Both programs append their error lines to this file.
		return new File(dir, "etc/en-error.log");
	}

	@Test
	public void fineTuneLogsTheReconstructionErrorOfItsHundredUnitBottleneck() throws Exception {
		File log = bibleStack(tmp.getRoot());
		String out = ChildJvm.run(tmp.getRoot(), null, "es.valtavia.nlel.deep.FineTune");
		// The epoch 49 line shows fifty backprop epochs.
		assertTrue(out, out.contains("backprop training error epoch: 49 = "));
		assertTrue(new File(tmp.getRoot(), "objects/deep/en_rbm1_bible_325_100.obj").exists());
		String[] line = FileUtils.readFileToString(log, "UTF-8").trim().split("\t");
		// A log line holds the bottleneck size, a tab and the reconstruction error.
		assertEquals("100", line[0]);
		assertTrue(line[1], Double.parseDouble(line[1]) > 0);
	}

	@Test
	public void bottleNeckPlotLogsOneErrorPerBottleneckSize() throws Exception {
		File log = bibleStack(tmp.getRoot());
		String out = ChildJvm.run(tmp.getRoot(), null, "es.valtavia.nlel.deep.BottleNeckPlot");
		assertTrue(out, out.endsWith("Successfully Exiting...\n"));
		List<String> lines = FileUtils.readLines(log, "UTF-8");
		assertEquals(6, lines.size());
		for (int i = 0; i < 6; i++) {
			// Sizes run 80, 70, down to 30, each with its own saved RBM and log line in that
			// order.
			int size = 80 - 10 * i;
			assertTrue(new File(tmp.getRoot(), "objects/deep/en_rbm1_bible_325_" + size + ".obj").exists());
			assertEquals("" + size, lines.get(i).split("\t")[0]);
			assertTrue(lines.get(i), Double.parseDouble(lines.get(i).split("\t")[1]) > 0);
		}
	}
}
