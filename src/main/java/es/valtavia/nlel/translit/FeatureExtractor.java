/*
 * Builds character n-gram count vectors for lines of text and writes them out as training files.
 * The load methods gather distinct 1-, 2- and 3-grams from files into three sets. loadFeatureIndex
 * then either reads a gram-to-id table from disk or numbers the gathered grams from 1 and saves
 * the table, and it must run before getFeatureVetor. Each line of the training file is written
 * with label 1 and each test line with -1, as index:value pairs sorted by index, with autoencoder
 * hidden activities placed first when requested.
 */
package es.valtavia.nlel.translit;

import es.valtavia.nlel.deep.Autoencoder;
import es.valtavia.nlel.preprocess.CharNGramTokeniser;

import gnu.trove.map.hash.TIntDoubleHashMap;
import gnu.trove.map.hash.TObjectIntHashMap;
import gnu.trove.set.hash.THashSet;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintStream;
import java.io.Writer;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.SortedSet;
import java.util.TreeSet;

public class FeatureExtractor {

	/**
	 * Distinct grams gathered by the load methods, one set per length; they are read only when an
	 * index is numbered and saved.
	 */
	THashSet<String> uniGrams = new THashSet<String>();
	THashSet<String> biGrams = new THashSet<String>();
	THashSet<String> triGrams = new THashSet<String>();
	/**
	 * Gram-to-id map, null until a feature-index load; getFeatureVetor exits the program while it
	 * is null.
	 */
	TObjectIntHashMap<String> featureMap = null;

	/**
	 * Its ae field holds the autoencoder used by the paths that prepend hidden activities; main
	 * sets it.
	 */
	Subtask1 task1;

	/**
	 * Grams of both files are gathered before the index loads, so a newly built index covers
	 * training and test lines alike; when the index file already exists, it is read instead and
	 * the gathered sets go unused.
	 */
	public static void main(String args[]) throws IOException {

		String X = "gu", Y = "en";
		String trainPairs = "resources/translit/" + X + "-tokens.txt";
		String testPairs = "resources/translit/" + Y + "-" + X + "-tokens.txt";
		String outFile = "etc/translit/task1/en3gramstraintranslitwcInputMatrix.dat";

		boolean applyDL = false;

		FeatureExtractor fe = new FeatureExtractor();
		fe.task1 = new Subtask1();
		// The autoencoder has to be set up here before prepareSVMTrainingFile calls
		// getHiddenActivities on it.
		if (applyDL) {
			// DL training
			fe.task1.ae = new Autoencoder(8);
			fe.task1.ae
					.loadWeights("objects/deep/translit/finetask1rsmweights10linear");
			fe.task1.ae.setRSM();
			fe.task1.ae.setCodeLayer("linear");
		}

		// Only bigrams and trigrams are gathered, so uniGrams stays empty and a freshly built
		// index gives bigrams the first ids.
		int ngrams[] = { 2, 3 };
		fe.loadCharNGram(trainPairs, ngrams);
		fe.loadCharNGram(testPairs, ngrams);
		fe.loadFeatureIndex("etc/translit/task1/translit-feature-id-" + X + "-"
				+ Y + "-3grams.txt");
		fe.prepareSVMTrainingFile(trainPairs, testPairs, applyDL);
	}

