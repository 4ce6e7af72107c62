/*
 * Builds sparse term-count matrices for train, dev and test sentence files, one row per input
 * line, for a deep-network data pipeline. The Terrier index is built or loaded first, then dev and
 * test tokens fill mustLexicon, then dfMap is filled, and only then does loadNewIdMap pick the
 * reduced vocabulary; the matrix loop reads newIdMap and must run after it. Each line's term
 * weights are remapped to compact column ids and written as zero-based row, column, value
 * triplets. The trimmed text of each row goes to a parallel .data file, and a .pbtxt gets one
 * block per partition with its row count and dimension.
 */
package es.valtavia.nlel.deep;

import es.valtavia.nlel.corpus.Bible;
import es.valtavia.nlel.wrapper.TerrierWrapper;

import gnu.trove.map.hash.TIntFloatHashMap;
import gnu.trove.map.hash.TIntIntHashMap;
import gnu.trove.map.hash.TIntObjectHashMap;
import gnu.trove.map.hash.TObjectIntHashMap;
import gnu.trove.set.hash.THashSet;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds the Terrier wrapper, the index location, the document-name maps and the vocabulary state
 * shared by the steps in main.
 */
public class GenerateDeepNetData {
	TerrierWrapper terrier;
	String path_to_index = "";
	String path_to_terrier;

	/**
	 * Inverse of enMap (document name to document id), filled by loadEnDocs.
	 */
	TObjectIntHashMap<String> enReverseMap = new TObjectIntHashMap<String>();
	TIntObjectHashMap<String> enMap = new TIntObjectHashMap<String>();

	public void generateMatrix() {
	}

	public static void main(String[] args) throws IOException, ClassNotFoundException {

		GenerateDeepNetData in = new GenerateDeepNetData();

		String trainFile = "/home/user/Dropbox/mt-autoencoder/corpus/lowercased/train.low.eng";
		String devFile = "/home/user/Dropbox/mt-autoencoder/corpus/lowercased/dev.low.eng";
		String testFile = "/home/user/Dropbox/mt-autoencoder/corpus/lowercased/test.low.eng";

		File[] files = new File[] { new File(trainFile), new File(devFile), new File(testFile) };

		String corpus = "bible";
		String corpus_index = "bible-mt";
		String lang = "en";
		int lowerDF = 5;
		int upperDF = 20000;
		int testLowerDF = 5;
		boolean stopword_removal = true;
		boolean stem = true;
		boolean binary = false;
		boolean python = true;
		boolean wordcount = true;
		// These suffixes are empty when their flag is off; they only tag output file names, e.g.
		// binary=false and wordcount=true give "bible-wc-en.pbtxt".
		String wc = wordcount ? "wc" : "";
		String bin = binary ? "bin" : "";
		String sentDir = "output/" + corpus + "/sent/" + lang + "/";
		String outDir = "output/" + corpus + "/data/";

		// These must be in removeLexicon before loadNewIdMap runs, because they are excluded from
		// the vocabulary whatever their DF.
		in.removeLexicon.add("apo");
		in.removeLexicon.add("quot");

		// The sentence directory is created from the training file only when it is absent, so
		// later runs reuse it.
		if (!new File(sentDir).exists()) {
			Bible.makeSentence2Files(trainFile, sentDir, "train");
		}

		FileOutputStream fosPB = new FileOutputStream(outDir + corpus + "-" + bin + wc + "-" + lang + ".pbtxt");
		PrintStream pPB = new PrintStream(fosPB);
		pPB.println("name: \"" + corpus + "\"");

		in.path_to_terrier = "/home/user/workspace/terrier-3.5/";
		in.terrier = new TerrierWrapper("/home/user/workspace/terrier-3.5/");
		in.setIndexPath("/home/user/workspace/terrier-3.5/var/index/" + corpus_index + "/");
		// The docid map file marks an existing index; only when it is missing is the index created
		// and the document ids learned.
		if (!new File(in.path_to_index + "/" + lang + ".docid.map").exists()) {
			if (!new File(in.path_to_index).exists())
				new File(in.path_to_index).mkdirs();
			in.createIndex(in.path_to_index, lang, "txt", sentDir, lang, stopword_removal, stem);
			in.terrier.learnDocId(in.path_to_terrier + "etc/collection.spec");
		}
		// Stopword removal and stemming are set before loadIndex and before any getTokens or
		// getVector call below.
		if (stopword_removal)
			in.terrier.setStopwordRemoval(lang);
		if (stem)
			in.terrier.setStemmer(lang);
		in.loadEnDocs(lang, corpus);
		in.terrier.loadIndex(in.path_to_index, lang, lang);
		int dim = in.terrier.getDimension();

		// terms seen in dev/test are kept with a lower DF threshold
		in.updateMustLexicon(devFile);
		in.updateMustLexicon(testFile);

		// loadNewIdMap walks dfMap and reads mustLexicon, so both must be filled before this call.
		in.dfMap = in.terrier.getTermIdDFTable();
		// With these values the vocabulary is written to "etc/en_bible_newIdMap_20000x5.txt",
		// upper bound first.
		in.loadNewIdMap(lowerDF, upperDF, testLowerDF, "etc/" + lang + "_" + corpus + "_newIdMap_" + upperDF + "x" + lowerDF
				+ ".txt");

		// The partition comes from the file name, with "train" tested before "dev" and "test"; a
		// name matching none leaves it empty.
		for (File f : files) {
			FileOutputStream fos;
			FileOutputStream fosData;
			String partition = "";

			if (f.getName().toLowerCase().contains("train")) {
				partition = "train";
			} else if (f.getName().toLowerCase().contains("dev")) {
				partition = "dev";
			} else if (f.getName().toLowerCase().contains("test")) {
				partition = "test";
			}

			pPB.println("data {");
			pPB.println("  name: \"" + partition + "_data\"");
			pPB.println("  file_pattern: \"" + new File(outDir).getAbsolutePath() + "/" + partition + "_" + bin + wc + "_" + lang
					+ "_data.npy\"");

			// count starts at 1 and rows are written as count - 1, so rows are zero-based and
			// count - 1 equals the number of rows after the loop.
			int count = 1;
			if (python)
				fos = new FileOutputStream(outDir + lang + upperDF + "x" + lowerDF + partition + corpus + bin + wc + "InputMatrix.dat");
			else
				fos = new FileOutputStream(outDir + lang + upperDF + "x" + lowerDF + partition + corpus + bin + wc
						+ "InputMatrix.txt");

			// Line k of this file is the text of matrix row k, which keeps the matrix and the
			// sentences aligned.
			fosData = new FileOutputStream(outDir + lang + upperDF + "x" + lowerDF + partition + corpus + "InputMatrix.data");

			PrintStream p = new PrintStream(fos);
			PrintStream pData = new PrintStream(fosData);

			boolean nonEmpty = false;
			BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(f), "UTF8"));
			System.out.println(f.getName());
			String line;

