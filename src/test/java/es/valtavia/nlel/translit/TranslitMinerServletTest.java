/*
 * Starts the transliteration web application in an embedded server, once for the whole class, and
 * posts terms to /translit. Before the start, it writes a small model, feature index and lexicon
 * under the absolute folder the servlet's init reads. It also computes the expected candidate list
 * directly with TransliterationMiner, for comparison with the page. The server runs in a separate
 * class loader and is started and stopped by reflection, and the folders created are removed
 * afterwards.
 */
package es.valtavia.nlel.translit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import es.valtavia.nlel.TestFiles;
import es.valtavia.nlel.deep.AutoencoderWeights;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.OutputStream;
import java.lang.reflect.Proxy;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLClassLoader;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.junit.AfterClass;
import org.junit.Assume;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Posts to the web application running in an embedded Jetty, with a small model at the absolute
 * paths TranslitMinerServlet.init reads (created here, removed afterwards).
 */
public class TranslitMinerServletTest {

	@ClassRule
	public static TemporaryFolder tmp = new TemporaryFolder();

	static final File NEMO = new File("/home/someuser/workspace/Nemo");
	/**
	 * This is set only after the assumption passes, so a skipped class deletes nothing.
	 */
	static File created;
	/**
	 * The helper class as loaded by the separate loader, not the copy this test compiles against.
	 */
	static Class<?> jetty;
	static int port;
	static List<String> expected;

	@BeforeClass
	public static void startWebApp() throws Exception {
		// never overwrite a real model
		Assume.assumeFalse(NEMO.exists());
		created = TestFiles.outermostMissing(NEMO);
		File obj = new File(NEMO, "objects/deep/translit"), features = new File(NEMO, "etc/translit/feature-id-model1.txt");
		obj.mkdirs();
		AutoencoderWeights.write(new File(obj, "fineenrsmweights20linear"), 6, 5, 4, 4, 3, 4, 4, 5, 6);
		// Feature ids 1 to 6: three Latin unigrams, two bigrams and one Devanagari letter.
		FileUtils.writeStringToFile(features, "a\t1\nb\t2\nc\t3\nab\t4\nbc\t5\n\u0915\t6\n", "UTF-8");
		FileUtils.writeStringToFile(tmp.newFile("lexicon.txt"), "abc\n\u0915\u0915\ncab\nbca\n\u0915\n", "UTF-8");
		// init reads etc/translit/lexicon.txt only when the projected data is missing: it is made
		// here from the lexicon above, and the expected candidates with it
		TransliterationMiner tm = new TransliterationMiner();
		tm.setGrams(new int[] { 1, 2 });
		tm.loadModel1Network(new File(obj, "fineenrsmweights20linear").getPath(), true, "linear");
		tm.loadFeatureIndex(features.getPath());
		// When the two .obj files are missing, loadData builds them from the lexicon. Writing them
		// here means the servlet finds them and never needs etc/translit/lexicon.txt.
		tm.loadData(new File(obj, "termIndexModel1Songs.obj").getPath(), new File(obj, "projectedDataModel1Songs.obj").getPath(),
				new File(tmp.getRoot(), "lexicon.txt").getPath(), 1);
		// 0.95 is the threshold the page reports when no theta is posted, so the expected list
		// matches the default run.
		expected = tm.topTerms("cab", "cosine", 0.95, false);
		List<URL> urls = new ArrayList<URL>();
		// Leaves out the old Jasper, JSP 2.1 and JDT jars, matching either path separator.
		for (String e : System.getProperty("java.class.path").split(File.pathSeparator))
			if (!e.matches(".*(jasper-runtime|jasper-compiler|jsp-2\\.1|[/\\\\]jdt[/\\\\]core[/\\\\]).*"))
				urls.add(new File(e).toURI().toURL());
		// The parent is the system loader's parent, so every test-classpath class resolves only
		// through this loader. That is why the helper is reached through reflection.
		jetty = new URLClassLoader(urls.toArray(new URL[0]), ClassLoader.getSystemClassLoader().getParent())
				.loadClass(JettyWebApp.class.getName());
		// The webapp path is relative to the JVM's working folder. start returns the port the
		// server bound.
		port = (Integer) jetty.getMethod("start", String.class).invoke(null, "src/main/webapp");
	}

	@AfterClass
	public static void stopWebApp() throws Exception {
		// Both fields may still be null when startWebApp was skipped or failed early.
		if (jetty != null)
			jetty.getMethod("stop").invoke(null);
		if (created != null)
			FileUtils.deleteDirectory(created);
	}

	static String post(String term, String theta) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL("http://localhost:" + port + "/translit").openConnection();
		c.setDoOutput(true);
		OutputStream out = c.getOutputStream();
		// Only the term is URL-encoded; theta is sent as given, and an empty theta falls back to
		// the default.
		out.write(("newterm=" + URLEncoder.encode(term, "UTF-8") + "&newtheta=" + theta).getBytes("UTF-8"));
		out.close();
		// The status is checked first, because getInputStream throws for an error status.
		assertEquals(200, c.getResponseCode());
		return IOUtils.toString(c.getInputStream(), "UTF-8");
	}

	@Test
	public void postedTermListsItsCandidates() throws Exception {
		String page = post("cab", "");
		assertTrue(page.contains("Threshold: 0.95"));
		List<String> candidates = new ArrayList<String>();
		// The dot does not match a newline, so each candidate must sit in its own single-line li
		// element.
		Matcher m = Pattern.compile("<li>(.*)</li>").matcher(page);
		while (m.find())
			candidates.add(m.group(1));
		// The query term comes first, since it scores cosine 1 against itself.
		assertEquals("cab", candidates.get(0));
		assertEquals(expected, candidates);
	}

	@Test
	public void emptyTermGivesNA() throws Exception {
		String page = post("", "");
		assertTrue(page.contains("Term: NA"));
		assertFalse(page.contains("<li>"));
	}

	@Test
	public void plainGetShowsTheDefaultThreshold() throws Exception {
		// A GET with no parameters and one with an empty theta both show the default threshold.
		for (String query : new String[] { "", "?newterm=cab&newtheta=" }) {
			HttpURLConnection c = (HttpURLConnection) new URL("http://localhost:" + port + "/translit" + query).openConnection();
			assertEquals(200, c.getResponseCode());
			assertTrue(IOUtils.toString(c.getInputStream(), "UTF-8").contains("Threshold: 0.95"));
		}
	}

	@Test
	public void initFailsWhenTheModelDoesNotLoad() throws Exception {
		// Moving the weights aside makes a fresh init fail. The running server already holds its
		// model, and the finally block restores the file.
		File w = new File(NEMO, "objects/deep/translit/fineenrsmweights20linear"), saved = new File(w.getPath() + ".saved");
		assertTrue(w.renameTo(saved));
		// one object as both the config and its context, which gives no dispatcher
		Object config = Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { ServletConfig.class, ServletContext.class },
				(proxy, m, a) -> m.getName().equals("getServletContext") ? proxy : null);
		try {
			new TranslitMinerServlet().init((ServletConfig) config);
			fail("init went on without the model");
		} catch (ServletException e) {
			// The missing weights file surfaces as the ServletException's cause.
			assertTrue(e.getCause() instanceof FileNotFoundException);
		} finally {
			saved.renameTo(w);
		}
	}
}
