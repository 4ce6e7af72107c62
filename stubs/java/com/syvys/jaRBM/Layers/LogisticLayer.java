/*
 * Stand-in for com.syvys.jaRBM.Layers.LogisticLayer of the jaRBM library: logistic (sigmoid)
 * units, sampled as their probabilities.
 */
package com.syvys.jaRBM.Layers;

public class LogisticLayer extends Layer {

	private static final long serialVersionUID = 1L;

	public LogisticLayer(int numUnits) {
		super(numUnits);
	}

	@Override
	protected double[] activate(double[] x, double total) {
		for (int j = 0; j < x.length; j++)
			x[j] = sigmoid(x[j]);
		return x;
	}

	@Override
	protected double derivative(double a) {
		return a * (1 - a);
	}
}
