/*
 * Reads a text file into memory line by line, shuffles the lines into a random order and writes
 * them to a second file whose name is built from the same parts. Line contents stay unchanged, and
 * an empty input gives an empty output.
 */
package es.valtavia.nlel.corpus;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class RandomiseFile {

	public static void main(String[] args) throws IOException {

		String lang = "en";
		String partition = "train";
		String prefix = "5x20000";
		String corpus = "movie-dic";
		String bin = "bin";
		String wc = "";
		String inFile = "output/deep/"+lang+prefix+partition+corpus+bin+wc+"InputMatrix.txt";
		String outFile = "output/deep/"+lang+prefix+partition+corpus+bin+wc+"InputMatrixRandom.txt";
		List<String> list = new ArrayList<String>();
		
		BufferedReader br = new BufferedReader(new FileReader(inFile));
		String line = "";
		while((line = br.readLine()) != null){
			list.add(line);
		}
		br.close();
		
		// Every line is already held and the reader closed before shuffling.
		Collections.shuffle(list);
		FileOutputStream fos = new FileOutputStream(outFile);
		PrintStream p = new PrintStream(fos);
		for(String s:list){
			p.println(s);
		}
		p.close();
		fos.close();
	}

}
