/*
 * Runs the programs that turn text corpora into matrices for the deep nets, each in a child JVM
 * with a temporary working folder. run writes every input at the absolute path the program reads,
 * skipping if a folder exists; it deletes what it made even when main fails. The tests check the
 * id maps, sparse triple files, text copies and pbtxt descriptors the programs write. Because rows
 * may be written in hash order, sorted compares triple files after sorting their lines.
 */
package es.valtavia.nlel.deep;

import static es.valtavia.nlel.TestFiles.outermostMissing;
import static es.valtavia.nlel.TestFiles.read;
import static es.valtavia.nlel.TestFiles.write;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import es.valtavia.nlel.ChildJvm;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.io.FileUtils;
import org.junit.Assume;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class DeepDataProgramsTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Writes the absolute input files (path, text pairs) where neither their folders nor the Terrier home exist,
	 * makes the working folder's output folders, runs main there and deletes what it made at absolute paths.
	 */
	void run(String main, String outDirs, String... inputs) throws Exception {
		Set<File> created = new LinkedHashSet<File>();
		// Starting at -2 makes the first pass check the Terrier home, and each later pass checks
		// one input's parent folder, stepping over path and text pairs. All checks come before any
		// write, and the set holds shared parents only once.
		for (int i = -2; i < inputs.length; i += 2) {
			File folder = i < 0 ? new File("/home/user/workspace/terrier-3.5") : new File(inputs[i]).getParentFile();
			Assume.assumeFalse(folder.exists());
			created.add(outermostMissing(folder));
		}
		for (String d : outDirs.split(" "))
			new File(tmp.getRoot(), d).mkdirs();
		try {
			for (int i = 0; i < inputs.length; i += 2)
				write(new File(inputs[i]), inputs[i + 1]);
			ChildJvm.run(tmp.getRoot(), null, main);
		} finally {
			for (File f : created)
				FileUtils.deleteQuietly(f);
		}
	}

	/** The file's lines in sorted order, as rows whose entries come in hash order can be compared. */
	String sorted(String path) throws Exception {
		// An empty file gives "\n", since splitting "" yields one empty line.
		List<String> lines = Arrays.asList(read(new File(tmp.getRoot(), path)).split("\n"));
		Collections.sort(lines);
		return String.join("\n", lines) + "\n";
	}

	@Test
	public void generateInputWritesBinaryRowsOfTermsWithDfAboveFive() throws Exception {
		// stone is in five documents, one too few
		String[] texts = new String[8], in = new String[16];
		for (int i = 0; i < 8; i++) {
			// River (plural or singular) occurs in 7 documents and mountain in 6, which matches
			// the id map's third column.
			texts[i] = i < 5 ? "Rivers, stones and mountains." : new String[] { "Rivers and mountains.", "The river.", "A cat." }[i - 5];
			in[2 * i] = "/home/user/workspace/data/bible/test/en/d" + i + ".txt";
			in[2 * i + 1] = texts[i];
		}
		run("es.valtavia.nlel.deep.GenerateInput", "output/deep etc", in);
		assertEquals("0\triver\t7\n1\tmountain\t6\n", read(new File(tmp.getRoot(), "etc/en_bible_newIdMap_5x20000.txt")));
		// rows follow the folder's listing, as the .data lines do
		List<String> data = FileUtils.readLines(new File(tmp.getRoot(), "output/deep/en5x20000testbibleInputMatrix.data"), "UTF-8");
		String want = "";
		for (int r = 1; r <= data.size(); r++) {
			String t = data.get(r - 1);
			// Row r is one-based. A row always gets a column 1 entry, 1.0 if it contains river and
			// otherwise an explicit 0, while column 2 appears only when mountain does.
			want += (t.contains("iver") ? r + "\t1\t1.0\n" : r + "\t1\t0\n") + (t.contains("mountain") ? r + "\t2\t1.0\n" : "");
		}
		assertEquals(want, sorted("output/deep/en5x20000testbiblebinInputMatrix.dat"));
		Collections.sort(data);
		Arrays.sort(texts);
		// The .data file holds each document's text once.
		assertEquals(Arrays.asList(texts), data);
	}

	@Test
	public void generateDeepNetDataWritesCountRowsOfEachPartition() throws Exception {
		String dir = "/home/user/Dropbox/mt-autoencoder/corpus/lowercased/", train = "", want = "";
		for (int r = 0; r < 6; r++) {
			train += "rivers and mountains apo\n";
			// Each of the six identical train lines has river and mountain once, so they give
			// count 1.0 in columns 0 and 1 of zero-based rows 0 to 5.
			want += r + "\t0\t1.0\n" + r + "\t1\t1.0\n";
		}
		// apo is removed whatever its DF
		run("es.valtavia.nlel.deep.GenerateDeepNetData", "output/bible/data etc", dir + "train.low.eng", train + "the river river\n",
				dir + "dev.low.eng", "mountains and rivers of rivers\n", dir + "test.low.eng", "a cat\nriver\n");
		assertEquals("0\triver\t7\n1\tmountain\t6\n", read(new File(tmp.getRoot(), "etc/en_bible_newIdMap_20000x5.txt")));
		// The extra train line "the river river" becomes row 6 with river counted twice. River's 7
		// and mountain's 6 match the train lines alone.
		assertEquals(want + "6\t0\t2.0\n", sorted("output/bible/data/en20000x5trainbiblewcInputMatrix.dat"));
		assertEquals("0\t0\t2.0\n0\t1\t1.0\n", sorted("output/bible/data/en20000x5devbiblewcInputMatrix.dat"));
		// Test line "a cat" has no lexicon term and is written as a 0 entry in column 0; "river"
		// becomes row 1.
		assertEquals("0\t0\t0\n1\t0\t1.0\n", sorted("output/bible/data/en20000x5testbiblewcInputMatrix.dat"));
		File data = new File(tmp.getRoot(), "output/bible/data");
		assertEquals("a cat\nriver\n", read(new File(data, "en20000x5testbibleInputMatrix.data")));
		String pb = read(new File(data, "bible-wc-en.pbtxt"));
		// The descriptor lists 7 train rows and 1 dev row. The test entry points at the canonical
		// data folder, with 2 rows of 2 dimensions.
		assertTrue(pb, pb.contains("size: 7\n") && pb.contains("size: 1\n") && pb.contains("  name: \"test_data\"\n  file_pattern: \""
				+ data.getCanonicalPath() + "/test_wc_en_data.npy\"\n  size: 2\n  dimensions: 2\n"));
	}

	@Test
	public void prepareVSMdataRanksTermsByTfIdfAndWritesCountRows() throws Exception {
		String dir = "/home/user/workspace/data/rcv1/docs/";
		// an is too short and 42 a number, so the test document has no term
		run("es.valtavia.nlel.deep.PrepareVSMdata", "output/rcv1/data etc", dir + "train/t1.txt",
				"apple apple apple apple banana banana banana cherry cherry grape lemon", dir + "dev/d1.txt", "lemon is ok",
				dir + "test/x1.txt", "an 42");
		// Terms are ordered apple, banana, cherry, grape, lemon. The third column is removed
		// before comparing.
		assertEquals("0\tapple\n1\tbanana\n2\tcherry\n3\tgrape\n4\tlemon\n",
				read(new File(tmp.getRoot(), "etc/en_rcv1_newIdMap_3000.txt")).replaceAll("\t\\S+\n", "\n"));
		String[] parts = { "train", "dev", "test" }, docs = { "t1", "d1", "x1" };
		// Train counts are 4, 3, 2, 1 and 1. The dev row holds only lemon, and the term-less test
		// document gets a 0 entry in column 1.
		String[] rows = { "0\t0\t4.0\n0\t1\t3.0\n0\t2\t2.0\n0\t3\t1.0\n0\t4\t1.0\n", "0\t4\t1.0\n", "0\t1\t0\n" };
		for (int i = 0; i < 3; i++) {
			assertEquals(rows[i], sorted("output/rcv1/data/en3000" + parts[i] + "rcv1wcInputMatrix.dat"));
			// Each partition's id map pairs the row index with the file name.
			assertEquals("0\t" + docs[i] + ".txt\n", read(new File(tmp.getRoot(), "etc/rcv1-" + parts[i] + "-id-map.txt")));
		}
		String pb = read(new File(tmp.getRoot(), "output/rcv1/data/rcv1-wc-en.pbtxt"));
		// The dev entry has 1 row of 5 dimensions, the lexicon size.
		assertTrue(pb, pb.contains("  name: \"dev_data\"\n  file_pattern: \"" + tmp.getRoot().getCanonicalPath()
				+ "/output/rcv1/data/dev_wc_en_data.npy\"\n  size: 1\n  dimensions: 5\n"));
	}

	@Test
	public void prepareOctaveFileWritesOneBasedTriplesOfEachTermInTheLexiconOnce() throws Exception {
		write(new File(tmp.getRoot(), "etc/en_wmt14_newIdMap_20x200000.txt"), "0\triver\n1\tmountain\n2\tcat\n");
		run("es.valtavia.nlel.deep.PrepareOctaveFile", "output/wmt14/data", "/home/user/Dropbox/mt-autoencoder/corpus/wmt14/eval/eval.low.eng",
				"rivers and mountains\n\nthe cat saw a river , rivers .\n");
		assertEquals("1\t1\t1.0\n1\t2\t1.0\n3\t3\t1.0\n3\t1\t1.0\n",
				read(new File(tmp.getRoot(), "output/wmt14/data/en20x200000evalwmt14binInputMatrix.dat")));
	}
}
