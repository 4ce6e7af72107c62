package es.valtavia.nlel.corpus;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintStream;

/**
 * The <class>MovieDic</class> extracts dialogue lines from the movie
 * dictionary corpus into a text file.
 * 
 *
 */
public class MovieDic {

	
	/**
	 * The starting method.
	 * 
	 * @param args
	 *           NULL Input argument
	 */
	public static void main(String[] args) throws IOException{
		
		String inFile = "/home/jdoe/workspace/data/movie-dic/first-150.txt";
		String outDir = "output/movie-dic/";
		File f = new File(outDir);
		if(!f.exists()){
			f.mkdirs();
		}
		String line = "";
		// Makes outputfile
		FileOutputStream fos = new FileOutputStream(outDir+"dialogues.txt");
		PrintStream p = new PrintStream(fos);
		int count = 0;
		/**
		 * Make a bufferedReader.
		 */
		BufferedReader br = new BufferedReader(new FileReader(inFile));
		// Reading stops at the first line without a "#" separator.
		while((line = br.readLine()) != null && line.contains("#")){
			// split drops trailing empty fields, so "a#b#c#" gives three fields and the line is
			// skipped.
			String[] cols = line.split("#");
			// Only lines with exactly four fields are used, and the fourth field is the one
			// written out.
			if(cols.length == 4){
				// If length is between 8 and 25.
				String[] tokens = cols[3].split(" ");
				if(tokens.length >= 8 && tokens.length <= 25){
					// Lines carrying name-other or name-self placeholders are dropped.
					if(!cols[3].contains("name-other") && !cols[3].contains("name-self")){
						count ++;
						p.println(cols[3].trim());
					}
				}
			}
			// Stops once 30000 lines have been written.
			if(count >= 30000)
				break;
		}
		br.close();
		p.close();
		fos.close();
	}
	
}
