/*
 * Stores a sparse float matrix as a map from row index to a map from column index to value, where
 * any entry not stored reads as zero. The static operations multiply, transpose and add matrices,
 * and divide stored entries by a scalar or add a scalar to them. scalarDiv, scalarAddition and
 * matrixAddition change their first argument and return that same object, while matrixMult and
 * matrixTranspose build a new matrix. Several operations first raise rowDim to the stored row
 * count, and the dense loops in matrixMult and printMatrix then run over the declared sizes.
 */
package es.valtavia.nlel.structures;

import gnu.trove.map.hash.TIntFloatHashMap;
import gnu.trove.map.hash.TIntObjectHashMap;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.PrintStream;

public class Matrix {

	// X,Y
	public TIntObjectHashMap<TIntFloatHashMap> m;
	/**
	 * Declared row count; it can be lower than the number of stored rows until an operation raises
	 * it with Math.max.
	 */
	public int rowDim;
	public int colDim;

	public Matrix(int rowDim, int colDim) {
		this.rowDim = rowDim;
		this.colDim = colDim;
		this.m = new TIntObjectHashMap<TIntFloatHashMap>();
	}

	/**
	 * Keeps the given map itself as storage, so later changes made through either reference show
	 * in the other.
	 */
	public Matrix(int rowDim, int colDim, TIntObjectHashMap<TIntFloatHashMap> x) {
		this.rowDim = rowDim;
		this.colDim = colDim;
		this.m = x;
	}

	/**
	 * Starts with no declared rows; the operations that call Math.max later raise rowDim to the
	 * stored row count.
	 */
	public Matrix(int colDim) {
		this.rowDim = 0;
		this.colDim = colDim;
		m = new TIntObjectHashMap<TIntFloatHashMap>();
	}

	/**
	 * Runs a dense triple loop over i < a.rowDim, k < b.colDim and j < a.colDim, reading absent
	 * entries as zero, and returns null when a.colDim differs from b.rowDim; e.g. a 2x3 times a
	 * 3x1 gives a 2x1 after 6 multiplications.
	 */
	public static Matrix matrixMult(Matrix a, Matrix b) {

		// rowDim keeps the declared row count, since a row not stored reads as zeros; a matrix built
		// without one (rowDim 0) takes the number of stored rows.
		a.rowDim = Math.max(a.rowDim, a.m.size());
		b.rowDim = Math.max(b.rowDim, b.m.size());

		if (a.colDim == b.rowDim) {

			Matrix c = new Matrix(a.rowDim, b.colDim);

			int aRows = a.rowDim;
			int aColumns = a.colDim;
			int bColumns = b.colDim;
			int i = 0;
			int j = 0;
			int k = 0;
			for (i = 0; i < aRows; i++) {
				for (k = 0; k < bColumns; k++) {
					float prod = 0;
					for (j = 0; j < aColumns; j++) {
						float a1 = 0.0f;
						float b1 = 0.0f;
						a1 = a.m.contains(i) ? a.m.get(i).contains(j) ? a.m
								.get(i).get(j) : 0.0f : 0.0f;
						b1 = b.m.contains(j) ? b.m.get(j).contains(k) ? b.m
								.get(j).get(k) : 0.0f : 0.0f;
						prod += a1 * b1;
					}
					// Every computed cell is stored, even a zero sum, so the result is fully dense
					// over a.rowDim by b.colDim.
					if (!c.m.contains(i)) {
						TIntFloatHashMap t = new TIntFloatHashMap();
						t.put(k, prod);
						c.m.put(i, t);
					} else {
						c.m.get(i).put(k, prod);
					}
				}
			}
			return c;
		} else {
			return null;
		}

	}

	/**
	 * Only stored entries are divided, so absent entries stay zero; under float rules x = 0 turns
	 * a stored 2.0 into Infinity and a stored 0.0 into NaN.
	 */
	public static Matrix scalarDiv(Matrix a, float x) {

		for (int i : a.m.keys()) {
			for (int j : a.m.get(i).keys()) {
				float b = a.m.get(i).get(j) / x;
				a.m.get(i).put(j, b);
			}
		}
		return a;
	}

	/**
	 * Copies only stored entries, which keeps the matrix sparse; e.g. a stored (0,2)=5 becomes
	 * (2,0)=5 in a new a.colDim by a.rowDim matrix.
	 */
	public static Matrix matrixTranspose(Matrix a) {

		a.rowDim = Math.max(a.rowDim, a.m.size());

		Matrix b = new Matrix(a.colDim, a.rowDim);
		for (int i : a.m.keys()) {
			for (int j : a.m.get(i).keys()) {
				float y = a.m.get(i).get(j);
				if (!b.m.contains(j)) {
					TIntFloatHashMap t = new TIntFloatHashMap();
					t.put(i, y);
					b.m.put(j, t);
				} else {
					b.m.get(j).put(i, y);
				}
			}
		}
		return b;

	}

	/**
	 * Adds x only to stored entries, so an absent entry still reads as zero afterwards, not as x.
	 */
	public static Matrix scalarAddition(Matrix a, float x) {

		for (int i : a.m.keys()) {
			for (int j : a.m.get(i).keys()) {
				float b = a.m.get(i).get(j) + x;
				a.m.get(i).put(j, b);
			}
		}
		return a;
	}

	/**
	 * return a = a + b
	 */
	public static Matrix matrixAddition(Matrix a, Matrix b) {

		a.rowDim = Math.max(a.rowDim, a.m.size());
		b.rowDim = Math.max(b.rowDim, b.m.size());

		// Only the column counts are compared; row counts are not checked, and the method returns
		// null when the column counts differ.
		if (a.colDim == b.colDim) {

			// The first pass adds b's value to each entry a already stores; the second pass copies
			// the entries that only b stores, so each position is summed once.
			for (int i : a.m.keys()) {

				for (int j : a.m.get(i).keys()) {

					float value = a.m.get(i).get(j)
							+ (b.m.contains(i) ? b.m.get(i).contains(j) ? b.m
									.get(i).get(j) : 0.0f : 0.0f);
					a.m.get(i).put(j, value);
				}
			}
			for (int i : b.m.keys()) {
				for (int j : b.m.get(i).keys()) {
					float value = b.m.get(i).get(j);
					// Entries a already held were summed in the first pass, so they are left
					// untouched here.
					if (!a.m.contains(i)) {
						TIntFloatHashMap t = new TIntFloatHashMap();
						t.put(j, value);
						a.m.put(i, t);
					} else if (!a.m.get(i).contains(j)) {
						a.m.get(i).put(j, value);
					}
				}
			}
			return a;
		} else {
			return null;
		}

	}

	/**
	 * Overwrites the file at path with rowDim lines of colDim space-separated values, printing
	 * zeros for absent entries; rowDim is raised to the stored row count first.
	 */
	public void printMatrix(String path) throws FileNotFoundException {
		this.rowDim = Math.max(this.rowDim, this.m.size());
		FileOutputStream fos = new FileOutputStream(path);
		PrintStream p_w = new PrintStream(fos);
		for (int i = 0; i < rowDim; i++) {
			for (int j = 0; j < colDim; j++) {
				p_w.print(((m.contains(i) ? m.get(i).contains(j) ? m.get(i)
						.get(j) : 0.0f : 0.0f) + (j == colDim - 1 ? "" : " ")));
			}
			p_w.println();
		}
		p_w.close();
	}
}
