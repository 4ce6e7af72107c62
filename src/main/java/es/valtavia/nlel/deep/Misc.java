/*
 * Holds small helpers: stemming a word with a Terrier stemmer class picked by name, running a term
 * through a one-stage Terrier pipeline, and drawing multinomial samples with knowceans.
 */
package es.valtavia.nlel.deep;

import java.io.IOException;

import org.knowceans.util.Samplers;
import org.terrier.terms.BaseTermPipelineAccessor;
import org.terrier.terms.Stemmer;
import org.terrier.terms.TermPipelineAccessor;

public class Misc {

	public static void main(String[] args) throws IOException, ClassNotFoundException, InstantiationException,
			IllegalAccessException {
		// Ten probabilities summing to 1.0, eight of 0.1 plus 0.02 and 0.18.
		double[] prob={0.1,0.1,0.1,0.1,0.1,0.1,0.1,0.1,0.02,0.18};
		int n=50;
		int[] samples = getSamples(n, prob);
		for (int i=0; i<samples.length; i++)
			System.out.println(i+" "+samples[i]);
	}

	public static String stem(String s, String stemmer) throws ClassNotFoundException, InstantiationException,
			IllegalAccessException {
		// The stemmer name is resolved inside the org.terrier.terms package.
		Class stemmerClass = Class.forName("org.terrier.terms." + stemmer);
		Stemmer demo = (Stemmer) stemmerClass.newInstance();
		return demo.stem(s);
	}

	public static String process(String s, String pipe) {
		TermPipelineAccessor tpa = new BaseTermPipelineAccessor(new String[] { pipe });
		return tpa.pipelineTerm(s);
	}
	
	public static int[] getSamples(int n, double[] prob){
		return Samplers.randMultFreqs(prob, n);
	}

}
