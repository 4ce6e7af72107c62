package es.valtavia.nlel.corpus;

import es.valtavia.nlel.preprocess.ArabicStemmer;
import es.valtavia.nlel.utils.FileIO;
import es.valtavia.nlel.wrapper.TerrierWrapper;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.io.Reader;

/**
 * The class provides functionality to process bible files.
 * 
 *
 */
public class Bible {

	
	/**
	 * Test interface of class.
	 * 
	 * @param args
	 *        NULL
	 */
	public static void main(String[] args) throws IOException{
		
		String partition = "test";
		String lang = "en";
		String file = "English."+partition+".tok";
		makeSentence2Files("/home/jdoe/workspace/data/bible/"+partition+"/"+file,
				"/home/jdoe/workspace/data/bible/"+partition+"/"+lang+"/");
	}
	

	
	/**
	 * The method creates one file per sentence of bible.
	 * 
	 * @param inFile
	 * 		     The input file containing the complete bible.
	 * @param outDir
	 * 		     The output directory where each sentence of the bible will be
	 * 		     stored as an individual file.
	 */
	public static void makeSentence2Files(String inFile, String outDir) throws IOException{
		
		// Make file reader and a buffered reader
		Reader reader = new InputStreamReader(new FileInputStream(new File(inFile)),
				"UTF-8");
		// Input is decoded as UTF-8 whatever the platform default charset is.
		BufferedReader br = new BufferedReader(reader);
		
		// If output directory doesn't exist check.
		if(!new File(outDir).exists()){
			new File(outDir).mkdirs();
		}
		// outDir is joined to the file name as plain text, so it needs a trailing slash: "out/en"
		// would give "out/ensent1.txt".
		String line;
		int sent = 1;
		while((line = br.readLine())!= null){
			// Each input line becomes one file, numbered from 1 in input order. Empty lines still
			// get their own file.
			FileIO.stringToFile(new File(outDir+"sent"+sent+".txt"), line, false);
			sent++;
		}
		br.close();
	}
	
	
	/**
	 * The method creates one file per sentence of bible.
	 * 
	 * @param inFile
	 * 		     The input file containing the complete bible.
	 * @param outDir
	 * 		     The output directory where each sentence of the bible will be
	 * 		     stored as an individual file.
	 */
	public static void makeSentence2Files(String inFile, String outDir, String prefix) throws IOException{
		
		// Make file reader and a buffered reader
		Reader reader = new InputStreamReader(new FileInputStream(new File(inFile)),
				"UTF-8");
		BufferedReader br = new BufferedReader(reader);
		
		// If output directory doesn't exist check.
		if(!new File(outDir).exists()){
			new File(outDir).mkdirs();
		}
		String line;
		int sent = 1;
		while((line = br.readLine())!= null){
			// Files are named prefix-sent-N.txt, so prefix "gen" gives gen-sent-3.txt for the
			// third line.
			FileIO.stringToFile(new File(outDir+prefix+"-sent-"+sent+".txt"), line, false);
			sent++;
		}
		br.close();
	}
	
	
	
	/**
	 * Stems every space-separated token and writes one output line per input line, so output lines
	 * stay aligned with input lines.
	 */
	public static void stemArabic(String inFile,String outFile) throws IOException{
		
		Reader reader = new InputStreamReader(new FileInputStream(new File(inFile)),
				"UTF-8");
		BufferedReader br = new BufferedReader(reader);
		FileOutputStream fos = new FileOutputStream(outFile);
		PrintStream p = new PrintStream(fos,false,"UTF-8");
		
		ArabicStemmer stemmer = new ArabicStemmer();
		int count =0;
		String line;
		while((line=br.readLine())!=null){
			count++;
			String newLine = "";
			// Runs of spaces give empty tokens, and these are passed to the stemmer as well.
			for(String s : line.split(" ")){
				String stem = "";
				try{
					stem = stemmer.stemWord(s);
				}
				catch(Exception e){
					// A token that fails to stem is kept unchanged, and the 1-based line number is
					// reported.
					stem = s;
					System.out.println("There was an error in Sentence :\t"+count);
				}
				
				newLine += " "+stem;
			}
			// trim drops the leading space added before the first token.
			p.println(newLine.trim());
			}
		p.close();
		fos.close();
		br.close();
		reader.close();
	}
	
	
	/**
	 * Same as stemArabic, but uses the Terrier stemmer chosen for lang.
	 */
	public static void stemCorpus(String inFile,String outFile, String lang) throws IOException{
		
		Reader reader = new InputStreamReader(new FileInputStream(new File(inFile)),
				"UTF-8");
		BufferedReader br = new BufferedReader(reader);
		FileOutputStream fos = new FileOutputStream(outFile);
		PrintStream p = new PrintStream(fos,false,"UTF-8");
		
		TerrierWrapper terrier = new TerrierWrapper("/home/asmith/workspace/terrier-3.5");
		terrier.setStemmer(lang);
		
		
		int count =0;
		String line;
		while((line=br.readLine())!=null){
			count++;
			String newLine = "";
			for(String s : line.split(" ")){
				String stem = "";
				try{
					stem = terrier.stem(s);
				}
				catch(Exception e){
					stem = s;
					System.out.println("There was an error in Sentence :\t"+count);
				}
				
				newLine += " "+stem;
			}
			p.println(newLine.trim());
			}
		p.close();
		fos.close();
		br.close();
		reader.close();
	}
	
	
	public static void avgLength(String inFile) throws IOException{
		

		Reader reader = new InputStreamReader(new FileInputStream(new File(inFile)),
				"UTF-8");
		BufferedReader br = new BufferedReader(reader);
		String line;
		int count =0;
		int tot_terms = 0;
		while((line = br.readLine()) != null){
			// An empty line still counts as one term, because splitting "" gives one empty
			// element.
			String[] terms = line.trim().split(" ");
			tot_terms+=terms.length;
			count++;
		}
		br.close();
		// Integer division: 25 terms over 4 lines prints 6; an empty file prints 0.
		System.out.println("Avg Sentence Length = "+(count > 0 ? tot_terms/count : 0));
	}
	
	public static void punctuationTokenize(String inFile, String outFile) throws IOException{
		
		Reader reader = new InputStreamReader(new FileInputStream(new File(inFile)),
				"UTF-8");
		BufferedReader br = new BufferedReader(reader);
		FileOutputStream fos = new FileOutputStream(outFile);
		PrintStream p = new PrintStream(fos,false,"UTF-8");
		
		int count =0;
		String line;
		while((line=br.readLine())!=null){
			count++;
			String newLine = "";
			// A space is inserted before each punctuation character only, so "end." becomes "end
			// ." and "a,b" becomes "a ,b".
			newLine = line.replaceAll("(\\p{Punct})", " $1");
			p.println(newLine);
			}
		p.close();
		fos.close();
		br.close();
		reader.close();
	
	}
}