	/**
	 * Writes to a fixed path, with "-dl" added when dl is true; e.g. a training line whose only
	 * indexed gram has id 5 and occurs twice comes out as "1 5:2.0 # line".
	 */
	public void prepareSVMTrainingFile(String trainPairs, String testPairs,
			boolean dl) throws IOException {
		FileOutputStream fos = new FileOutputStream("etc/translit/translit-"
				+ "train" + (dl ? "-dl" : "") + ".txt");
		PrintStream p = new PrintStream(fos);

		BufferedReader br = new BufferedReader(new InputStreamReader(
				new FileInputStream(new File(trainPairs)), "UTF-8"));
		String line = "";

		int ngrams[] = { 2, 3 };
		Map<Integer, Double> fv;

		while ((line = br.readLine()) != null) {

			fv = getFeatureVetor(line, ngrams);

			// the label comes first
			p.print("1 ");

			if (dl) {
				// The autoencoder input is indexed from 0 while feature ids start at 1, so each id
				// is shifted down by one.
				TIntDoubleHashMap visVec = new TIntDoubleHashMap();
				for (int i : fv.keySet()) {
					visVec.put(i - 1, fv.get(i));
				}
				double vec[] = task1.ae.getHiddenActivities(visVec);
				// Hidden units take indices 1 to vec.length and the n-gram features are shifted by
				// count to follow them; with 8 hidden units, feature id 5 is written as 13.
				int count = 0;
				for (int i = 0; i < vec.length; i++) {
					count++;
					p.print((i + 1 + ":" + vec[i] + " "));
				}

				// fv is a HashMap with no key order, so its keys are sorted to write the indices
				// in ascending order.
				SortedSet<Integer> keys = new TreeSet<Integer>(fv.keySet());
				for (int i : keys) {
					p.print((count + i + ":" + fv.get(i) + " "));
				}
			} else {
				SortedSet<Integer> keys = new TreeSet<Integer>(fv.keySet());
				for (int i : keys) {
					p.print((i + ":" + fv.get(i) + " "));
				}
			}

			// The raw input line follows "#" after the features.
			p.println("# " + line);

		}

		br.close();

		// The same output stream is reused, so the test lines follow the training lines in one
		// file, labelled -1.
		br = new BufferedReader(new InputStreamReader(new FileInputStream(
				new File(testPairs)), "UTF-8"));

		while ((line = br.readLine()) != null) {

			fv = getFeatureVetor(line, ngrams);

			// the label comes first
			p.print("-1 ");

			if (dl) {

				TIntDoubleHashMap visVec = new TIntDoubleHashMap();
				for (int i : fv.keySet()) {
					visVec.put(i - 1, fv.get(i));
				}
				double vec[] = task1.ae.getHiddenActivities(visVec);
				int count = 0;
				for (int i = 0; i < vec.length; i++) {
					count++;
					p.print((i + 1 + ":" + vec[i] + " "));
				}

				SortedSet<Integer> keys = new TreeSet<Integer>(fv.keySet());
				for (int i : keys) {
					p.print((count + i + ":" + fv.get(i) + " "));
				}

			} else {

				SortedSet<Integer> keys = new TreeSet<Integer>(fv.keySet());
				for (int i : keys) {
					p.print((i + ":" + fv.get(i) + " "));
				}

			}
			p.println("# " + line);

		}

		br.close();
		p.close();
		fos.close();
	}

	/**
	 * Always writes to translit-train.txt and always puts autoencoder activities first, so
	 * task1.ae must be set before the call; otherwise the output matches the dl path of the
	 * three-argument version.
	 */
	public void prepareSVMTrainingFile(String trainPairs, String testPairs)
			throws IOException {
		FileOutputStream fos = new FileOutputStream(
				"etc/translit/translit-train.txt");
		PrintStream p = new PrintStream(fos);

		BufferedReader br = new BufferedReader(new InputStreamReader(
				new FileInputStream(new File(trainPairs)), "UTF-8"));
		String line = "";

		int ngrams[] = { 2, 3 };
		Map<Integer, Double> fv;

		while ((line = br.readLine()) != null) {

			fv = getFeatureVetor(line, ngrams);

			TIntDoubleHashMap visVec = new TIntDoubleHashMap();
			for (int i : fv.keySet()) {
				visVec.put(i - 1, fv.get(i));
			}

			double vec[] = task1.ae.getHiddenActivities(visVec);
			// the label comes first
			p.print("1 ");
			int count = 0;
			for (int i = 0; i < vec.length; i++) {
				count++;
				p.print((i + 1 + ":" + vec[i] + " "));
			}

			SortedSet<Integer> keys = new TreeSet<Integer>(fv.keySet());
			for (int i : keys) {
				p.print((count + i + ":" + fv.get(i) + " "));
			}

			p.println("# " + line);

		}

		br.close();

		br = new BufferedReader(new InputStreamReader(new FileInputStream(
				new File(testPairs)), "UTF-8"));

		while ((line = br.readLine()) != null) {

			fv = getFeatureVetor(line, ngrams);
			TIntDoubleHashMap visVec = new TIntDoubleHashMap();
			for (int i : fv.keySet()) {
				visVec.put(i - 1, fv.get(i));
			}

			double vec[] = task1.ae.getHiddenActivities(visVec);
			// the label comes first
			p.print("-1 ");
			int count = 0;
			for (int i = 0; i < vec.length; i++) {
				count++;
				p.print((i + 1 + ":" + vec[i] + " "));
			}

			SortedSet<Integer> keys = new TreeSet<Integer>(fv.keySet());
			for (int i : keys) {
				p.print((count + i + ":" + fv.get(i) + " "));
			}

			p.println("# " + line);

		}

		br.close();
		p.close();
		fos.close();
	}

