/*
 * Stand-in for com.syvys.jaRBM.Layers.PoissonLayer of the jaRBM library: count units whose
 * activity is the Poisson rate exp(input).
 */
package com.syvys.jaRBM.Layers;

public class PoissonLayer extends Layer {

	private static final long serialVersionUID = 1L;

	public PoissonLayer(int numUnits) {
		super(numUnits);
	}

	@Override
	protected double[] activate(double[] x, double total) {
		for (int j = 0; j < x.length; j++)
			x[j] = Math.exp(x[j]);
		return x;
	}

	@Override
	protected double derivative(double a) {
		return a;
	}
}
