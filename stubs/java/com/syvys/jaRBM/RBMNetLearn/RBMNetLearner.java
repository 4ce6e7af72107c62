/*
 * Stand-in for com.syvys.jaRBM.RBMNetLearn.RBMNetLearner of the jaRBM library: a learner of a
 * whole net, one pass at a time.
 */
package com.syvys.jaRBM.RBMNetLearn;

import com.syvys.jaRBM.RBMNet;

public interface RBMNetLearner {

	/** One pass over the data; returns its error. */
	double Learn();

	RBMNet getLearnedRBMNet();
}
