/*
 * Loads a sparse matrix from lines of row, column and value into nested Trove maps keyed first by
 * row, then by column.
 */
package es.valtavia.nlel.data;

import gnu.trove.map.hash.TIntDoubleHashMap;
import gnu.trove.map.hash.TIntObjectHashMap;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;

public class Handler {

	public static TIntObjectHashMap<TIntDoubleHashMap> loadSparseMatrix(String file) throws IOException {
		TIntObjectHashMap<TIntDoubleHashMap> m = new TIntObjectHashMap<TIntDoubleHashMap>();
		BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(new File(file)), "UTF8"));
		String line = "";
		while ( (line = br.readLine()) != null ) {
			int i,j;
			String[] cols = null;
			double val;
			// Space is tried before tab, so a line holding both is split on spaces; a line with
			// neither is reported and skipped.
			if ( line.contains(" ") )
				cols = line.split(" ");
			else if ( line.contains("\t") )
				cols = line.split("\t");
			else {
				System.err.println("Handler: InputFile not properly indented.");
				continue;
			}
			i = Integer.parseInt(cols[0].trim());
			j = Integer.parseInt(cols[1].trim());
			val = Double.parseDouble(cols[2].trim());
			// A row's inner map is created on its first entry; later entries for the same (i, j)
			// replace the earlier value.
			if ( ! m.contains(i) ) {
				TIntDoubleHashMap inner = new TIntDoubleHashMap();
				inner.put(j, val);
				m.put(i, inner);
			}
			else {
				m.get(i).put(j, val);
			}
		}
		br.close();
		return m;
	}
}
