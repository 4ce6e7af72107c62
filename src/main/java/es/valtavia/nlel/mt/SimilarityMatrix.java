package es.valtavia.nlel.mt;

import com.syvys.jaRBM.Math.Matrix;

import es.valtavia.nlel.data.Handler;
import es.valtavia.nlel.deep.Autoencoder;

import gnu.trove.map.hash.TIntDoubleHashMap;
import gnu.trove.map.hash.TIntObjectHashMap;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Calculate a similarity matrix between two sources M1 and M2 basically
 * containing real values. The cosine similarity is applied to normalised
 * vector representations of the information items, giving a score
 * (xi, xj) that determines how closely related pairs of information items (xi,
 * xj) are.
 */
public class SimilarityMatrix {
	/**
	 * (I)nformation (I)tem <br>
	 * A unit of information of any kind that can be represented as a vector of
	 * elements or features is called an Information Item or just item a query is
	 * therefore an information item. A vector representation is normalised to
	 * unit length. The normalisation process can be seen to restrict information
	 * items to points on a high dimensional sphere of radius 1. For sparse vector
	 * the similarity score only needs to be calculated over non-zero vector
	 * elements
	 */
	TIntObjectHashMap<TIntDoubleHashMap> m2 = new TIntObjectHashMap<TIntDoubleHashMap>();
	TIntObjectHashMap<TIntDoubleHashMap> m1 = new TIntObjectHashMap<TIntDoubleHashMap>();

	double[][] h1;
	double[][] h2;
	Autoencoder ae;
	String prefix;
	String m1Prefix;
	String m2Prefix;
	String outDir;

	/**
	 * For example, "test" gives m1Prefix "m1test" and m2Prefix "m2test".
	 */
	public void setPrefix(String _prefix) {
		this.prefix = _prefix;
		this.m1Prefix = "m1" + _prefix;
		this.m2Prefix = "m2" + _prefix;
	}

	/**
	 * Guarantees a trailing slash so file names can be appended directly.
	 */
	public void setOutdir(String dir) {
		if (dir.endsWith("/"))
			outDir = dir;
		else
			outDir = dir + "/";
	}

	public static void main(String[] args) throws IOException,
			ClassNotFoundException {
		SimilarityMatrix simMat = new SimilarityMatrix();
		
		String file1 = "output/bible/data/en5x20000trainbible-mtbinInputMatrix.dat";
		String file2 = "output/bible/data/en5x20000testbible-mtbinInputMatrix.dat";
		simMat.setPrefix("bible-mt-test-octave");
		simMat.setOutdir("output/bible/sim/");
		
		System.out.print("[info] Loading Sparse Matrices...");
		simMat.m1 = Handler.loadSparseMatrix(file1); // Training set
		simMat.m2 = Handler.loadSparseMatrix(file2); // Test set
		System.out.println("Done");
	
		System.out.print("[info] Loading Autoencoder...");
		// A prefix containing "deepnet" selects "finedeepnetenweights20linear". Otherwise
		// "fineenweights20linear" is used.
		String trainfile = simMat.prefix.contains("deepnet") ? "deepnet" : "";
		
		String weightFile = "objects/deep/bible-mt/fine"+trainfile+"enweights20linear";
		simMat.loadAutoencoder(weightFile, false, "linear", 8);
		System.out.println("Done");
		
		System.out.println("[info] Calculating Similarity...");
		simMat.calculateSimilarity();
		simMat.writeTestProjections();
		System.out.print("\nDone!");
		System.exit(0);

	}

	public void writeTestProjections() throws IOException
	{
		List<double[]> h2 = new ArrayList<double[]>();
		// Same tag rule as calculateSimilarity, so the h1 and h2 cache file names share their
		// suffix.
		String method = this.prefix.contains("octave") ? "octave" : "deepnet";
		// Rows are fetched by key 0 to size-1, so m2 keys must be contiguous from 0.
		for(int i=0; i< m2.size(); i++){
			h2.add(ae.getNormalisedVector(ae.getHiddenActivities(m2.get(i))));
		}
			
		FileOutputStream fos = new FileOutputStream(outDir+"h2-test-"+method+".obj");
		ObjectOutputStream oos = new ObjectOutputStream(fos);
		oos.writeObject(h2);
		oos.close();
		fos.close();
	}

