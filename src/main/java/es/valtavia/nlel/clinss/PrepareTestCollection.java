package es.valtavia.nlel.clinss;

import antlr.RecognitionException;
import antlr.TokenStreamException;

import es.valtavia.nlel.utils.FileIO;
import es.valtavia.nlel.wrapper.TerrierWrapper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.Map;

import org.terrier.matching.ResultSet;

public class PrepareTestCollection {
	// Initialise the index
	TerrierWrapper terrier;
	Map<Integer,String> docid_en;
	
	public static void main(String args[]) throws IOException, RecognitionException, TokenStreamException{
		PrepareTestCollection prepare = new PrepareTestCollection();
		String[] queries = prepare.parseFIREQueryFile("/media/user3/data/clinss/english/en.topics.76-125.2010.txt",true,true,false);
		

		prepare.terrier = new TerrierWrapper("/home/user1/workspace/terrier-3.5/");
		String path_to_index = "/home/user1/workspace/terrier-3.5/var/index/clinss/";
		String prefix = "en";
		String ext = "txt";
		String path_to_data = "/media/user3/data/clinss/english/english/"; //testing
		String lang = "en";
		boolean stopword_removal = true;
		boolean stem = true;	
		 //Preparing index		
		prepare.terrier.setIndex(path_to_index, prefix);
		// Prepare index if not prepared already
		if(! new File(path_to_index+"/"+ lang+".docid.map").exists())
			prepare.terrier.prepareIndex(path_to_data, ext, lang, stopword_removal, stem);
		// Load the index to obtain docid to file name file
		prepare.terrier.loadIndex(path_to_index, prefix, lang);
		FileOutputStream fos = new FileOutputStream("etc/TestDocuments.txt");
		PrintStream p= new PrintStream(fos);
		for(int i=0; i< queries.length ; i++){
			String doc = prepare.getDocument(queries[i]);
			System.out.println((i+1)+"\t"+doc);
			p.println(doc);
		}
		p.close();
		fos.close();

	}
	/**
	 * 
	 * @param query : Query given as Sting
	 * @return : Returns document which is most relevant to the query
	 * @throws RecognitionException
	 * @throws TokenStreamException
	 * @throws IOException
	 */
	public String getDocument(String query) throws RecognitionException, TokenStreamException, IOException{
		ResultSet rs = terrier.getResultSet(terrier.tokenizeTerrier(query), "TF_IDF", false, 0);
		int docids[] = rs.getDocids();
		double scores[] = rs.getScores();
		int count=0;
		return (docids.length == 0) ? null : terrier.idMap.get(docids[0]);
	}

	/**
	 * @param String Array: the query is encoded at index=0 and as query encoded is indexed from 1 to 50 (observed)
	 * ------------------------------------------------------------------------------
		<num> CLEF2011/FIRE2011-ENG-01 </num>
		<title> Mobile Phone </title>
		<desc> Description:
		What are mobile phones? </desc>
		<narr> Narrative: 
		Relatve documents are related to hand held devices. Devices include mobile itself 	or other accessories of mobile. A document is relevant if some details abut 	mobile is described. Information such as uses of mobile phone, types of phones, 	industries involved in the production of mobile, applications of mobiles, different 	brands of mobile, constitution of mobile, relative advantages of mobiles, fun associated 	with mobiles, marketing of phones and vendors, mobile software or hardware techniques, 	mobile wireless for internet connection comes under this category </narr>
		-------------------------------------------------------------------------
	 * @param title
	 * @param desc
	 * @param narr
	 * @return
	 * @throws IOException 
	 */
	public String[] parseFIREQueryFile(String path,boolean title, boolean desc, boolean narr) throws IOException{
		String data = FileIO.fileToString(new File(path));
		String[] topics = data.split("\n\n");
		String[] queries = new String[topics.length-1];
		for(int i=1;i<topics.length;i++){
			String query="";
			System.out.println(topics[i]);
			//For TITLE
			System.out.println(topics[i].indexOf("<title>")+" \t"+topics[i].indexOf("</title>"));
			String titleStr = topics[i].substring(topics[i].indexOf("<title>")+7, topics[i].indexOf("</title>"));
			String descStr = topics[i].substring(topics[i].indexOf("<desc>")+6, topics[i].indexOf("</desc>"));
			String narrStr = topics[i].substring(topics[i].indexOf("<narr>")+6, topics[i].indexOf("</narr>"));
			query = query + (title ? titleStr : "") + (desc ? (" "+descStr) : "") + (narr ? (" "+narrStr) : "");
			queries[i-1] = query;
		}
		return queries;
	}
	
	
	
	public void prepareIndex(String path_to_index, String prefix, String ext, String path_to_data, String lang, boolean stopword_removal, boolean stem) throws IOException {
		terrier.loadDocuments(path_to_data);
		terrier.prepareIndex(path_to_index, prefix, ext, lang, stopword_removal, stem);
	}
	
	
}
