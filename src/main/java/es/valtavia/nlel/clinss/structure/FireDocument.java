/*
 * Holds a CLiNSS document's id, title and date parts as strings, filled through the setters;
 * getTitle is the only getter, so the title is the only field read back.
 */
package es.valtavia.nlel.clinss.structure;

/**
 * A CLiNSS document as read back from the database.
 */
public class FireDocument {

	String id;
	String title;
	String year;
	String month;
	String day;

	public void setId(String id) {
		this.id = id;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getTitle() {
		return title;
	}

	public void setYear(String year) {
		this.year = year;
	}

	public void setMonth(String month) {
		this.month = month;
	}

	public void setDay(String day) {
		this.day = day;
	}
}
