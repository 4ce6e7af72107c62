/*
 * Sweeps a similarity threshold from 0.99 down to 0.90 in steps of 0.01. At each threshold it
 * rereads the query terms, asks the miner for equivalents of every term of two or more characters,
 * and prints the total count and the average per query. The method string decides which data is
 * loaded and which lookup is called.
 */
package es.valtavia.nlel.translit;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.text.DecimalFormat;
import java.util.List;

public class TranslitEquivalents
{
	public static void main(String[] args) throws Exception
	{
		String method = "deep";
		int pcaDim = 50;
		double startTheta = 0.99;
		double endTheta = 0.90;
		double stepTheta = 0.01;
		DecimalFormat df = new DecimalFormat("#0.0000");
		
		TransliterationMiner tm = new TransliterationMiner();
		
		int[] g = {1,2};
		tm.setGrams(g);
			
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
		{
			// Both CCA files are loaded into the same miner, one after the other.
			tm.loadCCAEquivalents("/home/jdoe/workspace/2014/publish/sigir/cca/cca-roman-output-mining-lexicon.txt");
			tm.loadCCAEquivalents("/home/jdoe/workspace/2014/publish/sigir/cca/cca-hindi-output-mining-lexicon.txt");
		}
		
		System.out.println("[info] Data Loaded.\n\n");
			
		// count equivalents per query for each similarity threshold
		for(double theta = startTheta; theta >= endTheta - 0.0001; theta -= stepTheta)
		{
			// The query file is reopened for each threshold because each pass reads it to the end.
			BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(new File("/home/jdoe/workspace/data/translit/Subtask2_TestData/queryTerms.txt")),"UTF-8"));
			String line = "";
			int totEquivalents = 0;
			int count = 0;
			while ((line = br.readLine()) != null)
			{
				String input = line.trim();
				// Terms shorter than two characters are neither queried nor counted.
				if(input.length() >= 2)
				{
					count++;
					List<String> topTerms = null;
					if(method.contains("pca"))
						topTerms = tm.topPCATerms(input, "cosine", theta, false);
					else if(method.contains("deep"))
						topTerms = tm.topTerms(input, "cosine", theta, false);
					else if(method.contains("cca"))
						topTerms = tm.getCCAEquivalents(input, theta);
				
					totEquivalents += topTerms.size();
				}
			}
			
			// For example, 450 equivalents over 150 queries prints "450/150=3.0000"; theta is
			// printed unformatted, so it can show floating-point drift.
			System.out.println(theta + "\t" + totEquivalents + "/" + count + "=" + df.format((double)totEquivalents/count));
			br.close();
		}
		
		System.exit(0);
	}
}
