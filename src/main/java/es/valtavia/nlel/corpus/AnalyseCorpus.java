/*
 * Opens a Terrier index for a corpus through a TerrierWrapper, first building it from the data
 * directory's .txt files when none exists under the given path and prefix. The constructor does
 * all set-up, so getTermId, isStopWord and printLexicon work on the index it loaded.
 */
package es.valtavia.nlel.corpus;

import es.valtavia.nlel.wrapper.TerrierWrapper;

import java.io.IOException;
import java.util.Map;

public class AnalyseCorpus {

	TerrierWrapper terrier;
	String indexPath = "";
	
	public AnalyseCorpus(String indexPath,String corpusPrefix,String lib_path,String lang,
			String path_to_data, boolean swRemoval, boolean stemming) throws IOException{
		
		this.indexPath = indexPath;
		terrier = new TerrierWrapper(lib_path);
		// Check if index exists
		if(!terrier.indexExists(indexPath, corpusPrefix)){
			// The language is set before indexing so the build uses it; an existing index skips
			// this step and gets its language only through loadIndex.
			terrier.setLanguage(lang);
			indexCorpus(indexPath, corpusPrefix,".txt", path_to_data, lang,swRemoval,stemming);			
		}
		terrier.loadIndex(indexPath, corpusPrefix,lang);
	}
	
	public static void main(String[] args) throws IOException {

		String path_to_data = "/home/jdoe/workspace/2013/clinss/data/english-test.13/";
		boolean stopwordRemoval = false;
		boolean stemming = false;
		String lang = "en";
		AnalyseCorpus corpus = new AnalyseCorpus("/home/jdoe/workspace/terrier-3.5/var/index/clinss/",
				"en-test-13","/home/jdoe/workspace/terrier-3.5/",lang,path_to_data,stopwordRemoval,stemming);
		corpus.printLexicon(1000);
		corpus.terrier.getTermId("سمك");
		System.out.println(corpus.terrier.getTermId("وكانت"));
		corpus.terrier.setStopwordRemoval("ar");
		System.out.println(corpus.terrier.isStopWord("وكانت"));		
	}

	public void indexCorpus(String path_to_index, String prefix, String ext, String path_to_data, String lang,
			boolean stopword_removal, boolean stem) throws IOException{
		// Documents must be loaded before prepareIndex builds the index from them.
		terrier.loadDocuments(path_to_data);
		terrier.prepareIndex(path_to_index,prefix,ext,lang,stopword_removal,stem);
	}
	
	public void printLexicon(int N){
		Map<String,Integer> map = terrier.getTermDFTable();
		int count = 0;
		for(String s:map.keySet()){
			// Only the first 200 keys in the map's iteration order are printed, whatever N is; the
			// loop still visits every key.
			if(count  < 200){
				System.out.println((++count)+"\t"+s+"\t"+terrier.getTermId(s)+"\t"+map.get(s));
			}
		}
	}
}
