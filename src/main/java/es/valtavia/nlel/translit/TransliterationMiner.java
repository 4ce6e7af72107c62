/*
 * Finds likely transliterations of a term by mapping it into a latent space and ranking a stored
 * lexicon against it, or by looking it up in a scored table loaded from text. Terms become n-gram
 * feature vectors through the feature extractor, then either the hidden layer of ae_model1 or a
 * PCA projection, and are normalised before being compared by dot product with the rows of data.
 * Row i of data belongs to the term stored in termId under key i+1, so both must always be loaded
 * or built together. setGrams, loadModel1Network and loadFeatureIndex must run before any vector
 * is built, and loadValidateModel must run before scorePair or re-ranking.
 */
package es.valtavia.nlel.translit;

import com.syvys.jaRBM.Math.Matrix;

import es.valtavia.nlel.deep.Autoencoder;
import es.valtavia.nlel.utils.ValueComparatorAsc;
import es.valtavia.nlel.utils.ValueComparatorDesc;

import gnu.trove.map.hash.THashMap;
import gnu.trove.map.hash.TIntDoubleHashMap;
import gnu.trove.map.hash.TObjectDoubleHashMap;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.TreeMap;

public class TransliterationMiner {
	/**
	 * ae_model1 builds the latent vectors used for lexicon search, and ae_validate scores single
	 * source/target character pairs for re-ranking.
	 */
	Autoencoder ae_model1, ae_validate;
	/**
	 * Buffer for vectors while a lexicon is built; it is replaced by an empty list once its
	 * contents move into data.
	 */
	List<double[]> dataList = new ArrayList<double[]>();
	double[][] data;
	PCA pca;
	FeatureExtractor fe = new FeatureExtractor();
	/**
	 * Keys start at 1 and follow the order in which vectors were appended to dataList.
	 */
	Map<Integer, String> termId = new HashMap<Integer, String>();
	/**
	 * Feature name to a 1-based unit index; scorePair subtracts 1 before using these values as
	 * array positions.
	 */
	Map<String, Integer> lang1Features = new HashMap<String, Integer>();
	Map<String, Integer> lang2Features = new HashMap<String, Integer>();
	/**
	 * N-gram sizes handed to the feature extractor; null until setGrams is called.
	 */
	int grams[];
	/**
	 * Source term to candidate to score; repeated blocks for one term are merged, and a later
	 * score for the same candidate replaces the earlier one.
	 */
	THashMap<String, TObjectDoubleHashMap<String>> ccaEquivalents = new THashMap<String, TObjectDoubleHashMap<String>>();

	public void setGrams(int n[]) {
		this.grams = n;
	}
	
	/**
	 * Reads blocks that open with a line like "<term>" and close with a line ending in "/>"; each
	 * line in between holds a candidate and its score.
	 */
	public void loadCCAEquivalents(String file) throws NumberFormatException, IOException {
		BufferedReader br = new BufferedReader(new InputStreamReader(
				new FileInputStream(new File(file)), "UTF-8"));
		String line = "";
		while ((line = br.readLine()) != null) {
			if (line.startsWith("<") && !line.endsWith("/>")) {
				// Drops the leading "<" and the final character of the opening line to get the
				// key.
				String romanTerm = line.substring(1, line.length()-1);
				TObjectDoubleHashMap<String> inner = new TObjectDoubleHashMap<String>();
				line = br.readLine();
				while (!line.endsWith("/>")) {
					String cols[] = null;
					// Columns are split on a tab, else on a space, else at the first "0.", so
					// "abc0.87" becomes "abc" and "0.87".
					if(line.contains("\t")){
						cols = line.split("\t");
					}else if(line.contains(" ")){
						cols = line.split(" ");
					}else{
						cols = new String[2];
						cols[0] = line.substring(0, line.indexOf("0."));
						cols[1] = line.substring(line.indexOf("0."));
					}
					// The class removes '*' and '+' (the range between them), '.', '^', ':', ',',
					// ')' and '('; a hyphen is kept.
					String devnagariTerm = cols[0].trim().replaceAll("[*-+.^:,)(]", "");
					double score = Double.parseDouble(cols[1].trim());
					inner.put(devnagariTerm, score);
					line = br.readLine();
				}
				if (!ccaEquivalents.contains(romanTerm)) {
					ccaEquivalents.put(romanTerm, inner);
				} else {
					ccaEquivalents.get(romanTerm).putAll(inner);
				}
			}
		}
		br.close();
	}
	
