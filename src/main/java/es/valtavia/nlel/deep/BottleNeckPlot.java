/*
 * Trains or loads a fourth restricted Boltzmann machine on top of three pre-trained, serialized
 * ones, for each bottleneck size from 80 down to 30 in steps of 10, and appends each size's
 * reconstruction error to a log for plotting. main reads sparse index:value lines into batches of
 * 50. It pushes each batch through the three stored RBMs to get 325-value codes and trains the new
 * RBM on those codes. getError encodes the file through all four RBMs and decodes back down. The
 * rbm array is shared, and slots 1 to 4 must be filled before getError runs.
 */
package es.valtavia.nlel.deep;

import com.syvys.jaRBM.Layers.Layer;
import com.syvys.jaRBM.Layers.LinearLayer;
import com.syvys.jaRBM.Layers.StochasticContinuousLayer;
import com.syvys.jaRBM.Math.Matrix;
import com.syvys.jaRBM.RBMImpl;
import com.syvys.jaRBM.RBMLearn.CDStochasticRBMLearner;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.PrintStream;

public class BottleNeckPlot {

	public static void main(String[] args) throws IOException, ClassNotFoundException {
		int dim = 0;
		// inputs
		String lang = "en"; // en es ch
		int batchSize = 50;
		// dim is the length of each dense input vector, so every column index in the data file
		// must be below it or parsing throws ArrayIndexOutOfBoundsException.
		if(lang.equals("en")) dim = 6590;
		else if(lang.equals("es")) dim = 5195;
		else if(lang.equals("ch")) dim = 4988;
		else{
			System.out.println("Please specify proper Language... Exiting...");
			// Reachable only if lang is edited to something other than en, es or ch; the program
			// then stops with status 0 before opening any file.
			System.exit(0);
		}
		String dataPath = "output/deep/" + lang + "BibleInputMatrixRandom.txt";
		String rbm1Object = "objects/deep/" + lang + "_rbm1_bible_" + dim + "_1500.obj";
		String rbm2Object = "objects/deep/" + lang + "_rbm1_bible_1500_750.obj";
		String rbm3Object = "objects/deep/" + lang + "_rbm1_bible_750_325.obj";
		// public properties
		int[] vUnits = {0,dim,1500,750};
		// hUnits[3] is 325, the output width of the third stored RBM, and becomes the visible size
		// of each new fourth RBM.
		int[] hUnits = {0,1500,750,325};
		// other declarations
		BufferedReader br = new BufferedReader(new FileReader(dataPath));
		String line = "";
		int activeRBM = 4;
		String objectFile ="";
		// The log is opened in append mode, so each run adds lines of size, tab, error after the
		// lines of earlier runs.
		FileOutputStream fos = new FileOutputStream ("etc/" + lang + "-error.log", true);
		PrintStream p = new PrintStream(fos);
		double batch[][] = new double[batchSize][];
		int count = 0;
		RBMImpl[] rbm = new RBMImpl[5];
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
		// entrenar el nuevo RBM
		for(int i=80 ; i>=30;i-=10){
			objectFile = "objects/deep/" + lang + "_rbm1_bible_325_" + i + ".obj";
			br.close();
			// Reopening the reader rewinds the data, so each size trains from the first line of
			// the file.
			br = new BufferedReader(new FileReader(dataPath));
			// An existing object file for this size is loaded instead of retrained, so deleting it
			// forces training.
			if(!(new File(objectFile)).exists()){
				int vis = hUnits[3];
				int hid = i;
				Layer visibleLayer = new LinearLayer(vis);
				Layer hiddenLayer = new StochasticContinuousLayer(hid, 1.0, -1.0);
				rbm[activeRBM] = new RBMImpl(visibleLayer, hiddenLayer);
				rbm[activeRBM].setLearningRate(0.1);
				rbm[activeRBM].setMomentum(0.5);
				// load and learn
				while((line = br.readLine()) != null){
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
						batch[count] = d;
						count++;
					}
					// Only full batches of 50 are trained on, so a trailing partial batch is not
					// used in this pass.
					if(count == batchSize){
						// once the batch is ready, we'll feedforward
						count = 0;
						// batch is ready
						double newbatch[][] = null;
						// The new RBM learns from the 325-wide activations of the first three
						// RBMs, not from raw input.
						newbatch = rbm[3].getHiddenActivitiesFromVisibleData(
								rbm[2].getHiddenActivitiesFromVisibleData(
										rbm[1].getHiddenActivitiesFromVisibleData(batch)));
						System.out.println("recalling before learning: ");
						System.out.println("visible activities: ");
						for(int jj =0; jj< 50;jj++){
							// Each Learn call updates the RBM on this same batch and returns the
							// printed value; with the extra call below, every batch gets 51
							// updates.
							System.out.println("Epoch " + jj + ": " + CDStochasticRBMLearner.Learn(rbm[activeRBM], newbatch));
						}
						System.out.println("error: " + CDStochasticRBMLearner.Learn(rbm[activeRBM], newbatch));
						System.out.println("");
						System.out.println("hidden activities: ");
					}
				} // end while
				// write the rbm
				System.out.println("RBM " + activeRBM + " trained successfully and now Writing the Object!");
				fos= new FileOutputStream(objectFile);
				ObjectOutputStream oos= new ObjectOutputStream(fos);
				oos.writeObject(rbm[activeRBM]);
				oos.close();
				fos.close();
				System.out.println("Object Written Successfully!");
			}else{
				// read the rbm object
				fis = new FileInputStream(objectFile);
				ois= new ObjectInputStream(fis);
				rbm[activeRBM] = (RBMImpl) ois.readObject();
				ois.close();
				fis.close();
			}
			// get error for this new thing
			p.println(i + "\t" + getError( rbm , dataPath ,  dim));
		}
		br.close();
		p.close();
		fos.close();
		
		System.out.println("Successfully Exiting...");
		System.exit(0);
	}
	
	public static double getError(RBMImpl[] rbm , String dataPath , int dim) throws NumberFormatException, IOException{
		double error = 0.0;
		// Error counts only full batches of 500 lines: a 1,234-line file gives two batches, and
		// its last 234 lines are ignored.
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
				
				double hiddenacts[][] = null;
				double hiddenacts2[][] = null;
				double hiddenacts3[][] = null;
				hiddenacts = rbm[1].getHiddenActivitiesFromVisibleData(input);
				hiddenacts2 = rbm[2].getHiddenActivitiesFromVisibleData(hiddenacts);
				hiddenacts3 = rbm[3].getHiddenActivitiesFromVisibleData(hiddenacts2);
				// Encoding runs through the four RBMs in order 1 to 4, and decoding reverses that
				// order, so the reconstruction has dim columns like the input.
				hidden = rbm[4].getHiddenActivitiesFromVisibleData(hiddenacts3);
				
				double reverseActivityofHidden[][] = null;
				reverseActivityofHidden = rbm[1].getVisibleActivitiesFromHiddenData(
						rbm[2].getVisibleActivitiesFromHiddenData(
								rbm[3].getVisibleActivitiesFromHiddenData(
										rbm[4].getVisibleActivitiesFromHiddenData(hidden))));
				System.out.println(hidden.length + " " + hidden[0].length + " " + reverseActivityofHidden.length + " " + reverseActivityofHidden[0].length + " " + input.length + " " + input[0].length );
				error += Matrix.getMeanSquaredError(input, reverseActivityofHidden);

			}
		}
		br.close();
		// Returns a sum of per-batch mean squared errors rather than an average, so the value
		// grows with the number of full batches.
		return error;
	}

}
