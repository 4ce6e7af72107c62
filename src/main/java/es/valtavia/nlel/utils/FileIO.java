/*
 * Static UTF-8 file helpers: fileToString reads a whole file into one string, stringToFile writes
 * or appends a string and first creates any missing parent folders, and copy streams raw bytes
 * from one file to another.
 */
package es.valtavia.nlel.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;

public class FileIO {

	/**
	 * Reads the whole file as UTF-8 text.
	 */
	public static String fileToString(File file) throws IOException {
		InputStream in = new FileInputStream(file);
		// The buffer is sized from the file's length at open time; if the file turns out shorter,
		// read returns -1, the loop stops, and only the bytes actually read are decoded.
		byte[] data = new byte[(int) file.length()];
		int read = 0;
		while (read < data.length) {
			int n = in.read(data, read, data.length - read);
			if (n < 0)
				break;
			read += n;
		}
		in.close();
		return new String(data, 0, read, "UTF-8");
	}

	/**
	 * Writes the text as UTF-8, after the file's content when append is true; missing parent
	 * folders are created.
	 */
	public static void stringToFile(File file, String data, boolean append) throws IOException {
		// The path is made absolute first so that a bare file name still has a parent folder to
		// create.
		File parent = file.getAbsoluteFile().getParentFile();
		if (parent != null)
			parent.mkdirs();
		Writer w = new OutputStreamWriter(new FileOutputStream(file, append), "UTF-8");
		w.write(data);
		w.close();
	}

	public static void copy(File from, File to) throws IOException {
		InputStream in = new FileInputStream(from);
		OutputStream out = new FileOutputStream(to);
		byte[] buf = new byte[8192];
		int n;
		while ((n = in.read(buf)) > 0)
			out.write(buf, 0, n);
		in.close();
		out.close();
	}
}
