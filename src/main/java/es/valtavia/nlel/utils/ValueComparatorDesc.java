package es.valtavia.nlel.utils;

import java.util.Comparator;
import java.util.Map;

/**
 * Orders the keys of a score map by descending score; keys of equal score by their own order, so
 * that each stays a distinct entry of a TreeMap.
 */
public class ValueComparatorDesc implements Comparator<Object> {

	Map<?, Double> base;

	public ValueComparatorDesc(Map<?, Double> base) {
		this.base = base;
	}

	@SuppressWarnings("unchecked")
	public int compare(Object a, Object b) {
		int c = Double.compare(base.get(b), base.get(a));
		return c != 0 ? c : ((Comparable<Object>) a).compareTo(b);
	}
}
