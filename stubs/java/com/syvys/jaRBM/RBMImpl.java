/*
 * Stand-in for com.syvys.jaRBM.RBMImpl of the jaRBM library (not served by any registry), written
 * from how this project's callers use it: one restricted Boltzmann machine, a visible and a hidden
 * layer (which hold the biases) and the weights between them, with its learning settings.
 * Serializable, since one program writes trained RBMs and others read them back.
 */
package com.syvys.jaRBM;

import com.syvys.jaRBM.Layers.Layer;
import com.syvys.jaRBM.Math.Matrix;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Random;

public class RBMImpl implements Serializable, Cloneable {

	private static final long serialVersionUID = 1L;

	private Layer visibleLayer, hiddenLayer;
	/** visible x hidden; used by both passes until fine-tuning unties the upward one */
	private double[][] weights;
	/** visible x hidden weights of the upward pass once untied; null while tied */
	private double[][] upWeights;
	private double learningRate = 0.1, momentum = 0, weightCost = 0;

	/** The last updates, for momentum. */
	private transient double[][] weightInc;
	private transient double[] visibleBiasInc, hiddenBiasInc;
	/** The row totals of the last upward pass, which a downward pass of as many rows reconstructs. */
	private transient double[] lastTotals;

	public RBMImpl(Layer visibleLayer, Layer hiddenLayer) {
		this.visibleLayer = visibleLayer;
		this.hiddenLayer = hiddenLayer;
		Random random = new Random();
		weights = new double[visibleLayer.getNumUnits()][hiddenLayer.getNumUnits()];
		for (double[] row : weights)
			for (int j = 0; j < row.length; j++)
				row[j] = 0.01 * random.nextGaussian();
	}

	public void setLearningRate(double learningRate) {
		this.learningRate = learningRate;
	}

	public double getLearningRate() {
		return learningRate;
	}

	public void setMomentum(double momentum) {
		this.momentum = momentum;
	}

	public double getMomentum() {
		return momentum;
	}

	public void setWeightCost(double weightCost) {
		this.weightCost = weightCost;
	}

	public Layer getVisibleLayer() {
		return visibleLayer;
	}

	public Layer getHiddenLayer() {
		return hiddenLayer;
	}

	/** visible x hidden */
	public double[][] getConnectionWeights() {
		return weights;
	}

	/** The weights of the upward pass (visible x hidden). */
	public double[][] getUpWeights() {
		return upWeights == null ? weights : upWeights;
	}

	/** Gives the upward pass its own copy of the weights, so the two passes can be tuned apart. */
	public void untie() {
		if (upWeights == null)
			upWeights = Matrix.copy(weights);
	}

	public double[] getHiddenBiases() {
		return hiddenLayer.getBiases();
	}

	public double[] getVisibleBiases() {
		return visibleLayer.getBiases();
	}

	public double[][] getHiddenActivitiesFromVisibleData(double[][] data) {
		lastTotals = Matrix.rowSums(data);
		return up(data, lastTotals);
	}

	public double[][] getVisibleActivitiesFromHiddenData(double[][] hidden) {
		return down(hidden, totals(lastTotals, hidden.length));
	}

	/** The upward pass; totals are the total counts of the data rows. */
	public double[][] up(double[][] data, double[] totals) {
		return hiddenLayer.getActivities(Matrix.multiply(data, getUpWeights()), totals);
	}

	/** The downward pass; totals are the total counts of the data rows being reconstructed. */
	public double[][] down(double[][] hidden, double[] totals) {
		return visibleLayer.getActivities(Matrix.multiplyTranspose(hidden, weights), totals);
	}

	/** last when it has rows rows, else totals of 1. */
	static double[] totals(double[] last, int rows) {
		if (last != null && last.length == rows)
			return last;
		double[] t = new double[rows];
		Arrays.fill(t, 1);
		return t;
	}

	/**
	 * Adds one learning step from the gradients (of the log likelihood, averaged over a batch):
	 * the learning rate, the weight cost on the weights and momentum over the previous steps.
	 */
	public void update(double[][] dWeights, double[] dVisibleBiases, double[] dHiddenBiases) {
		if (weightInc == null) {
			weightInc = new double[weights.length][hiddenLayer.getNumUnits()];
			visibleBiasInc = new double[weights.length];
			hiddenBiasInc = new double[hiddenLayer.getNumUnits()];
		}
		for (int i = 0; i < weights.length; i++)
			for (int j = 0; j < weights[i].length; j++) {
				weightInc[i][j] = momentum * weightInc[i][j] + learningRate * (dWeights[i][j] - weightCost * weights[i][j]);
				weights[i][j] += weightInc[i][j];
			}
		step(visibleLayer.getBiases(), visibleBiasInc, dVisibleBiases);
		step(hiddenLayer.getBiases(), hiddenBiasInc, dHiddenBiases);
	}

	private void step(double[] biases, double[] inc, double[] d) {
		for (int j = 0; j < biases.length; j++) {
			inc[j] = momentum * inc[j] + learningRate * d[j];
			biases[j] += inc[j];
		}
	}

	/** This RBM upside down: its upward pass is this one's downward pass and back. */
	public RBMImpl flip() {
		RBMImpl f = clone();
		f.visibleLayer = hiddenLayer.clone();
		f.hiddenLayer = visibleLayer.clone();
		f.weights = Matrix.getTranspose(getUpWeights());
		f.upWeights = upWeights == null ? null : Matrix.getTranspose(weights);
		return f;
	}

	@Override
	public RBMImpl clone() {
		try {
			RBMImpl c = (RBMImpl) super.clone();
			c.visibleLayer = visibleLayer.clone();
			c.hiddenLayer = hiddenLayer.clone();
			c.weights = Matrix.copy(weights);
			c.upWeights = upWeights == null ? null : Matrix.copy(upWeights);
			c.weightInc = null;
			c.visibleBiasInc = c.hiddenBiasInc = null;
			return c;
		} catch (CloneNotSupportedException e) {
			throw new AssertionError(e);
		}
	}
}
