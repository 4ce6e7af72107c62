package es.valtavia.nlel.corpus;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The class to manipulate rcv1 documents.
 * 
 *
 */
public class RCv1_v2 {

	
	/**
	 * The starting point of application.
	 * 
	 * @param      args
	 *          NULL Input
	 */
	public static void main(String[] args) throws IOException {
		
		List<String> files = new ArrayList<String>();
		String dir = "/home/jdoe/workspace/data/rcv1/";
		files.add(dir+"lyrl2004_tokens_test_pt0.dat");
		files.add(dir+"lyrl2004_tokens_test_pt1.dat");
		files.add(dir+"lyrl2004_tokens_test_pt2.dat");
		files.add(dir+"lyrl2004_tokens_test_pt3.dat");
		files.add(dir+"lyrl2004_tokens_train.dat");
		makePartition("/home/jdoe/workspace/data/rcv1/docs","/home/jdoe/workspace/data/rcv1");
		
	}

	
	/**
	 * Randomly distributes the corpus to "train", "dev" and "test" parts.
	 * 
	 * @param dataDir
	 * The input directory containing the docs.
	 * @param outDir
	 * The output directory into which the partitions are to be stored.
	 */
	public static void makePartition(String dataDir, String outDir){
		
		// Trailing slashes are added so that plain string joins form valid paths.
		if(!dataDir.endsWith("/")){
			dataDir = dataDir+"/";
		}
		
		if(!outDir.endsWith("/")){
			outDir = outDir+"/";
		}
		
		if(!new File(outDir+"train/").exists()){
			new File(outDir+"train/").mkdirs();
		}
		
		if(!new File(outDir+"dev/").exists()){
			new File(outDir+"dev/").mkdirs();
		}
		if(!new File(outDir+"test/").exists()){
			new File(outDir+"test/").mkdirs();
		}
		
		// listFiles includes subdirectories, and they are moved like files.
		File[] files = new File(dataDir).listFiles();
		// Shuffling
		Collections.shuffle(Arrays.asList(files));
		int count = 1;
		for(File f:files){
			// The first 10000 shuffled entries go to test and the next 10000 to dev. The rest go
			// to train, so 25000 files leave 5000 for train.
			if(count <= 10000){
				// Files are moved, not copied, so they leave dataDir.
				f.renameTo(new File(outDir+"test/"+f.getName()));
			}
			else if(count > 10000 && count <= 20000){
				f.renameTo(new File(outDir+"dev/"+f.getName()));
			}
			else{
				f.renameTo(new File(outDir+"train/"+f.getName()));
			}
			
			count++;
		}
	}
	
	
	/**
	 * The method inflates the documents from the input files.
	 * 
	 * @param files
	 * The list of files to be inflated.
	 * @param outDir
	 * The output directory where one file per document will be stored.
	 */
	public static void inflateDocs(List<String> files, String outDir) throws IOException{
		
		if(!outDir.endsWith("/")){
			outDir = outDir+"/";
		}
		if(!new File(outDir).exists()){
			new File(outDir).mkdirs();
		}
		for(String inFile:files){
			Reader reader = new InputStreamReader(new FileInputStream(new File(inFile)),
					"UTF-8");
			BufferedReader br = new BufferedReader(reader);
			if(!new File(outDir).exists()){
				new File(outDir).mkdirs();
			}
			String line;
			while((line = br.readLine())!= null){
				int id = -1;
				String text = "";
				// A line starting with ".I" opens a document, and its id is the second
				// space-separated field.
				if(line.startsWith(".I")){
					String[] cols = line.split(" ");
					id = Integer.parseInt(cols[1].trim());
					// Extraction
					String innerLine = "";
					// The body runs until an empty line. Lines starting with "." are skipped and
					// the others are joined with a leading space each: ".I 12", ".W", "a b", "c"
					// gives 12.txt containing " a b c".
					while((innerLine = br.readLine())!=null){
						if(innerLine.length() < 1){
							break;
						}
						if(!innerLine.startsWith(".")){
							text = text+" "+innerLine;
						}
					}
					// Output file creation
					FileOutputStream fos = new FileOutputStream(outDir+id+".txt");
					PrintStream p = new PrintStream(fos);
					p.print(text);
					p.close();
					fos.close();
				}
			}
			br.close();
		}
	}
}
