package es.valtavia.nlel.wrapper;

import es.valtavia.nlel.external.ExecCommand;
import es.valtavia.nlel.utils.FileIO;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.SortedSet;
import java.util.TreeSet;

/**
 * 
 * This class implements a Java wrapper to the SVMLight. SVMLight is not part
 * of this code, therefore it is necessary to download SVMLight from its
 * official website
 * <a href="http://svmlight.joachims.org/">svmlight.joachims.org</a> and install
 * to each machine, where this class is going to be used.
 */

public class SVMLight {

	/**
	 * The system path, where the SVMLight
	 * {@linkplain http://svmlight.joachims.org/ SVMLight} is located. For
	 * instance:
	 * <ul>
	 * <li>Linux:
	 * {@code String path="/opt/svm-light_linux32/"}</li>
	 * <li>Windows:
	 * {@code String path="C:\\Program Files\\svm-light_win32\\"}</li>
	 * </ul>
	 */
	String path;
	/**
	 * Training file name
	 */
	String trainFile;
	/**
	 * Validation file name
	 */
	String valiFile;
	/**
	 * Test file name
	 */
	String testFile;
	/**
	 * Model file name
	 */
	String model;
	/**
	 * Suffix, which is attached to the model file name
	 */
	String suffix;

	/**
	 * If true, the learning step is given a waiting time that depends on the
	 * parameter C
	 */
	boolean sleep;
	/**
	 * If true, the parameter estimation is carried out.
	 */
	boolean tune;

	/**
	 * To initialize the system path, where the
	 * {@linkplain http://svmlight.joachims.org/ SVMLight} code is located. For
	 * instance:
	 * <ul>
	 * <li>Linux:
	 * {@code String path="/opt/svm-light_linux32/"}</li>
	 * <li>Windows:
	 * {@code String path="C:\\Program Files\\svm-light_win32\\"}</li>
	 * </ul>
	 * 
	 * @param pathToSVMLight
	 *            Path to the SVMLight software in the system
	 */
	public SVMLight(String pathToSVMLight) {
		// Only "/" is checked, so a path without it gets one appended. For example, "/opt/svm"
		// becomes "/opt/svm/".
		if (pathToSVMLight.endsWith("/")) {
			path = pathToSVMLight;
		} else {
			path = pathToSVMLight + "/";
		}
	}

	/**
	 * To learn model using the default parameter from the training data file,
	 * which can be located any where in the system. It saves the model file in
	 * the {@code objects/svmlight/} folder.
	 * 
	 * @throws InterruptedException
	 *             It is a Java Exception object
	 */
	public void learnDefault() throws InterruptedException {
		String command = "";

		// This writes model-<suffix>.obj, the same file that test(String) and classify read. The
		// path is relative to the working directory.
		command = path + "svm_learn " + " -v 1 " + trainFile + " "
				+ "objects/svmlight/model-" + suffix + ".obj";

		new ExecCommand(command, 5);
	}

	/**
	 * To learn model using the specific parameter C from the training data
	 * file, which can be located any where in the system
	 * 
	 * @param paramC
	 *            {@code C} Parameter of SVMLight software
	 * @throws InterruptedException
	 *             To throw it
	 */
	public void learn(double paramC) throws InterruptedException {
		String s = null;
		String command = "";

		// The model goes to the "-temp" file, which learn() validates and copies over
		// model-<suffix>.obj only when it scores better.
		command = path + "svm_learn -c " + paramC + " -v 1 " + trainFile + " "
				+ "objects/svmlight/model-" + suffix + "-temp" + ".obj";

		if (sleep) {
			// C in (0.01, 0.1] waits 45 s and C in (0.1, 1) waits 60 s. Every other C, including C
			// <= 0.01 and C >= 1, waits 85 s.
			int sec = 25; // In seconds
			if (paramC > 0.01 && paramC <= 0.1) {
				sec = 45;
			} else if (paramC > 0.1 && paramC < 1.0) {
				sec = 60;
			} else {
				sec = 85;
			}

			new ExecCommand(command, sec);
		} else {
			new ExecCommand(command);
		}

	}

	/**
	 * To learn model using the parameter C from the training data file, which
	 * can be located any where in the system. It saves the model file in the
	 * {@code objects/svmlight} folder.
	 * 
	 * @throws IOException
	 *             Throw an exception or an error
	 * @throws InterruptedException
	 *             Throw an Exception
	 */
	public void learn() throws IOException, InterruptedException {

		String s = null;
		double tempScore = 0;
		double bestScore = 0;

		if (tune) {
			System.out.println("[info] Training by tuning parameter C..");

			// There are 14 values from 0.0001 to 10. Each one is trained and validated in this
			// order, overwriting the same temp model.
			double[] paramC = { 0.0001, 0.0005, 0.001, 0.002, 0.005, 0.01,
					0.05, 0.1, 0.2, 0.5, 1.0, 2.0, 5.0, 10.0 };

			for (int i = 0; i < paramC.length; i++) { // to learn
														// models

				// To learn model usign svm_learn program
				learn(paramC[i]);

				// To test (classify) the validation file
				tempScore = test(valiFile, suffix + "-temp");

				// To copy the best model with the best model name
				if (tempScore > bestScore) {
					// bestScore starts at 0 and the test is strict, so on ties the smaller C seen
					// earlier is kept. If every C scores 0, model-<suffix>.obj is never written
					// here.
					File model = new File("objects/svmlight/model-" + suffix
							+ ".obj");
					File bestModel = new File("objects/svmlight/model-"
							+ suffix + "-temp" + ".obj");

					FileIO.copy(bestModel, model);

					bestScore = tempScore;

					System.out.println("ParamC: " + paramC[i]
							+ "\tValidateScore: " + tempScore);
				}
			}
		} else {
			System.out.println("[info] The default parameters are selected..");
			learnDefault();
		}

	}

