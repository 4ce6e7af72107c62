/*
 * Loads a serialized RBMImpl from a fixed object file and writes its weight matrix, hidden biases
 * and visible biases into one text file as three named matrices in Octave's text format. Octave
 * can then load them as vishid, hidrecbiases and visbiases.
 */
package es.valtavia.nlel.deep.io;

import com.syvys.jaRBM.RBMImpl;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.PrintStream;

public class ExportRBM2Octave 
{
	public static void main(String[] args) throws IOException, ClassNotFoundException 
	{
		FileInputStream fis = new FileInputStream("objects/deep/movie-dic/en5x20000-rsmsoftmax-2895-rsmstobinary-500-lr-0.1-wc-rbm.obj");
		ObjectInputStream ois  = new ObjectInputStream(fis);
		RBMImpl rbm = (RBMImpl) ois.readObject();
		ois.close();
		fis.close();
		
		// Rows of vh become rows of the vishid matrix, and each value is written with a leading
		// space, as Octave's text layout expects.
		double[][] vh = rbm.getConnectionWeights();
		double[] hidbias = rbm.getHiddenBiases();
		double[] visbias = rbm.getVisibleBiases();
		
		FileOutputStream fos = new FileOutputStream("/home/jdoe/workspace/autoencoder/obj/movievhenwcjv");
		PrintStream out = new PrintStream(fos);
		// The column count comes from the first row, so all rows are taken to have that length; a
		// weight matrix with no rows fails here with an index error.
		out.println("# Created by Octave 3.2.4, Mon May 20 17:09:59 2013 CEST <jdoe@workstation.example>\n# name: vishid\n# type: matrix\n# rows: "+vh.length+"\n"+"# columns: "+vh[0].length);
		for(int i=0; i<vh.length; i++)
		{
			for(int j=0; j<vh[0].length; j++)
			{
				out.print(" "+vh[i][j]);
			}
			out.println();
		}
		
		// Each bias vector is declared as a 1-row matrix, so it loads as a row vector.
		out.println("# Created by Octave 3.2.4, Mon May 20 17:09:59 2013 CEST <jdoe@workstation.example>\n"+
				"# name: hidrecbiases\n"+
				"# type: matrix\n"+
				"# rows: 1\n"+
				"# columns: "+hidbias.length);
		for(int i=0; i<hidbias.length;i++)
		{
			out.print(" "+hidbias[i]);
		}
		out.println();
		
		out.println("# Created by Octave 3.2.4, Mon May 20 17:09:59 2013 CEST <jdoe@workstation.example>\n"+
				"# name: visbiases\n"+
				"# type: matrix\n"+
				"# rows: 1\n"+
				"# columns: "+visbias.length);
		for(int i=0; i<visbias.length; i++)
		{
			out.print(" "+visbias[i]);
		}
		out.println();
		
		out.close();
		fos.close();
	}
}
