/*
 * Stand-in for com.syvys.jaRBM.Layers.StochasticContinuousLayer of the jaRBM library: continuous
 * units between a lower and an upper bound (a sigmoid stretched to the bounds); a sample adds unit
 * Gaussian noise to the unit's input before squashing.
 */
package com.syvys.jaRBM.Layers;

public class StochasticContinuousLayer extends Layer {

	private static final long serialVersionUID = 1L;

	private final double upperBound, lowerBound;

	public StochasticContinuousLayer(int numUnits, double upperBound, double lowerBound) {
		super(numUnits);
		this.upperBound = upperBound;
		this.lowerBound = lowerBound;
	}

	@Override
	protected double[] activate(double[] x, double total) {
		for (int j = 0; j < x.length; j++)
			x[j] = lowerBound + (upperBound - lowerBound) * sigmoid(x[j]);
		return x;
	}

	@Override
	protected double derivative(double a) {
		return (a - lowerBound) * (upperBound - a) / (upperBound - lowerBound);
	}

	@Override
	public double[][] sample(double[][] activities) {
		double[][] s = new double[activities.length][];
		for (int r = 0; r < s.length; r++) {
			s[r] = new double[activities[r].length];
			for (int j = 0; j < s[r].length; j++) {
				double p = (activities[r][j] - lowerBound) / (upperBound - lowerBound);
				double x = Math.log(p / (1 - p)) + random.nextGaussian();
				s[r][j] = lowerBound + (upperBound - lowerBound) * sigmoid(x);
			}
		}
		return s;
	}
}
