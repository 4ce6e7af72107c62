/*
 * Trains a stack of RBMs on sparse vectors, optionally fine-tunes it as an autoencoder, and logs
 * its test reconstruction error. Settings come from a key=value file; they build the training and
 * test file names and one saved-object name per RBM under objects/deep. Each RBM whose object file
 * exists is deserialized, and any other is built from its layer types, then all are chained into
 * one RBMNet. Missing layers are trained greedily (or every layer when continue=true) and saved,
 * backprop fine-tuning and its save are optional, and getError's result is appended to
 * etc/<lang>-error.log.
 */
package es.valtavia.nlel.deep;

import com.syvys.jaRBM.IO.BatchDatasourceReaderImpl;
import com.syvys.jaRBM.Layers.Layer;
import com.syvys.jaRBM.Layers.LinearLayer;
import com.syvys.jaRBM.Layers.LogisticLayer;
import com.syvys.jaRBM.Layers.PoissonLayer;
import com.syvys.jaRBM.Layers.RSMSoftmaxLayer;
import com.syvys.jaRBM.Layers.RSMStochasticBinaryLayer;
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

public class TempAutoEncoderMain {

	/**
	 * args[0] must be the configuration file path; every other path here is relative to the
	 * working directory, and the method ends with System.exit(0) on success as well as on a bad
	 * layer name.
	 */
	public static void main(String[] args) throws Exception {
		int dim = 0;
		int sample = 20000;
		String lang = "en";
		String suffix = "5x20000";
		String objSuffix = "";
		String rbmNetObj = "";
		int batchSize = 10 ;
		int epoch = 150;
		int backEpoch = 100;
		int numLayers = 0;
		double lr1 = 0.0,lr2 = 0.0,lr3 = 0.0,lr4 = 0.0, newlr1 = 0.0;
		double hLayerLBound = 0.0, hLayerUBound = 1.0;
		int h1LayerSize = 0, h2LayerSize = 0, h3LayerSize = 0;
		boolean backprop = false, binary = false , wordcount = false, contTrain = false;
		String vLayer = "", h1Layer = "", h2Layer = "", h3Layer = "";
		String corpus = "";
		
		// Configuration file parsing (key=value lines, '#' for comments)
		BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(new File(args[0]))));
		String line;
		while ((line = br.readLine()) != null) {
			if (line.startsWith("#") || !line.contains("="))
				continue;
			// The key is everything before the first '=', untrimmed and compared lower-cased, so
			// "Lang=en" matches but "lang =en" is silently ignored, as are unknown keys; a later
			// duplicate key overwrites an earlier one.
			String property = line.substring(0,line.indexOf("="));
			
			if (property.toLowerCase().equals("samplesize"))
				sample = Integer.parseInt(line.substring(line.indexOf("=") + 1).trim());
			else if (property.toLowerCase().equals("lang"))
				lang = line.substring(line.indexOf("=") + 1).trim();
			else if (property.toLowerCase().equals("corpus"))
				corpus = line.substring(line.indexOf("=") + 1).trim();			
			else if (property.toLowerCase().equals("suffix"))
				suffix = line.substring(line.indexOf("=") + 1);
			else if (property.toLowerCase().equals("objsuffix"))
				objSuffix = line.substring(line.indexOf("=") + 1);
			else if (property.toLowerCase().equals("batchsize"))
				batchSize = Integer.parseInt(line.substring(line.indexOf("=") + 1).trim());
			else if (property.toLowerCase().equals("epoch"))
				epoch = Integer.parseInt(line.substring(line.indexOf("=") + 1).trim());
			else if (property.toLowerCase().equals("dim"))
				dim = Integer.parseInt(line.substring(line.indexOf("=") + 1).trim());
			else if (property.toLowerCase().equals("backepoch"))
				backEpoch = Integer.parseInt(line.substring(line.indexOf("=") + 1).trim());
			else if (property.toLowerCase().equals("layers"))
				numLayers = Integer.parseInt(line.substring(line.indexOf("=") + 1).trim());
			else if (property.toLowerCase().equals("backprop"))
				backprop = Boolean.parseBoolean(line.substring(line.indexOf("=") + 1).trim());
			else if (property.toLowerCase().equals("continue"))
				contTrain = Boolean.parseBoolean(line.substring(line.indexOf("=") + 1).trim());
			else if (property.toLowerCase().equals("binary"))
				binary = Boolean.parseBoolean(line.substring(line.indexOf("=") + 1).trim());
			else if (property.toLowerCase().equals("wordcount"))
				wordcount = Boolean.parseBoolean(line.substring(line.indexOf("=") + 1).trim());				
			else if (property.toLowerCase().equals("lbound"))
				hLayerLBound = Double.parseDouble(line.substring(line.indexOf("=") + 1).trim());
			else if (property.toLowerCase().equals("ubound"))
				hLayerUBound = Double.parseDouble(line.substring(line.indexOf("=") + 1).trim());
			else if (property.toLowerCase().equals("lr1"))
				lr1 = Double.parseDouble(line.substring(line.indexOf("=") + 1).trim());
			else if (property.toLowerCase().equals("newlr1"))
				newlr1 = Double.parseDouble(line.substring(line.indexOf("=") + 1).trim());
			else if (property.toLowerCase().equals("lr2"))
				lr2 = Double.parseDouble(line.substring(line.indexOf("=") + 1).trim());
			else if (property.toLowerCase().equals("lr3"))
				lr3 = Double.parseDouble(line.substring(line.indexOf("=") + 1).trim());
			else if (property.toLowerCase().equals("lr4"))
				lr4 = Double.parseDouble(line.substring(line.indexOf("=") + 1).trim());
			else if (property.toLowerCase().equals("h1layersize"))
				h1LayerSize = Integer.parseInt(line.substring(line.indexOf("=") + 1).trim());
			else if (property.toLowerCase().equals("h2layersize"))
				h2LayerSize = Integer.parseInt(line.substring(line.indexOf("=") + 1).trim());
			else if (property.toLowerCase().equals("h3layersize"))
				h3LayerSize = Integer.parseInt(line.substring(line.indexOf("=") + 1).trim());
			else if (property.toLowerCase().equals("h1layer"))
				h1Layer = line.substring(line.indexOf("=") + 1).trim();
			else if (property.toLowerCase().equals("h2layer"))
				h2Layer = line.substring(line.indexOf("=") + 1).trim();
			else if (property.toLowerCase().equals("h3layer"))
				h3Layer = line.substring(line.indexOf("=") + 1).trim();
			else if (property.toLowerCase().equals("vlayer"))
				vLayer = line.substring(line.indexOf("=") + 1).trim();
			else if (property.toLowerCase().equals("rbmnetobj"))
				rbmNetObj = line.substring(line.indexOf("=") + 1).trim();
		}
		br.close();

		// These empty-or-tag strings are spliced into file names, e.g. binary=true,
		// wordcount=false gives bin="bin", wc="".
		String wc = wordcount?"wc":"";
		String bin;
		if (binary)
			bin = "bin";
		else
			bin = "";
		
		System.out.println("Continuing with dimension: " + dim);
		
		// With lang=en, suffix=5x20000, corpus empty and bin="bin" this yields
		// output/deep/en5x20000trainbinInputMatrixRandom.txt; the test file uses "test" and drops
		// "Random".
		String dataPath = "output/deep/" + lang + suffix + "train" + corpus + bin + wc + "InputMatrixRandom.txt";
		String testPath = "output/deep/" + lang + suffix + "test" + corpus + bin + wc + "InputMatrix.txt";
		
		// Any objsuffix from the file is replaced here; e.g. vLayer=logistic, dim=1000, two layers
		// stobinary/500 and linear/125 gives "logistic-1000-stobinary-500-linear-125".
		objSuffix = vLayer + "-" + dim + "-" + (numLayers > 0?h1Layer + "-" + h1LayerSize:"") + (numLayers > 1?"-" + h2Layer + "-" + h2LayerSize:"") + (numLayers > 2?"-" + h3Layer + "-" + h3LayerSize:"");
		
		// A rate stays 0.0 unless configured positive, and only the first RBM can get a
		// replacement rate (newlr1); the zeros are resolved to a default at training time.
		double[] lr = new double[numLayers];
		double[] newlr = new double[numLayers];
		if (numLayers >= 1 && lr1 > 0)
		{	
			lr[0] = lr1;
			newlr[0] = newlr1;
		}
		if (numLayers >= 2 && lr2 > 0)
			lr[1] = lr2;
		if (numLayers >= 3 && lr3 > 0)
			lr[2] = lr3;
		if (numLayers >= 4 && lr4 > 0)
			lr[3] = lr4;
		
		// Index 0 is the visible layer with size dim, 1 to 3 are hidden layers; layer[r] and
		// layer[r+1] form the visible and hidden sides of RBM r.
		String layer[] = new String[numLayers + 1];
		int layerSize[] = new int[numLayers + 1];
		for (int i = 0; i <= numLayers; i++)
		{
			switch(i)
			{
				case 0 : 	layer[i] = vLayer;
							layerSize[i] = dim;
							break;
				case 1 : 	layer[i] = h1Layer;
							layerSize[i] = h1LayerSize;
							break;
				case 2 : 	layer[i] = h2Layer;
							layerSize[i] = h2LayerSize;
							break;
				case 3 : 	layer[i] = h3Layer;
							layerSize[i] = h3LayerSize;
							break;							
			}
		}
		
		String rbmObject[] = new String[numLayers];
		String rbmSuffix = "", rbmSuffixes[] = new String[numLayers];
		for (int i = 0; i < numLayers; i++)
		{
			// Each RBM's name covers every layer up to its own hidden one, so RBM 1 in the example
			// above is "logistic-1000-stobinary-500-linear-125" while RBM 0 stops at
			// "-stobinary-500".
			rbmSuffix = layer[0] + "-" + layerSize[0];
			for (int j = 1; j <= i + 1; j++)
				rbmSuffix += "-" + layer[j] + "-" + layerSize[j];
			rbmSuffixes[i] = rbmSuffix;
			// lr[i] is printed with Double.toString, so a rate of 0.01 becomes "lr-0.01-" and an
			// unset rate "lr-0.0-"; this name must match the one written after training for a
			// later run to reuse the object.
			rbmObject[i] = "objects/deep/" + corpus + "/" + lang + suffix + "-" + rbmSuffix + "-" + "lr-" + lr[i] + "-" + (binary?"bin-":"") + (wordcount?"wc-":"") + "rbm.obj";
		}
		
		boolean[] rbmPresent = new boolean[4];
		
		System.out.println("Structure: " + Arrays.toString(layerSize));
		
		int vUnits[] = {0,dim,500,250};
		int hUnits[] = {0,500,250,125};
		
		if (lang.equals("es") || lang.equals("ch"))
		{
			vUnits[2] = 500;
			vUnits[3] = 250;
			
			hUnits[1] = 500;
			hUnits[2] = 250;
			hUnits[3] = 125;
		}
		
		FileOutputStream fos = null;
		ObjectOutputStream oos = null;
		FileInputStream fis = null;
		ObjectInputStream ois = null;
		// Only the first `sample` non-blank lines are kept; unused slots stay null and are trimmed
		// off before batching.
		double[][] data = new double[sample][];
		br = new BufferedReader(new FileReader(dataPath));
		line = "";
		int count = 0;
		while ((line = br.readLine()) != null && count < sample) {
			// sparse rows of "index:value" tokens
			if (line.length() > 1)
			{
				// A line like "3:0.5 17:1" with dim 20 becomes a dense row with row[3]=0.5,
				// row[17]=1.0 and zeros elsewhere; every index must be below dim, and tokens of
				// one character or less are skipped.
				double[] row = new double[dim];
				for (String s : line.split(" "))
					if (s.length() > 1)
					{
						String[] cols = s.split(":");
						row[Integer.parseInt(cols[0].trim())] = Double.parseDouble(cols[1].trim());
					}
				data[count] = row;
				count++;
			}			
		}
		br.close();
		
		// This prints the array capacity (sample), not the number of rows actually read, which is
		// count.
		System.out.println("Data Read!" + data.length);
		
		RBMNet myrbmnet = null;
		Layer visLayer,hidLayer;
		RBMImpl rbm[] = new RBMImpl[numLayers];
		for (int r = 0; r < numLayers; r++)
		{
			// A loaded RBM keeps the layer types, sizes and learning rate it was saved with; the
			// configured layer settings are used only when building a new one.
			if (new File(rbmObject[r]).exists())
			{
				rbmPresent[r] = true;
				fis = new FileInputStream(rbmObject[r]);
				ois = new ObjectInputStream(fis);			
				rbm[r] = (RBMImpl) ois.readObject();
				ois.close();
				fis.close();
				System.out.println("Object " + r + " Read");
			}		
			else
			{
				rbmPresent[r] = false;
				
				visLayer = null;
				hidLayer = null;
				
				System.out.println("RBM" + r + " is not present so Creating with followind details..\n" + "Visible Layer :  " + 
									layer[r] + " with size = " + layerSize[r] + "\nHidden Layer : " + layer[r + 1] + " with size = " + 
									layerSize[r + 1]);
				
				// Visible and hidden sides accept different names: poisson and rsmsoftmax only as
				// visible, rsmstobinary only as hidden; stocont takes the upper bound before the
				// lower.
				if (layer[r].equals("linear"))
					visLayer = new LinearLayer(layerSize[r]);
				else if (layer[r].equals("logistic"))
					visLayer = new LogisticLayer(layerSize[r]);
				else if (layer[r].equals("softmax"))
					visLayer = new SoftmaxLayer(layerSize[r]);		
				else if (layer[r].equals("stocont"))
					visLayer = new StochasticContinuousLayer(layerSize[r], hLayerUBound, hLayerLBound);
				else if (layer[r].equals("stobinary"))
					visLayer = new StochasticBinaryLayer(layerSize[r]);
				else if (layer[r].equals("poisson"))
					visLayer = new PoissonLayer(layerSize[r]);
				else if (layer[r].equals("rsmsoftmax"))
					visLayer = new RSMSoftmaxLayer(layerSize[r]);
				else
				{
					System.out.println("Please Specify proper Visible Layer.. Exiting..");
					System.exit(0);
				}
					
				if (layer[r + 1].equals("linear"))
					hidLayer = new LinearLayer(layerSize[r + 1]);
				else if (layer[r + 1].equals("logistic"))
					hidLayer = new LogisticLayer(layerSize[r + 1]);
				else if (layer[r + 1].equals("softmax"))
					hidLayer = new SoftmaxLayer(layerSize[r + 1]);		
				else if (layer[r + 1].equals("stocont"))
					hidLayer = new StochasticContinuousLayer(layerSize[r + 1], hLayerUBound, hLayerLBound);
				else if (layer[r + 1].equals("stobinary"))
					hidLayer = new StochasticBinaryLayer(layerSize[r + 1]);
				else if (layer[r + 1].equals("rsmstobinary"))
					hidLayer = new RSMStochasticBinaryLayer(layerSize[r + 1]);
				else
				{
					System.out.println("Please Specify proper Hidden Layer.. Exiting..");
					System.exit(0);
				}
					
				rbm[r] = new RBMImpl(visLayer, hidLayer);
				
				rbm[r].setLearningRate(lr[r]);			
			}
			// RBMs are appended in layer order, so RBM r's visible side sits on RBM r-1's hidden
			// side inside the net.
			if (r == 0)
				myrbmnet = new RBMNet(rbm[r]);
			else
				myrbmnet.AddRBM(rbm[r]);
		}
		
		System.out.println("RBMNet Formed");
		// copyOf trims the array to the count rows read, dropping the null tail when the file had
		// fewer than sample lines.
		BatchDatasourceReaderImpl batchReader = new BatchDatasourceReaderImpl(Arrays.copyOf(data, count));
		System.out.println("BatchReader Formed");
		
		GreedyLearner glearner = new GreedyLearner(myrbmnet, batchReader, batchSize);
		boolean gLearning = false;
		// Layers are visited bottom-up, so a lower layer is trained and saved before any layer
		// stacked on it; with continue=true even loaded RBMs are trained again.
		for (int present = 0; present < numLayers; present++)
		{
			if (!rbmPresent[present] || contTrain)
			{
				gLearning = true;
				if (!contTrain)
					System.out.println("RBM" + present + " is not present so training greedily...");
				else
					System.out.println("RBM" + present + "is present but continue training");
				// Rate priority is newlr, then lr, then 0.1; weight cost scales with the chosen
				// rate, e.g. 0.1 gives 0.0002 * 0.1 = 0.00002.
				if (newlr[present] > 0)
					myrbmnet.getRBM(present).setLearningRate(newlr[present]);
				else if (lr[present] > 0)
					myrbmnet.getRBM(present).setLearningRate(lr[present]);
				else
					myrbmnet.getRBM(present).setLearningRate(0.1);
				myrbmnet.getRBM(present).setMomentum(0.9);
				myrbmnet.getRBM(present).setWeightCost(0.0002 * myrbmnet.getRBM(present).getLearningRate());
				glearner.LearnSpecificLayer(present, epoch);
				
				System.out.print("RBM" + present + " Trained! and.. ");
				
				// Unlike the name checked when loading, this adds a "newlr-<rate>-" segment
				// whenever newlr is positive, so a layer trained with a new rate is saved under a
				// different file from the one looked for at start-up.
				rbmObject[present] = "objects/deep/" + corpus + "/" + lang + suffix + "-" + rbmSuffixes[present] + "-" + "lr-" + lr[present] + "-" + (newlr[present] > 0?"newlr-"+newlr[present]+"-":"") + (binary?"bin-":"") + (wordcount?"wc-":"")  + "rbm.obj";
				fos = new FileOutputStream(rbmObject[present]);
				oos = new ObjectOutputStream(fos);
				oos.writeObject(myrbmnet.getRBM(present));
				oos.close();
				fos.close();
				
				System.out.println(".. Saved Properly! ");
			}
		}

		// When nothing was trained the net assembled from loaded objects is used as is.
		if (gLearning)
			myrbmnet = glearner.getLearnedRBMNet();

		System.out.println("Objects Written");
		
		System.out.println("recalling before backprop: ");
		System.out.println("visible activities: ");
		System.out.println("visible data: ");


		System.out.println("Total RBMs in the Net = " + myrbmnet.getNumRBMs());		
		
		if (backprop)
		{
			System.out.println("Making AutoencoderLearner");
			
			// Fine-tuning uses batches ten times the greedy size, e.g. batchsize=10 gives 100 rows
			// per batch.
			RBMNetLearner mylearner = new AutoencoderLearner(myrbmnet, batchReader, 10*batchSize);
			System.out.println("\nAutoEncoder Formed");
			
			double error;
			double minimumerror = Double.MAX_VALUE;
			int counter = 0; 
			for (int e = 0; e  < backEpoch; e++)
			{
				error = mylearner.Learn();
					
				System.out.println("backprop training error epoch: " + e + " = " + error);
			}

			// The fine-tuned net is saved under objSuffix, which lists all layer types and sizes
			// but no learning rates.
			myrbmnet = mylearner.getLearnedRBMNet().clone();
			
			System.out.print("Saving autoencoder... ");
		
			fos = new FileOutputStream("objects/deep/" + corpus + "/" + lang + suffix + "-" + objSuffix + "-rbmnet.obj");
			oos = new ObjectOutputStream(fos);
			oos.writeObject(myrbmnet);
			oos.close();
			fos.close();
			
			System.out.println("..Done!");
		}
		
		//Updating logs
		fos = new FileOutputStream("etc/" + lang + "-error.log",true);
		PrintStream logStream = new PrintStream(fos);
		logStream.println("\t" + getError(myrbmnet, testPath, dim));
		
		fos.close();
		logStream.close();
		
		System.out.println("Exiting Successfully.");
		System.exit(0);
	}
	
	/**
	 * Reads the test file in blocks of 500 rows, passes each full block up through the net and
	 * back down, and sums the mean squared reconstruction errors of the blocks; the total is a
	 * sum, not an average. With 1234 rows two blocks are scored, the last 234 rows are never
	 * scored, and fewer than 500 rows gives 0.
	 */
	public static double getError(RBMNet myrbmnet, String dataPath, int dim) throws NumberFormatException, IOException
	{
		double error = 0;
		
		int batchSize = 500;
		BufferedReader br = new BufferedReader(new FileReader(dataPath));
		String line = "";
		int count = 0;
		double[][] batch = new double[batchSize][];
		while ((line = br.readLine()) != null) {
			// sparse rows of "index:value" tokens
			double[] row = new double[dim];
			// Unlike the training reader, blank lines are not skipped here; they become all-zero
			// rows that count toward the block.
			for (String s : line.split(" "))
				if (s.length() > 1)
				{
					String[] cols = s.split(":");
					row[Integer.parseInt(cols[0].trim())] = Double.parseDouble(cols[1].trim());
				}
			batch[count] = row;
			// The same 500-row array is reused, with each new block overwriting the previous rows,
			// so it must be fully refilled before each pass through the net.
			if (++count == batchSize)
			{
				count = 0;
				double[][] hiddenActivities = myrbmnet.getHiddenActivitiesFromVisibleData(batch);
				double[][] negPhaseVisible = myrbmnet.getVisibleActivitiesFromHiddenData(hiddenActivities);
				// Prints the shapes of the hidden codes, the reconstruction and the input block;
				// reconstruction and input must agree for the error below to compare like with
				// like.
				System.out.println(hiddenActivities.length + " " + hiddenActivities[0].length + " " + negPhaseVisible.length + " " + negPhaseVisible[0].length + " " + batch.length + " " + batch[0].length);
				error += Matrix.getMeanSquaredError(batch, negPhaseVisible);
			}
		}
		br.close();
		
		return error;
	}
}