			while ((line = br.readLine()) != null) {
				String text = line.trim();
				TIntFloatHashMap vec = null;
				if (wordcount)
					vec = in.terrier.getVector(text, true);
				else
					vec = in.terrier.getVector(text, false);

				// map term ids to the reduced vocabulary
				TIntFloatHashMap finalVec = new TIntFloatHashMap();
				// Terms outside the reduced vocabulary are dropped; the kept ones take their
				// compact ids 0..N-1 as columns.
				for (int id : vec.keys()) {
					if (in.newIdMap.contains(id)) {
						finalVec.put(in.newIdMap.get(id), vec.get(id));
					}
				}

				// The train and non-train branches write the same output here; both accept any
				// line with at least one mapped term.
				if (finalVec.size() > 0 && partition.equals("train")) {
					nonEmpty = true;
					for (int id : finalVec.keys()) {
						if (python)
							p.println((count - 1) + "\t" + id + "\t" + (binary ? 1.0f : finalVec.get(id)));
						else
							p.print(id + ":" + (binary ? 1.0f : finalVec.get(id)) + " ");
					}
				} else if (finalVec.size() > 0 && !partition.equals("train")) {
					nonEmpty = true;
					for (int id : finalVec.keys()) {
						if (python)
							p.println((count - 1) + "\t" + id + "\t" + (binary ? 1.0f : finalVec.get(id)));
						else
							p.print(id + ":" + (binary ? 1.0f : finalVec.get(id)) + " ");
					}
				} else if (finalVec.size() == 0) {
					// A line whose terms all fall outside the vocabulary still gets a row with
					// column 0 and value 0, so row numbers stay in step with the input lines.
					nonEmpty = true;
					if (python)
						p.println((count - 1) + "\t" + 0 + "\t" + 0);
					else
						p.print("0:" + (binary ? 0 : 0) + " ");
				}
				// Every branch above sets nonEmpty, so each line read produces one row, one count
				// increment and one text line.
				if (nonEmpty) {
					if (!python)
						p.println();
					count++;
					pData.println(text);
				}
			}

