/*
 * Holds helpers for ranking evaluation and similarity: pairwise cosine similarity of matrix rows,
 * plus precision, average precision, nDCG and reciprocal rank over relevance lists. The
 * get*RankList helpers turn a ranked list of document ids and a qrel map (id to graded relevance)
 * into int arrays, and the array-based metrics score those arrays. Ideal lists are built by
 * sorting the qrel grades in descending order.
 */
package es.valtavia.nlel.eval;

import es.valtavia.nlel.structures.Matrix;
import es.valtavia.nlel.structures.Vector;
import es.valtavia.nlel.utils.ValueComparatorDesc;

import gnu.trove.map.hash.TIntFloatHashMap;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.apache.commons.lang.ArrayUtils;

public class SimilarityMeasures 
{
	/**
	 * Only the upper triangle is filled: row i stores columns j >= i, so a lookup with j < i must
	 * swap the indices. If norm() returns 0, the float division gives NaN or infinity.
	 */
	public static Matrix cosineScore(Matrix a)
	{
		Matrix b = new Matrix(a.m.size());
		for(int i=0; i<a.m.size(); i++)
		{
			Vector v1 = new Vector(a.colDim, a.m.get(i));
			TIntFloatHashMap inner = new TIntFloatHashMap();
			for(int j=i; j<a.m.size(); j++)
			{
				Vector v2 = new Vector(a.colDim, a.m.get(j));
				double dotProd = Vector.dotProduct(v1, v2);
				double denom = v1.norm()*v2.norm();
				inner.put(j, (float)dotProd/(float)denom);
			}
			b.m.put(i, inner);
		}
		return b;
	}
	
	/**
	 * Precision at every rank; input elements are binary relevance values
	 * @param ranklist
	 * @return
	 */
	public static double[] accuracy(int[] ranklist)
	{
		// prec[i] is precision at rank i+1; for example {1,0,1} gives 1.0, 0.5, 0.667.
		int totRel = 0;
		double[] prec = new double[ranklist.length];
		for(int i=0; i<ranklist.length; i++)
		{
			totRel += ranklist[i];
			prec[i] = (double)totRel/(i+1);
		}
		return prec;
	}
	
	/**
	 * ap[i] divides by the relevant items seen so far, not by all relevant items; for example
	 * {0,1,1} gives 0, 0.5, then (0.5+0.667)/2 = 0.583.
	 */
	public static double[] meanAP(int[] ranklist)
	{
		int totRel = 0;
		double[] ap = new double[ranklist.length];
		double totPrec = 0;
		for(int i=0; i<ranklist.length; i++)
		{
			totRel += ranklist[i];
			totPrec += ranklist[i] * ((double)totRel/(i+1));
			if(totRel != 0)
				ap[i] = totPrec/totRel;
			else
				ap[i] = 0;
		}
		return ap;
	}
	
	/*
	 * this input parameter is with binary values
	 */
	public static double averagePrecision(int[] ranklist)
	{
		// Normalises by the relevant entries in the list itself, so relevant documents that were
		// never retrieved do not lower the score; an all-zero list scores 0.
		int totRel = 0;
		int relAtK = 0;
		double ap = 0;
		double totPrec = 0;
		
		for(int i=0; i<ranklist.length; i++)
		{
			totRel += ranklist[i];
		}
		
		for(int i=0; i<ranklist.length; i++)
		{
			relAtK += ranklist[i];
			totPrec += ranklist[i] * ((double)relAtK/(i+1));
		}
		if(totRel != 0)
			ap = totPrec/totRel;
		else
			ap = 0;
		
		return ap;
	}
	
	/*
	 * this input parameter is with binary values
	 * idealRankList is also with binary values
	 */
	public static double averagePrecision(int[] ranklist, int[] idealRankList)
	{
		// The denominator counts the relevant documents in the ideal list, so relevant documents
		// absent from ranklist lower the score. For {0,1,1,0,1}: (1/2 + 2/3 + 3/5)/3 = 0.589.
		int totRelDocs = 0;
		for(int rel:idealRankList)
		{
			totRelDocs += rel;
		}
		int relAtK = 0;
		double totPrec = 0;
		for(int i=0; i<ranklist.length; i++)
		{
			relAtK += ranklist[i];
			totPrec += ranklist[i] * ((double)relAtK/(i+1));
		}
		if(totRelDocs != 0)	
			return totPrec/totRelDocs;
		else
			return 0;
	}
	
	/**
	 * The gain is the raw qrel grade, discounted by log2(rank) from rank 2 onward; ids missing
	 * from qrel gain 0, and ranks past n are ignored.
	 */
	public static double nDCG(List<String> rankList, Map<String, Double> qrel, int n)
	{
		double dcg = 0;
		double idcg = 0;
		
		// Ordering the qrel ids by descending grade gives the ideal ranking used for IDCG.
		ValueComparatorDesc bvc =  new ValueComparatorDesc(qrel);
		TreeMap<String,Double> sorted_scoremap = new TreeMap<String,Double>(bvc);
		sorted_scoremap.putAll(qrel);
		
		int count = 0;
		for(int i=1; i<=rankList.size(); i++)
		{
			if((i==1) & (count<n))
			{
				dcg += qrel.containsKey(rankList.get(i-1))?qrel.get(rankList.get(i-1)):0;
				count++;
			}
			else if((i>1) & (count<n))
			{
				dcg += (qrel.containsKey(rankList.get(i-1))?qrel.get(rankList.get(i-1)):0)/(Math.log(i)/Math.log(2));
				count++;
			}
			else
			{
				break;
			}
		}
		// IDCG sums the top n grades with the same discount; rank 1 sets idcg directly, and n = 0
		// leaves idcg at 0, so the result is 0.
		int i = 1;
		for(String s: sorted_scoremap.keySet())
		{
			if((i==1) & (i<=n))
			{
				idcg = qrel.get(s);
			}
			else if(i>n)
			{
				break;
			}
			else
			{
				idcg += qrel.get(s)/(Math.log(i)/Math.log(2));
			}
			i++;
		}
		// Empty judgments, or only zero grades, score 0 as in the array variant.
		if(idcg != 0)
			return dcg/idcg;
		else
			return 0;
	}
	
