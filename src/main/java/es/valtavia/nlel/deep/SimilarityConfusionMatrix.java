/*
 * Reads a projections file of space-separated numbers, skipping lines that start with #, into a
 * matrix whose rows are vectors keyed by column position. It then writes their pairwise cosine
 * scores from SimilarityMeasures to a confusion file.
 */
package es.valtavia.nlel.deep;

import es.valtavia.nlel.eval.SimilarityMeasures;
import es.valtavia.nlel.structures.Matrix;

import gnu.trove.map.hash.TIntFloatHashMap;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

public class SimilarityConfusionMatrix {
	public static void main(String[] args) throws IOException{
		BufferedReader br = new BufferedReader(new FileReader("/home/user/workspace/autoencoder_mycode/projections10"));
		String line = "";
		int dim = 10, i=0;
		Matrix matrix = new Matrix(dim);
		int row = 0;
		while((line=br.readLine())!=null){
			if(!line.startsWith("#")){
			TIntFloatHashMap vec= new TIntFloatHashMap();
			String[] cols = line.trim().split(" ");
				for(i=0;i<cols.length;i++){
					vec.put(i, Float.parseFloat(cols[i]));
				}
				// row advances only on data lines, so rows are numbered from 0 without gaps.
				matrix.m.put(row++, vec);
			}
		}
		br.close();
		SimilarityMeasures.cosineScore(matrix).printMatrix("output/deep/10Confusion.txt");
	}
}
