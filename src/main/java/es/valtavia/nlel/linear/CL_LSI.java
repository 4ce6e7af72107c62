/*
 * Reads settings from share/cl-lsi.properties and builds a Terrier index through TerrierWrapper
 * when none with the configured prefix exists yet. It then loads that index and prints its
 * dimension. The wrapper made in the constructor is the shared state: setIndexPath prepares the
 * directory, createIndex must finish before loadIndex, and getDimension is read only after
 * loadIndex.
 */
package es.valtavia.nlel.linear;

import es.valtavia.nlel.wrapper.TerrierWrapper;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;

public class CL_LSI {

	TerrierWrapper terrier;
	String path_to_index;
	int max_dim;		//Maximum dimension among languages
	int max_docs;		//Maximum no of doc 
	int tot_docs;		//Sum of all noc
	
	CL_LSI(String path_to_terrier)
	{
		terrier = new TerrierWrapper(path_to_terrier);
	}
	
	/**
	 * Creates the directory and any missing parents, so later index writes have a target; an
	 * existing path is left untouched.
	 */
	public void setIndexPath(String path)
	{
		path_to_index = path;
		if(!new File(path).exists())
			new File(path).mkdirs();
	}
	
	public void setMaxDim(int dim)
	{
		max_dim = dim;
	}
	
	public void setMaxDocs(int max_docs)
	{
		this.max_docs = max_docs;
	}
	
	public static void main(String[] args) throws IOException {
		
		/**INITIALIZATIONS 
		 * 
		 */
		String terrier_path = "";
		String index_path = "";
		String index_prefix = "";
		String ext = "";
		String data_dir = "";
		String lang = "";
		boolean stopword_removal = false;
		boolean stem = false;
		
		/**
		 * Read the properties file
		 */
		BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(new File("share/cl-lsi.properties"))));
	    String line;
	    while((line = br.readLine())!=null)
	    {
	    	// Lines starting with # are skipped, and lines without = are ignored. The key is
	    	// everything before the first =, so it must sit flush against it: "ext=txt" sets ext
	    	// to "txt", but "ext = txt" yields key "ext " and matches nothing.
	    	if(line.startsWith("#"))
	    		continue;
	        else if(line.contains("="))
	        {
	        	String property = line.substring(0, line.indexOf("="));
	        	// Only terrier_dir, index_dir and index_prefix are matched ignoring case, and only
	        	// the first two values are trimmed; index_prefix, ext and data_dir keep any spaces
	        	// around them.
	        	if(property.toLowerCase().equals("terrier_dir"))
	        		terrier_path = line.substring(line.indexOf("=")+1).trim();
	        	else if(property.toLowerCase().equals("index_dir"))
	        		index_path = line.substring(line.indexOf("=")+1).trim();
	        	else if(property.toLowerCase().equals("index_prefix"))
	        		index_prefix = line.substring(line.indexOf("=")+1);
	        	else if(property.equals("ext"))
	        		ext = line.substring(line.indexOf("=")+1);
	        	else if(property.equals("data_dir"))
	        		data_dir = line.substring(line.indexOf("=")+1);
	        }
	    }
	    br.close();

		CL_LSI clsi = new CL_LSI(terrier_path);
		
		/**
		 * Change the index path 
		 */
		clsi.setIndexPath(index_path);
		
		/**
		 * Make the inverted index for the current language if it hasn't already been created
		 */
		if(!clsi.terrier.indexExists(index_path, index_prefix))
			clsi.createIndex(index_path, index_prefix, ext, data_dir, lang, stopword_removal, stem);		

		/**
		 * Try to load the index into memory
		 */
		clsi.terrier.loadIndex(index_path, index_prefix, lang);
	    
	    int dim = clsi.terrier.getDimension();
	    clsi.setMaxDim(dim);
	    System.out.println(dim);
	}
	
	/**
	 * Documents are loaded into the wrapper first, then the index is prepared by that same
	 * wrapper.
	 */
	public void createIndex(String path_to_index, String prefix, String ext, String path_to_data, String lang, boolean stopword_removal, boolean stem ) throws IOException
	{
		terrier.loadDocuments(path_to_data);
		terrier.prepareIndex(path_to_index, prefix, ext, lang, stopword_removal, stem);
	}
	
}