	/**
	 * To add existing model.
	 * 
	 * @param modelFile
	 *            Path to an existing model.
	 */
	public void loadModel(String modelFile) {
		this.model = modelFile;
	}

	/**
	 * To test learned models
	 * 
	 * @param testFile
	 *            Test file name
	 * @param tempSuffix
	 *            Suffix of the model file to be tested
	 * @return the accuracy on the given data
	 * @throws IOException
	 *             Throw an exception or an error
	 */
	public double test(String testFile, String tempSuffix) throws IOException {

		// This replaces any path set by loadModel, so later calls see the model tested last.
		model = "objects/svmlight/model-" + tempSuffix + ".obj";

		String command = "";

		command = path + "svm_classify -v 1 " + testFile + " " + model + " "
				+ "objects/svmlight/tempOutFile.txt" + " >  "
				+ "objects/svmlight/tempScore.txt";

		new ExecCommand(command);

		String out = FileIO.fileToString(new File(
				"objects/svmlight/tempScore.txt"));
		// If the output lacks this label, indexOf returns -1 and substring throws
		// StringIndexOutOfBoundsException.
		out = out.substring(out.indexOf("Accuracy on test"));
		// The number is read between the first ":" and the first "%" after the "Accuracy on test"
		// label. For example, "Accuracy on test set: 85.00% (...)" yields " 85.00", which
		// parseDouble accepts because it ignores surrounding whitespace.
		double score = Double.parseDouble(out.substring(out.indexOf(":") + 1,
				out.indexOf("%")));

		System.out.println("Accuracy on validation/test data: " + score);

		return score;
	}

	/**
	 * To test learned models
	 * 
	 * @param testFile
	 *            Test file
	 * @return always 0
	 * @throws IOException
	 *             Throw an exception or an error
	 */
	public double test(String testFile) throws IOException {

		double score = 0;
		String command = "";

		command = path + "svm_classify -v 1 " + testFile + " "
				+ "objects/svmlight/model-" + suffix + ".obj" + " "
				+ "objects/svmlight/tempOutFile.txt";

		new ExecCommand(command);

		return score;
	}

	/**
	 * To classify the sample given in parameter.
	 * 
	 * @param samples
	 *            Samples to be classify
	 * @return the classification scores of the given samples.
	 * @throws IOException
	 *             Throw an exception or an error
	 */
	public double[] classify(List<Map<Integer, Double>> samples)
			throws IOException {

		String data = "";

		for (Map<Integer, Double> sample : samples) {
			// Every line carries the label 1 to fit the "label index:value" format. The returned
			// scores come only from the classifier output file.
			data += "1 ";

			// To sort the features (keys) and store them to set
			SortedSet<Integer> keySet = new TreeSet<Integer>(sample.keySet());
			for (int i : keySet) {
				data += i + ":" + sample.get(i) + " ";
			}

			data += "\n";
		}

		// All instances use these fixed file names under objects/svmlight, so calls from separate
		// instances must not overlap.
		FileIO.stringToFile(new File("objects/svmlight/tempTest.txt"), data,
				false);

		String command = "";

		command = path + "svm_classify -v 0 " + "objects/svmlight/tempTest.txt"
				+ " " + "objects/svmlight/model-" + suffix + ".obj" + " "
				+ "objects/svmlight/testScores.txt";

		new ExecCommand(command);

		String out = FileIO.fileToString(new File(
				"objects/svmlight/testScores.txt"));

		// There is one score per line, in the same order as the samples. For an empty list or
		// empty output, split gives one empty string and parseDouble throws NumberFormatException.
		String[] points = out.split("\n");

		double[] scores = new double[points.length];
		for (int i = 0; i < points.length; i++) {
			scores[i] = Double.parseDouble(points[i].trim());
		}

		return scores;
	}

	/**
	 * To set the suffix attached to the model file name
	 * 
	 * @param suffix
	 *            Suffix attached to the model file name
	 */
	public void setSuffix(String suffix) {
		this.suffix = suffix;
	}

	/**
	 * To set the tuning of parameter for training
	 * 
	 * @param tune
	 *            If true, model is trained on the set of different C
	 *            hyper-parameter and the best model (on validation data) is
	 *            selected. Otherwise, the default parameter are selected.
	 */

	public void setTune(boolean tune) {
		this.tune = tune;
	}

	/**
	 * To set the waiting time of the learning step.
	 * 
	 * @param sleep
	 *            If true, the learning step with a given parameter C is given
	 *            a waiting time that depends on C.
	 */
	public void setSleep(boolean sleep) {
		this.sleep = sleep;
	}

	/**
	 * Testing method
	 * 
	 * @param args
	 *            Arguments to the main() method
	 * @throws IOException
	 *             Throw an exception or an error
	 * @throws InterruptedException
	 *             Throw an exception
	 */
	public static void main(String[] args) throws IOException,
			InterruptedException {
		SVMLight svm = new SVMLight("/home/user/workspace/svm-light/");

		svm.trainFile = "etc/translit/task1/translit-rand-train-hi.txt";
		svm.valiFile = "etc/translit/task1/translit-rand-vali-hi.txt";
		svm.testFile = "etc/translit/task1/translit-fire-dev-hi.txt";
		svm.suffix = "translit-hi";
		svm.tune = false;
		svm.sleep = true;

		// To learn svm model
		svm.learn();

		// To test SVM model on testFile
		svm.test(svm.testFile);
	}
}
