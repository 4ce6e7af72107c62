/*
 * Runs two Clinss programs against fixture files written at the fixed absolute paths those
 * programs read. Each test skips when such a path already exists and deletes the folder it created
 * there afterwards. The mono search test builds a Hindi index through MonoSearch.prepareIndex with
 * a TerrierWrapper on the fixed home, runs MonoSearch's main in a child JVM and checks the ranking
 * it prints. The other test runs PrepareTestCollection over English documents and a two-topic
 * file, then checks the document names it writes.
 */
package es.valtavia.nlel.clinss;

import static es.valtavia.nlel.TestFiles.outermostMissing;
import static es.valtavia.nlel.TestFiles.read;
import static es.valtavia.nlel.TestFiles.write;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import es.valtavia.nlel.ChildJvm;
import es.valtavia.nlel.wrapper.TerrierWrapper;

import java.io.File;

import org.apache.commons.io.FileUtils;
import org.junit.Assume;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ClinssSearchTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	static final String HOME = "/home/user1/workspace/terrier-3.5/";

	// b matches four query words, a only जगन, c none; docid order is a, b, c
	@Test
	public void monoSearchPrintsTheBestMatchingHindiDocumentFirst() throws Exception {
		File home = new File(HOME);
		// Skipping here keeps the test from writing into, and then deleting, a home folder that
		// already exists.
		Assume.assumeFalse(home.exists());
		// Taken before anything is written, so the finally block deletes exactly the folder
		// returned here.
		File created = outermostMissing(home);
		try {
			File data = tmp.newFolder("hi");
			write(new File(data, "a.txt"), "जगन दिल्ली गए");
			write(new File(data, "b.txt"), "कांग्रेस आलाकमान ने जगन की यात्रा पर चेतावनी दी");
			write(new File(data, "c.txt"), "क्रिकेट मैच में बारिश हुई");
			MonoSearch mono = new MonoSearch("hi");
			// The field is replaced so that indexing goes to the fixed home the child run later
			// reads.
			mono.terrier = new TerrierWrapper(HOME);
			mono.prepareIndex(HOME + "var/index/clinss/", "hi", "txt", data.getPath(), "hi", false, false);
			// The test never writes etc/collection.spec, so the copy depends on the earlier steps
			// having made it; the child run needs it under the name with the hi suffix.
			FileUtils.copyFile(new File(home, "etc/collection.spec"), new File(home, "etc/collection.spec.clinss.hi"));
			String out = ChildJvm.run(tmp.getRoot(), null, "es.valtavia.nlel.clinss.MonoSearch");
			// Output may begin with other lines, but it must end with exactly two result lines, b
			// before a; c matches no query word and must be absent. Scores may use exponent
			// notation, hence the E and minus in the character class.
			assertTrue(out, out.matches("(?s)(.*\n)?b\\.txt = [0-9.E-]+\na\\.txt = [0-9.E-]+\n"));
		} finally {
			FileUtils.deleteQuietly(created);
		}
	}

	// topics are split at blank lines and the first part (the header) is skipped; a query is title + desc
	// (with its narr, topic 76 would find d3)
	@Test
	public void prepareTestCollectionWritesTheTopDocumentOfEachTopic() throws Exception {
		File home = new File(HOME), media = new File("/media/user3/data/clinss/english/");
		Assume.assumeFalse(home.exists() || media.exists());
		File createdHome = outermostMissing(home), createdMedia = outermostMissing(media);
		try {
			write(new File(media, "english/d1.txt"), "Monsoon rains flooded the streets of Mumbai.");
			write(new File(media, "english/d2.txt"), "India won the cricket series against Australia.");
			write(new File(media, "english/d3.txt"), "Parliament opens its budget session.");
			write(new File(media, "en.topics.76-125.2010.txt"), "<topics>\n\n"
					+ "<top>\n<num>76</num>\n<title>Cricket series</title>\n<desc>India wins</desc>\n<narr>Parliament budget session opens</narr>\n</top>\n\n"
					+ "<top>\n<num>77</num>\n<title>Mumbai floods</title>\n<desc>monsoon</desc>\n<narr>Any report</narr>\n</top>\n</topics>\n");
			new File(tmp.getRoot(), "etc").mkdir();
			// The program writes TestDocuments.txt into etc under the working folder, which must
			// exist beforehand.
			ChildJvm.run(tmp.getRoot(), null, "es.valtavia.nlel.clinss.PrepareTestCollection");
			// One line per topic, in topic order: d2 for 76 (cricket series, India) and d1 for 77
			// (Mumbai floods, monsoon).
			assertEquals("d2.txt\nd1.txt\n", read(new File(tmp.getRoot(), "etc/TestDocuments.txt")));
		} finally {
			FileUtils.deleteQuietly(createdHome);
			FileUtils.deleteQuietly(createdMedia);
		}
	}
}
