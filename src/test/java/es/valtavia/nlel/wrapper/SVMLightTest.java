/*
 * Runs SVMLight end to end on tiny SVM-light format files. It does a tuned learn over training and
 * validation data, then a test that must score 100. Last comes classify on two sparse maps, whose
 * score signs must match the classes their features were drawn from.
 */
package es.valtavia.nlel.wrapper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Through the svm_learn and svm_classify stand-ins in stubs/svm-light (libsvm-tools). SVMLight
 * writes under objects/svmlight/ of the working folder: the test removes what it added there.
 */
public class SVMLightTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private String write(String name, String text) throws Exception {
		File f = tmp.newFile(name);
		Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
		return f.getPath();
	}

	/**
	 * A sparse feature vector of two index/value pairs, the form classify takes.
	 */
	private static Map<Integer, Double> sample(int i, double a, int j, double b) {
		Map<Integer, Double> m = new HashMap<Integer, Double>();
		m.put(j, b);
		m.put(i, a);
		return m;
	}

	@Test
	public void tunedLearnThenTestAndClassifyThroughTheStandIns() throws Exception {
		// The positive rows use only features 1 and 2 and the negative rows only 3 and 4, so the
		// classes are separable; text after # is a comment in this format.
		String data = "+1 1:1 2:0.8 # mera\n-1 3:0.9 4:1 # the\n+1 1:0.7 2:1 # naam\n-1 3:1 4:0.6 # song\n";
		File dir = new File("objects/svmlight");
		List<File> added = new ArrayList<File>();
		// Walks up from objects/svmlight and records, deepest first, each folder that mkdirs is
		// about to create, so the finally block can delete children before parents.
		for (File d = dir; d != null && !d.exists(); d = d.getParentFile())
			added.add(d);
		dir.mkdirs();
		// Files present before the run; only names missing from this list are deleted afterwards.
		List<String> before = Arrays.asList(dir.list());
		SVMLight svm = new SVMLight(new File("stubs/svm-light").getAbsolutePath());
		svm.trainFile = write("train.txt", data + "+1 1:0.9 # hai\n-1 4:0.9 # is\n");
		svm.valiFile = write("vali.txt", data);
		svm.setSuffix("junit");
		svm.setTune(true);
		try {
			svm.learn();
			// The test file labels its positive row "1", not "+1". Each row has weight only on its
			// own class's features, and an accuracy of exactly 100 is expected.
			assertEquals(100.0, svm.test(write("test.txt", "1 1:0.6 2:0.6 # x\n-1 3:0.7 # y\n"), "junit"), 0);
			double[] scores = svm.classify(Arrays.asList(sample(1, 1.0, 2, 0.5), sample(3, 1.0, 4, 1.0)));
			assertEquals(2, scores.length);
			// The first sample weights features 1 and 2 like the positive rows, the second 3 and 4
			// like the negative ones.
			assertTrue(scores[0] > 0 && scores[1] < 0);
		} finally {
			for (File f : dir.listFiles())
				if (!before.contains(f.getName()))
					f.delete();
			for (File d : added)
				d.delete();
		}
	}
}
