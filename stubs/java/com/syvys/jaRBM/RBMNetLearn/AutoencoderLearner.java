/*
 * Stand-in for com.syvys.jaRBM.RBMNetLearn.AutoencoderLearner of the jaRBM library: fine-tunes a
 * net of RBMs as an autoencoder, by backpropagation of the squared reconstruction error through the
 * unrolled net (the RBMs' upward passes encode, their downward passes decode).
 */
package com.syvys.jaRBM.RBMNetLearn;

import com.syvys.jaRBM.IO.BatchDatasourceReaderImpl;
import com.syvys.jaRBM.Layers.Layer;
import com.syvys.jaRBM.Math.Matrix;
import com.syvys.jaRBM.RBMImpl;
import com.syvys.jaRBM.RBMLearn.CDStochasticRBMLearner;
import com.syvys.jaRBM.RBMNet;

public class AutoencoderLearner implements RBMNetLearner {

	private final RBMNet net;
	private final BatchDatasourceReaderImpl reader;
	private final int batchSize;

	/** Tunes a copy of net, whose encoder and decoder weights start tied and are tuned apart. */
	public AutoencoderLearner(RBMNet net, BatchDatasourceReaderImpl reader, int batchSize) {
		this.net = net.clone();
		for (int k = 0; k < this.net.getNumRBMs(); k++)
			this.net.getRBM(k).untie();
		this.reader = reader;
		this.batchSize = batchSize;
	}

	/**
	 * One pass of gradient descent over all mini-batches, each RBM's weights and biases at its
	 * learning rate (scaled by stepScale); returns the mean over the batches of their mean squared
	 * reconstruction error.
	 */
	public double Learn() {
		int n = net.getNumRBMs();
		double error = 0;
		int batches = 0;
		for (double[][] x : reader.getBatches(batchSize)) {
			double[] totals = Matrix.rowSums(x);
			// a[0] the data, a[1..n] the encoder's layers, a[n+1..2n] the decoder's
			double[][][] a = new double[2 * n + 1][][];
			a[0] = x;
			for (int k = 0; k < n; k++)
				a[k + 1] = net.getRBM(k).up(a[k], totals);
			for (int k = n - 1; k >= 0; k--)
				a[2 * n - k] = net.getRBM(k).down(a[2 * n - k - 1], totals);
			double[][] y = a[2 * n];
			error += Matrix.getMeanSquaredError(x, y);
			batches++;

			int m = x.length;
			double[][] g = new double[m][];
			for (int r = 0; r < m; r++) {
				g[r] = new double[x[r].length];
				for (int j = 0; j < g[r].length; j++)
					g[r][j] = (y[r][j] - x[r][j]) / m;
			}
			// decoder, from the output down
			for (int k = 0; k < n; k++) {
				RBMImpl rbm = net.getRBM(k);
				double[][] d = rbm.getVisibleLayer().backprop(a[2 * n - k], g, totals);
				double[][] in = a[2 * n - k - 1];
				double[][] w = rbm.getConnectionWeights();
				g = Matrix.multiply(d, w);
				descend(w, Matrix.transposeMultiply(d, in), rbm.getVisibleLayer(), in, d, totals, rbm.getLearningRate());
			}
			// encoder, from the code down
			for (int k = n - 1; k >= 0; k--) {
				RBMImpl rbm = net.getRBM(k);
				double[][] d = rbm.getHiddenLayer().backprop(a[k + 1], g, totals);
				double[][] u = rbm.getUpWeights();
				if (k > 0)
					g = Matrix.multiplyTranspose(d, u);
				descend(u, Matrix.transposeMultiply(a[k], d), rbm.getHiddenLayer(), a[k], d, totals, rbm.getLearningRate());
			}
		}
		return batches == 0 ? 0 : error / batches;
	}

	/**
	 * One step down the gradient for the weights w into layer (dw, visible x hidden) and the
	 * layer's biases (from d, the gradient with respect to its inputs), in being the rows that feed
	 * it.
	 */
	private static void descend(double[][] w, double[][] dw, Layer layer, double[][] in, double[][] d, double[] totals,
			double rate) {
		rate *= CDStochasticRBMLearner.stepScale(rate, in, layer, totals);
		for (int i = 0; i < w.length; i++)
			for (int j = 0; j < w[i].length; j++)
				w[i][j] -= rate * dw[i][j];
		double[] b = layer.getBiases();
		for (int r = 0; r < d.length; r++) {
			double s = layer.biasScale(totals[r]);
			for (int j = 0; j < b.length; j++)
				b[j] -= rate * s * d[r][j];
		}
	}

	public RBMNet getLearnedRBMNet() {
		return net;
	}
}
