package es.valtavia.nlel.deep;

import java.io.File;
import java.io.IOException;

import org.apache.commons.io.FileUtils;

/**
 * Test helper: writes w1 .. w<n-1> for layer sizes n in Octave's text format, as Autoencoder
 * reads them, with fixed made-up values.
 */
public class AutoencoderWeights {

	public static File write(File f, int... sizes) throws IOException {
		StringBuilder s = new StringBuilder("# Created by a test\n");
		for (int l = 0; l + 1 < sizes.length; l++) {
			s.append("# name: w" + (l + 1) + "\n# type: matrix\n# rows: " + (sizes[l] + 1) + "\n# columns: " + sizes[l + 1] + "\n");
			for (int i = 0; i <= sizes[l]; i++) {
				for (int j = 0; j < sizes[l + 1]; j++)
					s.append(" " + Math.sin(1 + 3 * i + 7 * j + 11 * l));
				s.append("\n");
			}
			s.append("\n\n");
		}
		FileUtils.writeStringToFile(f, s.toString(), "UTF-8");
		return f;
	}
}
