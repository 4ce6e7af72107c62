/*
 * Stand-in for com.syvys.jaRBM.Layers.Layer of the jaRBM library (not served by any registry),
 * written from how this project's callers use it: a row of units with their biases and an
 * activation. The RBMs and learners of the stand-in use the other members.
 */
package com.syvys.jaRBM.Layers;

import java.io.Serializable;
import java.util.Random;

public abstract class Layer implements Serializable, Cloneable {

	private static final long serialVersionUID = 1L;

	protected static final Random random = new Random();

	protected double[] biases;

	public Layer(int numUnits) {
		biases = new double[numUnits];
	}

	public int getNumUnits() {
		return biases.length;
	}

	public double[] getBiases() {
		return biases;
	}

	/**
	 * The activities, one row per data row, from the weighted input of each row (biases not yet
	 * added). totals holds the total count of each data row; the RSM layers scale by it.
	 */
	public double[][] getActivities(double[][] input, double[] totals) {
		double[][] a = new double[input.length][];
		for (int r = 0; r < input.length; r++) {
			double scale = biasScale(totals[r]);
			double[] x = new double[biases.length];
			for (int j = 0; j < x.length; j++)
				x[j] = input[r][j] + scale * biases[j];
			a[r] = activate(x, totals[r]);
		}
		return a;
	}

	/** What the biases count for in a row with this total count. */
	public double biasScale(double total) {
		return 1;
	}

	/** The activities of one row from its total inputs. */
	protected abstract double[] activate(double[] x, double total);

	/** The derivative of an activity with respect to its total input, from the activity. */
	protected abstract double derivative(double a);

	/** The states sampled from the activities; by default the activities themselves (mean field). */
	public double[][] sample(double[][] activities) {
		return activities;
	}

	/**
	 * The gradient with respect to the total inputs, from the activities and the gradient with
	 * respect to them.
	 */
	public double[][] backprop(double[][] a, double[][] g, double[] totals) {
		double[][] d = new double[a.length][];
		for (int r = 0; r < a.length; r++) {
			d[r] = new double[a[r].length];
			for (int j = 0; j < d[r].length; j++)
				d[r][j] = g[r][j] * derivative(a[r][j]);
		}
		return d;
	}

	@Override
	public Layer clone() {
		try {
			Layer l = (Layer) super.clone();
			l.biases = biases.clone();
			return l;
		} catch (CloneNotSupportedException e) {
			throw new AssertionError(e);
		}
	}

	static double sigmoid(double x) {
		return 1 / (1 + Math.exp(-x));
	}
}