	/**
	 * The term is lower-cased and trimmed before lookup, so it only matches keys stored in that
	 * form; an unknown term gives an empty list, and the order of results follows hash iteration,
	 * not score.
	 */
	public List<String> getCCAEquivalents(String term, double theta){
		List<String> equivalents = new ArrayList<String>();
		if(ccaEquivalents.contains(term.toLowerCase().trim())){
			TObjectDoubleHashMap<String> inner = ccaEquivalents.get(term.toLowerCase().trim());
			for(String s: inner.keySet()){
				// The threshold is inclusive.
				if(inner.get(s)>=theta){
					equivalents.add(s);
				}
			}
			return equivalents;
		}else{
			return equivalents;
		}
	}

	public static void main(String args[]) throws Exception {
		TransliterationMiner tm = new TransliterationMiner();
		int g[] = { 1, 2 };
		tm.setGrams(g);
		// The branches below test this string with contains, so it chooses which model files are
		// loaded and which search runs.
		String method = "deep";
		int pcaDim = 50;
		tm.loadModel1Network(
				"objects/deep/translit/fineenrsmweights20linear", true,
				"linear");
		System.out.println("[info] Autoencoder Loaded.");
		tm.loadFeatureIndex("etc/translit/feature-id-model1.txt");
		System.out.println("[info] Feature Index Loaded.");
		if (method.contains("pca")) {
			tm.loadPCA("objects/deep/translit/X-pca" + pcaDim + "-Vt");
			tm.loadPCAData("objects/deep/translit/termIndexPCA" + pcaDim
					+ "Songs.obj",
					"objects/deep/translit/projectedDataPCA" + pcaDim
							+ "Songs.obj", "etc/translit/lexicon.txt", 1);
		} else if (method.contains("deep")) {
			tm.loadData("objects/deep/translit/termIndexModel1Songs.obj",
					"objects/deep/translit/projectedDataModel1Songs.obj",
					"etc/translit/lexicon.txt", 1);
		}else if(method.contains("cca")){
			tm.loadCCAEquivalents("/home/user/workspace/2014/publish/sigir/cca/cca-output-mining-lexicon.txt");
		}
		System.out.println("[info] Data Loaded.\n\n");
		Scanner in = new Scanner(System.in);
		while (true) {
			System.out.print("Input Term: ");
			// Runs until standard input ends, at which point Scanner.nextLine throws.
			String input = in.nextLine();
			List<String> topTerms = null;
			if (method.contains("pca")) {
				topTerms = tm.topPCATerms(input, "cosine", 0.95, true);
			} else if (method.contains("deep")) {
				topTerms = tm.topTerms(input, "cosine", 0.95, true);
			} else if(method.contains("cca")){
				topTerms = tm.getCCAEquivalents(input, 0.99);
			}
			// Keeps at most the first three entries of the ranked list.
			List<String> top3Terms = new ArrayList<String>();
			int count = 0;
			for (String s : topTerms) {
				if (count >= 3) {
					break;
				}
				top3Terms.add(s);
				count++;
			}
			for (int i = 0; i < 20; i++) {
			}
		}
	}

	// -------------------------------- VALIDATE/RE-RANK
	// ----------------------------------------
	public void loadValidateModel(String autoencoder, String lang1FeatureFile,
			String lang2FeatureFile, boolean rsm, String code)
			throws IOException {
		System.out.print("[info] Validate Autoencoder..");
		ae_validate = new Autoencoder(10);
		ae_validate.loadWeights(autoencoder);
		System.out.println("Loaded.");
		if (rsm)
			ae_validate.setRSM();
		ae_validate.setCodeLayer(code);
		// Each feature file line is a name and an integer index separated by a tab.
		BufferedReader br = new BufferedReader(new InputStreamReader(
				new FileInputStream(new File(lang1FeatureFile)), "UTF-8"));
		String line = "";
		while ((line = br.readLine()) != null) {
			String cols[] = line.split("\t");
			lang1Features.put(cols[0].trim(), Integer.parseInt(cols[1].trim()));
		}
		br.close();

		br = new BufferedReader(new InputStreamReader(new FileInputStream(
				new File(lang2FeatureFile)), "UTF-8"));
		line = "";
		while ((line = br.readLine()) != null) {
			String cols[] = line.split("\t");
			lang2Features.put(cols[0].trim(), Integer.parseInt(cols[1].trim()));
		}
		br.close();
	}

