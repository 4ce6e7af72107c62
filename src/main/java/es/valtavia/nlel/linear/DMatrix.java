/*
 * Pairs a language tag with a Matrix of docs rows by dim columns.
 */
package es.valtavia.nlel.linear;

import es.valtavia.nlel.structures.Matrix;

class DMatrix
{
	String lang;
	Matrix D;
	
	public DMatrix(String lang, int docs, int dim)
	{
		this.lang = lang; //Language
		D = new Matrix(docs, dim);
	}
}
