package es.valtavia.nlel.deep;

import es.valtavia.nlel.wrapper.TerrierWrapper;

import gnu.trove.map.hash.TObjectIntHashMap;
import gnu.trove.set.hash.TIntHashSet;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;

/**
 * Converts each line of an evaluation file into sparse rows of a binary term-presence matrix,
 * using a fixed term-to-Id lexicon.
 */
public class PrepareOctaveFile {

	TObjectIntHashMap<String> lexicon = new TObjectIntHashMap<String>();
	TerrierWrapper terrier;
	
	public static void main(String[] args) throws IOException, antlr.RecognitionException, antlr.TokenStreamException {
		PrepareOctaveFile oct = new PrepareOctaveFile();
		String FILE="/home/user/Dropbox/mt-autoencoder/corpus/wmt14/eval/eval.low.eng";
		// Lexicon contains Id \t Term
		String lexiconFile = "etc/en_wmt14_newIdMap_20x200000.txt";
		oct.terrier = new TerrierWrapper("/home/user/workspace/terrier-3.5/");
		oct.terrier.setIndex("/home/user/workspace/terrier-3.5/var/index/wmt14/", "en");
		String lang = "en";
		boolean stopword_removal = true, stem = true;
		
		if(stopword_removal)
			oct.terrier.setStopwordRemoval(lang);
		if(stem)
			oct.terrier.setStemmer(lang);
		BufferedReader br = new BufferedReader(new InputStreamReader(
			      new FileInputStream(lexiconFile), "UTF8"));
		String line="";
		while((line=br.readLine())!=null){
			String[] cols = line.split("\t");
			// Each lexicon line is "Id \t Term"; a repeated term keeps the Id from its last line.
			oct.lexicon.put(cols[1].trim(), Integer.parseInt(cols[0]));
		}
		br.close();
		br = new BufferedReader(new InputStreamReader(
				new FileInputStream(FILE), "UTF8"));
		FileOutputStream fos = new FileOutputStream("output/wmt14/data/en20x200000evalwmt14binInputMatrix.dat");
		PrintStream p = new PrintStream(fos);
		int count = 1;
		while((line=br.readLine())!=null){
			String str = oct.terrier.tokenizeTerrier(line);
			String[] tokens = str.split(" ");
			TIntHashSet written = new TIntHashSet();
			for(String each:tokens){
				// Tokens are stemmed with the same settings as the index, so they match the
				// lexicon's term forms.
				String term = oct.terrier.stem(each.trim());
				if(oct.lexicon.contains(term) && written.add(oct.lexicon.get(term))){
					// One triplet per known term of the line, with rows and columns 1-based as
					// Octave reads them (and GenerateInput writes them).
					p.println(count+"\t"+(oct.lexicon.get(term)+1)+"\t"+"1.0");
				}
			}
			// Advances even for lines with no known term, so the row index always equals the
			// one-based input line number.
			count++;
		}
		br.close();
		p.close();
		fos.close();
	}

}
