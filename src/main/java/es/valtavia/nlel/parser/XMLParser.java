/*
 * Holds an empty entry point and nothing else.
 */
package es.valtavia.nlel.parser;

public class XMLParser {

	public static void main(String[] args) {
	}

}