	/**
	 * Writes one "row, feature id, count" line per nonzero feature, separated by tabs; rows are
	 * numbered from 1 and keep counting across both files, so after 100 training lines the first
	 * test line is row 101. Features within a row come in HashMap order, not sorted.
	 */
	public void prepareDLTrainingFile(String trainPairs, String testPairs,
			String outFile) throws IOException {
		FileOutputStream fos = new FileOutputStream(outFile);
		PrintStream p = new PrintStream(fos);

		BufferedReader br = new BufferedReader(new InputStreamReader(
				new FileInputStream(new File(trainPairs)), "UTF-8"));
		String line = "";

		int ngrams[] = { 2, 3 };
		Map<Integer, Double> fv;
		int count = 1;
		while ((line = br.readLine()) != null) {

			fv = getFeatureVetor(line, ngrams);

			for (int i : fv.keySet()) {
				p.println((count + "\t" + i + "\t" + fv.get(i)));
			}
			count++;
		}

		br.close();

		br = new BufferedReader(new InputStreamReader(new FileInputStream(
				new File(testPairs)), "UTF-8"));

		while ((line = br.readLine()) != null) {

			fv = getFeatureVetor(line, ngrams);

			for (int i : fv.keySet()) {
				p.println((count + "\t" + i + "\t" + fv.get(i)));
			}
			count++;
		}
		br.close();
		p.close();
		fos.close();
	}

	/**
	 * Splits each line on tabs and pools the grams of the first two columns; a line with fewer
	 * than two columns, a blank one included, throws ArrayIndexOutOfBoundsException at cols[1].
	 */
	public void loadPairCharNGram(String file, int[] n) throws IOException {
		BufferedReader br = new BufferedReader(new InputStreamReader(
				new FileInputStream(new File(file)), "UTF-8"));
		String line = "";

		while ((line = br.readLine()) != null) {

			String cols[] = line.trim().split("\t");

			// cols[0] and cols[1]

			for (int i : n) {
				List<String> tokens = CharNGramTokeniser.getGrams(
						cols[0].trim(), i);
				tokens.addAll(CharNGramTokeniser.getGrams(cols[1].trim(), i));
				if (i == 1) {
					uniGrams.addAll(tokens);
				} else if (i == 2) {
					biGrams.addAll(tokens);
				} else if (i == 3) {
					triGrams.addAll(tokens);
				}
			}

		}

		br.close();
	}

	/**
	 * Tokenises each whole line without trimming or splitting; sizes other than 1 to 3 are
	 * computed and dropped. The sets remove duplicates, so calls on several files build the union
	 * of their grams.
	 */
	public void loadCharNGram(String file, int[] n) throws IOException {
		BufferedReader br = new BufferedReader(new InputStreamReader(
				new FileInputStream(new File(file)), "UTF-8"));
		String line = "";

		while ((line = br.readLine()) != null) {

			for (int i : n) {
				List<String> tokens = CharNGramTokeniser.getGrams(line, i);
				if (i == 1) {
					uniGrams.addAll(tokens);
				} else if (i == 2) {
					biGrams.addAll(tokens);
				} else if (i == 3) {
					triGrams.addAll(tokens);
				}
			}

		}

		br.close();
	}

