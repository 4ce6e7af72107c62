package es.valtavia.nlel.corpus;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;

/**
 * The class executes clean-up of documents.
 * 
 *
 */
public class NewsGroup20 {

	
	/**
	 * The starting point of application.
	 * 
	 * @param      args
	 *          NULL Input
	 */
	public static void main(String[] args) throws IOException {
		
		String path_to_docs = "/home/jdoe/workspace/data/20news-18828/";
		String outputDir ="/home/jdoe/workspace/data/20news-18828-clean/";
		cleanDocuments(path_to_docs,outputDir);
	}

	
	/**
	 * Cleans-up documents for lines starting with FROM and SUBJECT headers
	 * and the recurrent header lines ending with word WRITES or WROTE.
	 * 
	 * @param path_to_documents
	 *                          The path to documents parent directory.
	 * @param outDir
	 *                          The output directory where the documents
	 *                          will be stored.
	 */
	public static void cleanDocuments(String path_to_documents, String outDir) throws IOException{
		
		
		File dir = new File(path_to_documents);
		File[] files = dir.listFiles();
		// Walks the root and at most two directory levels below it. outDir needs a trailing slash,
		// because names are joined to it as plain text.
		for(File f:files){
			if(f.isDirectory()){
				File[] F1Dir = f.listFiles();
				for(File f1:F1Dir){
					if(f1.isDirectory()){
						File[] F2Dir = f1.listFiles();
						for(File f2:F2Dir){
							// Only the immediate parent folder name is kept, so root/a/b/x becomes
							// outDir/b/x.txt and folder a is lost.
							clearHeader(f2.getAbsolutePath(), outDir+f2.getParentFile().getName()+"/"+f2.getName());
						}
					}
					else{
						clearHeader(f1.getAbsolutePath(), outDir+f1.getParentFile().getName()+"/"+f1.getName());
					}
				}
			}
			else{
				// Files lying directly in the root go under a folder named after the root itself.
				clearHeader(f.getAbsolutePath(), outDir+f.getParentFile().getName()+"/"+f.getName());
			}
		}
	}
	
	
	/**
	 * The method removes the headers specified above.
	 * 
	 * @param inFile
	 * The input file where the header will be removed from.
	 * @param outFile
	 * The output file where the document will be stored.
	 */
	public static void clearHeader(String inFile, String outFile) throws IOException{
		
		BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(inFile),
				"UTF-8"));
		// ".txt" is always appended to the output name, and missing parent folders are created.
		File f = new File(outFile+".txt");
		if(!f.getParentFile().exists()){
			f.getParentFile().mkdirs();
		}
		FileOutputStream fos = new FileOutputStream(f);
		PrintStream p = new PrintStream(fos);
		String line = "";
		while((line = br.readLine()) != null){
			// Matching is case-insensitive and applies to every line, not only to the header
			// block.
			if(line.toLowerCase().startsWith("from:")){
				continue;			
			}
			if(line.toLowerCase().startsWith("subject:")){
				continue;
			}
			// Quote attribution lines are dropped. A trailing space after the colon prevents the
			// match.
			if(line.toLowerCase().endsWith("writes:")){
				continue;
			}
			if(line.toLowerCase().endsWith("wrote:")){
				continue;
			}
			p.println(line);
		}
		p.close();
		fos.close();
		br.close();
	}
	
}
