/*
 * Interactive nearest-neighbour browser over sentence projections. main loads training and test
 * vectors with their sentences, then repeatedly reads a test index from standard input. It scores
 * that test vector against every training vector and prints the first ten ranked training
 * sentences with their scores. Vectors and sentences are matched by position, so row i of a
 * projection file must correspond to non-empty line i of its sentence file.
 */
package es.valtavia.nlel.mt;

import es.valtavia.nlel.math.Matrix;
import es.valtavia.nlel.utils.ValueComparatorDesc;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.TreeMap;

import org.apache.commons.lang.ArrayUtils;

public class InvestigateModel {

	/**
	 * Projection rows for training and test; list index i lines up with entry i of trainSent or
	 * testSent.
	 */
	List<double[]> train;
	List<double[]> test;
	List<String> trainSent;
	List<String> testSent;

	public static void main(String[] args) throws ClassNotFoundException, IOException {

		InvestigateModel enq = new InvestigateModel();
		
		enq.train = enq.loadProjection("output/wmt14test/dbn_reps/wmt_en_ae_LAST/train/trainfinal128.dat");
		enq.trainSent = enq.loadData("/home/jdoe/Dropbox/mt-autoencoder/corpus/wmt14/total.train.eng");
		
		enq.test = enq.loadProjection("output/wmt14test/dbn_reps/wmt_en_ae_LAST/test/testfinal128.dat");
		enq.testSent = enq.loadData("/home/jdoe/Dropbox/mt-autoencoder/corpus/wmt14/eval/eval.low.eng");

		Scanner in = new Scanner(System.in);
		while(true)
		{
			System.out.print("Input index of test sentence: ");
			// A non-numeric line throws NumberFormatException and ends the program; an index
			// outside the test list throws IndexOutOfBoundsException in getTopSentences.
			int input = Integer.parseInt(in.nextLine());

			TreeMap<Integer, Double> scores = enq.getTopSentences(input);

			System.out.println("Input: "+enq.testSent.get(input));
			int j;
			int count = 0;
			// Keys are training row indices in the map's comparator order; only the first ten are
			// printed, and each key also indexes trainSent.
			for(Integer i : scores.keySet())
			{
				if(count >= 10)
					break;
				j = i;
				System.out.println(j+"\tScore="+scores.get(j)+"\t"+enq.trainSent.get(j));
				count++;
			}
			System.out.println();
		
		}
	}

	/**
	 * Load the projections
	 * @param projectionFile
	 * @throws IOException 
	 * @throws ClassNotFoundException 
	 */
	@SuppressWarnings("unchecked")
	public List<double[]> loadProjection(String projectionFile) throws ClassNotFoundException, IOException
	{
		List<double[]> h = new ArrayList<double[]>();

		// .obj files are deserialised as a whole list. Any other existing file is read as text,
		// one vector per line of space-separated numbers, with empty tokens from repeated spaces
		// skipped. A missing file yields an empty list.
		if(new File(projectionFile).exists() && projectionFile.endsWith(".obj"))
		{
			FileInputStream fis = new FileInputStream(projectionFile);
			ObjectInputStream ois = new ObjectInputStream(fis);
			h = (List<double[]>) ois.readObject();
			ois.close();
			fis.close();
		}
		else if(new File(projectionFile).exists())
		{	
			BufferedReader br = new BufferedReader(new InputStreamReader(
								new FileInputStream(new File(projectionFile)), "UTF8"));
			String line;
			while((line=br.readLine())!=null)
			{
				List<Double> v = new ArrayList<Double>();
				String[] cols = line.split(" ");
				for(int i=0;i<cols.length;i++)
					if(cols[i].length()>0)
						v.add(Double.parseDouble(cols[i]));
				
				// Each text row is passed through Matrix.vectorNorm before storing, while
				// deserialised lists are used exactly as read.
				h.add(Matrix.vectorNorm(ArrayUtils.toPrimitive(v.toArray(new Double[v.size()]))));
			}
			br.close();
			return h;
		}

		return h;
	}

	/**
	 * Load the data
	 * @param dataFile
	 * @throws IOException 
	 */
	public List<String> loadData(String dataFile) throws IOException
	{
		List<String> data = new ArrayList<String>();
		BufferedReader br = new BufferedReader(new InputStreamReader(
							new FileInputStream(new File(dataFile)), "UTF8"));
		String line;
		// Empty lines are dropped, so sentence i is the i-th non-empty line of the file.
		while((line=br.readLine())!=null)
			if(line.length()>0)
				data.add(line);

		br.close();
		return data;
	}

	/**
	 * Get all sentences sorted by score w.r.t. input
	 * @param i
	 */

	public TreeMap<Integer, Double> getTopSentences(int i)
	{	
		double[][] vec = new double[1][];
		vec[0] = test.get(i);
		
		// The code treats sim[0][j] as the score of training row j against the chosen test vector.
		double[][] sim= Matrix.multiplyTranspose(vec, train.toArray(new double[train.size()][]));
		
		Map<Integer, Double> simIndex = new HashMap<Integer, Double>();
		for(int j=0; j<sim[0].length; j++)
			simIndex.put(j, sim[0][j]);


		// The TreeMap orders training indices by the score each has in simIndex, through the
		// comparator rather than by index value.
		ValueComparatorDesc bvc =  new ValueComparatorDesc(simIndex);
		TreeMap<Integer, Double> sorted_scoremap = new TreeMap<Integer, Double>(bvc);
		sorted_scoremap.putAll(simIndex);
		return sorted_scoremap;

	}
}
