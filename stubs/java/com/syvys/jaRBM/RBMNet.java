/*
 * Stand-in for com.syvys.jaRBM.RBMNet of the jaRBM library (not served by any registry), written
 * from how this project's callers use it: a stack of RBMs, the first on the data. Serializable,
 * since one program writes the tuned net and another reads it back.
 */
package com.syvys.jaRBM;

import com.syvys.jaRBM.Math.Matrix;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class RBMNet implements Serializable, Cloneable {

	private static final long serialVersionUID = 1L;

	private List<RBMImpl> rbms = new ArrayList<RBMImpl>();
	/** The row totals of the last upward pass, which a downward pass of as many rows reconstructs. */
	private transient double[] lastTotals;

	public RBMNet(RBMImpl rbm) {
		rbms.add(rbm);
	}

	/** Stacks rbm on top; its visible layer takes the hidden activities of the one below. */
	public void AddRBM(RBMImpl rbm) {
		rbms.add(rbm);
	}

	public RBMImpl getRBM(int i) {
		return rbms.get(i);
	}

	public int getNumRBMs() {
		return rbms.size();
	}

	/** Up through every RBM, first to last. */
	public double[][] getHiddenActivitiesFromVisibleData(double[][] data) {
		lastTotals = Matrix.rowSums(data);
		for (RBMImpl rbm : rbms)
			data = rbm.up(data, lastTotals);
		return data;
	}

	/** Down through every RBM, last to first. */
	public double[][] getVisibleActivitiesFromHiddenData(double[][] hidden) {
		double[] totals = RBMImpl.totals(lastTotals, hidden.length);
		for (int i = rbms.size() - 1; i >= 0; i--)
			hidden = rbms.get(i).down(hidden, totals);
		return hidden;
	}

	/**
	 * A net of (copies of) these RBMs followed by their flipped copies in reverse order, so that its
	 * upward pass encodes and then decodes: it gives the reconstruction.
	 */
	public RBMNet FlipAndStack() {
		RBMNet net = clone();
		for (int i = rbms.size() - 1; i >= 0; i--)
			net.AddRBM(rbms.get(i).flip());
		return net;
	}

	@Override
	public RBMNet clone() {
		try {
			RBMNet c = (RBMNet) super.clone();
			c.rbms = new ArrayList<RBMImpl>();
			for (RBMImpl rbm : rbms)
				c.rbms.add(rbm.clone());
			return c;
		} catch (CloneNotSupportedException e) {
			throw new AssertionError(e);
		}
	}
}
