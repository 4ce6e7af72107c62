/*
 * Tags each token of a test file as Hindi or English with an SVM and writes a transliteration for
 * the Hindi ones. main converts the test tokens into SVMlight lines with convertTestData, scores
 * them, pairs each score with its token through loadScores, loads the transliteration miners, and
 * lets annotate write the run file. The fields fe, ae, tm1, tm2 and lang are shared: the
 * conversions need fe, plus ae when dl is set, and annotate needs tm1, plus tm2 when reranking is
 * off.
 */
package es.valtavia.nlel.translit;

import es.valtavia.nlel.deep.Autoencoder;
import es.valtavia.nlel.wrapper.SVMLight;

import gnu.trove.map.hash.TIntDoubleHashMap;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.util.HashMap;
import java.util.Map;
import java.util.SortedSet;
import java.util.TreeSet;

public class Subtask1
{
	/**
	 * Maps character n-grams of a token to numeric feature ids; both conversion methods depend on
	 * its loaded index.
	 */
	FeatureExtractor fe = new FeatureExtractor();
	/**
	 * tm1 is built from the Wiki data and can carry a reranking model; tm2 is built from the Songs
	 * data and is consulted only when rerank is false.
	 */
	TransliterationMiner tm1 = null;
	TransliterationMiner tm2 = null;
	/**
	 * Set only when dl is true; the conversion methods call it for every token when dl is set.
	 */
	Autoencoder ae = null;
	String lang;
	public static void main(String[] args) throws Exception
	{	
		Subtask1 task = new Subtask1();
		task.lang = "hi";
		
		// When true, the autoencoder is loaded and its hidden activities are prepended to each
		// feature vector, and "dl" is inserted into the SVM file names.
		boolean dl = false;
		
		if(dl)
		{
			task.ae = new Autoencoder(8);
			task.ae.loadWeights("objects/deep/translit/finetask1rsmweights10linear");
			task.ae.setRSM();
			task.ae.setCodeLayer("linear");
		}
		
		task.fe.loadFeatureIndex("etc/translit/task1/translit-feature-id-" + task.lang + "-en-3grams.txt");
		
		String taskTestFile =  "/home/jdoe/workspace/data/translit/Subtask1_TestData/Hindi_Test.txt";
		String runDir =  "/home/jdoe/workspace/data/translit/runs/task1/";
		
		task.convertTestData(taskTestFile, dl);
		
		// Must match the name convertTestData wrote, which is built from the same lang and dl.
		String svmTestFile  = "etc/translit/task1/translit-fire" + (dl ? "dl" : "") + "-test-" + task.lang + ".txt";
		
		SVMLight svm = new SVMLight("/home/jdoe/workspace/svm-light/");
		svm.setSuffix("translit-hi");
		svm.setTune(false);
		svm.setSleep(true);
		
		svm.test(svmTestFile);
		
		// Pairs line i of the SVM test file with line i of the prediction file, giving a map from
		// each token to its score.
		Map<String,Double> scores = task.loadScores(svmTestFile, "objects/svmlight/tempOutFile.txt");
		
		// With rerank on, annotate uses only tm1, whose validation model is loaded here; tm2 is
		// still loaded.
		boolean rerank = true;
		task.loadTranslitModel(rerank);
		task.loadTransliterationModel2();
		
		String runFile = "hi-run-3.txt";
		
		task.annotate(taskTestFile, runDir + runFile, scores, rerank);
		
		System.exit(0);
	}
	public void loadTranslitModel(boolean rerank) throws Exception
	{
		tm1 = new TransliterationMiner();
		int[] g = {1,2};
		tm1.setGrams(g);
			
		tm1.loadModel1Network("objects/deep/translit/fineenrsmweights20linear", true, "linear");
		System.out.println("[info] Autoencoder Loaded.");
		
		tm1.loadFeatureIndex("etc/translit/feature-id-model1.txt");
		System.out.println("[info] Feature Index Loaded.");
		
		tm1.loadData("objects/deep/translit/termIndexModel1Wiki.obj", "objects/deep/translit/projectedDataModel1Wiki.obj", "etc/translit/wikiHindiLexiconTrue.txt", 1);
		System.out.println("[info] Data Loaded.\n\n");
		
		if(rerank)
			tm1.loadValidateModel("objects/deep/translit/finecllang1lang2weights20linear", "etc/translit/translit-en-feature-id.txt", "etc/translit/translit-hi-feature-id.txt", true, "linear");
	}
	public void loadTransliterationModel2() throws Exception
	{
		tm2 = new TransliterationMiner();
		
		int[] g = {1,2};
		tm2.setGrams(g);
		
		tm2.loadModel1Network("objects/deep/translit/fineenrsmweights20linear", true, "linear");
		System.out.println("[info] Autoencoder Loaded.");
		
		tm2.loadFeatureIndex("etc/translit/feature-id-model1.txt");
		System.out.println("[info] Feature Index Loaded.");
		
		tm2.loadData("objects/deep/translit/termIndexModel1Songs.obj", "objects/deep/translit/projectedDataModel1Songs.obj", "etc/translit/lexicon.txt", 1);
		System.out.println("[info] Data Loaded.\n\n");
	}
	/**
	 * Writes each input line back as one output line in which every token gets a tag: "\H=" plus a
	 * transliteration when its score is positive, otherwise "\E".
	 */
	public void annotate(String testFile, String runFile, Map<String,Double> scores, boolean rerank) throws IOException
	{
		FileOutputStream fos = new FileOutputStream(runFile);
		PrintStream p = new PrintStream(fos);
		
		String line = "";
		BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(new File(testFile)),"UTF-8"));
		
		while ((line = br.readLine()) != null)
		{
			System.out.println(line);
			// Runs of whitespace collapse to one space so split yields one token per word; a
			// leading space still yields an empty token, which falls to the "\E" branch.
			line = line.replaceAll("[\\s]+", " ");
			String[] tokens = line.split(" ");
			for(String s : tokens)
			{
				s = s.trim();
				
				// tokens with a positive SVM score are tagged as Hindi and transliterated
				if(s.length() > 1 && scores.containsKey(s))
				{
					if(scores.get(s) > 0)
					{
						if(rerank)
							p.print(s + "\\H=" + tm1.transliterate(s, "cosine", rerank) + " ");
						else
						{
							String str1 = tm1.transliterate(s, "cosine", rerank);
							String str2 = tm2.transliterate(s, "cosine", rerank);
							// The result is read as "term^score": for "pyaar^0.83" the score is
							// 0.83 and the term written is "pyaar".
							double score1 = Double.parseDouble(str1.substring(str1.indexOf("^") + 1));
							double score2 = Double.parseDouble(str2.substring(str2.indexOf("^") + 1));
							// On equal scores the tm2 candidate is written.
							if(score1 > score2)
								p.print(s + "\\H=" + str1.substring(0, str1.indexOf("^")) + " ");
							else
								p.print(s + "\\H=" + str2.substring(0, str2.indexOf("^")) + " ");
						}
					}
					else
						p.print(s + "\\E" + " ");
				}
				else
					p.print(s + "\\E" + " ");
			}
			p.println();
		}
		br.close();
		p.close();
		fos.close();
	}
	/**
	 * Reads the SVM test file and the score file in lockstep, stopping at the end of the shorter
	 * one. A token seen twice keeps the score from its later line.
	 */
	public Map<String,Double> loadScores(String testFile, String scoreFile) throws IOException
	{
		Map<String,Double> scores = new HashMap<String, Double>();
		
		BufferedReader br1 = new BufferedReader(new InputStreamReader(new FileInputStream(new File(testFile)),"UTF-8"));
		BufferedReader br2 = new BufferedReader(new InputStreamReader(new FileInputStream(new File(scoreFile)),"UTF-8"));
		
		String line1 = "";
		String line2 = "";
		
		while ((line1 = br1.readLine()) != null && (line2 = br2.readLine()) != null)
		{
			// Takes the text after the first '#', so "-1 3:0.5 # pyaar" yields "pyaar", the token
			// written by convertTestData.
			String token = line1.substring(line1.indexOf("#") + 1).trim();
			double score = Double.parseDouble(line2.trim());
			scores.put(token, score);
		}
		br1.close();
		br2.close();
			
		return scores;
	}
	/**
	 * Turns tagged development data into SVMlight lines: label +1 for tokens tagged \H or \G, -1
	 * otherwise, then the sparse features, then "# token".
	 */
	public void convertDevData(String devData, boolean dl) throws IOException
	{
		FileOutputStream fos = new FileOutputStream("etc/translit/task1/translit-fire" + (dl ? "dl" : "") + "-dev-" + lang + ".txt");
		PrintStream p = new PrintStream(fos);
		
		String line = "";
		BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(new File(devData)),"UTF-8"));
		int[] grams = {2,3};
		while ((line = br.readLine()) != null)
		{
			System.out.println(line);
			line = line.replaceAll("[\\s]+", " ");
			String[] tokens = line.split(" ");
			for(String s : tokens)
			{
				// a blank or indented line gives an empty token, which has no tag
				if(s.length() == 0)
					continue;
				int label = -1;
				if(s.contains("\\H") || s.contains("\\G"))
					label = 1;
				
				// Removes the tag from the first backslash on, so "pyaar\H" becomes "pyaar".
				s = s.substring(0, s.indexOf("\\"));
				Map<Integer, Double> fv = fe.getFeatureVetor(s, grams);
				
				p.print(label + " ");
				
				
				if(dl)
				{
					// Feature ids are lowered by one before they go to the autoencoder.
					TIntDoubleHashMap visVec = new TIntDoubleHashMap();
					for(int i : fv.keySet())
						visVec.put(i-1, fv.get(i));
					
					double[] vec = ae.getHiddenActivities(visVec);
					// With k hidden units, the activities take indices 1..k and original feature i
					// is written as k+i, so with k = 8 feature 5 becomes 13.
					int count = 0;
					for(int i = 0; i < vec.length; i++)
					{
						count++;
						p.print((i+1) + ":" + vec[i] + " ");
					}
					
					SortedSet<Integer> keys = new TreeSet<Integer>(fv.keySet());
					for(int i : keys)
						p.print((count+i) + ":" + fv.get(i) + " ");
				}
				else
				{
					// Keys are sorted because SVMlight expects feature indices in increasing
					// order.
					SortedSet<Integer> keys = new TreeSet<Integer>(fv.keySet());
					for(int i : keys)
						p.print(i + ":" + fv.get(i) + " ");
				}
				// The text after '#' is an SVMlight comment; loadScores reads the token back from
				// it.
				p.println("# " + s);
			}
		}
		p.close();
		fos.close();
		br.close();
	}
	/**
	 * Same line format as convertDevData, with label -1 for every token. Tokens of one character
	 * or fewer are skipped, and annotate also tags those as English.
	 */
	public void convertTestData(String testData, boolean dl) throws IOException
	{
		FileOutputStream fos = new FileOutputStream("etc/translit/task1/translit-fire" + (dl ? "dl" : "") +"-test-" + lang + ".txt");
		PrintStream p = new PrintStream(fos);
		
		String line = "";
		BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(new File(testData)),"UTF-8"));
		int[] grams = {2,3};
		while ((line = br.readLine()) != null)
		{
			System.out.println(line);
			line = line.replaceAll("[\\s]+", " ");
			String[] tokens = line.split(" ");
			for(String s : tokens)
			{
				if(s.trim().length() > 1)
				{
					int label = -1;
				
					// Features come from the lowercased token, while the comment keeps the token
					// as written, which is the key annotate looks up.
					Map<Integer, Double> fv = fe.getFeatureVetor(s.toLowerCase().trim(), grams);
					p.print(label + " ");
				
					if(dl)
					{
						TIntDoubleHashMap visVec = new TIntDoubleHashMap();
						for(int i : fv.keySet())
							visVec.put(i-1, fv.get(i));
					
						double[] vec = ae.getHiddenActivities(visVec);
						int count = 0;
						for(int i = 0; i < vec.length; i++)
						{
							count++;
							p.print((i+1) + ":" + vec[i] + " ");
						}
					
						SortedSet<Integer> keys = new TreeSet<Integer>(fv.keySet());
						for(int i : keys)
							p.print((count+i) + ":" + fv.get(i) + " ");
					}
					else
					{
						SortedSet<Integer> keys = new TreeSet<Integer>(fv.keySet());
						for(int i : keys)
							p.print(i + ":" + fv.get(i) + " ");
					}
					p.println("# " + s);
				}
			}
		}
		p.close();
		fos.close();
		br.close();
	}
	public void prepareSVMData()
	{
		
	}
}