	public void loadAutoencoder(String modelFile, boolean rsm, String code, int totLayers)throws IOException
	{	
		ae = new Autoencoder(totLayers);
		ae.loadWeights(modelFile);
		
		// RSM mode is set before the code layer is chosen.
		if(rsm)
			ae.setRSM();
		
		ae.setCodeLayer(code);
	}

	/**
	 * Projects both matrices through the autoencoder (reusing cached training
	 * projections when present) and writes the similarity of each test item
	 * against all training items, in batches of 200.
	 */
	@SuppressWarnings("unchecked")
	public void calculateSimilarity() throws IOException, ClassNotFoundException
	{	
		FileOutputStream fos = new FileOutputStream(outDir+"sim-"+this.prefix+".txt");
		PrintStream p = new PrintStream(fos);
		List<double[]> h1=new ArrayList<double[]>();
		List<double[]> h2Temp = new ArrayList<double[]>();
		
		String method = this.prefix.contains("octave") ? "octave" : "deepnet";
		
		// Training projections are cached per method tag in outDir. An existing file is reused
		// even if m1 or the weights changed, so it must be deleted to recompute.
		if(!new File(outDir+"h1-train-"+method+".obj").exists())
		{
			System.out.println("Loading Matrix 1 with DataPoints: "+m1.size());
			for(int i=0; i<m1.size();i++){
				if((i+1)%500==0)
					System.out.print((i+1)+"..");
				h1.add(ae.getNormalisedVector(ae.getHiddenActivities(m1.get(i))));
			}
			
			FileOutputStream fosH1 = new FileOutputStream(outDir+"h1-train-"+method+".obj");
			ObjectOutputStream oos = new ObjectOutputStream(fosH1);
			oos.writeObject(h1);
			oos.close();
			fosH1.close();
		}
		else
		{
			FileInputStream fis = new FileInputStream(outDir+"h1-train-"+method+".obj");
			ObjectInputStream ois = new ObjectInputStream(fis);
			h1 = (List<double[]>) ois.readObject();
			ois.close();
			fis.close();
		}

		// Test projections are buffered. At each multiple of 200 the buffer is written and
		// restarted with item i, and after the last item the remainder is written. For example,
		// 450 items give batches of 200, 200 and 50, and at i=0 an empty buffer is flushed. Rows
		// appear in m2 order.
		for(int i=0; i< m2.size(); i++){

			if((i%200)!=0){
				h2Temp.add(ae.getNormalisedVector(ae.getHiddenActivities(m2.get(i))));
			}
			else if((i%200)==0){
				System.out.println("Batch: "+i);
				// One output line per buffered test item, holding one space-separated score per
				// training item.
				double[][] sim = Matrix.multiplyTranspose(h2Temp.toArray(new double[h2Temp.size()][]), h1.toArray(new double[h1.size()][]));
				for(int j=0; j<sim.length; j++){
					for(int k=0; k<sim[j].length; k++){
						p.print(sim[j][k]+" ");
					}
					p.println();
				}
				h2Temp = new ArrayList<double[]>();
				h2Temp.add(ae.getNormalisedVector(ae.getHiddenActivities(m2.get(i))));
			}
			
			if((i+1) >= m2.size()){
				System.out.println("Batch: "+i);
				double[][] sim = Matrix.multiplyTranspose(h2Temp.toArray(new double[h2Temp.size()][]), h1.toArray(new double[h1.size()][]));
				for(int j=0; j<sim.length; j++){
					for(int k=0; k<sim[j].length; k++)
						p.print(sim[j][k]+" ");
					p.println();
				}
				h2Temp = new ArrayList<double[]>();
			}
		}

		p.close();
		fos.close();
	}
}
