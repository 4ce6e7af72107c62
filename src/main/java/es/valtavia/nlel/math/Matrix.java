package es.valtavia.nlel.math;

/**
 * Static helpers on dense matrices (double[][]) and vectors (double[]).
 */
public class Matrix {

	public static double[] getCol(double[][] m, int j) {
		double[] col = new double[m.length];
		for (int i = 0; i < m.length; i++)
			col[i] = m[i][j];
		return col;
	}

	public static double[][] subtract(double[][] a, double[][] b) {
		double[][] c = new double[a.length][];
		for (int i = 0; i < a.length; i++) {
			c[i] = new double[a[i].length];
			for (int j = 0; j < a[i].length; j++)
				c[i][j] = a[i][j] - b[i][j];
		}
		return c;
	}

	/**
	 * For each row, the sum of its columns.
	 */
	public static double[] sumCols(double[][] m) {
		double[] s = new double[m.length];
		for (int i = 0; i < m.length; i++)
			for (int j = 0; j < m[i].length; j++)
				s[i] += m[i][j];
		return s;
	}

	/**
	 * Mean of the squared differences over all cells.
	 */
	public static double getMeanSquaredError(double[][] a, double[][] b) {
		double sum = 0;
		int n = 0;
		for (int i = 0; i < a.length; i++)
			for (int j = 0; j < a[i].length; j++) {
				sum += (a[i][j] - b[i][j]) * (a[i][j] - b[i][j]);
				n++;
			}
		return n == 0 ? 0 : sum / n;
	}

	/**
	 * v scaled to unit length; a zero vector stays as it is.
	 */
	public static double[] vectorNorm(double[] v) {
		double norm = 0;
		for (double x : v)
			norm += x * x;
		norm = Math.sqrt(norm);
		double[] u = new double[v.length];
		for (int i = 0; i < v.length; i++)
			u[i] = norm == 0 ? v[i] : v[i] / norm;
		return u;
	}

	public static double[][] getTranspose(double[][] m) {
		double[][] t = new double[m.length == 0 ? 0 : m[0].length][m.length];
		for (int i = 0; i < m.length; i++)
			for (int j = 0; j < m[i].length; j++)
				t[j][i] = m[i][j];
		return t;
	}

	public static double[][] multiply(double[][] a, double[][] b) {
		double[][] c = new double[a.length][b.length == 0 ? 0 : b[0].length];
		for (int i = 0; i < a.length; i++)
			for (int k = 0; k < b.length; k++)
				for (int j = 0; j < c[i].length; j++)
					c[i][j] += a[i][k] * b[k][j];
		return c;
	}

	/**
	 * a times b transposed: cell (i, j) is the dot product of row i of a and row j of b.
	 */
	public static double[][] multiplyTranspose(double[][] a, double[][] b) {
		double[][] c = new double[a.length][b.length];
		for (int i = 0; i < a.length; i++)
			for (int j = 0; j < b.length; j++)
				for (int k = 0; k < a[i].length; k++)
					c[i][j] += a[i][k] * b[j][k];
		return c;
	}
}