	public List<String> validateTransliteration(String term,
			List<String> candidates) {
		for (String s : candidates) {
			// U+0900 to U+097F is the Unicode Devanagari block; only candidates containing such a
			// character are printed, and the list comes back unchanged.
			if (s.matches(".*[\\u0900-\\u097f].*")) {
				System.out.println(s);
			}
		}
		return candidates;
	}

	public List<String> reRankTransliteration(String term,
			List<String> candidates) {
		// Each Devanagari candidate gets an alignment score; candidates without such characters
		// are dropped from the result.
		Map<String, Double> scoreMap = new HashMap<String, Double>();
		List<String> newList = new ArrayList<String>();
		for (String s : candidates) {
			if (s.matches(".*[\\u0900-\\u097f].*")) {
				double score = 0.0;
				char[] t1 = term.trim().toCharArray();
				char[] t2 = s.trim().toCharArray();
				int min = t1.length<t2.length?t1.length:t2.length;
				int i = 0, j = 0;
				// Greedy alignment that at each step compares mapping two source characters to one
				// target character against one to one, and advances by whichever scores higher,
				// with ties going to one to one. For a three-character term and a two-character
				// candidate, if the pair at 0 wins then i=2, j=1 and this loop ends, leaving the
				// second loop to score term[2] against candidate[1].
				while (i < t1.length - 1 && j < t2.length - 1) {
					double score1 = scorePair(
							Character.toString(t1[i])
									+ Character.toString(t1[i + 1]),
							Character.toString(t2[j]));
					double score2 = scorePair(Character.toString(t1[i]),
							Character.toString(t2[j]));
					if (score1 > score2) {
						score += score1;
						i++;
						i++;
						j++;
					} else {
						score += score2;
						i++;
						j++;
					}
					// The score is only recorded inside a loop body, so a candidate for which
					// neither loop runs never reaches the result.
					scoreMap.put(s, score);
				}
				// Scores what is left one to one, including the last characters the first loop
				// cannot reach because it looks one position ahead.
				while(i<t1.length && j<t2.length){
					score += scorePair(Character.toString(t1[i]),
							Character.toString(t2[j]));
					i++;
					j++;
					scoreMap.put(s, score);
				}
			}
		}
		// The result is the candidates in ValueComparatorDesc order over their scores;
		// transliterate takes the first one as its answer.
		ValueComparatorDesc bvc = new ValueComparatorDesc(scoreMap);
        TreeMap<String, Double> sorted_scoremap = new TreeMap<String, Double>(bvc);
        sorted_scoremap.putAll(scoreMap);
        for(String str: sorted_scoremap.keySet()){
        	newList.add(str);
        }
		return newList;
	}

	// ------------------------------------ PCA -------------------------------------------
	public void loadPCA(String ProjMatrix) throws IOException{
		this.pca = new PCA();
		pca.loadMatrix(ProjMatrix);
	}
	// ------------------------------- MONO VALIDATION/RE-RANK
	// ---------------------------------------
	public double scorePair(String s1, String s2) {
		// Encodes s1's features with ae_validate, reconstructs the visible layer, and reads the
		// value at s2's unit, so the score is how strongly s1 reconstructs s2. It is 0 when s2 has
		// no feature index.
		double score = 0.0;
		Map<Integer, Double> fv = new HashMap<Integer, Double>();
		TIntDoubleHashMap fvTemp = new TIntDoubleHashMap();
		fv.putAll(fe.getFeatureVetor(s1.trim(), grams, lang1Features));
		for (int i : fv.keySet()) {
			// Extractor indices are 1-based and the autoencoder input is 0-based.
			fvTemp.put(i - 1, fv.get(i));
		}
		int visPos = -1;
		double[] vec = null;
		if (lang2Features.containsKey(s2)) {
			visPos = lang2Features.get(s2);
			vec = ae_validate.getReconstruction(ae_validate
					.getHiddenActivities(fvTemp));
			score = vec[visPos - 1];
		} else {
			score = 0.0;
		}
		return score;
	}

	public boolean monoValidate(String s1, String s2) {
		char[] t1 = s1.toCharArray();
		char[] t2 = s2.toCharArray();
		String g1 = "";
		String g2 = "";

		List<Character> vowels = new ArrayList<Character>();
		vowels.add('a');
		vowels.add('e');
		vowels.add('i');
		vowels.add('o');
		vowels.add('u');
		return false;
	}

