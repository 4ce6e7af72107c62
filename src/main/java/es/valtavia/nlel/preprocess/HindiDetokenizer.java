/*
 * Rejoins tokenised Hindi or English text by removing the spaces that tokenisation put around
 * punctuation. main reads the input file as UTF-8 line by line, detokenizes each line and writes
 * it to the output file. loadPunctuations must run before detokenize; otherwise the sets are empty
 * and lines pass through unchanged.
 */
package es.valtavia.nlel.preprocess;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.util.HashSet;
import java.util.Set;

public class HindiDetokenizer {

	/**
	 * lPunct holds marks that attach to the word before them, rPunct holds openers that attach to
	 * the word after, numPunct holds the colon, and numbers holds Devanagari and ASCII digits,
	 * which are used only by the colon rule.
	 */
	Set<Character> lPunct = new HashSet<Character>();
	Set<Character> rPunct = new HashSet<Character>();
	Set<Character> numPunct = new HashSet<Character>();
	Set<Character> numbers = new HashSet<Character>();

	
	public static void main(String[] args) throws IOException {
		
		// With fewer than two arguments, main prints the usage and exits with status 1.
		if(args.length < 2) {
			System.out.println("Usage: java HindiDetokenizer <inputFile> <outputFile>");
			System.exit(1);
		}
		HindiDetokenizer detok = new HindiDetokenizer();
		detok.loadPunctuations();
		
		BufferedReader br = new BufferedReader(new InputStreamReader(
				new FileInputStream(new File(args[0])), "UTF8"));
		
		FileOutputStream fos = new FileOutputStream(args[1]);
		PrintStream printer = new PrintStream(fos, false, "UTF8");
		String line = "";

		while ((line = br.readLine()) != null) {
		
			String detokStr = detok.detokenize(line);
			printer.println(detokStr);
		}
		printer.close();
		fos.close();
		br.close();
	}
	
	public void loadPunctuations() {
		lPunct.add('.');
		lPunct.add(',');
		lPunct.add('\'');
		lPunct.add('"');
		lPunct.add(')');
		lPunct.add(']');
		lPunct.add('}');
		lPunct.add('।');
		lPunct.add('॥');
		
		rPunct.add('(');
		rPunct.add('[');
		rPunct.add('{');
		
		numPunct.add(':');
		
		numbers.add('०');
		numbers.add('१');
		numbers.add('२');
		numbers.add('३');
		numbers.add('४');
		numbers.add('५');
		numbers.add('६');
		numbers.add('७');
		numbers.add('८');
		numbers.add('९');
		
		numbers.add('0');
		numbers.add('1');
		numbers.add('2');
		numbers.add('3');
		numbers.add('4');
		numbers.add('5');
		numbers.add('6');
		numbers.add('7');
		numbers.add('8');
		numbers.add('9');
		
	}
	
	// Blanks out (with '\0') the spaces next to punctuation marks, then drops them
	public String detokenize(String s) {
		// Spaces are blanked in place during a single scan, so no character moves and the indices
		// stay valid. For example, "हैं , लेकिन" becomes "हैं, लेकिन", and "( a )" becomes "(a)"
		// because '(' blanks the space after it and ')' blanks the space before it.
		char[] chars = s.toCharArray();
		
		for(int i = 0; i < chars.length; i++) {
			if(lPunct.contains(chars[i])) {
				if(i > 0) {
					// Only one adjacent space is blanked, so two spaces before a mark leave one.
					if(chars[i - 1] == ' ') {
						chars[i - 1] = 0;
					}
				}
			}
			
			if(rPunct.contains(chars[i])) {
				if(i < chars.length - 1) {
					if(chars[i + 1] == ' ') {
						chars[i + 1] = 0;
					}
				}
			}
			if(numPunct.contains(chars[i])) {
				// A colon between digits with spaces on both sides loses both spaces, e.g. "१ :
				// ३०" becomes "१:३०". Otherwise a space before it is blanked. A colon in the last
				// two positions is left as is.
				if(i > 0 && i < chars.length - 2) {
					if(chars[i + 1] == ' ' && numbers.contains(chars[i + 2]) && chars[i - 1] == ' ' && i > 1 && numbers.contains(chars[i - 2])) {
						chars[i + 1] = 0;
						chars[i - 1] = 0;
					} else if(chars[i - 1] == ' ') {
						chars[i - 1] = 0;
					}
				} 
			}
		}
		// Every '\0' is dropped here, including any that was already in the input.
		return new String(chars).replace("\0", "");
	}
	
	/**
	 * Prints the sample sentence and then each left-attaching mark with its 1-based position. It
	 * needs loadPunctuations to have run first.
	 */
	public void test() {
		
		String s = "चुके हैं , लेकिन अभी भी ग्राहकों को इस धनतेरस की खरीद को तरजीह दी । ";
		System.out.println(s);
		char[] str = s.toCharArray();
		for(int i = 0; i < str.length; i++) {
			if(lPunct.contains(str[i])) {
				System.out.println(str[i] + " at position " + (i + 1));
			}
		}
		
	}

}