	/**
	 * Builds a new index by numbering unigrams, then bigrams, then trigrams from 1 in each set's
	 * iteration order, e.g. 3 bigrams and 2 trigrams get ids 1-3 and 4-5. If biGrams is empty when
	 * an index has to be built, the program exits.
	 */
	public void loadFeatureIndex(String file) throws NumberFormatException,
			IOException {
		featureMap = new TObjectIntHashMap<String>();
		int count = 1;
		if (new File(file).exists()) {
			BufferedReader br = new BufferedReader(new InputStreamReader(
					new FileInputStream(new File(file)), "UTF-8"));
			String line = "";
			while ((line = br.readLine()) != null) {
				// A line without a tab throws at cols[1]; ids are taken exactly as written in the
				// file.
				String cols[] = line.split("\t");
				featureMap.put(cols[0], Integer.parseInt(cols[1].trim()));
			}
			br.close();
		} else {
			if (biGrams.size() == 0) {
				System.out
						.println("No index available. Avail training data.. Exiting..");
				System.exit(0);
			}
			Writer out = new BufferedWriter(new OutputStreamWriter(
					new FileOutputStream(file), "UTF-8"));
			if (uniGrams.size() != 0) {
				for (String s : uniGrams) {
					featureMap.put(s, count);
					out.write(s + "\t" + count + "\n");
					count++;
				}
			}
			if (biGrams.size() != 0) {
				for (String s : biGrams) {
					featureMap.put(s, count);
					out.write(s + "\t" + count + "\n");
					count++;
				}
			}
			if (triGrams.size() != 0) {
				for (String s : triGrams) {
					featureMap.put(s, count);
					out.write(s + "\t" + count + "\n");
					count++;
				}
			}
			out.close();
		}
	}

	/**
	 * Works like loadFeatureIndex but loops over each set without first checking its size; an
	 * empty set's loop writes nothing, so the resulting table is the same.
	 */
	public void loadPairFeatureIndex(String file) throws NumberFormatException,
			IOException {
		featureMap = new TObjectIntHashMap<String>();
		int count = 1;
		if (new File(file).exists()) {
			BufferedReader br = new BufferedReader(new InputStreamReader(
					new FileInputStream(new File(file)), "UTF-8"));
			String line = "";
			while ((line = br.readLine()) != null) {
				String cols[] = line.split("\t");
				featureMap.put(cols[0], Integer.parseInt(cols[1].trim()));
			}
			br.close();
		} else {
			if (biGrams.size() == 0) {
				System.out
						.println("No index available. Avail training data.. Exiting..");
				System.exit(0);
			}
			Writer out = new BufferedWriter(new OutputStreamWriter(
					new FileOutputStream(file), "UTF-8"));
			for (String s : uniGrams) {
				featureMap.put(s, count);
				out.write(s + "\t" + count + "\n");
				count++;
			}
			for (String s : biGrams) {
				featureMap.put(s, count);
				out.write(s + "\t" + count + "\n");
				count++;
			}
			for (String s : triGrams) {
				featureMap.put(s, count);
				out.write(s + "\t" + count + "\n");
				count++;
			}
			out.close();
		}
	}

	/**
	 * Counts, for each size in size, how often each indexed gram occurs in s, keyed by feature id;
	 * e.g. a gram with id 7 seen twice maps 7 to 2.0, and grams missing from featureMap are
	 * dropped.
	 */
	public Map<Integer, Double> getFeatureVetor(String s, int[] size) {

		if (featureMap == null) {
			System.out
					.println("Looks like the feature index is not properly loaded. Exiting...");
			System.exit(0);
		}

		Map<Integer, Double> fv = new HashMap<Integer, Double>();

		for (int i : size) {
			List<String> grams = CharNGramTokeniser.getGrams(s, i);
			for (String t : grams) {
				// id stays -1 when t is not in featureMap, and such grams add nothing to fv.
				int id = -1;
				if (featureMap.contains(t)) {
					id = featureMap.get(t);
				}
				if (id != -1) {
					if (fv.containsKey(id)) {
						fv.put(id, fv.get(id) + 1.0d);
					} else {
						fv.put(id, 1.0d);
					}
				}
			}
		}
		return fv;
	}

	/**
	 * Counts the same way but against a java.util.Map passed in by the caller rather than
	 * featureMap; a null fMap exits the program.
	 */
	public Map<Integer, Double> getFeatureVetor(String s, int[] size,
			Map<String, Integer> fMap) {

		if (fMap == null) {
			System.out
					.println("Looks like the feature index is not properly loaded. Exiting...");
			System.exit(0);
		}

		Map<Integer, Double> fv = new HashMap<Integer, Double>();

		for (int i : size) {
			List<String> grams = CharNGramTokeniser.getGrams(s, i);
			for (String t : grams) {
				int id = -1;
				if (fMap.containsKey(t)) {
					id = fMap.get(t);
				}
				if (id != -1) {
					if (fv.containsKey(id)) {
						fv.put(id, fv.get(id) + 1.0d);
					} else {
						fv.put(id, 1.0d);
					}
				}
			}
		}
		return fv;
	}
}
