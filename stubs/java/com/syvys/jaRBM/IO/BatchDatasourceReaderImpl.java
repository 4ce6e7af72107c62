/*
 * Stand-in for com.syvys.jaRBM.IO.BatchDatasourceReaderImpl of the jaRBM library: hands the rows
 * of a data matrix out in mini-batches, as they are given.
 */
package com.syvys.jaRBM.IO;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class BatchDatasourceReaderImpl {

	private final double[][] rows;

	public BatchDatasourceReaderImpl(double[][] data) {
		rows = data;
	}

	/** The rows in order, batchSize at a time; the last batch may be shorter. */
	public List<double[][]> getBatches(int batchSize) {
		List<double[][]> batches = new ArrayList<double[][]>();
		for (int i = 0; i < rows.length; i += batchSize)
			batches.add(Arrays.copyOfRange(rows, i, Math.min(i + batchSize, rows.length)));
		return batches;
	}
}
