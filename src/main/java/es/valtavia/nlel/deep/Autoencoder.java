package es.valtavia.nlel.deep;

import es.valtavia.nlel.math.Matrix;

import gnu.trove.iterator.TIntDoubleIterator;
import gnu.trove.map.hash.TIntDoubleHashMap;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

/**
 * A fine-tuned deep autoencoder read from Octave's text format. The unrolled net has totLayers
 * weight matrices w1 .. w<totLayers>, each (inputs + 1) x outputs with the biases of the layer it
 * feeds in its last row; w1 .. w<totLayers/2> encode, the rest decode.
 */
public class Autoencoder
{
	int totLayers;
	double[][][] w;
	boolean rsm = false;
	boolean linearCode = false;

	public Autoencoder(int totLayers)
	{
		this.totLayers = totLayers;
		this.w = new double[totLayers][][];
	}

	/**
	 * Reads the "# name:", "# rows:" and "# columns:" header of each matrix block followed by its
	 * rows; other lines starting with '#' and blank lines are skipped.
	 */
	public void loadWeights(String file) throws IOException
	{
		Map<String, double[][]> matrices = new HashMap<String, double[][]>();
		BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(new File(file)), "UTF-8"));
		String line = "";
		String name = null;
		int rows = -1;
		while ((line = br.readLine()) != null)
		{
			line = line.trim();
			if (line.startsWith("# name:"))
				name = line.substring(7).trim();
			else if (line.startsWith("# rows:"))
				rows = Integer.parseInt(line.substring(7).trim());
			else if (line.startsWith("# columns:"))
			{
				int columns = Integer.parseInt(line.substring(10).trim());
				double[][] m = new double[rows][columns];
				for (int i = 0; i < rows; i++)
				{
					line = br.readLine();
					if (line == null)
						throw new IOException(file + ": matrix " + name + " ends after " + i + " of " + rows + " rows");
					String[] cols = line.trim().split("\\s+");
					if (cols.length != columns)
						throw new IOException(file + ": matrix " + name + " row " + (i + 1) + " has " + cols.length + " of " + columns + " values");
					for (int j = 0; j < columns; j++)
						m[i][j] = Double.parseDouble(cols[j]);
				}
				matrices.put(name, m);
			}
		}
		br.close();
		for (int l = 0; l < totLayers; l++)
		{
			w[l] = matrices.get("w" + (l + 1));
			if (w[l] == null)
				throw new IOException(file + ": no matrix w" + (l + 1));
		}
	}

	/**
	 * The first layer's bias is multiplied by the input's total count, and the reconstruction
	 * ends in a softmax.
	 */
	public void setRSM()
	{
		this.rsm = true;
	}

	/**
	 * "linear" leaves the code units unsquashed; anything else makes them logistic.
	 */
	public void setCodeLayer(String code)
	{
		this.linearCode = code.equals("linear");
	}

	/**
	 * Carries the sparse input (0-based index to value) up w1 .. w<totLayers/2> and returns the
	 * code.
	 */
	public double[] getHiddenActivities(TIntDoubleHashMap input)
	{
		double[][] w1 = w[0];
		int bias = w1.length - 1;
		double total = 1.0;
		if (rsm)
		{
			total = 0.0;
			for (double v : input.values())
				total += v;
		}
		double[] h = new double[w1[0].length];
		for (int j = 0; j < h.length; j++)
			h[j] = total * w1[bias][j];
		for (TIntDoubleIterator it = input.iterator(); it.hasNext();)
		{
			it.advance();
			for (int j = 0; j < h.length; j++)
				h[j] += it.value() * w1[it.key()][j];
		}
		int code = totLayers / 2;
		for (int l = 0; l < code; l++)
		{
			if (l > 0)
				h = propagate(h, w[l]);
			if (l < code - 1 || !linearCode)
				logistic(h);
		}
		return h;
	}

	/**
	 * Carries the code down the remaining matrices; the output layer is a softmax with setRSM,
	 * logistic otherwise.
	 */
	public double[] getReconstruction(double[] code)
	{
		double[] v = code;
		for (int l = totLayers / 2; l < totLayers; l++)
		{
			v = propagate(v, w[l]);
			if (l == totLayers - 1 && rsm)
				softmax(v);
			else
				logistic(v);
		}
		return v;
	}

	/**
	 * v scaled to unit length.
	 */
	public double[] getNormalisedVector(double[] v)
	{
		return Matrix.vectorNorm(v);
	}

	private static double[] propagate(double[] x, double[][] m)
	{
		int bias = m.length - 1;
		double[] y = new double[m[0].length];
		for (int j = 0; j < y.length; j++)
		{
			y[j] = m[bias][j];
			for (int i = 0; i < bias; i++)
				y[j] += x[i] * m[i][j];
		}
		return y;
	}

	private static void logistic(double[] x)
	{
		for (int i = 0; i < x.length; i++)
			x[i] = 1.0 / (1.0 + Math.exp(-x[i]));
	}

	private static void softmax(double[] x)
	{
		double max = Double.NEGATIVE_INFINITY;
		for (double d : x)
			max = Math.max(max, d);
		double sum = 0.0;
		for (int i = 0; i < x.length; i++)
		{
			x[i] = Math.exp(x[i] - max);
			sum += x[i];
		}
		for (int i = 0; i < x.length; i++)
			x[i] /= sum;
	}
}
