/*
 * Shows words as a labelled 2-D scatter plot in a window. The two loaders read parallel UTF-8
 * files, one with a coordinate pair per line and one with a label per line, and both skip empty
 * lines, so the j-th non-empty line of one file pairs with the j-th of the other. main must run
 * both loaders before it builds the point and label arrays.
 */
package es.valtavia.nlel.plot;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JFrame;

import org.math.plot.FrameView;
import org.math.plot.Plot2DPanel;
import org.math.plot.plots.ScatterPlot;

public class PlotProjection {

	/**
	 * data holds the labels and projection holds the coordinate lines; the same index refers to
	 * the same point in both.
	 */
	String[] data = null;
	String[] projection = null;
	public static void main(String[] args) throws IOException {
		PlotProjection plot = new PlotProjection();
		plot.loadProjection("/home/jdoe/workspace/2014/publish/sigir/paper/data/300-lexicon-2-d.dat");
		plot.loadTextdata("/home/jdoe/workspace/2014/publish/sigir/paper/data/300-lexicon-terms.dat");

		Plot2DPanel plotPanel = new Plot2DPanel();
		String[] tags = null;
		// The number of points comes from the label file, so the projection file needs at least as
		// many non-empty lines or indexing fails.
		double[][] XYZ = new double[plot.data.length][2];
		tags = new String[XYZ.length];
		for(int j = 0; j < XYZ.length; j++) {
			// Columns are split on single spaces, and only the first two are used as x and y; for
			// example, "0.5 -1.2" gives the point (0.5, -1.2). A doubled space yields an empty
			// column, which fails to parse.
			String[] cols = plot.projection[j].trim().split(" ");
			XYZ[j][0] = Double.parseDouble(cols[0].trim());
			XYZ[j][1] = Double.parseDouble(cols[1].trim());
			tags[j] =  plot.data[j];
		}
		
		plotPanel.addScatterPlot("TestData", XYZ);
		((ScatterPlot)plotPanel.getPlot(0)).setTags(tags);
		// getPlot(0) is the scatter plot just added, so each point shows its label.
		plotPanel.setLegendOrientation("South");
		new FrameView(plotPanel).setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);

		
		
	}
	
	/**
	 * This loader is the same as loadProjection except for the field it fills.
	 */
	public void loadTextdata(String dataFile) throws IOException {
		
		BufferedReader br = new BufferedReader(new InputStreamReader(
				new FileInputStream(new File(dataFile)), "UTF-8"));
		List<String> data1 = new ArrayList<String>();
		String line = "";
		while ((line = br.readLine()) != null) {
			if (line.length() > 0)
				data1.add(line);

		}
		br.close();
		data = data1.toArray(new String[data1.size()]);

	}

	public void loadProjection(String dataFile) throws IOException {
		
		BufferedReader br = new BufferedReader(new InputStreamReader(
				new FileInputStream(new File(dataFile)), "UTF-8"));
		List<String> data1 = new ArrayList<String>();
		String line = "";
		while ((line = br.readLine()) != null) {
			if (line.length() > 0)
				data1.add(line);
		}
		br.close();
		projection = data1.toArray(new String[data1.size()]);
	}
}