	public static double getDCG(int[] list, int n)
	{
		double dcg = 0;
		// An n above the list length is clamped to that length and a notice is printed.
		if(list.length < n)
		{
			n = list.length;
			System.out.println("\"n\" in nDCG is heigher than size of rank-list hence, computing till size of ranklist = " + list.length);
		}
		for(int i=1; i<=n; i++)
		{
			if(i==1)
				dcg += list[i-1];
			else
				dcg += list[i-1]/(Math.log(i)/Math.log(2));
		}
		return dcg;
	}
	
	/**
	 * For main's run {5,4,5,2,1,0}, DCG = 5+4+5/1.585+2/2+1/2.322 = 13.585 and the ideal
	 * {5,5,4,2,1,0} gives 13.954, so nDCG@6 is about 0.974.
	 */
	public static double nDCG(int[] rankList, int[] idealRankList, int n)
	{
		double dcg = getDCG(rankList, n);
		double idcg = getDCG(idealRankList, n);
		if(idcg != 0)
			return dcg/idcg;
		else
			return 0;
	}
	
	/**
	 * Returns 1 over the position of the first entry above 0, or 0 if there is none; {0,1,1,0,1}
	 * gives 0.5.
	 */
	public static double meanReciprocalRank(int[] rankList) {
		int position = 1;
		double mrr = 0;
		for(int i = 0; i < rankList.length; ++i) {
			if(rankList[i] > 0) { mrr = (1.0 / (double) position); break; }
			++position;
		}
		return mrr;
	}
	
	/**
	 * Counts the qrel entries whose grade, truncated to int, is in relValues.
	 */
	public static int getTotalRelevantDocs(Map<String, Double> qrel, List<Integer> relValues)
	{
		int count = 0;
		for(String s: qrel.keySet())
		{
			if(relValues.contains(qrel.get(s).intValue()))
				count++;
		}
		return count;
	}
	
	/**
	 * Ids not in qrel get 0, and judged ids get 1 only when their truncated grade is in relValues.
	 */
	public static int[] getBinaryRankList(List<String> rankList, Map<String, Double> qrel, List<Integer> relValues) {
		int[] rl = new int[rankList.size()];

		int i = 0;
		for(String s: rankList) {
			if(qrel.containsKey(s)) rl[i] = (relValues.contains(qrel.get(s).intValue())) ? 1 : 0;
			else rl[i] = 0;
			++i;
		}
		return rl;
	}
	
	/**
	 * Docs missing from qrel are marked with 1, the others with their qrel value
	 * @param rankList
	 * @param qrel
	 * @return
	 */
	public static int[] getRankList(List<String> rankList, Map<String, Double> qrel)
	{
		int[] rl = new int[rankList.size()];
		int i=0;
		for(String s: rankList)
		{
			if(qrel.containsKey(s))
				rl[i] = qrel.get(s).intValue();
			else
				rl[i] = 1;
			i++;
		}
		return rl;
	}
	
	public static int[] getIdealRankList(Map<String, Double> qrel)
	{
		// Grades are truncated to int, sorted ascending, then reversed into the descending order
		// that getDCG expects for an ideal list.
		int[] iRL = new int[qrel.size()];
		int i=0;
		for(String s: qrel.keySet())
		{
			iRL[i] = qrel.get(s).intValue();
			i++;
		}
		Arrays.sort(iRL);
		ArrayUtils.reverse(iRL);
		return iRL;
	}
	
	public static int[] getIdealBinaryRankList(Map<String, Double> qrel, List<Integer> relValues) {
		// The same ordering puts all 1s before all 0s; the number of 1s equals
		// getTotalRelevantDocs for the same relValues.
		int[] iRL = new int[qrel.size()];

		int i = 0;
		for(String s: qrel.keySet()) {
			iRL[i] = (relValues.contains(qrel.get(s).intValue())) ? 1 : 0;
			++i;
		}
		Arrays.sort(iRL);
		ArrayUtils.reverse(iRL);
		return iRL;
	}
	
	public static void main(String[] args) {
		int[] rl = new int[]{5, 4, 5, 2, 1, 0};
		int[] iRL = rl.clone();
		Arrays.sort(iRL);
		ArrayUtils.reverse(iRL);
		System.out.println("nDCG@6 = " + nDCG(rl, iRL, 6));
		
		rl = new int[]{0, 1, 1, 0, 1};
		iRL = rl.clone();
		Arrays.sort(iRL);
		ArrayUtils.reverse(iRL);
		System.out.println("MAP = " + averagePrecision(rl, iRL));
		System.out.println("MRR = " + meanReciprocalRank(rl));
	}

}
