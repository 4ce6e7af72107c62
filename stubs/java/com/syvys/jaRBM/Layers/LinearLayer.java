/*
 * Stand-in for com.syvys.jaRBM.Layers.LinearLayer of the jaRBM library: linear units (identity
 * activation); a sample adds unit Gaussian noise.
 */
package com.syvys.jaRBM.Layers;

public class LinearLayer extends Layer {

	private static final long serialVersionUID = 1L;

	public LinearLayer(int numUnits) {
		super(numUnits);
	}

	@Override
	protected double[] activate(double[] x, double total) {
		return x;
	}

	@Override
	protected double derivative(double a) {
		return 1;
	}

	@Override
	public double[][] sample(double[][] activities) {
		double[][] s = new double[activities.length][];
		for (int r = 0; r < s.length; r++) {
			s[r] = new double[activities[r].length];
			for (int j = 0; j < s[r].length; j++)
				s[r][j] = activities[r][j] + random.nextGaussian();
		}
		return s;
	}
}
