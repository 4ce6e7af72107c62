/*
 * Converts every entry of a fixed source directory into numbered CLiNSS documents in an output
 * directory, using one FIREParser and a hard-coded language code to pick the parse method. The
 * generate call takes no document argument, so it relies on what the parse call just before it
 * left in the parser, and the two must run in that order. Each written document adds a
 * tab-separated log line pairing the source file name with the generated name. The shared id
 * counter advances only when a document is written.
 */
package es.valtavia.nlel.clinss;

import es.valtavia.nlel.parser.FIREParser;
import es.valtavia.nlel.utils.FileIO;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;

public class CorpusMain {


	public static void main(String[] args) throws IOException {
		String 		srcDirPath 	= "/media/msmith/data/clinss/english/toi/";
		String 		outDirPath 	= "/media/msmith/data/clinss/english/temp/";
		String		lang		= "en";
		
		FileOutputStream fos=new FileOutputStream("etc/log.txt");
		PrintStream log = new PrintStream(fos);
		
		
		FIREParser parser = new FIREParser();
		File srcDir = new File(srcDirPath);
		File [] srcFiles = srcDir.listFiles();
		
		// Numbering starts at 1 and runs on across all inputs, so generated names are consecutive
		// without gaps for skipped files.
		int id = 1;
		for(File f : srcFiles) {
			if(lang.equals("gu")) {
				parser.parseGujaratSamacharDocument(srcDirPath+f.getName(), id);
				parser.generateCLiNSSDocument(outDirPath, "gujarati-document");
				log.println(f.getName()+"\t"+"gujarati-document-"+parser.getInteger2String(id, 5)+".txt");
				id += 1;
			} else if(lang.equals("hi")){
				parser.parseNavbharatTimesDocument(srcDirPath + f.getName(), id);
				parser.generateCLiNSSDocument(outDirPath, "hindi-document");
				log.println(f.getName()+"\t"+"hindi-document-"+parser.getInteger2String(id, 5)+".txt");
				id += 1;
			}  else if(lang.equals("en")){
				// For English, only top-level directories are used; their names are split on
				// underscores, and parts 1 and 0 are passed to parseTOIDocument, so each directory
				// name needs at least one underscore.
				if(f.isDirectory()) {
					File[] subFiles = f.listFiles();
					String[] nameParts = f.getName().split("_");
					for(File subFile : subFiles) {
						// Entries whose names start with "year" are skipped, and only pages
						// containing the Normal div are parsed.
						if(!subFile.getName().startsWith("year")) {
							String data = FileIO.fileToString(new File(subFile.getAbsolutePath()));
							if(data.contains("<div class=\"Normal\">")) {
								System.out.println(subFile.getAbsolutePath());
								parser.parseTOIDocument(data, id, nameParts[1], nameParts[0], "2010");
								parser.generateCLiNSSDocument(outDirPath, "english-document");
								log.println(subFile.getName()+"\t"+"english-document-"+parser.getInteger2String(id, 5)+".txt");
								id += 1;
							}
						}
					}
				}
				
			} else {
				// An unknown code stops at the first entry, and the log is still closed below.
				System.out.println("Invalid language setting. Exiting..");
				break;
			}
		}
		
		log.close();
		fos.close();
	}

}
