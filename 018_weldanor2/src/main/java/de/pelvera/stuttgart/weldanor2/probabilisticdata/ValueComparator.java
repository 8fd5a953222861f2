package de.pelvera.stuttgart.weldanor2.probabilisticdata;

import java.util.Comparator;
import java.util.Map;

/**
 * Orders keys by their values in a map, the largest first; keys of equal value are all kept.
 *
 * @param <T> the key type
 */
public class ValueComparator<T> implements Comparator<T> {

	private final Map<T, Double> base;

	public ValueComparator(Map<T, Double> base) {
		this.base = base;
	}

	@Override
	public int compare(T a, T b) {
		return base.get(a) >= base.get(b) ? -1 : 1;
	}
}
