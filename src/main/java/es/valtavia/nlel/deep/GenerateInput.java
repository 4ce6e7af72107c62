/*
 * Writes a sparse document-term matrix for one partition, one row per file in a directory, in
 * Octave-style one-based triplets or a per-row id:value text form. It builds or loads the Terrier
 * index, keeps terms by a document-frequency window alone, and maps term ids to compact columns
 * through newIdMap. Train documents are vectorized from the index by document id; other partitions
 * are vectorized from the file itself. A parallel .data file holds the text of each written row.
 */
package es.valtavia.nlel.deep;

import es.valtavia.nlel.utils.FileIO;
import es.valtavia.nlel.wrapper.TerrierWrapper;

import gnu.trove.map.hash.TIntFloatHashMap;
import gnu.trove.map.hash.TIntIntHashMap;
import gnu.trove.map.hash.TIntObjectHashMap;
import gnu.trove.map.hash.TObjectIntHashMap;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.util.HashMap;
import java.util.Map;

public class GenerateInput {
	TerrierWrapper terrier;
	String path_to_index = "";
	String path_to_terrier;

	TObjectIntHashMap<String> enReverseMap = new TObjectIntHashMap<String>();
	TObjectIntHashMap<String> esReverseMap = new TObjectIntHashMap<String>();
	TIntObjectHashMap<String> enMap = new TIntObjectHashMap<String>();
	TIntObjectHashMap<String> esMap = new TIntObjectHashMap<String>();

	public static void main(String[] args) throws IOException, ClassNotFoundException {
		String corpus = "bible";
		String lang = "en";
		// These are passed as loadNewIdMap(lower, upper), so the DF window is 5 < DF < 20000.
		int lowerDF = 5;
		int upperDF = 20000;
		String partition = "test";
		// Every file in this directory becomes at most one matrix row.
		String dir = "/home/user/workspace/data/" + corpus + "/" + partition + "/" + lang + "/";
		boolean stopword_removal = true;
		boolean stem = true;
		boolean binary = true;
		boolean octave = true;
		boolean wordcount = false;
		String wc = (wordcount) ? "wc" : "";
		String bin = (binary) ? "bin" : "";

		GenerateInput in = new GenerateInput();

		in.path_to_terrier = "/home/user/workspace/terrier-3.5/";
		in.terrier = new TerrierWrapper("/home/user/workspace/terrier-3.5/");
		in.setIndexPath("/home/user/workspace/terrier-3.5/var/index/" + corpus + "/");
		if (!new File(in.path_to_index + "/" + lang + ".docid.map").exists()) {
			if (!new File(in.path_to_index).exists())
				new File(in.path_to_index).mkdirs();
			in.createIndex(in.path_to_index, lang, "txt", dir, lang, stopword_removal, stem);
			in.terrier.learnDocId(in.path_to_terrier + "etc/collection.spec");
		}
		if (stopword_removal)
			in.terrier.setStopwordRemoval(lang);
		if (stem)
			in.terrier.setStemmer(lang);
		in.loadEnDocs(lang, corpus);
		in.terrier.loadIndex(in.path_to_index, lang, lang);
		int dim = in.terrier.getDimension();

		FileOutputStream fosData = null;
		FileOutputStream fos;
		// Unlike GenerateDeepNetData, file names put lowerDF before upperDF, e.g.
		// "en5x20000testbiblebinInputMatrix.dat".
		if (octave)
			fos = new FileOutputStream("output/deep/" + lang + lowerDF + "x" + upperDF + partition + corpus + bin + wc + "InputMatrix.dat");
		else
			fos = new FileOutputStream("output/deep/" + lang + lowerDF + "x" + upperDF + partition + corpus + bin + wc + "InputMatrix.txt");

		fosData = new FileOutputStream("output/deep/" + lang + lowerDF + "x" + upperDF + partition + corpus + "InputMatrix.data");

		PrintStream p = new PrintStream(fos);
		PrintStream pData = new PrintStream(fosData);
		// Rows are one-based here and written as count directly.
		int count = 1;
		in.dfMap = in.terrier.getTermIdDFTable();
		in.loadNewIdMap(lowerDF, upperDF, "etc/" + lang + "_" + corpus + "_newIdMap_" + lowerDF + "x" + upperDF + ".txt");

		// File.listFiles gives no fixed order, so row order follows whatever order the directory
		// listing returns.
		for (File f : new File(dir).listFiles()) {
			boolean nonEmpty = false;
			String text = FileIO.fileToString(f);
			System.out.println(f.getName());
			TIntFloatHashMap vec = null;
			// Train files must be indexed documents, found by file name through enReverseMap.
			if (partition.equals("train")) {
				int docid = in.enReverseMap.get(f.getName());
				if (wordcount)
					vec = in.terrier.getVector(docid, true);
				else
					vec = in.terrier.getVector(docid, false);
			} else {
				if (wordcount)
					vec = in.terrier.getVector(f, true);
				else
					vec = in.terrier.getVector(f, false);
			}

			// map term ids to the reduced vocabulary
			TIntFloatHashMap finalVec = new TIntFloatHashMap();
			for (int id : vec.keys()) {
				if (in.newIdMap.contains(id)) {
					finalVec.put(in.newIdMap.get(id), vec.get(id));
				}
			}
			// Train documents with one to four mapped terms match no branch: no row, no text line
			// and no count increment. Example: a train file with 3 kept terms is skipped, while a
			// test file with 3 is written.
			if (finalVec.size() >= 5 && partition.equals("train")) {
				nonEmpty = true;
				for (int id : finalVec.keys()) {
					// Columns get + 1 for one-based indexing, so compact id 0 is written as column
					// 1.
					if (octave)
						p.println(count + "\t" + (id + 1) + "\t" + (binary ? 1.0f : finalVec.get(id)));
					else
						p.print(id + ":" + (binary ? 1.0f : finalVec.get(id)) + " ");
				}
			} else if (finalVec.size() > 0 && !partition.equals("train")) {
				nonEmpty = true;
				for (int id : finalVec.keys()) {
					if (octave)
						p.println(count + "\t" + (id + 1) + "\t" + (binary ? 1.0f : finalVec.get(id)));
					else
						p.print(id + ":" + (binary ? 1.0f : finalVec.get(id)) + " ");
				}
			} else if (finalVec.size() == 0) {
				// An empty vector still gets a row, with column 1 and value 0.
				nonEmpty = true;
				if (octave)
					p.println(count + "\t" + 1 + "\t" + 0);
				else
					p.print("0:" + (binary ? 0 : 0) + " ");
			}
			// nonEmpty is declared per file, so it stays false only for the skipped train case
			// above.
			if (nonEmpty) {
				if (!octave)
					p.println();
				count++;
				pData.println(text);
			}
		}
		p.close();
		fos.close();
		pData.close();
		fosData.close();
		System.out.println(dim);

	}

