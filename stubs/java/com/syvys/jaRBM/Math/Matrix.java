/*
 * Stand-in for com.syvys.jaRBM.Math.Matrix of the jaRBM library: the two operations this
 * project's callers use, and the products the RBM stand-ins need; those that the
 * project's es.valtavia.nlel.math.Matrix also has are handed on to it.
 */
package com.syvys.jaRBM.Math;

public class Matrix {

	/** The mean of the squared differences of a and b over all cells. */
	public static double getMeanSquaredError(double[][] a, double[][] b) {
		return es.valtavia.nlel.math.Matrix.getMeanSquaredError(a, b);
	}

	/** a times b transposed: c[i][j] is row i of a times row j of b. */
	public static double[][] multiplyTranspose(double[][] a, double[][] b) {
		return es.valtavia.nlel.math.Matrix.multiplyTranspose(a, b);
	}

	/** a times b; zero cells of a are skipped, as the data rows are sparse. */
	public static double[][] multiply(double[][] a, double[][] b) {
		int cols = b.length == 0 ? 0 : b[0].length;
		double[][] c = new double[a.length][cols];
		for (int i = 0; i < a.length; i++)
			for (int k = 0; k < b.length; k++) {
				double x = a[i][k];
				if (x == 0)
					continue;
				double[] bk = b[k], ci = c[i];
				for (int j = 0; j < cols; j++)
					ci[j] += x * bk[j];
			}
		return c;
	}

	/** a transposed times b (a and b have the same rows). */
	public static double[][] transposeMultiply(double[][] a, double[][] b) {
		int ac = a.length == 0 ? 0 : a[0].length, bc = b.length == 0 ? 0 : b[0].length;
		double[][] c = new double[ac][bc];
		for (int i = 0; i < ac; i++)
			for (int r = 0; r < a.length; r++) {
				double x = a[r][i];
				if (x == 0)
					continue;
				double[] br = b[r], ci = c[i];
				for (int j = 0; j < bc; j++)
					ci[j] += x * br[j];
			}
		return c;
	}

	public static double[][] getTranspose(double[][] m) {
		return es.valtavia.nlel.math.Matrix.getTranspose(m);
	}

	public static double[][] copy(double[][] m) {
		double[][] c = new double[m.length][];
		for (int i = 0; i < m.length; i++)
			c[i] = m[i].clone();
		return c;
	}

	/** The sum of each row. */
	public static double[] rowSums(double[][] m) {
		double[] s = new double[m.length];
		for (int i = 0; i < m.length; i++)
			for (double x : m[i])
				s[i] += x;
		return s;
	}
}
