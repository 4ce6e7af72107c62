/*
 * Tests the transliteration programs: feature extraction that writes gram indexes and labelled
 * sparse vectors, Subtask2's per-language triple files, PCA projection, Subtask1's dev-data
 * conversion, and three end-to-end runs that need model files under an absolute folder. Programs
 * with a main run in a child JVM whose working folder is the temporary root, so relative paths
 * such as etc/translit resolve there. Tests that write to an absolute folder skip when it exists
 * and delete the outermost folder they created. The index and features helpers read a gram-to-id
 * file and render the expected vectors in id order.
 */
package es.valtavia.nlel.translit;

import static es.valtavia.nlel.TestFiles.outermostMissing;
import static es.valtavia.nlel.TestFiles.write;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import es.valtavia.nlel.ChildJvm;
import es.valtavia.nlel.deep.AutoencoderWeights;
import es.valtavia.nlel.preprocess.CharNGramTokeniser;

import java.io.File;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.apache.commons.io.FileUtils;
import org.junit.Assume;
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
		// The TreeMap sorts entries by id, so the output order matches the program files whatever
		// order the grams are passed in. Row 0 selects the "id:count " form, and any other row the
		// tab triple form.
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
		// Padded, "abab" and "ca" give 7 distinct bigrams and 6 distinct trigrams. Ids up to 7 for
		// every bigram show that all bigrams are indexed before any trigram.
		assertEquals(13, ids.size());
		for (String g : new String[] { "8a", "ab", "ba", "b8", "8c", "ca", "a8" })
			assertTrue(ids.get(g) <= 7);
		// Tokens from the first file are labelled 1 and those from the second -1. "ab" occurs
		// twice in "abab", hence the count 2.0, and each line ends with "# " and the token.
		assertEquals("1 " + features(ids, 0, "8a", 1.0, "ab", 2.0, "ba", 1.0, "b8", 1.0, "8ab", 1.0, "aba", 1.0, "bab", 1.0, "ab8", 1.0)
				+ "# abab\n-1 " + features(ids, 0, "8c", 1.0, "ca", 1.0, "a8", 1.0, "8ca", 1.0, "ca8", 1.0) + "# ca\n",
				FileUtils.readFileToString(new File(dir, "etc/translit/translit-train.txt"), "UTF-8"));

		// no grams and no index: nothing is written
		write(new File(dir, "resources/translit/gu-tokens.txt"), "");
		write(new File(dir, "resources/translit/en-gu-tokens.txt"), "");
		new File(dir, "etc/translit/task1/translit-feature-id-gu-en-3grams.txt").delete();
		new File(dir, "etc/translit/translit-train.txt").delete();
		// With empty inputs the program only prints a message and writes no training file.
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
		// English: unigrams 8, a and b, plus bigrams 8a, ab, b8, 8b, ba and a8, make 9. Each word
		// counts the pad "8" twice as a unigram, and rows are numbered from 1.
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
		// The header gives 2 rows and 3 columns. Each output is a row dotted with the input:
		// (1,0,0)·(1,2,3) = 1 and (0,1,1)·(1,2,3) = 5.
		write(f, "2 3\n1 0 0\n0 1 1\n");
		PCA pca = new PCA();
		pca.loadMatrix(f.getPath());
		assertArrayEquals(new double[] { 1, 5 }, pca.getLatentVector(new double[] { 1, 2, 3 }), 0);
	}

	@Test
	public void subtask1DevDataSkipsTheEmptyTokenOfABlankOrIndentedLine() throws Exception {
		// convertDevData writes to the working folder's etc/translit/task1
		File out = new File("etc/translit/task1/translit-fire-dev-hi.txt").getAbsoluteFile(), created = outermostMissing(out);
		Assume.assumeFalse(out.exists());
		File dev = tmp.newFile("dev.txt"), index = tmp.newFile("index.txt");
		write(index, "me\t1\nra\t2\n");
		// Tokens take the form word\tag: the H token is labelled 1 and the E token -1. "mera" hits
		// both indexed grams, and "the" hits none, so its vector is empty.
		write(dev, "mera\\H the\\E\n\n  mera\\H\n");
		Subtask1 task = new Subtask1();
		task.lang = "hi";
		task.fe.loadFeatureIndex(index.getPath());
		try {
			out.getParentFile().mkdirs();
			task.convertDevData(dev.getPath(), false);
			assertEquals("1 1:1.0 2:1.0 # mera\n-1 # the\n1 1:1.0 2:1.0 # mera\n", FileUtils.readFileToString(out, "UTF-8"));
		} finally {
			FileUtils.deleteQuietly(created);
		}
	}

	/**
	 * The absolute root that the end-to-end programs read. Each test using it skips when the
	 * folder already exists.
	 */
	static final File JDOE = new File("/home/jdoe/workspace");

	/**
	 * The model files of the README: "mera" and "ream" have the same indexed unigrams (m e r a), so
	 * the same latent vector; मेरा is the lexicon's one Devanagari term.
	 */
	static void modelFiles(File dir) throws Exception {
		AutoencoderWeights.write(new File(dir, "objects/deep/translit/fineenrsmweights20linear"), 6, 5, 4, 4, 3, 4, 4, 5, 6);
		write(new File(dir, "etc/translit/feature-id-model1.txt"), "m\t1\ne\t2\nr\t3\na\t4\nम\t5\nर\t6\n");
		write(new File(dir, "etc/translit/lexicon.txt"), "mera\nream\nमेरा\n");
	}

	@Test
	public void translitEquivalentsAveragesTheTermsAtOrAboveEachThreshold() throws Exception {
		Assume.assumeFalse(JDOE.exists());
		File dir = tmp.getRoot(), created = outermostMissing(JDOE);
		try {
			modelFiles(dir);
			write(new File(JDOE, "data/translit/Subtask2_TestData/queryTerms.txt"), "mera\nx\n ream \n");
			// ChildJvm.run returns the program's console output, and the results follow a run of
			// blank lines.
			String out = ChildJvm.run(dir, null, "es.valtavia.nlel.translit.TranslitEquivalents");
			// each query: itself and its twin (cosine 1), then the first Devanagari term; "x" is skipped
			List<String> lines = Arrays.asList(out.substring(out.indexOf("\n\n\n") + 3).trim().split("\n"));
			assertEquals(10, lines.size());
			// Each result line holds a threshold, then a ratio. The thresholds are matched loosely
			// because their later digits vary.
			assertTrue(lines.get(0), lines.get(0).matches("0\\.99\\d*\t6/2=3\\.0000"));
			assertTrue(lines.get(9), lines.get(9).matches("0\\.(89|90)\\d*\t6/2=3\\.0000"));
			// The run also caches the projected lexicon next to the weights.
			assertTrue(new File(dir, "objects/deep/translit/projectedDataModel1Songs.obj").exists());
		} finally {
			FileUtils.deleteQuietly(created);
		}
	}

	@Test
	public void tempWorkWritesOneLatentVectorPerDistinctTerm() throws Exception {
		File data = new File(JDOE, "2014/publish/sigir/paper/data");
		Assume.assumeFalse(JDOE.exists());
		File dir = tmp.getRoot(), created = outermostMissing(JDOE);
		try {
			modelFiles(dir);
			write(new File(data, "roman-300.txt"), "mera\nream\n");
			write(new File(data, "hindi-300.txt"), "मेरा\nmera \n");
			ChildJvm.run(dir, null, "es.valtavia.nlel.translit.TempWork");
			// The terms file is read with the platform charset, the vectors as UTF-8.
			List<String> terms = Files.readAllLines(new File(data, "300-lexicon-terms.dat").toPath(), Charset.defaultCharset());
			List<String> vectors = FileUtils.readLines(new File(data, "300-lexicon-20-d.dat"), "UTF-8");
			// "mera " repeats "mera" once trimmed, so four input terms give three distinct ones.
			assertEquals(3, terms.size());
			assertEquals(3, vectors.size());
			double norm = 0;
			for (String v : vectors.get(terms.indexOf("mera")).trim().split(" "))
				norm += Double.parseDouble(v) * Double.parseDouble(v);
			// Each written vector has unit length.
			assertEquals(1, norm, 1e-9);
			assertEquals(vectors.get(terms.indexOf("mera")), vectors.get(terms.indexOf("ream")));
			// the Devanagari term's vector is the other one
			assertEquals(2, new HashSet<String>(vectors).size());
		} finally {
			FileUtils.deleteQuietly(created);
		}
	}

	@Test
	public void subtask1TagsTokensTheSvmScoresPositiveWithTheirTransliteration() throws Exception {
		Assume.assumeFalse(JDOE.exists());
		File dir = tmp.getRoot(), created = outermostMissing(JDOE);
		try {
			modelFiles(dir);
			write(new File(dir, "etc/translit/wikiHindiLexiconTrue.txt"), "mera\nमेरा\n");
			AutoencoderWeights.write(new File(dir, "objects/deep/translit/finecllang1lang2weights20linear"), 6, 5, 5, 4, 4, 3, 4, 4, 5, 5, 6);
			write(new File(dir, "etc/translit/translit-en-feature-id.txt"), "m\t1\ne\t2\nr\t3\na\t4\nme\t5\nra\t6\n");
			write(new File(dir, "etc/translit/translit-hi-feature-id.txt"), "म\t1\nे\t2\nर\t3\nा\t4\n");
			// the 2- and 3-gram index and an SVM trained on it: Hindi words +1, English words -1
			Map<String, Integer> ids = new HashMap<String, Integer>();
			// The test builds a 2- and 3-gram index and an SVM training file in the feature
			// extractor's format.
			String index = "", train = "";
			String[] words = { "mera", "naam", "the", "song" };
			for (int i = 0; i < words.length; i++) {
				String w = words[i];
				TreeMap<Integer, Integer> fv = new TreeMap<Integer, Integer>();
				for (int n = 2; n <= 3; n++)
					for (String g : CharNGramTokeniser.getGrams(w, n)) {
						if (!ids.containsKey(g)) {
							// ids.size() is read before put, so ids start at 1 and follow
							// first-seen order.
							ids.put(g, ids.size() + 1);
							index += g + "\t" + ids.get(g) + "\n";
						}
						// A gram repeated within a word raises that word's count.
						fv.put(ids.get(g), fv.containsKey(ids.get(g)) ? fv.get(ids.get(g)) + 1 : 1);
					}
				// The first two words are labelled Hindi (1), the others -1.
				train += i < 2 ? "1" : "-1";
				for (Map.Entry<Integer, Integer> e : fv.entrySet())
					train += " " + e.getKey() + ":" + e.getValue();
				train += " # " + w + "\n";
			}
			write(new File(dir, "etc/translit/task1/translit-feature-id-hi-en-3grams.txt"), index);
			write(new File(dir, "train.txt"), train);
			new File(dir, "objects/svmlight").mkdirs();
			// The svm-light programs come from the project's stubs/svm-light folder, resolved
			// against the JVM's working folder. The symbolic link below exposes them under the
			// absolute root, where Subtask1 runs them.
			String stubs = new File("stubs/svm-light").getAbsolutePath();
			assertEquals(0, new ProcessBuilder(stubs + "/svm_learn", "train.txt", "objects/svmlight/model-translit-hi.obj")
					.directory(dir).inheritIO().start().waitFor());
			new File(JDOE, "data/translit/runs/task1").mkdirs();
			Files.createSymbolicLink(new File(JDOE, "svm-light").toPath(), new File(stubs).toPath());
			// The double space between two words adds no token to the output.
			write(new File(JDOE, "data/translit/Subtask1_TestData/Hindi_Test.txt"), "mera naam x the  song\n");
			ChildJvm.run(dir, null, "es.valtavia.nlel.translit.Subtask1");
			Charset cs = Charset.defaultCharset();
			String expected = "mera\\H=मेरा naam\\H=मेरा x\\E the\\E song\\E \n";
			// Round-tripping through the platform charset maps any unencodable character the same
			// way the program's output does.
			assertEquals(new String(expected.getBytes(cs), cs),
					FileUtils.readFileToString(new File(JDOE, "data/translit/runs/task1/hi-run-3.txt"), cs));
		} finally {
			FileUtils.deleteQuietly(created);
		}
	}
}