	public void loadModel1Network(String modelFile, boolean rsm, String code)
			throws Exception {
		ae_model1 = new Autoencoder(8);
		ae_model1.loadWeights(modelFile);
		// setRSM is applied before the code layer is set.
		if (rsm)
			ae_model1.setRSM();
		ae_model1.setCodeLayer(code);
	}

	public void loadFeatureIndex(String featureIndexFile)
			throws NumberFormatException, IOException {
		// Fills the extractor's feature map, which sets the input size used by both latent-vector
		// builders.
		fe.loadPairFeatureIndex(featureIndexFile);
	}

	public void loadData(String dataObject, String termObject, String data,
			int numCols) throws IOException, ClassNotFoundException {
		// The two object files act as a cache: when dataObject exists the lexicon text is not
		// read, so a changed lexicon or model only takes effect after that file is deleted.
		if (!new File(dataObject).exists()) {
			BufferedReader br = new BufferedReader(new InputStreamReader(
					new FileInputStream(new File(data)), "UTF-8"));
			String line = "";
			int count = 0;
			while ((line = br.readLine()) != null) {
				// With several columns count rises by numCols per line, so some multiples of 1000
				// are skipped in the progress output.
				if (count % 1000 == 0)
					System.out.println("[info] " + count
							+ " datapoints loaded..");
				// With numCols above 1, each line is split on tabs and its first numCols columns
				// become separate terms.
				if (numCols > 1) {
					String cols[] = line.trim().split("\t");
					for (int i = 0; i < numCols; i++) {
						dataList.add(getLatentVector(cols[i].trim()));
						// The vector is appended before the id is taken, so term number count sits
						// at row count-1.
						termId.put(++count, cols[i].trim());
					}
				} else {
					dataList.add(getLatentVector(line.trim()));
					termId.put(++count, line.trim());
				}
			}
			br.close();
			// Later searches multiply against this array, so row order must stay in step with
			// termId.
			this.data = dataList.toArray(new double[dataList.size()][]);
			dataList = new ArrayList<double[]>();
			System.out.println("Total Terms: " + count);
			System.out.print("[info] Writing to the ObjectFile..");
			FileOutputStream fos = new FileOutputStream(dataObject);
			ObjectOutputStream oos = new ObjectOutputStream(fos);
			oos.writeObject(this.data);
			oos.close();
			fos.close();
			fos = new FileOutputStream(termObject);
			oos = new ObjectOutputStream(fos);
			oos.writeObject(termId);
			System.out.println("Done.");
			oos.close();
			fos.close();
		} else {
			FileInputStream fis = new FileInputStream(dataObject);
			ObjectInputStream ois = new ObjectInputStream(fis);
			System.out.print("[info] Reading the ObjectFile..");
			this.data = (double[][]) ois.readObject();
			ois.close();
			fis.close();
			fis = new FileInputStream(termObject);
			ois = new ObjectInputStream(fis);
			// The term map must come from the same build as the data file, or row and id pairings
			// no longer match.
			termId = (Map<Integer, String>) ois.readObject();
			System.out.println("Done.");
			ois.close();
			fis.close();
		}
	}
	
	/**
	 * Same build-or-load cycle as loadData, but vectors come from the PCA projection, so loadPCA,
	 * the feature index and ae_model1 must all be loaded first.
	 */
	public void loadPCAData(String dataObject, String termObject, String data,
			int numCols) throws IOException, ClassNotFoundException {
		if (!new File(dataObject).exists()) {
			BufferedReader br = new BufferedReader(new InputStreamReader(
					new FileInputStream(new File(data)), "UTF-8"));
			String line = "";
			int count = 0;
			while ((line = br.readLine()) != null) {
				if (count % 1000 == 0)
					System.out.println("[info] " + count
							+ " datapoints loaded..");
				if (numCols > 1) {
					String cols[] = line.trim().split("\t");
					for (int i = 0; i < numCols; i++) {
						dataList.add(getPCALatentVector(cols[i].trim()));
						termId.put(++count, cols[i].trim());
					}
				} else {
					dataList.add(getPCALatentVector(line.trim()));
					termId.put(++count, line.trim());
				}
			}
			br.close();
			this.data = dataList.toArray(new double[dataList.size()][]);
			dataList = new ArrayList<double[]>();
			System.out.println("Total Terms: " + count);
			System.out.print("[info] Writing to the ObjectFile..");
			FileOutputStream fos = new FileOutputStream(dataObject);
			ObjectOutputStream oos = new ObjectOutputStream(fos);
			oos.writeObject(this.data);
			oos.close();
			fos.close();
			fos = new FileOutputStream(termObject);
			oos = new ObjectOutputStream(fos);
			oos.writeObject(termId);
			System.out.println("Done.");
			oos.close();
			fos.close();
		} else {
			FileInputStream fis = new FileInputStream(dataObject);
			ObjectInputStream ois = new ObjectInputStream(fis);
			System.out.print("[info] Reading the ObjectFile..");
			this.data = (double[][]) ois.readObject();
			ois.close();
			fis.close();
			fis = new FileInputStream(termObject);
			ois = new ObjectInputStream(fis);
			termId = (Map<Integer, String>) ois.readObject();
			System.out.println("Done.");
			ois.close();
			fis.close();
		}
	}

