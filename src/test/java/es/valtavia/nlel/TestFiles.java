package es.valtavia.nlel;

import java.io.File;

import org.apache.commons.io.FileUtils;

/**
 * Test helper: UTF-8 text files.
 */
public class TestFiles {

	public static void write(File f, String text) throws Exception {
		FileUtils.writeStringToFile(f, text, "UTF-8");
	}

	public static String read(File f) throws Exception {
		return FileUtils.readFileToString(f, "UTF-8");
	}
}
