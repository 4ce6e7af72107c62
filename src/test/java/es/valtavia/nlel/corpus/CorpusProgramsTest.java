/*
 * Exercises the corpus-preparation programs, either by calling their static methods on temporary
 * folders or by running their main methods in a child JVM. The child runs read fixed absolute
 * paths, so those tests skip when the home folder exists and delete it afterwards. Each test
 * checks the files written or the captured standard output. The programs covered filter movie
 * dialogue, strip news headers, partition and split RCV1 records, shuffle a matrix and number
 * sentences. Others compute Bible statistics, tokenise, stem Arabic and list term document
 * frequencies from an index.
 */
package es.valtavia.nlel.corpus;

import static es.valtavia.nlel.TestFiles.write;
import static es.valtavia.nlel.TestFiles.read;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import es.valtavia.nlel.ChildJvm;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.TreeSet;

import org.apache.commons.io.FileUtils;
import org.junit.Assume;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class CorpusProgramsTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void movieDicKeepsFourthFieldsOf8To25TokensUntilALineWithoutSeparator() throws Exception {
		File home = new File("/home/jdoe");
		// The finally block deletes the whole folder, so the test runs only where it did not exist
		// before.
		Assume.assumeFalse(home.exists());
		try {
			// A (8 tokens) and D (10 tokens) are kept, while B (3 tokens), C and E are left out.
			// The line without a separator stops reading, so G is never reached even though it has
			// 9 tokens.
			write(new File("/home/jdoe/workspace/data/movie-dic/first-150.txt"),
					"1#2#A#one two three four five six seven eight\n1#2#B#too short line\n"
					+ "1#2#C#one two three name-other four five six seven eight\n1#2#D#a b c d e f g h i j\n"
					+ "1#2#E#a b c d e f g h#extra\nno separator stops here\n1#2#G#one two three four five six seven eight nine\n");
			ChildJvm.run(tmp.getRoot(), null, "es.valtavia.nlel.corpus.MovieDic");
			assertEquals("one two three four five six seven eight\na b c d e f g h i j\n",
					read(new File(tmp.getRoot(), "output/movie-dic/dialogues.txt")));
		} finally {
			FileUtils.deleteDirectory(home);
		}
	}

	@Test
	public void newsGroup20DropsHeaderAndAttributionLines() throws Exception {
		File in = tmp.newFolder("20news"), out = tmp.newFolder("clean");
		// Removed lines: From and Subject headers, "John writes:" and "Mary Wrote:" (the case
		// differs). Kept lines: the body, the quoted line, and "kept wrote: ", whose colon is
		// followed by a space. In the nested file, a lowercase "from:" header is dropped as well.
		write(new File(in, "alt.atheism/49960"), "From: a@b.c\nSubject: hi\nBody\nJohn writes:\n> quoted\nMary Wrote:\nkept wrote: \n");
		write(new File(in, "alt.atheism/sub/deep"), "from: x\ndeep body\n");
		write(new File(in, "top"), "top body\n");
		NewsGroup20.cleanDocuments(in.getPath(), out.getPath() + "/");
		// Each output lands under its immediate parent folder's name with .txt appended. So
		// sub/deep goes to sub/deep.txt rather than under alt.atheism, and the top-level file goes
		// under 20news.
		assertEquals("Body\n> quoted\nkept wrote: \n", read(new File(out, "alt.atheism/49960.txt")));
		assertEquals("deep body\n", read(new File(out, "sub/deep.txt")));
		assertEquals("top body\n", read(new File(out, "20news/top.txt")));
	}

	@Test
	public void rcv1PartitionsMovesFilesAndInflateDocsSplitsRecords() throws Exception {
		File docs = tmp.newFolder("docs");
		for (int i = 0; i < 3; i++)
			write(new File(docs, i + ".txt"), "d" + i);
		// With three documents, every file is moved to test, leaving docs empty; dev and train are
		// still created as folders.
		RCv1_v2.makePartition(docs.getPath(), tmp.getRoot().getPath());
		assertEquals(0, docs.list().length);
		String[] test = new File(tmp.getRoot(), "test").list();
		Arrays.sort(test);
		assertArrayEquals(new String[] { "0.txt", "1.txt", "2.txt" }, test);
		assertTrue(new File(tmp.getRoot(), "dev").isDirectory() && new File(tmp.getRoot(), "train").isDirectory());

		File dat = tmp.newFile("pt0.dat");
		// A record starts at ".I id", and its text follows ".W". Each output file is named by the
		// id.
		write(dat, ".I 12\n.W\na b\nc\n\n.I 7\n.W\nseven\n");
		RCv1_v2.inflateDocs(Arrays.asList(dat.getPath()), tmp.getRoot() + "/inflated");
		// Each text line adds a space followed by its words, so "a b" and "c" become " a b c", and
		// the blank line adds nothing.
		assertEquals(" a b c", read(new File(tmp.getRoot(), "inflated/12.txt")));
		assertEquals(" seven", read(new File(tmp.getRoot(), "inflated/7.txt")));
	}

	@Test
	public void randomiseFileShufflesTheLinesOfTheMatrix() throws Exception {
		StringBuilder sb = new StringBuilder();
		// Fifty distinct lines: the sorted comparison proves the output is a permutation of the
		// input. The order check fails only if the shuffle returns the identity, which has chance
		// 1 in 50 factorial.
		for (int i = 0; i < 50; i++)
			sb.append(i).append(" 1 0\n");
		write(new File(tmp.getRoot(), "output/deep/en5x20000trainmovie-dicbinInputMatrix.txt"), sb.toString());
		ChildJvm.run(tmp.getRoot(), null, "es.valtavia.nlel.corpus.RandomiseFile");
		String out = read(new File(tmp.getRoot(), "output/deep/en5x20000trainmovie-dicbinInputMatrixRandom.txt"));
		String[] lines = out.split("\n"), expected = sb.toString().split("\n");
		assertFalse(Arrays.equals(expected, lines));
		Arrays.sort(lines);
		Arrays.sort(expected);
		assertArrayEquals(expected, lines);
	}

	@Test
	public void sentencesBecomeNumberedFiles() throws Exception {
		File in = tmp.newFile("in.txt");
		// Three lines, one of them empty. Each line becomes sentN.txt with N counted from 1, so
		// the empty line yields an empty sent2.txt.
		write(in, "Artículo 1.\n\nEspaña\n");
		String dir = tmp.getRoot() + "/es/";
		SpanishConstitution.makeSentence2Files(in.getPath(), dir);
		assertEquals("Artículo 1.", read(new File(dir, "sent1.txt")));
		assertEquals("", read(new File(dir, "sent2.txt")));
		assertEquals("España", read(new File(dir, "sent3.txt")));
		// The two-argument Bible form names its files the same way, while the three-argument form
		// uses the prefix, giving gen-sent-N.txt.
		Bible.makeSentence2Files(in.getPath(), dir + "en/");
		assertEquals("España", read(new File(dir, "en/sent3.txt")));
		Bible.makeSentence2Files(in.getPath(), dir + "gen/", "gen");
		assertEquals("Artículo 1.", read(new File(dir, "gen/gen-sent-1.txt")));
		assertEquals(3, new File(dir, "gen").list().length);
	}

	@Test
	public void bibleLengthPunctuationAndArabicStems() throws Exception {
		File in = tmp.newFile("bible.tok");
		write(in, "In the beginning God created the heaven and the earth.\nAnd the earth was void, and dark.\n");
		PrintStream old = System.out;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		// Standard output is captured into the buffer and restored in finally, even if avgLength
		// throws.
		System.setOut(new PrintStream(buf, true));
		try {
			Bible.avgLength(in.getPath());
		} finally {
			System.setOut(old);
		}
		// The lines have 10 and 7 whitespace-separated tokens. The expected 8 is their sum, 17,
		// divided by 2 in whole numbers.
		assertEquals("Avg Sentence Length = 8", buf.toString().trim());

		File punct = new File(tmp.getRoot(), "punct.txt");
		Bible.punctuationTokenize(in.getPath(), punct.getPath());
		// A space is inserted before each comma and full stop, and the line breaks stay in place.
		assertEquals("In the beginning God created the heaven and the earth .\nAnd the earth was void , and dark .\n",
				read(punct));

		File ar = tmp.newFile("ar.txt"), stem = new File(tmp.getRoot(), "ar.stem");
		write(ar, "ذهب الطالب إلى المدرسة\nوالكتاب\n");
		Bible.stemArabic(ar.getPath(), stem.getPath());
		// Each input line maps to one output line of stemmed words, with prefixes stripped from
		// words such as those on the first and second lines.
		assertEquals("ذهب طالب ال مدرس\nكتاب\n", read(stem));
	}

	@Test
	public void analyseCorpusIndexesTheFolderAndPrintsTermsWithTheirDocumentFrequency() throws Exception {
		File home = new File("/home/jdoe");
		Assume.assumeFalse(home.exists());
		try {
			// Only the two .txt files count, since skip.xml's "zebra" must not appear among the
			// terms. The Arabic stopword list is written under the fixed Terrier home, which the
			// program reads.
			write(new File("/home/jdoe/workspace/2013/clinss/data/english-test.13/a.txt"), "Brown dogs run.");
			write(new File("/home/jdoe/workspace/2013/clinss/data/english-test.13/b.txt"), "The brown cats.");
			write(new File("/home/jdoe/workspace/2013/clinss/data/english-test.13/skip.xml"), "zebra");
			write(new File("/home/jdoe/workspace/terrier-3.5/share/stopword-list-ar.txt"), "في\nوكانت\n");
			String[] out = ChildJvm.run(tmp.getRoot(), null, "es.valtavia.nlel.corpus.AnalyseCorpus").trim().split("\n");
			TreeSet<String> terms = new TreeSet<String>();
			for (String line : out) {
				String[] cols = line.split("\t");
				// Term rows are the lines with exactly four tab-separated columns: column 1 is the
				// term and column 3 its document frequency. Here brown appears in both documents,
				// giving 2, and "The" becomes the, which is kept.
				if (cols.length == 4)
					terms.add(cols[1] + "=" + cols[3]);
			}
			assertEquals("[brown=2, cats=1, dogs=1, run=1, the=1]", terms.toString());
			assertEquals("-1", out[out.length - 2]);
			assertEquals("true", out[out.length - 1]);
			// The index is written under the fixed Terrier home with the en-test-13 prefix.
			assertTrue(new File("/home/jdoe/workspace/terrier-3.5/var/index/clinss/en-test-13.docid.map").exists());
		} finally {
			FileUtils.deleteDirectory(home);
		}
	}
}
