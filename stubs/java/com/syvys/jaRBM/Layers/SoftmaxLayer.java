/*
 * Stand-in for com.syvys.jaRBM.Layers.SoftmaxLayer of the jaRBM library: the activities of a row
 * are the softmax over the layer, sampled as their probabilities.
 */
package com.syvys.jaRBM.Layers;

public class SoftmaxLayer extends Layer {

	private static final long serialVersionUID = 1L;

	public SoftmaxLayer(int numUnits) {
		super(numUnits);
	}

	/** What the probabilities of a row with this total count are multiplied by. */
	protected double scale(double total) {
		return 1;
	}

	@Override
	protected double[] activate(double[] x, double total) {
		double max = Double.NEGATIVE_INFINITY;
		for (double v : x)
			max = Math.max(max, v);
		double sum = 0;
		for (int j = 0; j < x.length; j++) {
			x[j] = Math.exp(x[j] - max);
			sum += x[j];
		}
		double s = scale(total) / sum;
		for (int j = 0; j < x.length; j++)
			x[j] *= s;
		return x;
	}

	@Override
	protected double derivative(double a) {
		throw new UnsupportedOperationException();
	}

	/** Through the softmax: d_i = a_i (g_i - sum_j g_j a_j / scale). */
	@Override
	public double[][] backprop(double[][] a, double[][] g, double[] totals) {
		double[][] d = new double[a.length][];
		for (int r = 0; r < a.length; r++) {
			double scale = scale(totals[r]);
			double ga = 0;
			for (int j = 0; j < a[r].length; j++)
				ga += g[r][j] * a[r][j];
			d[r] = new double[a[r].length];
			for (int j = 0; j < d[r].length; j++)
				d[r][j] = scale == 0 ? 0 : a[r][j] * (g[r][j] - ga / scale);
		}
		return d;
	}
}
