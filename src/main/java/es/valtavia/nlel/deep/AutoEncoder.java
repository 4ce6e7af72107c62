/*
 * Trains the first layer of a deep autoencoder on a sparse training matrix, fine-tunes the whole
 * net with backpropagation and logs its error on a test matrix. Settings are fixed in main: the
 * language picks the input width, and paths are built from lang, suffix and objSuffix. A saved
 * first RBM is reused if its file exists; otherwise one is built, trained greedily and saved.
 * getError then pushes the test file through the net and back in batches of 500 and returns the
 * summed error, which main appends to a log.
 */
package es.valtavia.nlel.deep;

import com.syvys.jaRBM.IO.BatchDatasourceReaderImpl;
import com.syvys.jaRBM.Layers.Layer;
import com.syvys.jaRBM.Layers.LinearLayer;
import com.syvys.jaRBM.Layers.StochasticContinuousLayer;
import com.syvys.jaRBM.Math.Matrix;
import com.syvys.jaRBM.RBMImpl;
import com.syvys.jaRBM.RBMNet;
import com.syvys.jaRBM.RBMNetLearn.AutoencoderLearner;
import com.syvys.jaRBM.RBMNetLearn.GreedyLearner;
import com.syvys.jaRBM.RBMNetLearn.RBMNetLearner;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.PrintStream;
import java.util.Arrays;

public class AutoEncoder 
{
	public static void main(String[] args)
		throws NumberFormatException, IOException
	{
		int sample = 20000;
		int dim = 0;
		String lang = "en";
		String suffix = "10x500";
		String objSuffix = "logisticstochxyz";
		int batchSize = 10;
		int epoch = 150;
		int backEpoch = 100;
		
		String dataPath;
		String rbm1Object;
		String testPath;
		
		// Input width per language; any other value prints a message and exits.
		if(lang.equals("en")) {
			dim = 2985;
		} 
		else if(lang.equals("es")){
			dim = 3986;
		}
		else if(lang.equals("ch")){
			dim = 4988;
		}else{
			System.out.println("Please specify proper Language... Exiting...");
			System.exit(0);
		}
		
		dataPath = "output/deep/"+lang+suffix+"train";
		testPath = "output/deep/"+lang+suffix+"test";
		
		dataPath = dataPath+"bible"+"InputMatrixRandom.txt";
		testPath = testPath+"bible"+"InputMatrix.txt";

		rbm1Object = "objects/deep/"+lang+suffix+(objSuffix)+"_rbm"+1+".obj";
		
		boolean rbmPresent[] = new boolean[5];

		// Layer widths per level, with index 0 unused; only hUnits[1] is read below, and the es/ch
		// branch sets the same values.
		int vUnits[] = new int[] {0, dim, 500, 250};
		int hUnits[] = new int[] {0, 500, 250, 125};
		
		if(lang.equals("es") || lang.equals("ch"))
		{
			vUnits[2]=500;    vUnits[3]=250;
			hUnits[1]=500;    hUnits[2]=250;   hUnits[3]=125;
		}		
		String objectFile = "";
		FileOutputStream fos = null;
		ObjectOutputStream oos = null;
		FileInputStream fis = null;
		ObjectInputStream ois = null;
		
		double data[][] = new double[sample][];
		BufferedReader br = new BufferedReader(new FileReader(dataPath));
		String line = "";
		int count = 0;

		// Stops at sample rows; blank lines are not counted. Rows use the same "index:value"
		// format as the test file.
		while((line=br.readLine()) != null && count < sample)
		{
			if(line.length() > 1)
			{
				double[] d = new double[dim];
				{
					 for(String token: line.split(" "))
					 {
						if(token.length()>1)
						 {
							String[] cols = token.split(":");
							d[Integer.parseInt(cols[0].trim())] = Double.parseDouble(cols[1].trim());
						 }
					 }
					 data[count] = d;
				}
				count++;
			}
		}
		br.close();
		System.out.println("Data Read!" + data.length);

		RBMImpl rbm1;
		RBMNet myrbmnet = null;
		try
		{
			File tempFile = null;
			
			tempFile = new File(rbm1Object);
			// An existing file means this RBM is not retrained and goes into the net as loaded.
			if(tempFile.exists())
			{
				rbmPresent[1] = true;
				fis = new FileInputStream(rbm1Object);
				ois = new ObjectInputStream(fis);
				rbm1 = (RBMImpl)ois.readObject();
				ois.close();
				fis.close();
				System.out.println("Object1 Read");
			}
			else
			{
				rbmPresent[1] = false;
				Layer visiblelayer;
				{
					visiblelayer = new LinearLayer(dim);
				}
				Layer hiddenlayer;
				{ 
					hiddenlayer = new StochasticContinuousLayer(hUnits[1], 1.0, -1.0); 
				}
				rbm1 = new RBMImpl(visiblelayer, hiddenlayer);

			}
			myrbmnet = new RBMNet(rbm1);	
		}
		catch(Exception e)
		{
			// Any failure here, including a class that cannot be deserialised, surfaces as an
			// IOException.
			throw new IOException(e);

		}
		System.out.println("RBMNet Formed");
		// copyOf drops the unfilled null rows past count; e.g. 705 lines read leaves out 19295
		// null slots.
		BatchDatasourceReaderImpl batchReader = new BatchDatasourceReaderImpl(Arrays.copyOf(data, count));
		System.out.println("BatchReader Formed");
		
		GreedyLearner glearner = new GreedyLearner(myrbmnet,batchReader,batchSize);
		
		RBMNetLearner mylearner;
		double minimumerror;
		int counter = 0;
		double error; 
		boolean gLearning = false;
		boolean learning = true;
		int i=1;
		
		// With i starting at 1 and stopping below 2, only the first RBM is considered; its greedy
		// learner index is i-1 = 0.
		while(learning && i<2)
		{
			if(!rbmPresent[i])
			{
				gLearning = true;
				System.out.println("RBM"+i+" is not present so training greedily...");
				glearner.LearnSpecificLayer(i-1, epoch);
				objectFile = "";
				if(i!=4){
					objectFile = "objects/deep/"+lang+suffix+objSuffix+"_rbm"+i+".obj";
				}
			
				fos = new FileOutputStream(objectFile);
				oos = new ObjectOutputStream(fos);
				oos.writeObject(myrbmnet.getRBM(i-1));
				oos.close();
				fos.close();
			}//if(!rbmPresent[i])
			i++;
		}//while(learning && i<2)
			
			// The net comes from the learner only after greedy training; a loaded RBM keeps the
			// net built above.
			if(gLearning)
			{
				myrbmnet = glearner.getLearnedRBMNet();
			}
			System.out.println("Objects Written");
			
			System.out.println("recalling before backprop: " );
				System.out.println("visible activities: " );
				System.out.println("visible data: ");
			System.out.println("Total RBMs in the Net = "+myrbmnet.getNumRBMs());
			System.out.println("Making AutoencoderLearner");
			// Fine-tuning uses batches ten times the greedy size (100 rows) for backEpoch passes,
			// each printing the error returned by Learn.
			mylearner = new AutoencoderLearner(myrbmnet,batchReader,10*batchSize);
			System.out.println("\nAutoEncoder Formed");
			minimumerror = Double.MAX_VALUE;
			
			for(int z = 0; z<backEpoch; z++)
			{
				error = mylearner.Learn();
				System.out.println("backprop training error epoch: "+z+" = "+error);
			}
			myrbmnet = mylearner.getLearnedRBMNet().clone();
				
			// The file name always begins with "en_rbmNet_", independent of lang.
			fos = new FileOutputStream("objects/deep/en_rbmNet_"+objSuffix+".obj");
			oos = new ObjectOutputStream(fos);
			oos.writeObject(myrbmnet);
			oos.close();
			fos.close();
				
			// Opened in append mode, so each run adds one tab-prefixed error line.
			fos = new FileOutputStream("etc/"+lang+"-error.log",true);
			PrintStream printer = new PrintStream(fos);
			printer.println("\t"+getError(myrbmnet,testPath,dim));
			fos.close();
			printer.close();
			System.exit(0);
	}
	
