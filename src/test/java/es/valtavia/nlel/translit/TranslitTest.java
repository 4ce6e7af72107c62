package es.valtavia.nlel.translit;

import static es.valtavia.nlel.TestFiles.write;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import es.valtavia.nlel.ChildJvm;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import org.apache.commons.io.FileUtils;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class TranslitTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	static Map<String, Integer> index(File f) throws Exception {
		Map<String, Integer> ids = new HashMap<String, Integer>();
		for (String line : FileUtils.readLines(f, "UTF-8"))
			ids.put(line.split("\t")[0], Integer.parseInt(line.split("\t")[1]));
		return ids;
	}

	// the grams' ids (gram, count, gram, count...) in id order, as "id:count " or as "row<TAB>id<TAB>count" lines
	static String features(Map<String, Integer> ids, int row, Object... gramCounts) {
		TreeMap<Integer, Object> fv = new TreeMap<Integer, Object>();
		for (int i = 0; i < gramCounts.length; i += 2)
			fv.put(ids.get(gramCounts[i]), gramCounts[i + 1]);
		String s = "";
		for (Map.Entry<Integer, Object> e : fv.entrySet())
			s += row == 0 ? e.getKey() + ":" + e.getValue() + " " : row + "\t" + e.getKey() + "\t" + e.getValue() + "\n";
		return s;
	}

	@Test
	public void featureExtractorIndexesBigramsThenTrigramsAndWritesLabelledVectors() throws Exception {
		File dir = tmp.getRoot();
		write(new File(dir, "resources/translit/gu-tokens.txt"), "abab\n");
		write(new File(dir, "resources/translit/en-gu-tokens.txt"), "ca\n");
		new File(dir, "etc/translit/task1").mkdirs();
		ChildJvm.run(dir, null, "es.valtavia.nlel.translit.FeatureExtractor");
		Map<String, Integer> ids = index(new File(dir, "etc/translit/task1/translit-feature-id-gu-en-3grams.txt"));
		assertEquals(13, ids.size());
		for (String g : new String[] { "8a", "ab", "ba", "b8", "8c", "ca", "a8" })
			assertTrue(ids.get(g) <= 7);
		assertEquals("1 " + features(ids, 0, "8a", 1.0, "ab", 2.0, "ba", 1.0, "b8", 1.0, "8ab", 1.0, "aba", 1.0, "bab", 1.0, "ab8", 1.0)
				+ "# abab\n-1 " + features(ids, 0, "8c", 1.0, "ca", 1.0, "a8", 1.0, "8ca", 1.0, "ca8", 1.0) + "# ca\n",
				FileUtils.readFileToString(new File(dir, "etc/translit/translit-train.txt"), "UTF-8"));

		// no grams and no index: nothing is written
		write(new File(dir, "resources/translit/gu-tokens.txt"), "");
		write(new File(dir, "resources/translit/en-gu-tokens.txt"), "");
		new File(dir, "etc/translit/task1/translit-feature-id-gu-en-3grams.txt").delete();
		new File(dir, "etc/translit/translit-train.txt").delete();
		assertTrue(ChildJvm.run(dir, null, "es.valtavia.nlel.translit.FeatureExtractor").startsWith("No index available"));
		assertFalse(new File(dir, "etc/translit/translit-train.txt").exists());
	}

	@Test
	public void subtask2WritesUniAndBigramTriplesPerLanguage() throws Exception {
		File dir = tmp.getRoot(), tr = new File(dir, "etc/translit");
		write(new File(tr, "en-translit.txt"), "ab\nba\n");
		write(new File(tr, "hi-translit.txt"), "कम\n");
		ChildJvm.run(dir, null, "es.valtavia.nlel.translit.Subtask2");
		Map<String, Integer> en = index(new File(tr, "translit-en-feature-id.txt"));
		Map<String, Integer> hi = index(new File(tr, "translit-hi-feature-id.txt"));
		assertEquals(9, en.size());
		assertEquals(features(en, 1, "8", 2.0, "a", 1.0, "b", 1.0, "8a", 1.0, "ab", 1.0, "b8", 1.0)
				+ features(en, 2, "8", 2.0, "b", 1.0, "a", 1.0, "8b", 1.0, "ba", 1.0, "a8", 1.0),
				FileUtils.readFileToString(new File(tr, "en-translit-train.txt"), "UTF-8"));
		assertEquals(6, hi.size());
		assertEquals(features(hi, 1, "8", 2.0, "क", 1.0, "म", 1.0, "8क", 1.0, "कम", 1.0, "म8", 1.0),
				FileUtils.readFileToString(new File(tr, "hi-translit-train.txt"), "UTF-8"));
	}

	@Test
	public void pcaProjectsOnTheRowsOfTheMatrixFile() throws Exception {
		File f = tmp.newFile("pca.txt");
		write(f, "2 3\n1 0 0\n0 1 1\n");
		PCA pca = new PCA();
		pca.loadMatrix(f.getPath());
		assertArrayEquals(new double[] { 1, 5 }, pca.getLatentVector(new double[] { 1, 2, 3 }), 0);
	}
}
