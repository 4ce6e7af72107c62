/*
 * Tests three text preprocessors: HindiDetokenizer, run in a child JVM with file names relative to
 * its working folder; NGramTokeniser's word bigram file; and CharNGramTokeniser's padded character
 * grams, where "8" marks a word boundary.
 */
package es.valtavia.nlel.preprocess;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import es.valtavia.nlel.ChildJvm;

import java.io.File;
import java.util.Arrays;

import org.apache.commons.io.FileUtils;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class PreprocessTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	// both programs write UTF-8
	static String read(File f) throws Exception {
		return FileUtils.readFileToString(f, "UTF-8");
	}

	@Test
	public void hindiDetokenizerDropsSpacesAroundPunctuation() throws Exception {
		File dir = tmp.getRoot();
		// The input covers a comma, brackets, the danda, a colon between digits, a pair of English
		// quotes, and a colon already attached to a word.
		FileUtils.writeStringToFile(new File(dir, "in.txt"), "कहा , ( अभी ) दी । समय १ : ३० बजे\nsaid \" yes \" .\nसमय: ३० बजे\n", "UTF-8");
		ChildJvm.run(dir, null, "es.valtavia.nlel.preprocess.HindiDetokenizer", "in.txt", "out.txt");
		// a colon right after a letter keeps the letter
		assertEquals("कहा, (अभी) दी। समय १:३० बजे\nsaid\" yes\".\nसमय: ३० बजे\n", read(new File(dir, "out.txt")));
		// Given only one file name, the program prints its usage instead of converting.
		assertTrue(ChildJvm.run(dir, null, "es.valtavia.nlel.preprocess.HindiDetokenizer", "in.txt").startsWith("Usage:"));
	}

	@Test
	public void nGramTokeniserWritesWordBigramsOfCleanedLines() throws Exception {
		File in = tmp.newFile("doc.txt"), out = new File(tmp.getRoot(), "out.txt");
		FileUtils.writeStringToFile(in, "Hello, World!\tघर जाते\n\n\nOne two\nsolo\n", "UTF-8");
		new NGramTokeniser().tokenise(in, out.getPath(), 2);
		// Lines are lowercased, punctuation is dropped, and a tab separates words like a space.
		// Each bigram is joined by "8" and followed by a space. Blank input lines give no output
		// line, while the one-word line gives an empty one because it has no bigram.
		assertEquals("hello8world world8घर घर8जाते \none8two \n\n", read(out));
	}

	@Test
	public void charGramsArePaddedWith8() {
		// The word gets one "8" on each side before the window slides, so "8ab8" gives 8a, ab and
		// b8. With n=1 the pads are grams themselves, and a window longer than the padded word
		// gives nothing.
		assertEquals(Arrays.asList("8a", "ab", "b8"), CharNGramTokeniser.getGrams("ab", 2));
		assertEquals(Arrays.asList("8", "a", "8"), CharNGramTokeniser.getGrams("a", 1));
		assertEquals(Arrays.asList("8ab8"), CharNGramTokeniser.getGrams("ab", 4));
		assertEquals(0, CharNGramTokeniser.getGrams("ab", 5).size());
	}
}
