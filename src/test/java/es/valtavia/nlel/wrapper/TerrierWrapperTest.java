/*
 * Builds small Terrier indexes through TerrierWrapper from files in a temporary folder. It checks
 * docid maps, term and frequency tables, document vectors, tokenizing, stemming, stopwords and
 * retrieval. englishIndex indexes the four .txt files and skips the .md one. One test adds a Hindi
 * index over the same data and checks that each loadIndex call swaps in that index's own pipeline.
 * The last test runs CL_LSI twice in a child JVM against a copied properties file.
 */
package es.valtavia.nlel.wrapper;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import es.valtavia.nlel.ChildJvm;

import gnu.trove.map.hash.TIntFloatHashMap;
import gnu.trove.map.hash.TIntObjectHashMap;

import java.io.File;
import java.util.Arrays;
import java.util.TreeMap;

import org.apache.commons.io.FileUtils;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class TerrierWrapperTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	File write(String path, String text) throws Exception {
		File f = new File(tmp.getRoot(), path);
		FileUtils.writeStringToFile(f, text, "UTF-8");
		return f;
	}

	/** d1, d3, sub/d2, sub/hi in docid order; after stopwords and Porter: d1 brown dog dog run ran, d3 run hors, d2 brown brown cat dog */
	TerrierWrapper englishIndex() throws Exception {
		write("data/d1.txt", "Brown dogs run. The dogs ran.");
		write("data/sub/d2.txt", "Brown cats and brown dogs.");
		write("data/d3.txt", "Running horses.");
		write("data/skip.md", "brown zebra");
		write("data/sub/hi.txt", "नूपुर सोमवार को दिल्ली गई।");
		// The wrapper's home is apart from the data; etc/collection.spec under it is read back in
		// the first test.
		TerrierWrapper t = new TerrierWrapper(tmp.getRoot() + "/home");
		t.loadDocuments(tmp.getRoot() + "/data");
		// Only files ending in .txt are indexed, so the zebra in skip.md never reaches the
		// lexicon, as getTfOPCA("zebra") returning 0 later shows.
		t.prepareIndex(tmp.getRoot() + "/index", "en", ".txt", "en", true, true);
		return t;
	}

	@Test
	public void indexTablesVectorsAndQuery() throws Exception {
		TerrierWrapper t = englishIndex();
		String index = tmp.getRoot() + "/index";
		assertTrue(t.indexExists(index, "en"));
		assertFalse(t.indexExists(index, "xx"));
		t.loadIndex(index, "en", "en");

		// Top-level files get docids before those in sub/, matching the order in the Javadoc
		// above.
		assertEquals("0\td1.txt\n1\td3.txt\n2\td2.txt\n3\thi.txt\n", FileUtils.readFileToString(new File(index, "en.docid.map"), "UTF-8"));
		assertEquals(t.idMap, t.learnDocId(tmp.getRoot() + "/home/etc/collection.spec"));
		TIntObjectHashMap<String> names = t.learnDocName(index + "/en.docid.map");
		assertEquals("d2.txt", names.get(2));

		// Document frequencies, e.g. brown occurs in d1 and d2, so 2. The Hindi document adds no
		// terms, which gives the dimension of 6 checked next while the document count stays 4.
		assertEquals("{brown=2, cat=1, dog=2, hors=1, ran=1, run=2}", new TreeMap<String,Integer>(t.getTermDFTable()).toString());
		assertEquals(6, t.getDimension());
		assertEquals(4, t.getTotIndexedDocs());
		int brown = t.getTermId("brown"), dog = t.getTermId("dog"), cat = t.getTermId("cat");
		assertEquals(-1, t.getTermId("the"));
		assertEquals("cat", t.getTerm(cat));
		// Collection frequency of brown: once in d1 plus twice in d2 makes 3; dog likewise gives
		// getTfOPCA 2 + 1 = 3.
		assertEquals(Integer.valueOf(3), t.getTFTable().get(brown));
		assertEquals(Integer.valueOf(2), t.getTermIdDFTable().get(dog));
		assertEquals(3, t.getTfOPCA("dog"));
		assertEquals(0, t.getTfOPCA("zebra"));

		// d1 has four distinct terms: brown, dog, run and ran. In raw mode dog counts 2.
		TIntFloatHashMap d1 = t.getVector(0, true);
		assertEquals(4, d1.size());
		assertEquals(2f, d1.get(dog), 0);
		// Normalized by d1's length of five tokens: 2 / 5 = 0.4.
		assertEquals(0.4f, t.getVector(0, false).get(dog), 1e-6);
		assertEquals(d1, t.getVector(new File(tmp.getRoot(), "data/d1.txt"), true));
		// a term not in the lexicon is dropped but counts in the length
		assertEquals(0.5f, t.getVector("Brown zebras", false).get(brown), 1e-6);
		// Stopwords are dropped and case is folded, and the plural comes back as zebra.
		assertEquals(Arrays.asList("brown", "zebra"), t.getTokens("Brown zebras and the"));

		// Five rows are asked for with only four documents. Row 3, the Hindi document, has no
		// English terms and row 4 has no document, so both are empty.
		TIntObjectHashMap<TIntFloatHashMap> m = t.termDocMatrixOPCA(5);
		assertEquals(5, m.size());
		assertTrue(m.get(3).isEmpty() && m.get(4).isEmpty());
		assertEquals(t.getVector(2, true), m.get(2));

		// For the query brown cat, d2 holds both terms and ranks first and d1 holds only brown; d3
		// matches neither and is absent.
		assertArrayEquals(new int[] {2, 0}, t.getResultSet(t.tokenizeTerrier("Brown cats?"), "TF_IDF", false, 0).getDocids());
	}

	@Test
	public void eachIndexKeepsItsOwnPipelineInOneJvm() throws Exception {
		TerrierWrapper t = englishIndex();
		String index = tmp.getRoot() + "/index";
		// A Hindi index beside the English one, in the same folder and over the same data.
		t.prepareIndex(index, "hi", ".txt", "hi", false, false);
		// A second wrapper with another home in the same JVM; the checks below expect the first
		// wrapper's pipelines to be untouched.
		new TerrierWrapper(tmp.getRoot() + "/other");
		t.loadIndex(index, "hi", "hi");
		// Under the Hindi pipeline, English words are only lowercased, neither stemmed nor
		// dropped, and the final punctuation mark is split off.
		assertEquals(Arrays.asList("the", "running", "नूपुर", "गई"), t.getTokens("The Running नूपुर गई।"));
		assertEquals(1, t.getTfOPCA("सोमवार"));
		assertArrayEquals(new int[] {3}, t.getResultSet(t.tokenizeTerrier("सोमवार"), "TF_IDF", false, 0).getDocids());
		t.loadIndex(index, "en", "en");
		// Back on the English index, the is a stopword, Running stems to run and the Hindi tokens
		// are dropped.
		assertEquals(Arrays.asList("run"), t.getTokens("The Running नूपुर गई।"));
		assertEquals(6, t.getDimension());
	}

	@Test
	public void stemmersStopwordsAndQueryLexer() throws Exception {
		// A custom Arabic stopword list in the home's share folder; the ar stopword checks below
		// depend on its second word.
		write("home/share/stopword-list-ar.txt", "في\nوكانت\n");
		TerrierWrapper t = new TerrierWrapper(tmp.getRoot() + "/home");
		t.setStemmer("en");
		assertEquals("run", t.stem("running"));
		t.setStemmer("ar");
		assertEquals("كتاب", t.stem("والكتاب"));
		t.setStemmer("es");
		assertEquals("corr", t.stem("corriendo"));
		t.setStemmer("hi");
		assertEquals("दिल्ली", t.stem("दिल्ली"));
		t.setStopwordRemoval("en");
		assertTrue(t.isStopWord("the"));
		assertFalse(t.isStopWord("brown"));
		t.setStopwordRemoval("ar");
		assertTrue(t.isStopWord("وكانت"));
		assertFalse(t.isStopWord("the"));
		// The query lexer turns punctuation into spaces and drops the + and the quotes, so 3.5
		// becomes 3 5.
		assertEquals("U S mobile phone what 3 5", t.tokenizeTerrier("U.S. +mobile \"phone\", what? 3.5"));
	}

	@Test
	public void clLsiBuildsTheIndexOnFirstRunAndPrintsItsDimension() throws Exception {
		File dir = tmp.getRoot();
		FileUtils.copyFile(new File("share/cl-lsi.properties"), new File(dir, "share/cl-lsi.properties"));
		write("etc/data/lsi_test/en/1.txt", "Nupur went to Delhi on Monday.");
		write("etc/data/lsi_test/en/2.txt", "On Monday the market in Delhi was closed.");
		// Two runs: the first must build the index, the second runs with it already present; both
		// must end by printing 11.
		for (int run = 0; run < 2; run++) {
			String out = ChildJvm.run(dir, null, "es.valtavia.nlel.linear.CL_LSI");
			assertTrue(out, out.trim().endsWith("\n11"));
		}
	}
}
