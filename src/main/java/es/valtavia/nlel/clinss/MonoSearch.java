/*
 * Runs a monolingual search over a Terrier index. main optionally builds the index from a document
 * directory, loads it, reads a map from Terrier's integer document ids to document names, then
 * prints the top-ranked names and scores for one fixed query. Both search methods score the
 * tokenized query with TF_IDF and translate ids through docid_en, so loadIndex and learnDocId must
 * run before either.
 */
package es.valtavia.nlel.clinss;

import antlr.RecognitionException;
import antlr.TokenStreamException;

import es.valtavia.nlel.wrapper.TerrierWrapper;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.terrier.matching.ResultSet;

public class MonoSearch {
	 String lang="";
	 TerrierWrapper terrier;
	 Map<Integer, String> docid_en;
	 
	 MonoSearch(String lang){
		 this.lang = lang;
	 }

	public static void main(String args[]) throws IOException, RecognitionException, TokenStreamException{
		String lang = "hi";
		 
		String dataPath = "/media/user3/data/clinss/hindi/hindi/";
		 
		
		String indexPath = "/home/user1/workspace/terrier-3.5/var/index/clinss/";
		boolean indexing = false;
		boolean querying = true;
		
		String query = "कांग्रेस आलाकमान की चेतावनी की उपेक्षा, जगन resumes यात्रा";
		boolean stopword_removal = false;
		boolean stem = false;	
		MonoSearch mono = new MonoSearch(lang);
		mono.terrier = new TerrierWrapper("/home/user1/workspace/terrier-3.5/");
		
		if(indexing){	
			// Runs only when indexing is true; otherwise an index already at indexPath is
			// expected.
			mono.prepareIndex(indexPath, lang, "txt", dataPath, lang, stopword_removal, stem);
		}
		mono.terrier.loadIndex("/home/user1/workspace/terrier-3.5/var/index/clinss/", lang,lang);
		// This empty map is replaced by the learnDocId result on the next line.
		mono.docid_en = new HashMap<Integer, String>();
		mono.docid_en = mono.terrier.learnDocId("/home/user1/workspace/terrier-3.5/etc/collection.spec.clinss."+lang);
		
		if(querying){
			mono.printTopNDocuments(query, 5);
		}
	}//end of main
	
	
	public void prepareIndex(String path_to_index, String prefix, String ext, String path_to_data, String lang, boolean stopword_removal, boolean stem) throws IOException {
		// Documents are loaded first so the index step has data to read.
		terrier.loadDocuments(path_to_data);
		terrier.prepareIndex(path_to_index, prefix, ext, lang, stopword_removal, stem);
	}
	
	public String getTopDocument(String query) throws RecognitionException, TokenStreamException, IOException{
		ResultSet rs = terrier.getResultSet(terrier.tokenizeTerrier(query), "TF_IDF", false, 0);
		int docids[] = rs.getDocids();
		// Yields null when nothing matches, or when the top id has no entry in docid_en.
		return (docids.length == 0) ? null : docid_en.get(docids[0]);
	}
	
	public void printTopNDocuments(String query, int N) throws RecognitionException, TokenStreamException, IOException{
		ResultSet rs = terrier.getResultSet(terrier.tokenizeTerrier(query), "TF_IDF", false, 0);
		int docids[] = rs.getDocids();
		double[] scores = rs.getScores();
		int count=0;
		int j=0;
		// Stops at the smaller of N and the hit count: N=5 with 3 hits prints 3 lines, N=0 prints
		// none.
		while(j < docids.length && count < N){
			System.out.println(docid_en.get(docids[j])+" = "+scores[j]);
			count++;
			j++;
		}
	}
}//end of class
