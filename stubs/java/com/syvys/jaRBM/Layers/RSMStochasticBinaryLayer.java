/*
 * Stand-in for com.syvys.jaRBM.Layers.RSMStochasticBinaryLayer of the jaRBM library: the binary
 * hidden units of a replicated softmax model, whose biases are scaled by the row's total count.
 */
package com.syvys.jaRBM.Layers;

public class RSMStochasticBinaryLayer extends StochasticBinaryLayer {

	private static final long serialVersionUID = 1L;

	public RSMStochasticBinaryLayer(int numUnits) {
		super(numUnits);
	}

	@Override
	public double biasScale(double total) {
		return total;
	}
}
