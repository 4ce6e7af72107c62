/*
 * Stand-in for com.syvys.jaRBM.RBMLearn.CDStochasticRBMLearner of the jaRBM library: one step of
 * contrastive divergence (CD-1) on a batch.
 */
package com.syvys.jaRBM.RBMLearn;

import com.syvys.jaRBM.Layers.Layer;
import com.syvys.jaRBM.Math.Matrix;
import com.syvys.jaRBM.RBMImpl;

public class CDStochasticRBMLearner {

	/**
	 * Updates rbm by one CD-1 step on the batch (data rows on its visible layer), with the RBM's
	 * learning rate (its steps scaled by stepScale on either side), momentum and weight cost, and
	 * returns the batch's mean squared reconstruction error.
	 */
	public static double Learn(RBMImpl rbm, double[][] batch) {
		Layer visible = rbm.getVisibleLayer(), hidden = rbm.getHiddenLayer();
		double[] totals = Matrix.rowSums(batch);
		double[][] h0 = rbm.up(batch, totals);
		double[][] sampled = hidden.sample(h0);
		double[][] v1 = rbm.down(sampled, totals);
		double[][] h1 = rbm.up(v1, totals);

		int m = batch.length;
		double rate = rbm.getLearningRate() / (1 - rbm.getMomentum());
		double hScale = stepScale(rate, batch, hidden, totals), vScale = stepScale(rate, sampled, visible, totals);
		double wScale = Math.min(hScale, vScale) / m;
		double[][] pos = Matrix.transposeMultiply(batch, h0), neg = Matrix.transposeMultiply(v1, h1);
		for (int i = 0; i < pos.length; i++)
			for (int j = 0; j < pos[i].length; j++)
				pos[i][j] = (pos[i][j] - neg[i][j]) * wScale;
		double[] dVisible = new double[visible.getNumUnits()], dHidden = new double[hidden.getNumUnits()];
		for (int r = 0; r < m; r++) {
			double vs = visible.biasScale(totals[r]) * vScale / m, hs = hidden.biasScale(totals[r]) * hScale / m;
			for (int i = 0; i < dVisible.length; i++)
				dVisible[i] += vs * (batch[r][i] - v1[r][i]);
			for (int j = 0; j < dHidden.length; j++)
				dHidden[j] += hs * (h0[r][j] - h1[r][j]);
		}
		rbm.update(pos, dVisible, dHidden);
		return Matrix.getMeanSquaredError(batch, v1);
	}

	/**
	 * What the steps of a layer's weights and biases are multiplied by, given the rows that feed
	 * it: at most 1, and small enough that a step at this rate does not overshoot however wide or
	 * large the rows are (normalised least mean squares; a bias counts as a weight on an input of
	 * the layer's bias scale).
	 */
	public static double stepScale(double rate, double[][] rows, Layer layer, double[] totals) {
		double sum = 0;
		for (int r = 0; r < rows.length; r++) {
			double s = layer.biasScale(totals[r]);
			sum += s * s;
			for (double x : rows[r])
				sum += x * x;
		}
		return 1 / Math.max(1, rate * sum / rows.length);
	}
}
