/*
 * Converts a tab-separated file of row, column and value triples into a sparse text layout ordered
 * by column, as the usage message shows. deepToSparseSVD reads the whole input into a map from
 * column to row values, keeping the highest row and column indices seen. It then writes a header
 * line followed by one block per column.
 */
package es.valtavia.nlel.data;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.util.HashMap;
import java.util.Map;

public class ConvertData {
	
	/**
	 * Needs both the input path and the output path; with fewer arguments it prints usage and
	 * exits with status 1.
	 */
	public static void main(String[] argv) throws NumberFormatException, IOException {
		if (argv.length < 2) {
			System.out.println("Usage: java -classpath bin/ es.valtavia.nlel.data.ConvertData <oct_sparse_file> <svdlibc_sparse_file>");
			System.exit(1);
		}
		
		ConvertData cd = new ConvertData();
		cd.deepToSparseSVD(argv[0], argv[1]);
	}
	
	/**
	 * Indices are taken as 1-based. A repeated (i, j) pair overwrites the stored value. A line
	 * with fewer than three tab-separated fields throws instead of being skipped.
	 */
	public void deepToSparseSVD(String inFile, String outFile) throws NumberFormatException, IOException {
		
		BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(new File(inFile)), "UTF-8"));
		Map<Integer,Map<Integer,Double>> data = new HashMap<Integer, Map<Integer,Double>>();
		String line = "";
		int nonZero = 0;
		int row = 0;
		int columns = 0;
		while ((line = br.readLine()) != null) {
			int i,j;
			double value;
			String[] cols = line.split("\t");
			i = Integer.parseInt(cols[0].trim());
			j = Integer.parseInt(cols[1].trim());
			value = Double.parseDouble(cols[2].trim());
			if ( i > row )
				row = i;
			if ( j > columns )
				columns = j;
			if ( value > 0 )
				nonZero++;
			
			// Only positive values are stored, and nonZero counts them. columns, like row, is the
			// highest index read.
			if ( !data.containsKey(j) && value > 0) {
				Map<Integer,Double> inner = new HashMap<Integer, Double>();
				inner.put(i, value);
				data.put(j, inner);
			}
			else {
				if ( value > 0 )
					data.get(j).put(i, value);
			}
				
		}
		br.close();
		
		FileOutputStream fos = new FileOutputStream(outFile);
		PrintStream p = new PrintStream(fos);
		// The header is the highest row index, the highest column index and the count of positive
		// values, e.g. "3 2 1" for a single line "3\t2\t0.5".
		p.println(row+" "+columns+" "+nonZero);
		// Every column 1 to columns is written, one with no stored value as count 0. For example,
		// "3\t2\t0.5" prints "2 0.5" under column 2.
		for (int i=1; i<=columns; i++) {
			if ( !data.containsKey(i) )
				data.put(i, new HashMap<Integer, Double>());
			p.println(data.get(i).size());
			for ( int j : data.get(i).keySet() )
				p.println((j-1)+" "+data.get(i).get(j));
		}
		p.close();
		
	}
	
}
