/*
 * Trains a stack of restricted Boltzmann machines on sparse vectors and logs how well the stack
 * reconstructs a test set. main reads a key=value settings file named by the first argument and
 * builds file paths and per-layer arrays from it. It then loads a serialized RBM file for each
 * layer when one exists, or creates a fresh RBM. Layers that are missing, or all layers when
 * continue is true, are trained greedily and saved. An optional backpropagation pass then tunes
 * the whole stack as an autoencoder and saves it, and finally getError's reconstruction error on
 * the test file is appended to a log.
 */
package es.valtavia.nlel.deep;

import com.syvys.jaRBM.IO.BatchDatasourceReaderImpl;
import com.syvys.jaRBM.Layers.Layer;
import com.syvys.jaRBM.Layers.LinearLayer;
import com.syvys.jaRBM.Layers.LogisticLayer;
import com.syvys.jaRBM.Layers.PoissonLayer;
import com.syvys.jaRBM.Layers.SoftmaxLayer;
import com.syvys.jaRBM.Layers.StochasticBinaryLayer;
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
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.PrintStream;
import java.util.Arrays;

public class AutoEncoderMain {
	
	
	/**
	 * args[0] must name the settings file; a missing argument or file, a malformed number or an
	 * I/O failure ends the run with an exception.
	 */
	public static void main(String[] args) throws Exception {
		
		// dim has no usable default: with 0 every data vector is empty, so any index:value token
		// makes the parsing loops throw.
		int dim = 0, sample = 20000;
		String lang = "en", suffix = "5x20000", objSuffix = "";
		String rbmNetObj = "";
		int batchSize = 10, epoch = 150, backEpoch = 100, numLayers = 0;
		double lr1 = 0.0, lr2 = 0.0, lr3 = 0.0, lr4 = 0.0, newlr1 = 0.0;
		double hLayerLBound = 0.0, hLayerUBound = 1.0;
		int h1LayerSize = 0, h2LayerSize = 0, h3LayerSize = 0;
		boolean backprop = false, binary = false, contTrain = false;
		String vLayer = "", h1Layer = "", h2Layer = "", h3Layer = "";
		String corpus = "";
		
		
		// Lines starting with # or lacking "=" are skipped, unknown keys are ignored and a later
		// duplicate key overwrites an earlier one; keys match case-insensitively but are not
		// trimmed, so "lang =" does not match "lang".
		BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(new File(args[0]))));
		String line;
		
		while ((line = br.readLine()) != null) {
			if (!line.startsWith("#") && line.contains("=")) {
				String property = line.substring(0, line.indexOf("="));
				
				if(property.toLowerCase().equals("samplesize")) {
					sample = Integer.parseInt(line.substring(line.indexOf("=") + 1).trim());
				} else if (property.toLowerCase().equals("lang")) {
					lang = line.substring(line.indexOf("=") + 1).trim();
				} else if (property.toLowerCase().equals("corpus")) {
					corpus = line.substring(line.indexOf("=") + 1).trim();
				} else if (property.toLowerCase().equals("suffix")) {
					// Unlike most values, suffix and objsuffix are not trimmed, so any spaces
					// around them become part of the file paths.
					suffix = line.substring(line.indexOf("=") + 1);
				} else if (property.toLowerCase().equals("objsuffix")) {
					objSuffix = line.substring(line.indexOf("=") + 1);
				} else if (property.toLowerCase().equals("batchsize")) {
					batchSize = Integer.parseInt(line.substring(line.indexOf("=") + 1).trim());
				} else if (property.toLowerCase().equals("epoch")) {
					epoch = Integer.parseInt(line.substring(line.indexOf("=") + 1).trim());
				} else if (property.toLowerCase().equals("dim")) {
					dim = Integer.parseInt(line.substring(line.indexOf("=") + 1).trim());
				} else if (property.toLowerCase().equals("backepoch")) {
					backEpoch = Integer.parseInt(line.substring(line.indexOf("=") + 1).trim());					
				} else if (property.toLowerCase().equals("layers")) {
					numLayers = Integer.parseInt(line.substring(line.indexOf("=") + 1).trim());
				} else if (property.toLowerCase().equals("backprop")) {
					backprop = Boolean.parseBoolean(line.substring(line.indexOf("=") + 1).trim());
				} else if (property.toLowerCase().equals("continue")) {
					contTrain = Boolean.parseBoolean(line.substring(line.indexOf("=") + 1).trim());
				} else if (property.toLowerCase().equals("binary")) {
					binary = Boolean.parseBoolean(line.substring(line.indexOf("=") + 1).trim());
				} else if (property.toLowerCase().equals("lbound")) {
					hLayerLBound = Double.parseDouble(line.substring(line.indexOf("=") + 1).trim());
				} else if (property.toLowerCase().equals("ubound")) {
					hLayerUBound = Double.parseDouble(line.substring(line.indexOf("=") + 1).trim());
				} else if (property.toLowerCase().equals("lr1")) {
					lr1 = Double.parseDouble(line.substring(line.indexOf("=") + 1).trim());
				} else if (property.toLowerCase().equals("newlr1")) {
					newlr1 = Double.parseDouble(line.substring(line.indexOf("=") + 1).trim());
				} else if (property.toLowerCase().equals("lr2")) {
					lr2 = Double.parseDouble(line.substring(line.indexOf("=") + 1).trim());
				} else if (property.toLowerCase().equals("lr3")) {
					lr3 = Double.parseDouble(line.substring(line.indexOf("=") + 1).trim());
				} else if (property.toLowerCase().equals("lr4")) {
					lr4 = Double.parseDouble(line.substring(line.indexOf("=") + 1).trim());
				} else if (property.toLowerCase().equals("h1layersize")) {
					h1LayerSize = Integer.parseInt(line.substring(line.indexOf("=") + 1).trim());
				} else if (property.toLowerCase().equals("h2layersize")) {
					h2LayerSize = Integer.parseInt(line.substring(line.indexOf("=") + 1).trim());
				} else if (property.toLowerCase().equals("h3layersize")) {
					h3LayerSize = Integer.parseInt(line.substring(line.indexOf("=") + 1).trim());
				} else if (property.toLowerCase().equals("h1layer")) {
					h1Layer = line.substring(line.indexOf("=") + 1).trim();
				} else if (property.toLowerCase().equals("h2layer")) {
					h2Layer = line.substring(line.indexOf("=") + 1).trim();
				} else if (property.toLowerCase().equals("h3layer")) {
					h3Layer = line.substring(line.indexOf("=") + 1).trim();
				} else if (property.toLowerCase().equals("vlayer")) {
					vLayer = line.substring(line.indexOf("=") + 1).trim();
				} else if (property.toLowerCase().equals("rbmnetobj")) {
					rbmNetObj = line.substring(line.indexOf("=") + 1).trim();
				}
			}
		}
		br.close();
		
		String bin = "";
		if (binary) bin = "bin";

		System.out.println("Continuing with dimension: " + dim);
		
		// Example: lang=en, suffix=5x20000, corpus=X, binary=false gives
		// output/deep/en5x20000trainXInputMatrixRandom.txt.
		String dataPath = "output/deep/" + lang + suffix + "train" + corpus + bin + "InputMatrixRandom.txt";
		String testPath = "output/deep/" + lang + suffix + "test" + corpus + bin + "InputMatrix.txt";
		
		
		// Example: vlayer=logistic, dim=1000, layers=2, h1 logistic 500, h2 linear 100 gives
		// "logistic-1000-logistic-500-linear-100".
		objSuffix = vLayer + "-" + dim + "-" + (numLayers>0?h1Layer+"-"+h1LayerSize:"") + 
				(numLayers>1?"-"+h2Layer+"-"+h2LayerSize:"") + (numLayers>2?"-"+h3Layer+"-"+h3LayerSize:"");
		
		// Unset or non-positive rates stay 0, which the training loop treats as "use the next
		// fallback"; only the first layer can get a newlr value.
		double lr[] = new double[numLayers];
		double newlr[] = new double[numLayers];
		if(numLayers>=1 && lr1>0) {
			lr[0] = lr1;
			newlr[0] = newlr1;
		}
		if(numLayers>=2 && lr2>0) {lr[1] = lr2;}
		if(numLayers>=3 && lr3>0) {lr[2] = lr3;}
		if(numLayers>=4 && lr4>0) {lr[3] = lr4;}
		
		// Index 0 is the visible layer and 1..numLayers the hidden layers; the switch fills at
		// most indices 0 to 3, so any higher slot keeps null and 0.
		String layer[] = new String[numLayers+1];
		int layerSize[] = new int[numLayers+1];

		for(int i=0; i<=numLayers; i++) {
			switch(i) {
				case 0:
					layer[i] = vLayer;
					layerSize[i] = dim;
					break;
				case 1:
					layer[i] = h1Layer;
					layerSize[i] = h1LayerSize;
					break;
				case 2:
					layer[i] = h2Layer;
					layerSize[i] = h2LayerSize;
					break;
				case 3:
					layer[i] = h3Layer;
					layerSize[i] = h3LayerSize;
					break;
				default:
					break;
			}
		}

		// RBM i joins the visible layer with hidden layers 1..i+1; with the example above, i=1
		// gives "logistic-1000-logistic-500-linear-100" and the name ends "-lr-0.01-rbm.obj" for a
		// rate of 0.01.
		String rbmObject[] = new String[numLayers];
		String rbmSuffix = "", rbmSuffixes[] = new String[numLayers];
		for(int i=0; i<numLayers; i++) {
			rbmSuffix = layer[0] + "-" + layerSize[0];
			for(int j=1; j<=i+1; j++) {
				rbmSuffix += ("-" + layer[j] + "-" + layerSize[j]);
			}
			rbmSuffixes[i] = rbmSuffix;
			rbmObject[i] = "objects/deep/" + corpus + "/" + lang + suffix + "-" + rbmSuffix + "-" 
						+ "lr-" + lr[i] + "-" + (binary?"bin-":"") +"rbm.obj";
		}

		boolean rbmPresent[] = new boolean[4];
		System.out.println("Structure: " + Arrays.toString(layerSize));
		// Rate used when a layer has neither a positive newlr nor a positive lr.
		double lRate = 0.1;
		int vUnits[] = {0, dim, 500, 250}, hUnits[] = {0, 500, 250, 125};
		
		if(lang.equals("es") || lang.equals("ch")) {
			vUnits[2] = 500; 	vUnits[3] = 250;
			hUnits[1] = 500;	hUnits[2] = 250;	hUnits[3] = 125;
		}
		FileOutputStream fos = null;
		ObjectOutputStream oos = null;
		FileInputStream fis = null;
		ObjectInputStream ois = null;

		// Data
		double data[][] = new double[sample][];
		// Reads at most sample non-blank lines of space-separated index:value tokens into dense
		// rows of length dim; every index must be below dim. Rows never filled stay null, so the
		// printed data.length is always sample, not the row count.
		br = new BufferedReader(new FileReader(dataPath));
		line = "";
		int count=0;
		while((line = br.readLine()) != null && count<sample) {
			if(line.length() > 1) {
				double d[] = new double[dim];
				String temp[] = line.split(" ");
				for (String t : temp) {
					if(t.length() > 1) {
						String temp1[] = t.split(":");
						d[Integer.parseInt(temp1[0].trim())] = Double.parseDouble(temp1[1].trim());
					}
				}
				data[count++] = d;
			}
		}
		br.close();
		System.out.println("Data Read!" + data.length);
		boolean gLearning = false;

		// RBMImpl Net
		RBMNet myrbmnet = null;
		// Each RBM is appended to the net in layer order, so rbm[r]'s visible size must equal
		// rbm[r-1]'s hidden size. A deserialized RBM keeps its stored learning rate until the
		// training loop resets it.
		RBMImpl rbm[] = new RBMImpl[numLayers];
		for (int r = 0; r < numLayers; r++) {
			File f = new File(rbmObject[r]);
			if (f.exists()) {
				// Reading RBM
				rbmPresent[r] = true;
				fis = new FileInputStream(rbmObject[r]);
				ois = new ObjectInputStream(fis);
				rbm[r] = (RBMImpl) ois.readObject();
				ois.close();
				fis.close();
				System.out.println("Object " + r + " Read");
			} else {
				rbmPresent[r] = false;
				Layer visibleLayer = null;
				Layer hiddenLayer = null;
				
				System.out.println("RBM" + r + " is not present so Creating with followind details..\n" + 
						"Visible Layer :  "	+ layer[r] + " with size = " + layerSize[r] + 
						"\nHidden Layer : " + layer[r+1] + " with size = " + layerSize[r+1]);
				
				// "linear" must match exactly while the other types match as substrings; the
				// hidden side has no poisson option, and an unmatched name passes a null layer to
				// RBMImpl.
				if (layer[r].equals("linear")) visibleLayer = new LinearLayer(layerSize[r]);
				else if(layer[r].contains("logistic")) visibleLayer = new LogisticLayer(layerSize[r]);
				else if(layer[r].contains("softmax")) visibleLayer = new SoftmaxLayer(layerSize[r]);
				else if(layer[r].contains("stocont")) visibleLayer = new StochasticContinuousLayer(layerSize[r], hLayerUBound, hLayerLBound);
				else if(layer[r].contains("stobinary")) visibleLayer = new StochasticBinaryLayer(layerSize[r]);
				else if(layer[r].contains("poisson")) visibleLayer = new PoissonLayer(layerSize[r]);
				
				if (layer[r+1].equals("linear")) hiddenLayer = new LinearLayer(layerSize[r+1]);
				else if(layer[r+1].contains("logistic")) hiddenLayer = new LogisticLayer(layerSize[r+1]);
				else if(layer[r+1].contains("softmax")) hiddenLayer = new SoftmaxLayer(layerSize[r+1]);
				else if(layer[r+1].contains("stocont")) hiddenLayer = new StochasticContinuousLayer(layerSize[r+1], hLayerUBound, hLayerLBound);
				else if(layer[r+1].contains("stobinary")) hiddenLayer = new StochasticBinaryLayer(layerSize[r+1]);
				
				rbm[r] = new RBMImpl(visibleLayer, hiddenLayer); 
				rbm[r].setLearningRate(lr[r]);
			}
			if (r == 0) {
				myrbmnet = new RBMNet(rbm[r]);
			} else {
				myrbmnet.AddRBM(rbm[r]);
			}
		}
		System.out.println("RBMNet Formed");

		// Creating Learner using Greedy Batch Learning Method
		BatchDatasourceReaderImpl batchReader = new BatchDatasourceReaderImpl(Arrays.copyOf(data, count));	// Actual Data
		System.out.println("BatchReader Formed");

		int present=0;
		// batchReader holds only the first count rows, because Arrays.copyOf drops the null tail
		// of data; the greedy learner and the autoencoder learner share it.
		GreedyLearner glearner = new GreedyLearner(myrbmnet, batchReader, batchSize);
		// Layers are visited bottom-up. The rate chosen is newlr, then lr, then lRate; for example
		// lr1=0.01 with newlr1=0.005 trains the first layer at 0.005.
		while(present<numLayers) {
			if(!rbmPresent[present] || contTrain) {
				gLearning = true;
				if(!contTrain) 	System.out.println("RBM" + present + " is not present so training greedily...");
				else 			System.out.println("RBM" + present + "is present but continue training");
				if(newlr[present]>0) myrbmnet.getRBM(present).setLearningRate(newlr[present]);
				else if(lr[present]>0) myrbmnet.getRBM(present).setLearningRate(lr[present]);
				else myrbmnet.getRBM(present).setLearningRate(lRate);
				glearner.LearnSpecificLayer(present, epoch);

				System.out.print("RBM" + present + " Trained! and.. ");
				
				// With a positive newlr the saved name gains a "newlr-" tag, so it differs from
				// the name the loading loop looks for.
				rbmObject[present] = "objects/deep/" + corpus + "/" + lang + suffix + "-" + rbmSuffixes[present] +"-" +
							"lr-" + lr[present] +"-" +(newlr[present]>0?"newlr-"+newlr[present]+"-":"") + (binary?"bin-":"") 
							+"rbm.obj";

				fos = new FileOutputStream(rbmObject[present]);
				oos = new ObjectOutputStream(fos);
				oos.writeObject(myrbmnet.getRBM(present));
				oos.close();
				fos.close();
				System.out.println(".. Saved Properly! ");
			} 
			present++;
		}

		// Without any greedy training the net assembled from the loaded files is kept as is.
		if (gLearning==true) {
			// Greedy Learned
			myrbmnet = glearner.getLearnedRBMNet();
		}
		System.out.println("Objects Written");
		System.out.println("recalling before backprop: ");
		System.out.println("visible activities: ");
		System.out.println("visible data: ");
		
		System.out.println("Total RBMs in the Net = " + myrbmnet.getNumRBMs());

		// ******************** Starting Backprop*****************/
		if (backprop) {
			System.out.println("Making AutoencoderLearner");
			// The autoencoder reads batches ten times the greedy size, for example 100 when
			// batchSize is 10.
			RBMNetLearner mylearner = new AutoencoderLearner(myrbmnet,batchReader, 10*batchSize);
			System.out.println("\nAutoEncoder Formed");
			double error = 0,minimumerror = Double.MAX_VALUE;
			int counter=0;
			for (int e = 0; e < backEpoch; e++) {
				error = 0;
				// Each call runs one pass, and only its returned error is printed; nothing is kept
				// across epochs.
				error = mylearner.Learn();
				System.out.println("backprop training error epoch: " + e + " = " + error);
			}
			myrbmnet = mylearner.getLearnedRBMNet().clone();
			
			System.out.print("Saving autoencoder... ");

			// The file name uses the objSuffix rebuilt from the layer settings, not the value read
			// from the settings file.
			fos = new FileOutputStream("objects/deep/" + corpus + "/" + lang + suffix + "-" + objSuffix + "-rbmnet.obj");
			oos = new ObjectOutputStream(fos);
			oos.writeObject(myrbmnet);
			oos.close();
			fos.close();
			System.out.println("..Done!");
		}
		// Opens in append mode, so each run adds one tab-prefixed error line for the language; the
		// error comes from the current net, whether or not backprop ran.
		fos = new FileOutputStream("etc/" + lang + "-error.log", true);
		PrintStream printStream = new PrintStream(fos);
		printStream.println("\t" + getError(myrbmnet, testPath, dim));
		fos.close();
		printStream.close();
		
		System.out.println("Exiting Successfully.");
		// Exits explicitly with status 0 once the log line is written.
		System.exit(0);
	}
	
	/**
	 * Reads the test file in batches of 500 rows. Each batch is passed up to the top hidden layer
	 * and back down, and the per-batch mean squared errors are summed, not averaged. Trailing rows
	 * that do not fill a batch are never scored: 1200 lines give two batches and ignore 200, and
	 * under 500 lines returns 0.
	 */
	public static double getError (RBMNet myrbmnet, String dataPath, int dim) throws NumberFormatException, IOException {
		double error = 0;
		
		int batchSize=500;
		BufferedReader br = new BufferedReader(new FileReader(dataPath));
		String line = "";
		int count=0;
		double batch[][] = new double[batchSize][];
		while((line = br.readLine()) != null) {
			// Unlike the training reader, blank lines are not skipped here; they become all-zero
			// rows and count toward a batch.
			double d[] = new double[dim];
			String temp[] = line.split(" ");
			for (String t : temp) {
				if(t.length() > 1) {
					String temp1[] = t.split(":");
					d[Integer.parseInt(temp1[0].trim())] = Double.parseDouble(temp1[1].trim());
				}
			}
			// The batch array is reused, so each full batch overwrites the rows of the previous
			// one after it has been scored.
			batch[count++] = d;
			if(count == batchSize) {
				count = 0;
				double hiddendata[][]=myrbmnet.getHiddenActivitiesFromVisibleData(batch);
				double recallvisible[][]=myrbmnet.getVisibleActivitiesFromHiddenData(hiddendata);
				System.out.println(hiddendata.length + " " + hiddendata[0].length + " " + recallvisible.length + " " + 
							recallvisible[0].length + " " + batch.length + " " + batch[0].length);
				error += (Matrix.getMeanSquaredError(batch, recallvisible));
			}
		}
		br.close();
		
		return error;
	}
	
}