	/**
	 * Every line, blank or not, becomes a row. Each full batch of 500 is mapped up to the top
	 * layer and back down, and its mean squared error is added to the total; e.g. batch errors 0.1
	 * and 0.2 give 0.3. Lines after the last full batch are not scored, so a 705-line file scores
	 * only 500 rows.
	 */
	public static double getError(RBMNet myrbmnet, String dataPath, int dim)
	throws NumberFormatException, IOException
	{
		double error = 0;
		int b = 500;
		BufferedReader br = new BufferedReader(new FileReader(dataPath));
		String line = "";
		int count = 0;
		double batch[][] = new double[b][];
		while((line=br.readLine()) != null)
		{
			double[] d = new double[dim];
			{
				 for(String token: line.split(" "))
				 {
					if(token.length()>1)
					 {
						String[] cols = token.split(":");
						d[Integer.parseInt(cols[0].trim())] = Double.parseDouble(cols[1].trim());
					 }
				 }
				 batch[count] = d;
			}
			count++;
			if(count == b)
			{
				count = 0;
				double hiddenActivities[][] = myrbmnet.getHiddenActivitiesFromVisibleData(batch);	
				double negPhaseVisible[][] = myrbmnet.getVisibleActivitiesFromHiddenData(hiddenActivities);
				System.out.println(hiddenActivities.length+" "+hiddenActivities[0].length+" "+ negPhaseVisible.length+" " +negPhaseVisible[0].length+" " +batch.length+" "+batch[0].length);
				error = error + Matrix.getMeanSquaredError(batch,negPhaseVisible);
			}
		}
		br.close();
		return error;
	}
}
