/*
 * Estimates one bias per input column as an averaged difference between the training data and its
 * reconstruction, and writes the values to a file one per line. main loads the data and
 * reconstruction matrices with fixed sizes of 13459 rows by 2978 columns. For each column it
 * combines the two column vectors through Matrix helpers and divides by the row count.
 */
package es.valtavia.nlel.deep;

import es.valtavia.nlel.math.Matrix;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintStream;

public class AdjustBiases {

	/**
	 * Sized to the 2978 columns passed as dim to both loaders in main.
	 */
	double bias[] = new double[2978];
	double error[] = new double[2978];
	double data[][];
	double recon[][];
	double momentum = 0.05;
	double eps = 0.0001;


	public static void main(String args[]) throws Exception {
		AdjustBiases adjust = new AdjustBiases();
		adjust.loadData("output/deep/en5x20000trainmovie-dicInputMatrix.txt", 13459, 2978);
		adjust.loadRecon("etc/recon_train.txt", 13459, 2978);

		double N = adjust.data.length;

		for ( int i=0; i<adjust.bias.length; i++ ) {
			// Column i of data and of recon are each wrapped as a one-row matrix. The first entry
			// of sumCols on their difference is divided by N, the number of data rows.
			adjust.bias[i] = Matrix.sumCols(Matrix.subtract(new double[][]{Matrix.getCol(adjust.data, i)}, new double[][]{Matrix.getCol(adjust.recon, i)}))[0]/N;
		}

		FileOutputStream fos = new FileOutputStream("etc/adjustedBiasNZ.txt");
		PrintStream p = new PrintStream(fos);
		for (int i=0; i<adjust.bias.length; i++) {
			p.println(adjust.bias[i]);
		}
		p.close();
		fos.close();
	}

	/**
	 * Each non-empty line holds space-separated "index:value" tokens with 0-based indices, e.g.
	 * "0:1.5 7:2" sets d[0]=1.5 and d[7]=2, and other entries stay 0.0. More lines than size
	 * throw, and fewer leave trailing rows null.
	 */
	public void loadData(String dataPath, int size, int dim) throws NumberFormatException, IOException {

		BufferedReader br = new BufferedReader(new FileReader(dataPath));
		String line = "";
		data = new double[size][];
		int count = 0;

		while((line=br.readLine()) != null) {
			if(line.length()>1) {
				double d[] = new double[dim];
				String tokens[] = line.split(" ");
				for(String token: tokens) {
					if(token.length()>1) {
						String cols[] = token.split(":");
						d[Integer.parseInt(cols[0].trim())] = Double.parseDouble(cols[1].trim());
					}
				}
				data[count] = d;
				count++;
			}
		}
		System.out.println("Data Read!"+data.length+" x "+data[0].length);
	}

	/**
	 * Dense layout: the i-th space-separated token fills column i. Tokens of one character, such
	 * as "0", are skipped and keep the default 0.0.
	 */
	public void loadRecon(String dataPath, int size, int dim) throws NumberFormatException, IOException {

		BufferedReader br = new BufferedReader(new FileReader(dataPath));
		String line = "";
		recon = new double[size][];
		int count = 0;

		while((line=br.readLine()) != null) {
			if(line.length()>1) {
				double d[] = new double[dim];
				String tokens[] = line.split(" ");
				for(int i=0; i< tokens.length; i++) {
					String token = tokens[i].trim();
					if(token.length()>1) {
						d[i] = Double.parseDouble(token);
					}
				}
				recon[count] = d;
				count++;
			}
		}
		System.out.println("Data Read!"+recon.length+" x "+recon[0].length);
	}

}
