package es.valtavia.nlel.parser;

/**
 * A parsed news page: id, date and text.
 */
public class Document {

	String id;
	String year;
	String month;
	String day;
	String title = "";
	String content = "";

	public Document(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}
}
