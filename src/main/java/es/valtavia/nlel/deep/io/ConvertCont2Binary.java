package es.valtavia.nlel.deep.io;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintStream;

/**
 * Rewrites a sparse matrix file so that every listed feature keeps its index and gets the value
 * 1.0.
 */
public class ConvertCont2Binary 
{
	/**
	 * This turns a continuous input matrix into a binary one by setting every present feature to 1.0
	 * 
	 */
	
	public static void main(String[] args) throws IOException 
	{
		String corpus = "wiki";
		String lang = "en";
		int upperDF = 200;
		int lowerDF = 3000;
		String partition = "train";
		boolean stopword_removal = true;
		boolean stem = true;
		String bin = "bin";
		
		/*
		 * Input files
		 */
		BufferedReader br = new BufferedReader(new FileReader("output/deep/" + lang + upperDF + "x" + lowerDF + partition + corpus + "InputMatrix.txt"));
		
		/*
		 * Output files
		 */
		FileOutputStream fos = new FileOutputStream("output/deep/" + lang + upperDF + "x" + lowerDF + partition + corpus + bin + "InputMatrix.txt.temp");
		PrintStream out = new PrintStream(fos);
		
		String line="";
		while((line=br.readLine())!=null)
		{
			String cols[] = line.split(" ");
			for(int i=0; i<cols.length; i++)
			{
				// An empty line (a document with no features) gives one empty token; it is skipped.
				if(cols[i].trim().length() == 0)
					continue;
				String[] keys = cols[i].trim().split(":");
				// A token "index:value" keeps only its index, so "3:0.25 7:2" becomes "3:1.0 7:1.0
				// " with a trailing space. A token without ':' is kept whole as the index.
				out.print(keys[0].trim()+":"+1.0+" ");
			}
			// There is one output line per input line, so row order and row count are preserved.
			out.println();
		}
		out.close();
		br.close();
	}
	
}
