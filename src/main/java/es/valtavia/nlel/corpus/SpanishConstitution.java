package es.valtavia.nlel.corpus;

import es.valtavia.nlel.utils.FileIO;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;

/**
 * The class processes the Spanish Constitution text file and saves
 * each sentence in a separate file.
 * 
 *
 */
public class SpanishConstitution {

	
	/**
	 * The application starting point.
	 * 
	 * @param args
	 *           NULL
	 */
	public static void main(String[] args) throws IOException{
		
		
			makeSentence2Files("/home/jdoe/workspace/data/spanish-constitution/try1.txt",
					"/home/jdoe/workspace/data/spanish-constitution/try1/");
	}
	

	
	/**
	 * The method creates one file per sentence in the constitution.
	 * 
	 * @param inFile
	 * 		     The input file containing the complete constitution.
	 * @param outDir
	 * 		     The output directory where each sentence of the constitution
	 * 		     will be stored as an individual file.
	 */
	public static void makeSentence2Files(String inFile, String outDir) throws IOException{
		
		// Make file reader and a buffered reader
		Reader reader = new InputStreamReader(new FileInputStream(new File(inFile)),
				"UTF-8");
		// Input is decoded as UTF-8 whatever the platform default charset is.
		BufferedReader br = new BufferedReader(reader);
		
		// If output directory doesn't exist check.
		if(!new File(outDir).exists()){
			// mkdirs also creates any missing parent folders.
			new File(outDir).mkdirs();
		}
		String line;
		int sent = 1;
		// Each line becomes sentN.txt, numbered from 1. outDir is joined to the file name as plain
		// text, so it needs a trailing slash.
		while((line = br.readLine())!= null){
			FileIO.stringToFile(new File(outDir+"sent"+sent+".txt"), line, false);
			sent++;
		}
		br.close();
	}
}
