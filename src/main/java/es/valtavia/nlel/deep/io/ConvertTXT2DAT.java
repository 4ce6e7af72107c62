package es.valtavia.nlel.deep.io;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintStream;

public class ConvertTXT2DAT 
{
	/**
	 * This creates the *wcInputMatrix.dat file (row, 1-based column, value per line) for usage with Deep Neural Network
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
		String bin = "wc";
		
		/*
		 * Input files
		 */
		BufferedReader br = new BufferedReader(new FileReader("output/deep/" + lang + upperDF + "x" + lowerDF + partition + corpus + bin + "InputMatrix.txt"));
		
		/*
		 * Output files
		 */
		FileOutputStream fos = new FileOutputStream("output/deep/" + lang + upperDF + "x" + lowerDF + partition + corpus + bin + "InputMatrix.dat");
		PrintStream out = new PrintStream(fos);
		
		// Rows are numbered from 1, so they match the 1-based columns written below.
		int count = 1;
		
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
				// Shifts the 0-based feature index to 1-based: "0:2.5" on the first line gives
				// "1\t1\t2.5". A token without ':' makes keys[1] throw.
				out.println(count+"\t"+(Integer.parseInt(keys[0].trim())+1)+"\t"+Double.parseDouble(keys[1].trim()));
			}
			count++;
		}
		out.close();
		br.close();
	}

}