	/**
	 * Moves the sparse 1-based features to 0-based indices, takes ae_model1's hidden activities
	 * and normalises them.
	 */
	public double[] getLatentVector(String term) {
		Map<Integer, Double> fv = new HashMap<Integer, Double>();
		TIntDoubleHashMap fvTemp = new TIntDoubleHashMap();
		fv.putAll(fe.getFeatureVetor(term.trim(), grams));
		for (int i : fv.keySet()) {
			fvTemp.put(i - 1, fv.get(i));
		}
		return ae_model1.getNormalisedVector(ae_model1
				.getHiddenActivities(fvTemp));
	}
	
	public double[] getPCALatentVector(String term) {
		Map<Integer, Double> fv = new HashMap<Integer, Double>();
		TIntDoubleHashMap fvTemp = new TIntDoubleHashMap();
		fv.putAll(fe.getFeatureVetor(term.trim(), grams));
		// Dense input sized to the feature map, so every index the extractor returns must lie
		// between 1 and that size.
		double[] vec = new double[fe.featureMap.size()];
		for (int i : fv.keySet()) {
			vec[i-1] = (fv.get(i));
		}
		// Normalisation still goes through ae_model1, so that network is needed even when
		// searching in PCA mode.
		return ae_model1.getNormalisedVector(pca.getLatentVector(vec));
	}

	// -------------------------------------TRANSLITERATION--------------------------------

	public String transliterate(String term, String dist, boolean rerank) {
		String trans = "";
		Map<Integer, Double> scores = new HashMap<Integer, Double>();
		double[][] vec = new double[1][];
		vec[0] = getLatentVector(term);
		// One row times the transposed lexicon gives one dot product per stored term in sim[0].
		double[][] sim = Matrix.multiplyTranspose(vec, data);
		scores = new HashMap<Integer, Double>();
		for (int i = 0; i < sim[0].length; i++) {
			// Keys are shifted by one to line up with termId.
			scores.put(i + 1, sim[0][i]);
		}
		ValueComparatorDesc bvc = null;
		ValueComparatorAsc avc = null;
		TreeMap<Integer, Double> sorted_scoremap = null;
		// A dist other than "cosine" or "euclidean" leaves sorted_scoremap null, and putAll below
		// then throws NullPointerException.
		if (dist.equals("cosine")) {
			bvc = new ValueComparatorDesc(scores);
			sorted_scoremap = new TreeMap<Integer, Double>(bvc);
		} else if (dist.equals("euclidean")) {
			// The scores are dot products of unit vectors, so the nearest in euclidean distance
			// have the highest scores.
			bvc = new ValueComparatorDesc(scores);
			sorted_scoremap = new TreeMap<Integer, Double>(bvc);
		}
		sorted_scoremap.putAll(scores);
		List<String> candidates = new ArrayList<String>();
		int count = 0;
		for (int j : sorted_scoremap.keySet()) {
			// Only terms with a Devanagari character can be returned as answers.
			if (!termId.get(j).matches(".*[\\u0900-\\u097f].*"))
				continue;
			if (rerank && count < 3) {
				candidates.add(termId.get(j));
				count++;
			} else if (!rerank) {
				// Without re-ranking the first such term is returned with its score, as in
				// "term^0.93"; an empty string means none was found.
				trans = termId.get(j) + "^" + scores.get(j);
				break;
			} else {
				break;
			}
		}
		if (rerank) {
			List<String> newList = reRankTransliteration(term, candidates);
			if (!newList.isEmpty())
				trans = newList.get(0);
		}
		return trans;
	}

