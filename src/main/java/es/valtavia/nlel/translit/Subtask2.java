/*
 * Writes character n-gram feature vectors as sparse "row<TAB>feature<TAB>value" lines, with rows
 * numbered from 1 by input line. main runs the one-term-per-line generator twice, first for the
 * English list and then for the Hindi list. Each run uses a new FeatureExtractor that loads its
 * own n-grams and feature index before generating, so the two languages never share indices.
 */
package es.valtavia.nlel.translit;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.util.Map;
import java.util.SortedSet;
import java.util.TreeSet;

public class Subtask2
{
	FeatureExtractor fe;
	public static void main(String[] args) throws NumberFormatException, IOException
	{
		Subtask2 task = new Subtask2();
		int[] n = {1,2};
		
		task.fe = new FeatureExtractor();
		task.fe.loadCharNGram("etc/translit/en-translit.txt", n);
		task.fe.loadFeatureIndex("etc/translit/translit-en-feature-id.txt");
		task.generateModel2TrainingData("etc/translit/en-translit.txt", "etc/translit/en-translit-train.txt"); 
		
		task.fe = new FeatureExtractor();
		task.fe.loadCharNGram("etc/translit/hi-translit.txt", n);
		task.fe.loadFeatureIndex("etc/translit/translit-hi-feature-id.txt");
		task.generateModel2TrainingData("etc/translit/hi-translit.txt", "etc/translit/hi-translit-train.txt");
	}
	/**
	 * Each input line holds two tab-separated terms whose features are merged into one row; where
	 * both have the same feature id, the value from the second column overwrites the first.
	 */
	public void generateModel1TrainingData(String file) throws IOException
	{
		FileOutputStream fos = new FileOutputStream("etc/translit/translit-autoencoder1-train.txt");
		PrintStream p = new PrintStream(fos);
		String line = "";
		BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(new File(file)),"UTF-8"));
		int[] grams = {1,2};
		int count = 1;
		while ((line = br.readLine()) != null)
		{
			String[] cols = line.trim().split("\t");
			Map<Integer,Double> fv = fe.getFeatureVetor(cols[0].trim(), grams);
			fv.putAll(fe.getFeatureVetor(cols[1].trim(), grams));
			
			SortedSet<Integer> keys = new TreeSet<Integer>(fv.keySet());
			for(int i: keys)
				p.println(count  + "\t" + i + "\t" + fv.get(i));
			count++;
		}
		br.close();
		p.close();
		fos.close();
	}
	/**
	 * One row per input line, with features from the trimmed line and keys written in ascending
	 * order.
	 */
	public void generateModel2TrainingData(String file, String trainFile) throws IOException
	{
		FileOutputStream fos = new FileOutputStream(trainFile);
		PrintStream p = new PrintStream(fos);
		String line = "";
		BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(new File(file)),"UTF-8"));
		int[] grams = {1,2};
		int count = 1;
		while ((line = br.readLine()) != null)
		{
			Map<Integer,Double> fv = fe.getFeatureVetor(line.trim(), grams);
			SortedSet<Integer> keys = new TreeSet<Integer>(fv.keySet());
			for(int i: keys)
				p.println(count  + "\t" + i + "\t" + fv.get(i));
			count++;
		}
		br.close();
		p.close();
		fos.close();
	}
}
