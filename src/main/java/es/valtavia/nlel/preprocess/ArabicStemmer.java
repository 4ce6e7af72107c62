package es.valtavia.nlel.preprocess;

import org.apache.lucene.analysis.ar.ArabicNormalizer;

/**
 * Arabic light stemming of a word, handed on to Lucene's ArabicNormalizer and ArabicStemmer.
 */
public class ArabicStemmer {

	ArabicNormalizer normalizer = new ArabicNormalizer();
	org.apache.lucene.analysis.ar.ArabicStemmer stemmer = new org.apache.lucene.analysis.ar.ArabicStemmer();

	public String stemWord(String word) {
		char[] s = word.toCharArray();
		int len = normalizer.normalize(s, s.length);
		len = stemmer.stem(s, len);
		return new String(s, 0, len);
	}
}