	// ---------------------------------- TOP TERMS --------------------------------------
	public List<String> topTerms(String term, String dist, double theta,
			boolean verbose) {
		List<String> list = new ArrayList<String>();
		Map<Integer, Double> scores = new HashMap<Integer, Double>();
		double[][] vec = new double[1][];
		vec[0] = getLatentVector(term);
		double[][] sim = Matrix.multiplyTranspose(vec, data);
		scores = new HashMap<Integer, Double>();
		for (int i = 0; i < sim[0].length; i++) {
			scores.put(i + 1, sim[0][i]);
		}
		ValueComparatorDesc bvc = null;
		ValueComparatorAsc avc = null;
		TreeMap<Integer, Double> sorted_scoremap = null;
		if (dist.equals("cosine")) {
			bvc = new ValueComparatorDesc(scores);
			sorted_scoremap = new TreeMap<Integer, Double>(bvc);
		} else if (dist.equals("euclidean")) {
			// The scores are dot products of unit vectors, so the nearest in euclidean distance
			// have the highest scores.
			bvc = new ValueComparatorDesc(scores);
			sorted_scoremap = new TreeMap<Integer, Double>(bvc);
		}
		sorted_scoremap.putAll(scores);
		int count = 0;
		boolean translit = false;
		for (int j : sorted_scoremap.keySet()) {
			if (count < 1000 && theta == 0.0) {
				if (count < 10 && verbose) {
					System.out.println("\t" + termId.get(j) + "\t"
							+ scores.get(j));
				}
				list.add(termId.get(j));
				count++;
			} else if (theta > 0.0) {
				boolean added = false;
				if (scores.get(j) >= theta) {
					list.add(termId.get(j));
					added = true;
				} else if ((termId.get(j).matches(".*[\\u0900-\\u097f].*"))
						&& translit == false) {
					list.add(termId.get(j));
					// Only an entry added below theta sets this flag; a Devanagari entry at or
					// above theta does not.
					translit = true;
					added = true;
				} else if (translit == true && scores.get(j) < theta) {
					return list;
				}
				if (verbose && added) {
					System.out.println(termId.get(j));
				}
			}
		}
		return list;
	}

	/**
	 * Same selection rules as topTerms, but the query goes through the PCA projection, so data
	 * must have been filled by loadPCAData.
	 */
	public List<String> topPCATerms(String term, String dist, double theta,
			boolean verbose) {
		List<String> list = new ArrayList<String>();
		Map<Integer, Double> scores = new HashMap<Integer, Double>();
		double[][] vec = new double[1][];
		vec[0] = getPCALatentVector(term);
		double[][] sim = Matrix.multiplyTranspose(vec, data);
		scores = new HashMap<Integer, Double>();
		for (int i = 0; i < sim[0].length; i++) {
			scores.put(i + 1, sim[0][i]);
		}
		ValueComparatorDesc bvc = null;
		ValueComparatorAsc avc = null;
		TreeMap<Integer, Double> sorted_scoremap = null;
		if (dist.equals("cosine")) {
			bvc = new ValueComparatorDesc(scores);
			sorted_scoremap = new TreeMap<Integer, Double>(bvc);
		} else if (dist.equals("euclidean")) {
			// The scores are dot products of unit vectors, so the nearest in euclidean distance
			// have the highest scores.
			bvc = new ValueComparatorDesc(scores);
			sorted_scoremap = new TreeMap<Integer, Double>(bvc);
		}
		sorted_scoremap.putAll(scores);
		int count = 0;
		boolean translit = false;
		for (int j : sorted_scoremap.keySet()) {
			if (count < 1000 && theta == 0.0) {
				if (count < 10 && verbose) {
					System.out.println("\t" + termId.get(j) + "\t"
							+ scores.get(j));
				}
				list.add(termId.get(j));
				count++;
			} else if (theta > 0.0) {
				boolean added = false;
				if (scores.get(j) >= theta) {
					list.add(termId.get(j));
					added = true;
				} else if ((termId.get(j).matches(".*[\\u0900-\\u097f].*"))
						&& translit == false) {
					list.add(termId.get(j));
					translit = true;
					added = true;
				} else if (translit == true && scores.get(j) < theta) {
					return list;
				}
				if (verbose && added) {
					System.out.println(termId.get(j));
				}
			}
		}
		return list;
	}
}
