/*
 * Sparse float vector keyed by index, with a declared dimension, giving a dot product over stored
 * indices and the Euclidean norm of stored values.
 */
package es.valtavia.nlel.structures;

import gnu.trove.map.hash.TIntFloatHashMap;

public class Vector {
	TIntFloatHashMap v;
	int dim;

	public Vector(int dim) {
		this.dim = dim;
		this.v = new TIntFloatHashMap();
	}
	
	public Vector(int dim, TIntFloatHashMap h) {
		this.dim = dim;
		this.v = new TIntFloatHashMap();
		this.v = h;
	}

	/**
	 * dim plays no part in the sum; a size mismatch only prints a message.
	 */
	public static float dotProduct(Vector a, Vector b) {
		float prod = 0;

		if (a.dim != b.dim) {
			System.out.println("Size Mismatch! The largest size is considered");
		}
		// Walks the keys stored in a; an index that either vector lacks reads as 0.
		for (int i : a.v.keys()) {
			float a1 = (a.v.contains(i) ? a.v.get(i) : 0);
			float b1 = (b.v.contains(i) ? b.v.get(i) : 0);
			prod += a1 * b1;
		}
		return prod;
	}
	
	/**
	 * Square root of the sum of squared stored values; an empty vector gives 0.0.
	 */
	public double norm() {
		double norm = 0.0;
		for (int i : this.v.keys()) {
			norm += Math.pow((double) this.v.get(i),2.0);
		}
		return Math.sqrt(norm);
	}
}
