/*
 * Loads a trained stack of RBMs, runs a sparse test matrix through it and writes the top-layer
 * codes and a reconstruction to text files. main reads a key=value config and builds every input
 * and output path from those settings. It then either deserialises one RBM per layer and stacks
 * them, or reads a whole serialised net when backprop is set. loadData fills the shared data
 * field, and main sets projection and recon from the net. printRecon, printProjection and
 * normaliseRecon work only after those fields are set.
 */
package es.valtavia.nlel.deep;

import com.syvys.jaRBM.RBMImpl;
import com.syvys.jaRBM.RBMNet;

import es.valtavia.nlel.math.Matrix;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.PrintStream;

public class AnalyseRBMNet
{
	/**
	 * Test rows, one dense row per non-blank input line, filled by loadData; null until it is
	 * called.
	 */
	double[][] data = null;
	/**
	 * Set in main: recon holds the reconstruction and projection the top hidden-layer activities,
	 * both with one row per data row.
	 */
	double[][] recon, projection;
	public static void main(String[] args)throws Exception
	{
		AnalyseRBMNet analyse = new AnalyseRBMNet();

		// args[0] must name the config file. Keys are matched case-insensitively but are not
		// trimmed, so "lang = en" yields the key "lang " and is ignored.
		BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(new File(args[0]))));
		String line;
		int dim = 0;

		 String lang = "";
		 String suffix = "";
		 String h1Layer = "";
		 String h2Layer = "";
		 String h3Layer = "";
		 String vLayer = "";
		 int h1LayerSize = 0;
		 int h2LayerSize = 0;
		 int h3LayerSize = 3;

		 double lr1 = 0,lr2=0,lr3=0,lr4=0, newlr1=0;
		 String corpus = "";
		 int numLayers = 0;
		 boolean backprop = false;
		 boolean binary = false;
		 boolean wordcount = false;

		 while((line=br.readLine()) != null)
		 {
		 	// Comment lines and lines without '=' carry no setting; a repeated key keeps its last
		 	// value.
		 	if(line.startsWith("#") || !line.contains("="))
		 	{
		 		continue;
		 	}

		 	String property = line.substring(0,line.indexOf("=")); 
		 	if(property.toLowerCase().equals("lang"))
		 	{
		 		lang = line.substring(line.indexOf("=")+1).trim();
		 	}else if(property.toLowerCase().equals("suffix"))
		 	{
		 		// Unlike the other values, suffix is not trimmed, so any surrounding spaces end up
		 		// in every file name built from it.
		 		suffix = line.substring(line.indexOf("=")+1);
		 	}else if(property.toLowerCase().equals("layers"))
		 	{
		 		numLayers = Integer.parseInt(line.substring(line.indexOf("=")+1).trim());
		 	}else if(property.toLowerCase().equals("corpus"))
		 	{
		 		corpus = line.substring(line.indexOf("=")+1).trim();
		 	}else if(property.toLowerCase().equals("backprop"))
		 	{
		 		backprop = Boolean.parseBoolean(line.substring(line.indexOf("=")+1).trim());
		 	}else if(property.toLowerCase().equals("binary"))
		 	{
		 		binary = Boolean.parseBoolean(line.substring(line.indexOf("=")+1).trim());
		 	}else if(property.toLowerCase().equals("wordcount"))
		 	{
		 		wordcount = Boolean.parseBoolean(line.substring(line.indexOf("=")+1).trim());
		 	}else if(property.toLowerCase().equals("h1layer"))
		 	{
		 		h1Layer = line.substring(line.indexOf("=")+1).trim();
		 	}else if(property.toLowerCase().equals("h2layer"))
		 	{
		 		h2Layer = line.substring(line.indexOf("=")+1).trim();
		 	}else if(property.toLowerCase().equals("h3layer"))
		 	{
		 		h3Layer = line.substring(line.indexOf("=")+1).trim();
		 	}else if(property.toLowerCase().equals("vlayer"))
		 	{
		 		vLayer = line.substring(line.indexOf("=")+1).trim();
		 	}else if(property.toLowerCase().equals("lr1"))
		 	{
		 		lr1 = Double.parseDouble(line.substring(line.indexOf("=")+1).trim());
		 	}else if(property.toLowerCase().equals("newlr1"))
		 	{
		 		newlr1 = Double.parseDouble(line.substring(line.indexOf("=")+1).trim());
		 	}else if(property.toLowerCase().equals("lr2"))
		 	{
		 		lr2 = Double.parseDouble(line.substring(line.indexOf("=")+1).trim());
		 	}else if(property.toLowerCase().equals("lr3"))
		 	{
		 		lr3 = Double.parseDouble(line.substring(line.indexOf("=")+1).trim());
		 	}else if(property.toLowerCase().equals("lr4"))
		 	{
		 		lr4 = Double.parseDouble(line.substring(line.indexOf("=")+1).trim());
		 	}else if(property.toLowerCase().equals("h1layersize"))
		 	{
		 		h1LayerSize = Integer.parseInt(line.substring(line.indexOf("=")+1).trim());
		 	}else if(property.toLowerCase().equals("h2layersize"))
		 	{
		 		h2LayerSize = Integer.parseInt(line.substring(line.indexOf("=")+1).trim());
		 	}else if(property.toLowerCase().equals("h3layersize"))
		 	{
		 		h3LayerSize = Integer.parseInt(line.substring(line.indexOf("=")+1).trim());
		 	}else if(property.toLowerCase().equals("dim"))
		 	{
		 		dim = Integer.parseInt(line.substring(line.indexOf("=")+1).trim());
		 	}
		 
		 }
		 br.close();
	
		 String wc = (wordcount ? "wc" : "");
		 String bin = (binary ? "bin" : "");
         String backpropSuffix = "";
		 if(backprop){
			backpropSuffix = "-backprop";
		 }

		 int size = 0;

		 // Row count passed to loadData; any other corpus name leaves it 0, and loading then
		 // throws on the first row.
		 if(corpus.equals("movie-dic"))
			 size = 573;
		 else if (corpus.equals("bible"))
			 size = 705;
		 else if (corpus.equals("wiki"))
			 size = 1000;

		// Example: vLayer=lin, dim=2985, layers=1, h1Layer=logistic, h1LayerSize=500 gives
		// "lin-2985-logistic-500"; layers beyond the third add nothing.
		String objSuffix = vLayer+"-"+dim+"-"+
				((numLayers>0) ?h1Layer+"-"+h1LayerSize:"")+
				((numLayers>1) ?("-"+h2Layer+"-"+h2LayerSize):"")+
				((numLayers>2) ?("-"+h3Layer+"-"+h3LayerSize):"");

		 //learning rate and newlearning rate of the layer trained	
		 double lr[] = new double[numLayers];
		 double newlr[] = new double[numLayers];

		 // A rate is copied only if it is positive and its layer exists; otherwise the slot stays
		 // 0.0 and appears as "0.0" in the file names. Only the first layer gets a newlr.
		 if(numLayers >= 1 && lr1 > 0)
		 {
			 lr[0] = lr1;
			 newlr[0] = newlr1;
		 }
		 if(numLayers >= 2 && lr2 > 0)
		 {
			 lr[1] = lr2;
		 }
		 if (numLayers >= 3 && lr3 > 0)
		 {
			 lr[2] = lr3;
		 }
		 if (numLayers >= 4 && lr4 > 0)
		 {
			 lr[3] = lr4;
		 }
		
		RBMImpl rbm[] = new RBMImpl[numLayers];
				
		RBMNet myrbmnet = null;
		FileInputStream fis = null;
		ObjectInputStream ois = null;
				
		String layer[] = new String[numLayers+1];
		int layerSize[] = new int[numLayers+1];

		// Index 0 is the visible layer with dim units; indexes above 3 have no case and stay null
		// and 0.
		for(int i=0; i<=numLayers; i++)                                //getting layers and respetive number of neurons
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
				
		BufferedReader idMapReader = null;
		// Each line is tab-separated, with the term index in column 0 and its count in column 2;
		// an index at or above dim throws on the store.
		idMapReader = new BufferedReader(new FileReader("etc/"+lang+"_"+corpus+"_newIdMap_"+suffix+".txt")); 	//reading the document frequencies from the IdMap file
		
		String l = "";
		int df[] = new int[dim];
		int maxDF = 0;
		while((l=idMapReader.readLine()) != null)
		{
			String[] cols = l.split("\t");
			df[Integer.parseInt(cols[0].trim())] = Integer.parseInt(cols[2].trim());
			if(Integer.parseInt(cols[2].trim()) > maxDF)
			{
				maxDF = Integer.parseInt(cols[2].trim());
			}
		}
		
		String rbmObject[] = new String[numLayers];
		String rbmSuffix = "";
		// RBM i is named after the visible layer and every hidden layer up to i+1; e.g. i=1 gives
		// "lin-2985-logistic-500-logistic-250", followed by "lr-0.01-" and the optional newlr, bin
		// and wc parts.
		for(int i=0; i<numLayers; i++)
		{
			rbmSuffix = layer[0]+"-"+layerSize[0];
			for(int j=1;j<=i+1;j++)
			{
				rbmSuffix = rbmSuffix + "-" +layer[j]+"-"+layerSize[j];
			}

			rbmObject[i] = "objects/deep/"+corpus+"/"+lang+suffix+"-"+(rbmSuffix)+"-"+
								"lr-"+lr[i]+"-" +
								(newlr[i] > 0 ? "newlr-"+newlr[i]+"-" : "") +
								(binary ? "bin-" : "") +
								(wordcount ? "wc-" : "") + "rbm.obj";		
		}
		
		
		if(!backprop)
		{
			// The first RBM starts the net and each later one is appended on top, so the files
			// must load in layer order; with zero layers the net stays null.
			for(int i=0; i<numLayers; i++)						//reading objects of layers
			{
				fis = new FileInputStream(rbmObject[i]);
				ois = new ObjectInputStream(fis);
				rbm[i] = (RBMImpl)ois.readObject();
				ois.close(); fis.close();
				if(i==0)
					myrbmnet = new RBMNet(rbm[i]);
				else
					myrbmnet.AddRBM(rbm[i]);
			}
		}else
		{
			// With backprop the whole net is read from one file keyed by objSuffix instead of from
			// per-layer files.
			fis = new FileInputStream("objects/deep/"+corpus+"/"+lang+suffix+"-"+(objSuffix)+"-rbmnet.obj");
			ois = new ObjectInputStream(fis);
			myrbmnet = (RBMNet)ois.readObject();
			ois.close(); fis.close();
		}

		Boolean normalise = false;
		analyse.loadData("output/deep/"+lang+suffix+"test"+corpus+bin+wc+"InputMatrix.txt",size, dim);
		
		double hiddenActivities[][] = myrbmnet.getHiddenActivitiesFromVisibleData(analyse.data);
		analyse.projection = hiddenActivities;
		myrbmnet.getRBM(0).getVisibleLayer().getBiases();
		
		System.out.println(myrbmnet.getNumRBMs());
		// With fewer than four RBMs, the net returned by FlipAndStack is run and its output is
		// taken as the reconstruction; with four or more, the net's own top output is used as
		// recon.
		if(myrbmnet.getNumRBMs() < 4)
		{
			RBMNet AutoEnc = myrbmnet.FlipAndStack();
			analyse.recon = AutoEnc.getHiddenActivitiesFromVisibleData(analyse.data);
		}else {
			analyse.recon = myrbmnet.getHiddenActivitiesFromVisibleData(analyse.data);
		}
		
		// Assumes at least one reconstructed row; the file names below also read lr[0], which
		// needs at least one layer.
		System.out.println("Data Read!" + analyse.recon.length + " x " +analyse.recon[0].length);
		analyse.printRecon("output/deep/"+corpus+"/recon-"+suffix+"-"+(objSuffix)+backpropSuffix+"-lr-"+lr[0] + 
				((newlr[0] > 0) ? "-newlr-"+newlr[0]+"-" : "") + (binary ? "-bin" : "") + (wordcount ? "-wc" : "")+".txt");
		analyse.printProjection("output/deep/"+corpus+"/projection-"+suffix+"-"+(objSuffix)+backpropSuffix+"-lr-"+lr[0] + 
				((newlr[0] > 0) ? "-newlr-"+newlr[0]+"-" : "") + (binary ? "-bin" : "") + (wordcount ? "-wc" : "")+".txt");
		
		// Error is measured between the input rows and the reconstruction, so both must have the
		// same shape.
		System.out.println("Recon Error Before Naormalisation = "+Matrix.getMeanSquaredError(analyse.data,  analyse.recon));
		if(normalise)
		{
			analyse.normaliseRecon();
			System.out.println("Recon Error After Naormalisation = "+Matrix.getMeanSquaredError(analyse.data,  analyse.recon));
			analyse.printRecon("output/deep/"+corpus+"/recon-"+suffix+"-"+(objSuffix)+backpropSuffix+"norm.txt");
		}
		
		System.exit(0);
	}

	public void loadData(String dataPath, int size, int dim)
	throws NumberFormatException, IOException
	{
		// Each line holds space-separated "index:value" tokens, and indexes not listed stay 0.0;
		// e.g. "3:1.0 7:2.5" with dim 10 gives a row with 1.0 at 3 and 2.5 at 7.
		BufferedReader br = new BufferedReader(new FileReader(dataPath));
		String line = "";
		int count = 0;
		data = new double[size][];
		while((line=br.readLine()) != null)
		{
			// Lines of length 0 or 1 are skipped and use no row; more non-blank lines than size
			// overflow the array and throw.
			if(line.length() > 1)
			{
				double[] d = new double[dim];
				{
					for(String token: line.split(" "))
					{
						// Tokens of length 0 or 1, such as the empties left by double spaces, are
						// skipped.
						if(token.length() > 1)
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
		System.out.println("Data Read!" + data.length + " x " +data[0].length);
	}
	/**
	 * Writes one line per row, values separated by single spaces with a trailing space; the column
	 * count is taken from row 0.
	 */
	public void printRecon(String outFile)
	throws IOException
	{
		FileOutputStream fos = new FileOutputStream(outFile);
		PrintStream p = new PrintStream(fos);

		for(int i=0; i<recon.length; i++)
		{
			for(int j=0; j<recon[0].length; j++)
			{
				p.print(recon[i][j] + " ");
			}
			p.println();
		}
		p.close();
		fos.close();
	}
	
	/**
	 * Same layout as printRecon, but for the top-layer codes.
	 */
	public void printProjection(String outFile)
	throws IOException
	{
		FileOutputStream fos = new FileOutputStream(outFile);
		PrintStream p = new PrintStream(fos);

		for(int i=0; i<projection.length; i++)
		{
			for(int j=0; j<projection[0].length; j++)
			{
				p.print(projection[i][j] + " ");
			}
			p.println();
		}
		p.close();
		fos.close();
	}
	/**
	 * Clamps negative reconstructed values to 0 in place and leaves the others as they are; e.g.
	 * -0.2 becomes 0 and 0.7 stays.
	 */
	public void normaliseRecon()
	{
		for(int i = 0 ; i<recon.length; i++)
		{
			for (int j=0 ; j<recon[0].length; j++)
			{
				if(recon[i][j] < 0)
				{
					recon[i][j] = 0;
				}
			}
		}
	}
}
