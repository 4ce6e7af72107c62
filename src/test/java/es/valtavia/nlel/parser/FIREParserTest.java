/*
 * Tests FIREParser and the corpus program, which turn news pages into title, date and content and
 * write them as CLiNSS story documents under month/day folders with numbered names. One test runs
 * the corpus main in a child JVM against absolute source and output paths that it creates and
 * deletes. The other two call a parse method and then generateCLiNSSDocument, which writes what
 * the last parse left in the parser's d.
 */
package es.valtavia.nlel.parser;

import static es.valtavia.nlel.TestFiles.write;
import static es.valtavia.nlel.TestFiles.read;

import static org.junit.Assert.assertEquals;

import es.valtavia.nlel.ChildJvm;

import java.io.File;

import org.apache.commons.io.FileUtils;
import org.junit.Assume;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FIREParserTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void corpusMainTurnsEnglishPageFoldersIntoDatedDocuments() throws Exception {
		File top = new File("/media/msmith");
		// The test is skipped when the folder exists, so the finally block can delete it whole.
		Assume.assumeFalse(top.exists());
		// Source folders are named month_day, and the output nests the same parts as month/day.
		String src = "/media/msmith/data/clinss/english/toi/", out = "/media/msmith/data/clinss/english/temp/";
		try {
			// Only the div with class Normal becomes content. Its tags are removed, the br joins
			// two sentences without a space, and the title loses the text from the final " - "
			// onward but keeps the space before it.
			write(new File(src + "03_15/page1.html"), "<html><head><title>Sachin hits century - The Times of India</title></head>"
					+ "<body><div class=\"Normal\">Sachin <b>scored</b> 100.<br/>India won.</div><div>footer</div></body></html>");
			write(new File(src + "03_15/page2.html"), "<title>No body</title><div class=\"other\">x</div>");
			write(new File(src + "03_15/yearindex.html"), "<div class=\"Normal\">index</div>");
			// The program appends "source page<TAB>document name" lines to etc/log.txt under its
			// working folder, and that folder must already exist.
			new File(tmp.getRoot(), "etc").mkdir();
			ChildJvm.run(tmp.getRoot(), null, "es.valtavia.nlel.clinss.CorpusMain");
			// The year 2010 appears nowhere in the source path, so the program supplies it.
			assertEquals("<story>\n<title>Sachin hits century </title>\n<date>15-03-2010</date>\n"
					+ "<content>Sachin scored 100.India won.</content>\n</story>",
					read(new File(out + "03/15/english-document-00001.txt")));
			// Of the three pages, only page1 is written, which this check on the day folder
			// confirms.
			assertEquals(1, new File(out + "03/15").list().length);
			assertEquals("page1.html\tenglish-document-00001.txt\n", read(new File(tmp.getRoot(), "etc/log.txt")));
		} finally {
			FileUtils.deleteDirectory(top);
		}
	}

	@Test
	public void navbharatAndGujaratPagesBecomeCLiNSSDocuments() throws Exception {
		File nbt = new File(tmp.getRoot(), "nbt_2008_03_15_001.txt"), gs = new File(tmp.getRoot(), "gs_guj_news_20080316_7.txt");
		// Each date is read from its file name, 2008_03_15 in one and 20080316 in the other. The
		// number passed in becomes a five-digit, zero-padded suffix, so 42 becomes 00042.
		write(nbt, "<DOC><HL>दिल्ली में बारिश</HL><TEXT>आज बारिश हुई।</TEXT></DOC>");
		write(gs, "<DOC><TEXT>ગુજરાત સમાચાર</TEXT></DOC>");
		String out = tmp.getRoot() + "/out/";
		FIREParser p = new FIREParser();
		p.parseNavbharatTimesDocument(nbt.getPath(), 42);
		p.generateCLiNSSDocument(out, "hindi-document");
		assertEquals("<story>\n<title>दिल्ली में बारिश</title>\n<date>15-03-2008</date>\n<content>आज बारिश हुई।</content>\n</story>",
				read(new File(out + "03/15/hindi-document-00042.txt")));
		p.parseGujaratSamacharDocument(gs.getPath(), 7);
		p.generateCLiNSSDocument(out, "gujarati-document");
		// A document without a headline gets an empty title.
		assertEquals("<story>\n<title></title>\n<date>16-03-2008</date>\n<content>ગુજરાત સમાચાર</content>\n</story>",
				read(new File(out + "03/16/gujarati-document-00007.txt")));
		// This overload takes the page text and the day, month and year as separate strings. Its
		// output name is the prefix, a dash and the unpadded number.
		p.parseNavbharatTimesDocument("<title>Modi visit - Navbharat Times</title><div id=\"mod-a-body-first-para\"><p>Text <i>here</i></p></div>",
				123456, "01", "12", "2009");
		p.generateCLiNSSDocument(out, "nbt");
		assertEquals("<story>\n<title>Modi visit </title>\n<date>01-12-2009</date>\n<content>Text here</content>\n</story>",
				read(new File(out + "12/01/nbt-123456.txt")));
	}

	@Test
	public void pagesWithoutABodyDivGetEmptyContent() throws Exception {
		FIREParser p = new FIREParser();
		// When the body element is missing, both parsers leave the content empty rather than null.
		p.parseTOIDocument("<title>No body</title><div class=\"other\">x</div>", 1, "15", "03", "2010");
		assertEquals("", p.d.content);
		p.parseNavbharatTimesDocument("<title>No body</title>", 2, "15", "03", "2010");
		assertEquals("", p.d.content);
	}
}
