/*
 * Turns a Terrier index of a document corpus into sparse document-by-term input matrices. It
 * builds the index only when the docid map is missing and loads the map from document name to id.
 * It then scores every indexed term by tf times log10(N/df) and keeps the best-scoring terms under
 * dense new ids. Each partition directory is walked, and writeTuple writes one matrix row per
 * document plus a line linking row to name, while main appends a data block describing that
 * partition to a protocol-buffer text file. loadEnDocs and loadNewIdMap must run before
 * writeTuple, and the df and tf tables must be set before loadNewIdMap.
 */
package es.valtavia.nlel.deep;

import es.valtavia.nlel.utils.FileIO;
import es.valtavia.nlel.utils.ValueComparatorDesc;
import es.valtavia.nlel.wrapper.TerrierWrapper;

import gnu.trove.map.hash.TIntFloatHashMap;
import gnu.trove.map.hash.TIntIntHashMap;
import gnu.trove.map.hash.TIntObjectHashMap;
import gnu.trove.map.hash.TObjectIntHashMap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class PrepareVSMdata{
	TerrierWrapper terrier;
	String path_to_index = "";
	String path_to_terrier;
	/**
	 * Maps document name to Terrier doc id, the inverse of enMap; loadEnDocs fills it and
	 * writeTuple reads it.
	 */
	TObjectIntHashMap<String> enReverseMap = new TObjectIntHashMap<String>();
	TIntObjectHashMap<String> enMap = new TIntObjectHashMap<String>();
	Map<Integer,Integer> dfMap = new HashMap<Integer,Integer>();
	Map<Integer,Integer> tfMap = new HashMap<Integer,Integer>();
	/**
	 * Maps Terrier term id to a dense column id from 0, holding only the terms chosen by
	 * loadNewIdMap.
	 */
	TIntIntHashMap newIdMap = new TIntIntHashMap();
	String corpus;
	String lang;
	String partition;
	int topTerms;
	String major;
	boolean stopword_removal;
	boolean stem;
	boolean binary;
	boolean octave;
	boolean wordcount;
	/**
	 * Added to every column id and used as the first row number; 1 gives the 1-based indices
	 * Octave reads.
	 */
	int startsWith;
	FileOutputStream fos;
	FileOutputStream fos_id;
	PrintStream p;
	PrintStream p_id;
	
	
	public static void main(String[] args) throws IOException, ClassNotFoundException {

		PrepareVSMdata in = new PrepareVSMdata();
		
		//Initializing the configuration
		in.corpus = "rcv1";
		in.lang = "en";
		in.topTerms = 3000;
		in.major = "doc";
		in.partition = "train";
		String dir = "/home/user/workspace/data/rcv1/docs/";
		
		List<String> dirs = new ArrayList<String>();
		dirs.add(dir + "train/");
		dirs.add(dir + "dev/");
		dirs.add(dir+"test/");
	
		//  Do you want stopword removal?
		in.stopword_removal=false;
		//	Do you want stem?
		in.stem=false;

		// binary - if true, it will make feature vector binary
		// else normalized frequency of terms
		in.binary=false;
		// if true, Conversion to OctaveFormat for reading and writing matrices
		in.octave=true;

		// if true, count vectors else frequency vectors
		in.wordcount = true;
		// If your Ids start with 1, write 1 else 0 in case of octave based format
		in.startsWith = 0;
//		initialization ends
		String wc = in.wordcount?"wc":"";
		String bin = in.binary?"bin":"";
		
		in.path_to_terrier = "/home/user/workspace/terrier-3.5/";
		in.terrier = new TerrierWrapper(in.path_to_terrier);

		in.setIndexPath(in.path_to_terrier+"var/index/"+in.corpus+"/");
		// An existing docid map means the index is reused rather than rebuilt.
		if(!(new File(in.path_to_index+"/"+in.lang+".docid.map")).exists()){
			if(!(new File(in.path_to_index)).exists())
				(new File(in.path_to_index)).mkdirs();
			in.createIndex(in.path_to_index, in.lang , "txt", dir, in.lang, in.stopword_removal,in.stem);
			in.terrier.learnDocId(in.path_to_terrier +"etc/collection.spec");
		}
		if(in.stopword_removal)
			in.terrier.setStopwordRemoval(in.lang);
		if(in.stem)
			in.terrier.setStemmer(in.lang);
		in.loadEnDocs(in.lang,in.corpus);
		in.terrier.loadIndex(in.path_to_index, in.lang, in.lang);
		int dim = in.terrier.getDimension();
		// Writing Protocol Buffers
		FileOutputStream fosPB = new FileOutputStream("output/"+in.corpus+"/data/"+in.corpus+"-"+bin+wc+"-"+in.lang+".pbtxt");
		PrintStream pPB = new PrintStream(fosPB);
		pPB.println("name: \""+in.corpus+"\"");
		
//		now, creating new ID file via tf-idf scores
		
			in.dfMap = in.terrier.getTermIdDFTable();
			in.tfMap = in.terrier.getTFTable();
			// Needs dfMap and tfMap from the two lines above; fills newIdMap and writes it out
			// with scores.
			in.loadNewIdMap(in.topTerms, "etc/"+in.lang+"_"+in.corpus+"_newIdMap_"+in.topTerms+".txt");
			for(String trainDir : dirs){
				if(trainDir.contains("train"))
					in.partition="train";
				else if(trainDir.toLowerCase().contains("dev")){
					in.partition="dev";
				}
				else if(trainDir.toLowerCase().contains("test"))
					in.partition = "test";
				File[] files = new File(trainDir).listFiles();
				// Creating file stream for input
				if(in.octave)
					in.fos = new FileOutputStream("output/"+in.corpus+"/data/"+in.lang+""+in.topTerms+in.partition+in.corpus
						+bin+wc+"InputMatrix.dat");
				else
					in.fos = new FileOutputStream("output/"+in.corpus+"/data/"+in.lang+""+in.topTerms+in.partition+in.corpus
						+bin+wc+"InputMatrix.txt");
				in.p = new PrintStream(in.fos);
				// Creating file stream for doc Id files
				in.fos_id = new FileOutputStream("etc/"+in.corpus+"-"+in.partition+"-id-map.txt");
				in.p_id = new PrintStream(in.fos_id);
				int count;
				pPB.println("data {");
				pPB.println("  name: \""+in.partition+"_data\"");
				pPB.println("  file_pattern: \""+new File("output/"+in.corpus+"/data/").getAbsolutePath()+"/"+in.partition+"_"+bin+wc+"_"+in.lang+"_data.npy\"");
				// count is the next row number and advances only when writeTuple writes a row, so
				// rows stay consecutive.
				count=in.startsWith;
				for(File f : files){
					// A 20news file holds one document per line, looked up with .txt appended; an
					// rcv1 file name is itself the document name.
					if(in.corpus.contains("20news")){
						String text = FileIO.fileToString(f);
						String[] docs = text.split("\n");
						for(int k=0; k<docs.length;k++){
							if(in.writeTuple(docs[k],".txt",count))
								count++;
						}
					}
					else if(in.corpus.contains("rcv1")){
						if(in.writeTuple(f.getName(),"",count))
							count++;
					}
				}
				// Gives the number of rows written: three rows starting from 1 leave count at 4,
				// giving size 3; starting from 0, count already equals the rows.
				pPB.println("  size: "+(in.startsWith==1?count-1:count));
				pPB.println("  dimensions: "+in.newIdMap.size());
				pPB.println("  stats_file: \""+in.corpus+"_stats.npz\"");
				pPB.println("}");
				in.p.close();
				in.fos.close();
				in.p_id.close();
				in.fos_id.close();
				// Prints the full index dimension, not the reduced number of columns.
				System.out.println(dim);

			}
			pPB.close();
			fosPB.close();
		}
	
	// Writes the document's vector, restricted to the selected terms, as one row of the input matrix;
	// returns whether it wrote the row
	public boolean writeTuple(String doc, String ext, int count) throws IOException{
		boolean nonEmpty = false;
		if(doc.length()>0){
			int docid,i,j;
			TIntFloatHashMap vec=null;
			TIntFloatHashMap finalVec;
			// A name absent from the map yields the map's no-entry value rather than an error.
			docid = enReverseMap.get(doc + ext);
			if (wordcount) {
				vec = terrier.getVector(docid,true);
			} else {
				vec = terrier.getVector(docid,false);
			}
			finalVec = new TIntFloatHashMap();
			// Terms outside newIdMap are dropped and the rest are re-keyed to their dense ids.
			for (int termId : vec.keys()) {
				if (newIdMap.contains(termId)) {
					finalVec.put(newIdMap.get(termId), vec.get(termId));
				}
			}
			// A train document with one to four selected terms matches no branch, so nothing is
			// written and false is returned; other partitions keep any non-empty vector.
			if(finalVec.size()>=5 && partition.equals("train")){
				nonEmpty = true;
				for(i = 0; i <finalVec.keys().length; i++){
					j = finalVec.keys()[i];
					// Octave form is one row, column, value triplet per term; the other form is
					// id:value pairs on one line, ended further down.
					if(octave)
						p.println(count+"\t"+(j+startsWith)+"\t"+(binary?1.0f:finalVec.get(j)));
					else
						p.print((j)+":"+(binary?1.0f:finalVec.get(j))+" ");
				}
			}
			else if(finalVec.size()>0 && !partition.equals("train")){
				nonEmpty = true;
				for (i = 0; i < finalVec.keys().length; i++) {
					j = finalVec.keys()[i];
					if(octave)
						p.println(count+"\t"+(j+startsWith)+"\t"+(binary?1.0f:finalVec.get(j)));
					else
						p.print((j)+":"+(binary?1.0f:finalVec.get(j))+" ");
				}
			}
			else if(finalVec.size()==0){
				// An empty vector still gets a row, a single zero at column 1 (or id 0), so the
				// document keeps its row number.
				nonEmpty = true;
				if(octave)
					p.println(count+"\t"+1+"\t"+(binary?0:0));
				else
					p.print("0:"+(binary?0:0)+" ");
			}
			// Logs the row number against the document name in the id map file.
			if(nonEmpty){
				p_id.println(count + "\t" + doc);
				if(!octave)
					p.println();
			}
		}
		return nonEmpty;
	}

public void setIndexPath(String path){
		path_to_index = path;
	}

	public void createIndex(String path_to_index, String prefix, String ext,String path_to_data, String lang, boolean stopword_removal, boolean stem) throws IOException{
		terrier.setIndex(path_to_index,prefix);
		terrier.prepareIndex(path_to_data, ext, lang, stopword_removal,stem);
	}
	public void loadEnDocs(String lang,String corpus) throws IOException{
		enMap = terrier.learnDocName(path_to_index + lang+".docid.map");
		for(int i : enMap.keys()){
			enReverseMap.put(enMap.get(i),i);
		}
	}

	public void loadNewIdMap(int topTerms,String path) throws ClassNotFoundException, IOException{
		FileOutputStream fos = new FileOutputStream(path);
		PrintStream p = new PrintStream(fos);
		int count = 0;
		Map<Integer,Double> scores = new HashMap<Integer,Double>();
		for(int i : dfMap.keySet()){
			// For example, tf 100 in a 1000-document index with df 10 scores 100 × log10(100) =
			// 200; a term found in every document scores 0.
			double score = (float)tfMap.get(i)*(float)Math.log10((float)this.terrier.getTotIndexedDocs()/dfMap.get(i));
			scores.put(i, score);
		}
		// Sort the hash map
		ValueComparatorDesc bvc = new ValueComparatorDesc(scores);
		// Ordered by descending score through the comparator over scores.
		TreeMap<Integer, Double> sorted_scoremap = new TreeMap<Integer, Double>(bvc);
		sorted_scoremap.putAll(scores);
		for(int terrierId : sorted_scoremap.keySet()){
			// Terms of two characters or fewer and numeric strings are skipped without using a new
			// id, so the kept ids stay consecutive.
			if(terrier.getTerm(terrierId).length()>2 && !isNumber(terrier.getTerm(terrierId).trim())){
				newIdMap.put(terrierId, count);
				p.println(count+"\t"+terrier.getTerm(terrierId)+"\t"+scores.get(terrierId));
				count++;	
			}
			// Stops once topTerms terms are kept; fewer are kept if the index runs out of eligible
			// terms.
			if(count>=topTerms)break;
		}
		System.out.println("New Dim : " + newIdMap.size());
		p.close();
		fos.close();
	}
	
	/**
	 * True for any string Double.parseDouble accepts, such as "42" or "1e3".
	 */
	public static boolean isNumber(String s) {
	    try {
	        Double.parseDouble(s);
	        return true;
	    } catch(NumberFormatException e) {
	        return false;
	    }
	}
}
