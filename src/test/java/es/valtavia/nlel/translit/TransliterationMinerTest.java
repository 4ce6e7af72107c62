/*
 * Builds a small TransliterationMiner from files in a temporary folder and checks how topTerms and
 * transliterate rank lexicon entries against a query. Each test writes a weight file, a gram-to-id
 * feature table and its own lexicon, then loads them through miner in a fixed order: grams,
 * network, feature index, data.
 */
package es.valtavia.nlel.translit;

import static org.junit.Assert.assertEquals;

import es.valtavia.nlel.deep.AutoencoderWeights;

import java.io.File;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class TransliterationMinerTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	TransliterationMiner miner(String lexicon) throws Exception {
		File dir = tmp.getRoot();
		File w = AutoencoderWeights.write(new File(dir, "w"), 6, 5, 4, 4, 3, 4, 4, 5, 6);
		// The feature table lists every 1-gram and 2-gram of the test words, one gram and its id
		// per line, tab-separated.
		FileUtils.writeStringToFile(new File(dir, "features.txt"), "a\t1\nb\t2\nc\t3\nab\t4\nbc\t5\nca\t6\n", "UTF-8");
		FileUtils.writeStringToFile(new File(dir, "lexicon.txt"), lexicon, "UTF-8");
		TransliterationMiner tm = new TransliterationMiner();
		tm.setGrams(new int[] { 1, 2 });
		tm.loadModel1Network(w.getPath(), true, "linear");
		tm.loadFeatureIndex(new File(dir, "features.txt").getPath());
		// The two .obj paths lie in the temporary folder, so no test sees another's files.
		tm.loadData(new File(dir, "data.obj").getPath(), new File(dir, "terms.obj").getPath(),
				new File(dir, "lexicon.txt").getPath(), 1);
		return tm;
	}

	@Test
	public void lexiconEntryEqualToTheQueryRanksFirst() throws Exception {
		// At threshold 0.0, all four lexicon entries are expected back, with the exact match
		// first.
		List<String> top = miner("abc\nbca\ncab\nca\n").topTerms("cab", "cosine", 0.0, false);
		assertEquals(4, top.size());
		assertEquals("cab", top.get(0));
	}

	@Test
	public void euclideanRanksTheNearestFirstAsCosineDoes() throws Exception {
		// the latent vectors are unit vectors: the nearest have the highest dot products
		TransliterationMiner tm = miner("abc\n\u0915ab\n\u0915c\nca\n");
		assertEquals("abc", tm.topTerms("cab", "euclidean", 0.0, false).get(0));
		// Both metrics must give the same entries in the same order, and transliterate must agree
		// under both.
		assertEquals(tm.topTerms("cab", "cosine", 0.0, false), tm.topTerms("cab", "euclidean", 0.0, false));
		assertEquals(tm.transliterate("cab", "cosine", false), tm.transliterate("cab", "euclidean", false));
	}
}
