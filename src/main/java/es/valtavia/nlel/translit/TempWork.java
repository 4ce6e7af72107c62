/*
 * Loads a transliteration miner with a representation chosen by method, then reads two term lists
 * into one set. For each term, it writes the term to one file and its latent vector to another, on
 * matching lines.
 */
package es.valtavia.nlel.translit;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.util.HashSet;
import java.util.Set;

public class TempWork
{
	public static void main(String[] args) throws Exception
	{
		TransliterationMiner tm = new TransliterationMiner();
		
		int[] g = {1,2};
		tm.setGrams(g);
		// "deep" selects the projected autoencoder data; "pca" and "cca" load other data, and
		// pcaDim is used only in the PCA file names.
		String method = "deep";
		int pcaDim = 50;
			
		// The network and feature index are loaded whatever the method.
		tm.loadModel1Network("objects/deep/translit/fineenrsmweights20linear", true, "linear");
		System.out.println("[info] Autoencoder Loaded.");
		
		tm.loadFeatureIndex("etc/translit/feature-id-model1.txt");
		System.out.println("[info] Feature Index Loaded.");
		
		if(method.contains("pca"))
		{
			tm.loadPCA("objects/deep/translit/X-pca" + pcaDim + "-Vt");
			tm.loadPCAData("objects/deep/translit/termIndexPCA" + pcaDim + "Songs.obj", "objects/deep/translit/projectedDataPCA" + pcaDim + "Songs.obj", "etc/translit/lexicon.txt", 1);
		}
		else if(method.contains("deep"))
			tm.loadData("objects/deep/translit/termIndexModel1Songs.obj", "objects/deep/translit/projectedDataModel1Songs.obj", "etc/translit/lexicon.txt", 1);
		else if(method.contains("cca"))
			tm.loadCCAEquivalents("/home/jdoe/workspace/2014/publish/sigir/cca/cca-output-mining-lexicon.txt");
		
		System.out.println("[info] Data Loaded.\n\n");
		
		FileOutputStream fos = new FileOutputStream("/home/jdoe/workspace/2014/publish/sigir/paper/data/300-lexicon-20-d.dat");
		PrintStream p = new PrintStream(fos);
		
		FileOutputStream fos1 = new FileOutputStream("/home/jdoe/workspace/2014/publish/sigir/paper/data/300-lexicon-terms.dat");
		PrintStream p1 = new PrintStream(fos1);
		
		// The set removes terms that appear in both lists; its iteration order is unspecified, but
		// both files are written in the same loop, so their lines stay aligned.
		Set<String> terms = new HashSet<String>();
		String line = "";
		BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(new File("/home/jdoe/workspace/2014/publish/sigir/paper/data/roman-300.txt")),"UTF-8"));
		while ((line = br.readLine()) != null)
			terms.add(line.trim());
		br.close();
		br = new BufferedReader(new InputStreamReader(new FileInputStream(new File("/home/jdoe/workspace/2014/publish/sigir/paper/data/hindi-300.txt")),"UTF-8"));
		while ((line = br.readLine()) != null)
			terms.add(line.trim());
		br.close();
		
		// one term per line in p1, its latent vector on the matching line in p
		for(String s: terms)
		{
			// Each vector is written as space-separated values on one line.
			double[] vec = tm.getLatentVector(s);
			p1.println(s);
			
			for(int j = 0; j < vec.length; j++)
				p.print(vec[j] + " ");
			p.println();
		}
		
		p.close();
		fos.close();
		p1.close();
		fos1.close();
	}
}
