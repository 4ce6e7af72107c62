package es.valtavia.nlel;

import java.io.File;

import org.apache.commons.io.FileUtils;

/**
 * Test helper: UTF-8 text files, and the folders a test makes at a program's absolute paths.
 */
public class TestFiles {

	public static void write(File f, String text) throws Exception {
		FileUtils.writeStringToFile(f, text, "UTF-8");
	}

	public static String read(File f) throws Exception {
		return FileUtils.readFileToString(f, "UTF-8");
	}

	/** The outermost of f and its folders that does not exist yet: what to delete afterwards. */
	public static File outermostMissing(File f) {
		File top = f;
		while (!top.getParentFile().exists())
			top = top.getParentFile();
		return top;
	}
}
