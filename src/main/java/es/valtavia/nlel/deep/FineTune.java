/*
 * Builds a four-layer stack of restricted Boltzmann machines, fine-tunes it as an autoencoder, and
 * appends its reconstruction error to a log. main loads three serialized RBMs, then trains or
 * loads a fourth that maps their 325-value output to 100 values, training it batch by batch on
 * their activations. It chains all four into an RBMNet, reads up to 10,000 non-blank data lines
 * into one matrix, and runs 50 AutoencoderLearner epochs on it. getError then measures the cloned,
 * tuned net on every full 500-line batch of the data file.
 */
package es.valtavia.nlel.deep;

import com.syvys.jaRBM.IO.BatchDatasourceReaderImpl;
import com.syvys.jaRBM.Layers.Layer;
import com.syvys.jaRBM.Layers.LinearLayer;
import com.syvys.jaRBM.Layers.StochasticContinuousLayer;
import com.syvys.jaRBM.Math.Matrix;
import com.syvys.jaRBM.RBMImpl;
import com.syvys.jaRBM.RBMLearn.CDStochasticRBMLearner;
import com.syvys.jaRBM.RBMNet;
import com.syvys.jaRBM.RBMNetLearn.AutoencoderLearner;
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

public class FineTune {
	public static void main(String[] args) throws NumberFormatException, IOException, ClassNotFoundException {
		int dim = 0;
		// sample caps how many data lines are held in memory for fine-tuning, and data is sized to
		// it.
		int sample = 10000;
		// inputs
		String lang = "en"; // en es ch
		int batchSize = 50;
		if(lang.equals("en")) dim = 6590;
		else if(lang.equals("es")) dim = 5195;
		else if(lang.equals("ch")) dim = 4988;
		else{
			System.out.println("Please specify proper Language... Exiting...");
			System.exit(0);
		}
		String dataPath = "output/deep/" + lang + "BibleInputMatrixRandom.txt";
		String rbm1Object = "objects/deep/" + lang + "_rbm1_bible_" + dim + "_1500.obj";
		String rbm2Object = "objects/deep/" + lang + "_rbm1_bible_1500_750.obj";
		String rbm3Object = "objects/deep/" + lang + "_rbm1_bible_750_325.obj";
		// public properties
		int[] vUnits = {0,dim,1500,750};
		int[] hUnits = {0,1500,750,325};
		// other declarations
		String objectFile ="";
		double batch[][] = new double[batchSize][];
		double newbatch[][];
		double data[][] = new double[sample][];
		int count = 0;
		RBMImpl[] rbm = new RBMImpl[5];
		BufferedReader br = new BufferedReader(new FileReader(dataPath));
		String line = "";
		FileOutputStream fos = new FileOutputStream ("etc/" + lang + "-error.log", true);
		PrintStream p = new PrintStream(fos);
		// Reading the first 3 RBMs
		FileInputStream fis = new FileInputStream(rbm1Object);
		ObjectInputStream ois= new ObjectInputStream(fis);
		rbm[1] = (RBMImpl) ois.readObject();
		ois.close();
		fis.close();
		fis = new FileInputStream(rbm2Object);
		ois= new ObjectInputStream(fis);
		rbm[2] = (RBMImpl) ois.readObject();
		ois.close();
		fis.close();
		fis = new FileInputStream(rbm3Object);
		ois= new ObjectInputStream(fis);
		rbm[3] = (RBMImpl) ois.readObject();
		ois.close();
		fis.close();
		RBMNet myrbmnet = null;
		// The loop body runs once, with i = 100, because the next value, 90, fails the condition.
		// i names the object file and sets the hidden width.
		for(int i=100 ; i>=100;i-=10){
			objectFile = "objects/deep/" + lang + "_rbm1_bible_325_" + i + ".obj";
			br.close();
			br = new BufferedReader(new FileReader(dataPath));
			// The fourth RBM is trained only if no object file for this size exists; otherwise the
			// stored one is loaded unchanged.
			if(!(new File(objectFile)).exists()){
				int vis = hUnits[3];
				int hid = i;
				Layer visibleLayer = new LinearLayer(vis);
				Layer hiddenLayer = new StochasticContinuousLayer(hid, 1.0, -1.0);
				rbm[4] = new RBMImpl(visibleLayer, hiddenLayer);
				rbm[4].setLearningRate(0.1);
				rbm[4].setMomentum(0.5);
				// load and learn
				while((line = br.readLine()) != null){
					// adding a line to the batch
					if(line.length()>1){
						double d[] = new double[dim];
						String tokens[] = line.split(" ");
						for(String token:tokens){
							// Each kept line is a space-separated list of index:value pairs
							// scattered into a zero vector of length dim; tokens of one character
							// or less are skipped.
							if(token.length() > 1){
								String cols[] = token.split(":");
								d[Integer.parseInt(cols[0].trim())] = Double.parseDouble(cols[1].trim());
							}
						}
						batch[count] = d;
						count++;
					}
					if(count == batchSize){
						// once the batch is ready, we'll feedforward
						count = 0;
						// batch is ready
						newbatch = null;
						// Training input for rbm[4] is the third RBM's 325-wide activations on the
						// raw batch.
						newbatch = rbm[3].getHiddenActivitiesFromVisibleData(
								rbm[2].getHiddenActivitiesFromVisibleData(
										rbm[1].getHiddenActivitiesFromVisibleData(batch)));
						System.out.println("recalling before learning: ");
						System.out.println("visible activities: ");
						for(int j =0; j< 50;j++){ 
							System.out.println("Epoch " + j + ": " + CDStochasticRBMLearner.Learn(rbm[4], newbatch));
						}
						// This extra Learn call trains on the batch once more, so each batch gets
						// 51 updates.
						System.out.println("error: " + CDStochasticRBMLearner.Learn(rbm[4], newbatch));
						System.out.println("");
						System.out.println("hidden activities: ");
					}
				} // end while
				// write the rbm
				System.out.println("RBM 4 trained successfully and now Writing the Object!");
				fos= new FileOutputStream(objectFile);
				ObjectOutputStream oos= new ObjectOutputStream(fos);
				oos.writeObject(rbm[4]);
				oos.close();
				fos.close();
				System.out.println("Object Written Successfully!");
			}else{
				// read the rbm object
				fis = new FileInputStream(objectFile);
				ois= new ObjectInputStream(fis);
				rbm[4] = (RBMImpl) ois.readObject();
				ois.close();
				fis.close();
			}
			// The net stacks the RBMs in order 1 to 4; if AddRBM throws, the stack trace is
			// printed and the run continues.
			myrbmnet = new RBMNet(rbm[1]);
			try {
				myrbmnet.AddRBM(rbm[2]);
				myrbmnet.AddRBM(rbm[3]);
				myrbmnet.AddRBM(rbm[4]);			
			} catch (Exception e) {
				e.printStackTrace();
			}// add the rest of the RBMs
			// for backpropagation
			// update the data once more
			br.close();
			// The reader is reopened so the in-memory matrix is filled from the first line, after
			// the training pass has read through the file.
			br = new BufferedReader(new FileReader(dataPath));
			count = 0;
			// readLine runs before the count test, so once 10,000 rows are stored one more line is
			// read and dropped. Lines of one character or less are not counted.
			while((line = br.readLine()) != null && count < sample){
				// adding a line to the batch
				if(line.length()>1){
					double d[] = new double[dim];
					String tokens[] = line.split(" ");
					for(String token:tokens){
						if(token.length() > 1){
							String cols[] = token.split(":");
							d[Integer.parseInt(cols[0].trim())] = Double.parseDouble(cols[1].trim());
						}
					}
					data[count] = d;
					count++;
				}
			}// now we have a nice data matrix!
			br.close();
			   // copyOf trims data to the rows actually filled, so a file with fewer than 10,000
			   // usable lines leaves no null rows for the batch reader.
			   BatchDatasourceReaderImpl batchReader = new BatchDatasourceReaderImpl(Arrays.copyOf(data, count));
			   RBMNetLearner mylearner = new AutoencoderLearner(myrbmnet, batchReader, batchSize);
			   double minimumerror =  Double.MAX_VALUE;
			   double error;
			   int counter = 0;
			   mylearner.getLearnedRBMNet();
			   for(int j =0; j< 50;j++){ // Epochs for Backpropagation
			         // Each Learn call returns a training error, which is printed once per epoch.
			         error=mylearner.Learn();
			         System.out.println("backprop training error epoch: " + j + " = " + error);
			   }
				// The learned net is cloned before measuring, and the log line gets the bottleneck
				// size, a tab and the summed error.
				myrbmnet = mylearner.getLearnedRBMNet().clone();
				p.println(i + "\t" + getError(myrbmnet , dataPath ,  dim));
		} // for loop done!
		p.close();
	}
	
