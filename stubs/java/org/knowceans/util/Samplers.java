/*
 * Stand-in for org.knowceans.util.Samplers of the knowceans library (not served by any registry),
 * with the one method this project's callers use.
 */
package org.knowceans.util;

import java.util.Random;

public class Samplers {

	private static final Random random = new Random();

	/**
	 * n draws from the multinomial with weights p (normalised by their sum), returned as the number
	 * of draws of each index of p.
	 */
	public static int[] randMultFreqs(double[] p, int n) {
		double sum = 0;
		for (double x : p)
			sum += x;
		int[] freqs = new int[p.length];
		for (int i = 0; i < n; i++) {
			double u = random.nextDouble() * sum, c = 0;
			int k = 0;
			while (k < p.length - 1 && (c += p[k]) <= u)
				k++;
			freqs[k]++;
		}
		return freqs;
	}
}