			// size is the row count of this partition and dimensions is the reduced vocabulary
			// size, not the index dimension printed later.
			pPB.println("  size: " + (count - 1));
			pPB.println("  dimensions: " + in.newIdMap.size());
			pPB.println("  stats_file: \"" + corpus + "_stats.npz\"");
			pPB.println("}");

			p.close();
			fos.close();
			pData.close();
			fosData.close();
			br.close();

		}
		System.out.println(dim);

		// The memory settings are appended once, after all partition blocks.
		pPB.println("gpu_memory: \"5G\"");
		pPB.println("main_memory: \"22G\"");

	}

	public void setIndexPath(String path) {
		this.path_to_index = path;
	}

	/**
	 * Points the wrapper at the index location and prefix, then indexes the files in path_to_data
	 * with the given extension.
	 */
	public void createIndex(String path_to_index, String prefix, String ext, String path_to_data, String lang,
			boolean stopword_removal, boolean stem) throws IOException {
		terrier.setIndex(path_to_index, prefix);
		terrier.prepareIndex(path_to_data, ext, lang, stopword_removal, stem);
	}

	/**
	 * Loads the id-to-name map of indexed documents and builds its inverse for name lookups.
	 */
	public void loadEnDocs(String lang, String corpus) throws IOException {
		enMap = terrier.learnDocName(path_to_index + lang + ".docid.map");
		for (int id : enMap.keys()) {
			enReverseMap.put(enMap.get(id), id);
		}
	}

	/**
	 * Original term id to document frequency, taken from the index.
	 */
	Map<Integer, Integer> dfMap = new HashMap<Integer, Integer>();
	/**
	 * Original term id to compact column id, filled by either loadNewIdMap overload.
	 */
	TIntIntHashMap newIdMap = new TIntIntHashMap();

	/**
	 * Java binds && before ||, so a term id is kept if (it is in mustLexicon and DF > testLower)
	 * or lower < DF < upper, and it is not in removeLexicon, is longer than two characters and is
	 * not numeric. With 5, 20000, 5: a dev term with DF 30000 is kept, a train-only term with DF
	 * 30000 is not, and a term with DF 3 is dropped either way. Compact ids follow the ascending
	 * original ids.
	 */
	public void loadNewIdMap(int lower, int upper, int testLower, String path) throws ClassNotFoundException, IOException {
		FileOutputStream fos = new FileOutputStream(path);
		PrintStream p = new PrintStream(fos);
		int count = 0;
		for (int i = 0; i < dfMap.size(); i++) {
			if ((mustLexicon.contains(terrier.getTerm(i)) && dfMap.get(i) > testLower || dfMap.get(i) > lower && dfMap.get(i) < upper)
					&& !removeLexicon.contains(terrier.getTerm(i)) && terrier.getTerm(i).length() > 2 && !isNumber(terrier.getTerm(i)
					.trim())) {
				newIdMap.put(i, count);
				// Each line is "newId, term, DF" separated by tabs, the layout the file overload
				// of loadNewIdMap reads back.
				p.println(count + "\t" + terrier.getTerm(i) + "\t" + dfMap.get(i));
				count++;
			}
		}
		System.out.println("New Dim : " + newIdMap.size());
		p.close();
		fos.close();
	}

	/**
	 * Rebuilds newIdMap from a saved vocabulary file: column 0 is the compact id and column 1 is
	 * the term, which is looked up to its id in the loaded index.
	 */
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

	/**
	 * Anything Double.parseDouble accepts counts, e.g. "12.5", "1e5", "NaN" and "Infinity".
	 */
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

	/**
	 * Tokens from the dev and test files; they pass the vocabulary filter with the testLower
	 * threshold in place of the DF window.
	 */
	THashSet<String> mustLexicon = new THashSet<String>();
	/**
	 * Terms that are never kept in the vocabulary.
	 */
	THashSet<String> removeLexicon = new THashSet<String>();

	/**
	 * Adds every token of each line as returned by the wrapper; repeated tokens collapse in the
	 * set.
	 */
	public void updateMustLexicon(String file) throws IOException {
		BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(new File(file)), "UTF8"));
		String line = "";
		while ((line = br.readLine()) != null) {
			List<String> tokens = terrier.getTokens(line);
			mustLexicon.addAll(tokens);
		}
		br.close();
	}

}
