/*
 * Declares an entry point whose main method returns at once, doing nothing.
 */
package es.valtavia.nlel.deep;

public class RSM {

	public static void main(String[] args) {
	}

}