	public static double getError(RBMNet myrbmnet , String dataPath , int dim) throws NumberFormatException, IOException{
		double error = 0.0;
		// Only full batches count: a 10,250-line file gives 20 batches, and its final 250 lines
		// are skipped.
		int batchSize = 500; 
		BufferedReader br = new BufferedReader(new FileReader(dataPath));
		String line = "";
		int count = 0;
		double batch[][] = new double[batchSize][];
		// load and measure the reconstruction error
		while((line = br.readLine()) != null){
			// adding a line to the batch
			double d[] = new double[dim];
			String tokens[] = line.split(" ");
			for(String token:tokens){
				if(token.length() > 1){
					String cols[] = token.split(":");
					d[Integer.parseInt(cols[0].trim())] = Double.parseDouble(cols[1].trim());
				}
			}
			batch[count] = d;
			count++;
			if(count == batchSize){
				// once the batch is ready, we'll feedforward
				count = 0;
				// batch is ready
				double input[][] = batch;
				double hidden[][] = null;
				// The whole stack encodes the batch to the bottleneck width, and the next call
				// maps it back to dim columns for comparison with the input.
				hidden = myrbmnet.getHiddenActivitiesFromVisibleData(input);
				// the error
				double reverseActivityofHidden[][] = null;
				reverseActivityofHidden = myrbmnet.getVisibleActivitiesFromHiddenData(hidden);
				System.out.println(hidden.length + " " + hidden[0].length + " " + reverseActivityofHidden.length + " " + reverseActivityofHidden[0].length + " " + input.length + " " + input[0].length );
				error += Matrix.getMeanSquaredError(input, reverseActivityofHidden);
			}
		}
		br.close();
		// Returns the sum of per-batch mean squared errors, so more full batches give a larger
		// number.
		return error;
	}
}
