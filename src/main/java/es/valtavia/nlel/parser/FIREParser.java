/*
 * Builds one document record at a time in the field d, either from a tagged text file whose date
 * is read from its file name or from a raw HTML page whose date the caller passes in, and then
 * writes it out as a small story file. Every parse method starts a new record whose id is the
 * given number padded with zeros to five digits, so each parse replaces the last one.
 * generateCLiNSSDocument only reads d, so it must be called after a parse, and it writes whichever
 * record was parsed last.
 */
package es.valtavia.nlel.parser;

import es.valtavia.nlel.utils.FileIO;

import java.io.File;
import java.io.IOException;

public class FIREParser {

	/**
	 * The record built by the most recent parse call; it is empty until one of the parse methods
	 * has run.
	 */
	Document d;
	
	public static void main(String[] args) {
	}
	
	/**
	 * The date comes from underscore-separated fields of the file name: for a name like
	 * "x_2010_05_17_y", parts 1 to 3 give year 2010, month 05 and day 17. A name with fewer than
	 * four fields throws an index exception. The +4 skips the "<HL>" tag itself.
	 */
	public void parseNavbharatTimesDocument(String path, int id) throws IOException {
		
		d = new Document(getInteger2String(id, 5));
		
		String data = FileIO.fileToString(new File(path));
		String fileName = new File(path).getName();
		String parts[] = fileName.split("_");
		d.year = parts[1];
		d.month = parts[2];
		d.day = parts[3];
		d.title = data.substring(data.indexOf("<HL>") + 4 , data.indexOf("</HL>"));
		d.content = data.substring(data.indexOf("<TEXT>") + 6, data.indexOf("</TEXT>"));
	}
	
	/**
	 * Here the date is eight packed digits in the fourth underscore field, so "20100517" gives
	 * year 2010, month 05 and day 17. No title is set, and the +6 skips "<TEXT>".
	 */
	public void parseGujaratSamacharDocument(String path, int id) throws IOException {
		
		d = new Document(getInteger2String(id, 5));
		
		String data = FileIO.fileToString(new File(path));
		String fileName = new File(path).getName();
		String parts[] = fileName.split("_");
		d.year = parts[3].substring(0, 4);
		d.month = parts[3].substring(4, 6);
		d.day = parts[3].substring(6, 8);
		d.content = data.substring(data.indexOf("<TEXT>") + 6, data.indexOf("</TEXT>"));
	}
	
	public void parseNavbharatTimesDocument(String data, int id, String day, String month, String year) throws IOException {
		
		d = new Document(getInteger2String(id, 5));
		d.year = year;
		d.month = month;
		d.day = day;

		if(data.contains("<title>")) {
			// The +7 skips "<title>". Trimming happens before the suffixes are removed, so a title
			// like "News - Site" keeps the space before the dash.
			d.title = data.substring(data.indexOf("<title>") + 7, data.indexOf("</title>")).trim();
		} else {
			d.title = "";
		}
		
		d.title = d.title.replace("- Navbharat Times", "");
		d.title = d.title.replace("- The Times of India", "");
		d.title = d.title.replace("- The Economic Times", "");
		
		// startIndex stays -1 when neither body marker occurs. When both occur, the class="Normal"
		// div is used.
		int startIndex = -1;
		if(data.contains("<div class=\"Normal\">"))
			startIndex = data.indexOf("<div class=\"Normal\">");
		else if(data.contains("<div id=\"mod-a-body-first-para\""))
			startIndex = data.indexOf("<div id=\"mod-a-body-first-para\"");
		
		// Only text up to the first "</div>" after the start marker is kept; a page with neither
		// marker gets empty content.
		int endIndex = data.indexOf("</div>", startIndex);
		
		System.out.println("Start = " + startIndex + "end = " + endIndex);
		// The slice starts at the marker itself, so the opening div tag is included and is then
		// removed by removeHTMLTags.
		String roughContent = (startIndex == -1) ? "" : data.substring(startIndex, endIndex);
		d.content = removeHTMLTags(roughContent);

	}
	
	public void parseTOIDocument(String data, int id, String day, String month, String year) throws IOException {
		
		d = new Document(getInteger2String(id, 5));
		d.year = year;
		d.month = month;
		d.day = day;

		if(data.contains("<title>")) {
			d.title = data.substring(data.indexOf("<title>") + 7, data.indexOf("</title>")).trim();
		} else {
			d.title = "";
		}
		
		// The longer dash-prefixed forms are removed first, so the bare names below only catch
		// forms left over without the dash.
		d.title = d.title.replace("- The Times of India", "");
		d.title = d.title.replace("Times of India", "");
		d.title = d.title.replace("Times Of India", "");
		
		d.title = d.title.replace("- The Economic Times", "");
		d.title = d.title.replace("Economic Times", "");
		
		
		int startIndex = -1;
		if(data.contains("<div class=\"Normal\">"))
			startIndex = data.indexOf("<div class=\"Normal\">");
		else if(data.contains("<div id=\"mod-a-body-first-para\""))
			startIndex = data.indexOf("<div id=\"mod-a-body-first-para\"");
		
		int endIndex = data.indexOf("</div>", startIndex);
		
		System.out.println("Start = " + startIndex + "end = " + endIndex);
		String roughContent = (startIndex == -1) ? "" : data.substring(startIndex, endIndex);
		d.content = removeHTMLTags(roughContent);

	}
	
	
	/**
	 * Deletes each run from a '<' to the next '>'. Entities such as &amp; stay, and a '<' with no
	 * later '>' is kept.
	 */
	public String removeHTMLTags(String text) {
		return text.replaceAll("\\<[^>]*>","");
	}
	
	public void generateCLiNSSDocument(String dir, String preamble) throws IOException {
		String data = "";
		
		data += "<story>\n";
		// The title comes through getTitle, while the date and content fields are read directly.
		data += "<title>" + d.getTitle() + "</title>\n";
		data += "<date>" + d.day + "-" + d.month + "-" + d.year + "</date>\n";
		data += "<content>" + d.content + "</content>\n";
		data += "</story>";
		
		// dir is joined as plain text, so it must end with a separator. For example, dir "out/",
		// month 05, day 17, preamble "p" and id 00042 give out/05/17/p-00042.txt.
		FileIO.stringToFile(new File(dir + d.month + "/" + d.day + "/" + preamble + "-" + d.id + ".txt"), data, false);
	}
	
	// Left-pads the number with zeros up to the given length
	public String getInteger2String(int number, int length) {
		 
		String id = "";
		int idLength = Integer.toString(number).length();
		
		// For example, 42 with length 5 gets three zeros and becomes "00042". A number with more
		// digits than length gets no zeros and is not cut.
		for(int i = 0; i < length - idLength; i++) {
			id += "0";
		}
		id = id + Integer.toString(number);
		 
		return id;
	}

}
