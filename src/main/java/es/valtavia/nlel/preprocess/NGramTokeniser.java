/*
 * Turns a UTF-8 text file into word n-grams, writing one output line for each non-empty input
 * line. tokenise reads the whole file, lowercases it, normalises whitespace and keeps only Latin
 * letters, digits, Devanagari and whitespace; tokeniseString then builds the n-grams for each
 * line.
 */
package es.valtavia.nlel.preprocess;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;

public class NGramTokeniser {

	public void tokenise(File f, String outFile, int n) throws IOException {

		String file = "";
		FileOutputStream fos = new FileOutputStream(outFile);
		PrintStream printer = new PrintStream(fos, false, "UTF-8");

		BufferedReader reader = new BufferedReader(new InputStreamReader(
				new FileInputStream(f), "UTF-8"));
		// f.length() counts bytes, and each UTF-8 character takes at least one byte, so the buffer
		// is large enough. Any slots left unfilled stay '\0', and the character filter below
		// removes them.
		int len_file_so = (int) f.length();
		char[] buf2 = new char[len_file_so];
		reader.read(buf2, 0, len_file_so);
		StringBuffer source = new StringBuffer();
		for (int j = 0; j < len_file_so; j++)
			source.append(buf2[j]);
		reader.close();
		String text = source.toString();
		text = text.toLowerCase();
		// Tabs and carriage returns become spaces, and runs of newlines collapse, so blank lines
		// disappear. A line made only of spaces is still non-empty, so it reaches the tokeniser.
		text = text.replaceAll("[\\t\\r]+", " ");
		text = text.replaceAll("[\\n]+", "\n");
		text = text.replaceAll(
				"[^a-zA-Z0-9\\u0900-\\u097f\\s]", "");
		String[] lines = text.split("\n");
		for (int i = 0; i < lines.length; i++) {
			if (lines[i].length() > 0) {

				String t = tokeniseString(lines[i], n);
				printer.println(t);

			}
		}

		printer.close();
		fos.close();

	}

	// Word n-grams, with the words of each n-gram joined by '8'
	public String tokeniseString(String inString, int n) {
		String t = "";
		String token = "";
		// Terms are split on single spaces. For example, "a b c" with n 2 gives "a8b b8c " with a
		// trailing space, and a line with fewer than n terms gives "".
		String terms[] = inString.split(" ");
		int j = 0;
		while (terms.length - j >= n) {
			token = "";
			for (int k = j; k < j + n; k++) {
				if ((k + 1) != j + n)
					token += terms[k] + "8";
				else
					token += terms[k];

			}
			j++;
			t += token + " ";
		}
		return t;
	}

	public static void main(String[] args) throws IOException {

		NGramTokeniser tokeniser = new NGramTokeniser();
		String inFile = "/home/jdoe/workspace/data/translit/documents/doc-id-10032.txt";
		String outFile = "/home/jdoe/Desktop/ngram-test.txt";
		tokeniser.tokenise(new File(inFile), outFile, 2);

	}

}
