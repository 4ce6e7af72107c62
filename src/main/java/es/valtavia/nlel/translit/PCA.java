/*
 * Reads a matrix from a UTF-8 text file whose first line gives its row and column counts, keeps it
 * transposed in Vt, and projects vectors through it by matrix multiplication. loadMatrix must run
 * before getLatentVector, because Vt stays null until then.
 */
package es.valtavia.nlel.translit;

import es.valtavia.nlel.math.Matrix;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;

public class PCA
{
	double[][] Vt = null;
	public void loadMatrix(String path) throws IOException
	{
		BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(new File(path)), "UTF-8"));
		
		String line = "";
		
		// first line holds the matrix dimensions: rows columns
		line = br.readLine();
		
		String[] cols = line.split(" ");
		int rows = Integer.parseInt(cols[0].trim());
		int columns = Integer.parseInt(cols[1].trim());
		
		Vt = new double[rows][columns];
		
		for(int i = 0; i < rows; i++)
		{
			line = br.readLine();
			cols = line.split(" ");
			// Each row may hold at most `columns` space-separated numbers; cells it leaves out
			// keep the array's default 0.0.
			for(int j = 0; j < cols.length; j++)
				Vt[i][j] = Double.parseDouble(cols[j]);
		}
		br.close();
		
		Vt = Matrix.getTranspose(Vt);
	}
	public double[] getLatentVector(double[] dp)
	{
		double[][] newDP = new double[1][];
		newDP[0] = dp;
		
		// dp is wrapped as a one-row matrix, so the product has a single row, and row 0 is the
		// projected vector.
		return Matrix.multiply(newDP, Vt)[0];
	}
}
