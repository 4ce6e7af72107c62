/*
 * Stand-in for com.syvys.jaRBM.Layers.RSMSoftmaxLayer of the jaRBM library: the visible layer of
 * a replicated softmax model, a softmax over the layer scaled by the row's total count.
 */
package com.syvys.jaRBM.Layers;

public class RSMSoftmaxLayer extends SoftmaxLayer {

	private static final long serialVersionUID = 1L;

	public RSMSoftmaxLayer(int numUnits) {
		super(numUnits);
	}

	@Override
	protected double scale(double total) {
		return total;
	}
}