	public void setIndexPath(String path) {
		this.path_to_index = path;
	}

	public void createIndex(String path_to_index, String prefix, String ext, String path_to_data, String lang,
			boolean stopword_removal, boolean stem) throws IOException {
		terrier.setIndex(path_to_index, prefix);
		terrier.prepareIndex(path_to_data, ext, lang, stopword_removal, stem);
	}

	public void loadEnDocs(String lang, String corpus) throws IOException {
		enMap = terrier.learnDocName(path_to_index + lang + ".docid.map");
		for (int id : enMap.keys()) {
			enReverseMap.put(enMap.get(id), id);
		}
	}

	Map<Integer, Integer> dfMap = new HashMap<Integer, Integer>();
	TIntIntHashMap newIdMap = new TIntIntHashMap();

	/**
	 * Keeps a term id only if lower < DF < upper, the term has more than two characters and is not
	 * numeric; there are no keep or drop lists here.
	 */
	public void loadNewIdMap(int lower, int upper, String path) throws ClassNotFoundException, IOException {
		FileOutputStream fos = new FileOutputStream(path);
		PrintStream p = new PrintStream(fos);
		int count = 0;
		for (int i = 0; i < dfMap.size(); i++) {
			if (dfMap.get(i) > lower && dfMap.get(i) < upper && terrier.getTerm(i).length() > 2 && !isNumber(terrier.getTerm(i).trim())) {
				newIdMap.put(i, count);
				p.println(count + "\t" + terrier.getTerm(i) + "\t" + dfMap.get(i));
				count++;
			}
		}
		System.out.println("New Dim : " + newIdMap.size());
		p.close();
		fos.close();
	}

	public void loadNewIdMap(String file) throws NumberFormatException, IOException {
		BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(new File(file)), "UTF8"));
		String line;
		while ((line = in.readLine()) != null) {
			String[] cols = line.split("\t");
			newIdMap.put(terrier.getTermId(cols[1].trim()), Integer.parseInt(cols[0].trim()));
		}
		System.out.println("New Dim : " + newIdMap.size());
		in.close();
	}

	public static boolean isNumber(String s) {
		boolean result = false;
		try {
			Double.parseDouble(s);
			result = true;
		} catch (final NumberFormatException e) {
			result = false;
		}
		return result;
	}
}
