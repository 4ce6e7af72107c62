/*
 * Checks the ranking measures of SimilarityMeasures against values worked out by hand from small
 * inputs. The measures covered are main's printed summary captured from System.out, precision
 * figures of 0/1 rank lists, graded rank lists and nDCG built from a map of document grades, and
 * the cosine matrix of a sparse projection matrix.
 */
package es.valtavia.nlel.eval;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import es.valtavia.nlel.structures.Matrix;

import gnu.trove.map.hash.TIntFloatHashMap;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

public class SimilarityMeasuresTest {

	@Test
	public void mainPrintsNdcgMapAndMrrOfItsLists() throws Exception {
		PrintStream old = System.out;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		// main prints to System.out, so the stream is swapped for a buffer and restored in
		// finally, even when main throws.
		System.setOut(new PrintStream(buf, true));
		try {
			SimilarityMeasures.main(new String[0]);
		} finally {
			System.setOut(old);
		}
		// trim drops the trailing newline, so exactly three lines remain to split.
		String[] lines = buf.toString().trim().split("\n");
		assertEquals(3, lines.length);
		assertEquals(0.97355, Double.parseDouble(lines[0].replace("nDCG@6 = ", "")), 1e-5);
		assertEquals(0.58889, Double.parseDouble(lines[1].replace("MAP = ", "")), 1e-5);
		assertEquals("MRR = 0.5", lines[2]);
	}

	@Test
	public void precisionMeasuresOfBinaryRankLists() {
		int[] rl = { 0, 1, 1, 0, 1 };
		// accuracy gives the precision at each rank, hits so far over rank; after {0,1,1} that is
		// 2/3.
		assertArrayEquals(new double[] { 0, 0.5, 2 / 3.0, 0.5, 0.6 }, SimilarityMeasures.accuracy(rl), 1e-9);
		// At each rank, meanAP is the mean of the precisions at the relevant ranks so far: 1 at
		// rank 1, unchanged at rank 2, then (1 + 2/3)/2 at rank 3. A list with no hit gives 0, not
		// NaN.
		assertArrayEquals(new double[] { 1, 1, (1 + 2 / 3.0) / 2 }, SimilarityMeasures.meanAP(new int[] { 1, 0, 1 }), 1e-9);
		assertArrayEquals(new double[] { 0, 0 }, SimilarityMeasures.meanAP(new int[] { 0, 0 }), 0);
		// The one-argument form averages the precision at hit ranks 2, 3 and 5 over those 3 hits.
		// The two-argument form divides by the 4 relevant entries of the second list instead, so a
		// list with none gives 0.
		assertEquals((0.5 + 2 / 3.0 + 0.6) / 3, SimilarityMeasures.averagePrecision(rl), 1e-9);
		assertEquals((0.5 + 2 / 3.0 + 0.6) / 4, SimilarityMeasures.averagePrecision(rl, new int[] { 1, 1, 1, 1 }), 1e-9);
		assertEquals(0, SimilarityMeasures.averagePrecision(new int[] { 0, 0 }), 0);
		assertEquals(0, SimilarityMeasures.averagePrecision(rl, new int[] { 0 }), 0);
		// The reciprocal rank of the first hit: a hit at rank 2 gives 0.5. Any nonzero grade
		// counts as a hit, so {0,0,2} gives 1/3, and a list with no hit gives 0.
		assertEquals(0.5, SimilarityMeasures.meanReciprocalRank(rl), 0);
		assertEquals(1 / 3.0, SimilarityMeasures.meanReciprocalRank(new int[] { 0, 0, 2 }), 1e-9);
		assertEquals(0, SimilarityMeasures.meanReciprocalRank(new int[] { 0, 0 }), 0);
	}

	@Test
	public void rankListsAndNdcgFromAQrelMap() {
		Map<String, Double> qrel = new HashMap<String, Double>();
		qrel.put("d1", 3.0);
		qrel.put("d2", 2.0);
		qrel.put("d3", 3.0);
		qrel.put("d4", 1.0);
		List<String> run = Arrays.asList("d2", "d5", "d1", "d3");
		List<Integer> rel = Arrays.asList(2, 3);
		// Only documents whose grade is in rel are hits: d2 (grade 2), d1 and d3 (grade 3). d5 is
		// unjudged, and d4 is never retrieved.
		assertArrayEquals(new int[] { 1, 0, 1, 1 }, SimilarityMeasures.getBinaryRankList(run, qrel, rel));
		assertArrayEquals(new int[] { 2, 1, 3, 3 }, SimilarityMeasures.getRankList(run, qrel));
		// The ideal list is every judged grade sorted in descending order, with duplicates kept.
		assertArrayEquals(new int[] { 3, 3, 2, 1 }, SimilarityMeasures.getIdealRankList(qrel));
		double log3 = Math.log(3) / Math.log(2);
		// ideal order d1, d3 (equal grades, both kept), d2
		assertEquals((2 + 3 / log3) / (3 + 3 + 2 / log3), SimilarityMeasures.nDCG(run, qrel, 3), 1e-9);
		// A cutoff of 10 covers every rank. The run adds d3's 3/log2 4 = 3/2, and the ideal adds
		// d4's 1/log2 4 = 1/2.
		assertEquals((2 + 3 / log3 + 3 / 2.0) / (3 + 3 + 2 / log3 + 1 / 2.0), SimilarityMeasures.nDCG(run, qrel, 10), 1e-9);
		int[] rl = { 2, 0, 3, 3 };
		assertEquals((2 + 3 / log3) / (3 + 3 + 2 / log3),
				SimilarityMeasures.nDCG(rl, SimilarityMeasures.getIdealRankList(qrel), 3), 1e-9);
		// A cutoff past the list's end, 9 against 4 entries, changes nothing.
		assertEquals(SimilarityMeasures.getDCG(rl, 4), SimilarityMeasures.getDCG(rl, 9), 0);
		// An all-zero ideal list gives 0 instead of a division by zero.
		assertEquals(0, SimilarityMeasures.nDCG(rl, new int[] { 0, 0 }, 2), 0);
	}

	@Test
	public void cosineScoreFillsTheUpperTriangle() {
		// Three items, each a sparse row over two projection dimensions. r1 stores an explicit 0,
		// and r2 holds only dimension 1.
		Matrix a = new Matrix(2);
		TIntFloatHashMap r0 = new TIntFloatHashMap(), r1 = new TIntFloatHashMap(), r2 = new TIntFloatHashMap();
		r0.put(0, 1);
		r0.put(1, 1);
		r1.put(0, 3);
		r1.put(1, 0);
		r2.put(1, 2);
		a.m.put(0, r0);
		a.m.put(1, r1);
		a.m.put(2, r2);
		Matrix c = SimilarityMeasures.cosineScore(a);
		// one column per item, not per projection dimension
		assertEquals(3, c.colDim);
		assertEquals(1, c.m.get(0).get(0), 1e-6);
		// (1,1)·(3,0) / (sqrt2·3) = 1/sqrt2, and (1,1)·(0,2) / (sqrt2·2) is the same.
		assertEquals(Math.sqrt(0.5), c.m.get(0).get(1), 1e-6);
		assertEquals(Math.sqrt(0.5), c.m.get(0).get(2), 1e-6);
		assertEquals(1, c.m.get(1).get(1), 1e-6);
		assertEquals(1, c.m.get(2).get(2), 1e-6);
		// Only pairs with column >= row are stored, so there are no keys below the diagonal.
		assertFalse(c.m.get(1).containsKey(0));
	}
}
