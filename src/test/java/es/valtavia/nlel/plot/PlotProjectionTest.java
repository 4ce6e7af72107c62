/*
 * Checks that PlotProjection's two loaders read a points file and a terms file into parallel
 * arrays. Blank lines are dropped from both, so the nth point lines up with the nth term.
 */
package es.valtavia.nlel.plot;

import static org.junit.Assert.assertArrayEquals;

import java.io.File;

import org.apache.commons.io.FileUtils;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class PlotProjectionTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void loadersPairPointsAndTermsByNonEmptyLines() throws Exception {
		File points = tmp.newFile("2-d.dat"), terms = tmp.newFile("terms.dat");
		FileUtils.writeStringToFile(points, "0.1 0.2\n\n-0.3 0.4 7\n", "UTF-8");
		FileUtils.writeStringToFile(terms, "kamal\n\nकमल\n", "UTF-8");
		PlotProjection plot = new PlotProjection();
		plot.loadProjection(points.getPath());
		plot.loadTextdata(terms.getPath());
		// Point lines are kept as raw strings, extra third column included, not parsed into
		// numbers.
		assertArrayEquals(new String[] { "0.1 0.2", "-0.3 0.4 7" }, plot.projection);
		assertArrayEquals(new String[] { "kamal", "कमल" }, plot.data);
	}
}
