/*
 * Loads small training and test projection files into InvestigateModel. It checks that
 * getTopSentences scores every training row by its cosine with one test row and orders the result
 * by that score, and that loadData reads sentences by index.
 */
package es.valtavia.nlel.mt;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.File;
import java.util.TreeMap;

import org.apache.commons.io.FileUtils;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class InvestigateModelTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void topSentencesAreTrainingIndexesByDescendingCosine() throws Exception {
		File train = tmp.newFile("train.dat"), test = tmp.newFile("test.dat"), sent = tmp.newFile("train.eng");
		// All five lines are rows, including "3 4", and the double space still yields two values.
		// Against the test row (0,2): (3,4) scores 8/(5·2) = 0.8, (0,5) scores 1, (1,1) scores
		// sqrt(0.5), and (2,0) and (-2,0) score 0.
		FileUtils.writeStringToFile(train, "3 4\n0  5\n2 0\n1 1\n-2 0\n", "UTF-8");
		FileUtils.writeStringToFile(test, "0 2\n", "UTF-8");
		FileUtils.writeStringToFile(sent, "s0\n\ns1\n", "UTF-8");
		InvestigateModel enq = new InvestigateModel();
		enq.train = enq.loadProjection(train.getPath());
		enq.test = enq.loadProjection(test.getPath());
		// The keys come out by descending score, not by index, so the map is ordered on its
		// values.
		TreeMap<Integer, Double> scores = enq.getTopSentences(0);
		// 2 and 4 score 0 alike and both stay
		assertArrayEquals(new Integer[] { 1, 0, 3, 2, 4 }, scores.keySet().toArray());
		assertEquals(0.8, scores.get(0), 1e-12);
		assertEquals(Math.sqrt(0.5), scores.get(3), 1e-12);
		assertEquals(0.0, scores.get(4), 0);
		// The blank line is dropped, so index 1 is the second non-empty sentence.
		assertEquals("s1", enq.loadData(sent.getPath()).get(1));
	}
}
