/*
 * Stand-in for com.syvys.jaRBM.Layers.StochasticBinaryLayer of the jaRBM library: binary units
 * whose activities are sigmoid probabilities, sampled to 0 or 1.
 */
package com.syvys.jaRBM.Layers;

public class StochasticBinaryLayer extends LogisticLayer {

	private static final long serialVersionUID = 1L;

	public StochasticBinaryLayer(int numUnits) {
		super(numUnits);
	}

	@Override
	public double[][] sample(double[][] activities) {
		double[][] s = new double[activities.length][];
		for (int r = 0; r < s.length; r++) {
			s[r] = new double[activities[r].length];
			for (int j = 0; j < s[r].length; j++)
				s[r][j] = random.nextDouble() < activities[r][j] ? 1 : 0;
		}
		return s;
	}
}
