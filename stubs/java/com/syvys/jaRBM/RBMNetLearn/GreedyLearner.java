/*
 * Stand-in for com.syvys.jaRBM.RBMNetLearn.GreedyLearner of the jaRBM library: greedy layer-wise
 * training of a net's RBMs by contrastive divergence, in place.
 */
package com.syvys.jaRBM.RBMNetLearn;

import com.syvys.jaRBM.IO.BatchDatasourceReaderImpl;
import com.syvys.jaRBM.Math.Matrix;
import com.syvys.jaRBM.RBMImpl;
import com.syvys.jaRBM.RBMLearn.CDStochasticRBMLearner;
import com.syvys.jaRBM.RBMNet;

import java.util.ArrayList;
import java.util.List;

public class GreedyLearner {

	private final RBMNet net;
	private final BatchDatasourceReaderImpl reader;
	private final int batchSize;

	public GreedyLearner(RBMNet net, BatchDatasourceReaderImpl reader, int batchSize) {
		this.net = net;
		this.reader = reader;
		this.batchSize = batchSize;
	}

	/**
	 * Trains RBM layer for epochs passes over the data carried up through the RBMs below it, in
	 * mini-batches, printing each pass's mean reconstruction error.
	 */
	public void LearnSpecificLayer(int layer, int epochs) {
		List<double[][]> inputs = new ArrayList<double[][]>();
		for (double[][] batch : reader.getBatches(batchSize)) {
			double[] totals = Matrix.rowSums(batch);
			for (int k = 0; k < layer; k++)
				batch = net.getRBM(k).up(batch, totals);
			inputs.add(batch);
		}
		RBMImpl rbm = net.getRBM(layer);
		for (int e = 0; e < epochs; e++) {
			double error = 0;
			for (double[][] batch : inputs)
				error += CDStochasticRBMLearner.Learn(rbm, batch);
			System.out.println("RBM" + layer + " epoch " + e + ": reconstruction error = " + error / inputs.size());
		}
	}

	public RBMNet getLearnedRBMNet() {
		return net;
	}
}
