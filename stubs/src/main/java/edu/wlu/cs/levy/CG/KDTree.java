/*
 * Stand-in for the KDTree of the edu.wlu.cs.levy.CG package, which no package registry here serves.
 * Only the members that WeldaNor calls: a k-dimensional point index with insert and k-nearest search.
 * Own code: keys are kept in a list and searched by distance.
 */
package edu.wlu.cs.levy.CG;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

public class KDTree<T> {

	private final int dimensions;
	private final List<double[]> keys = new ArrayList<>();
	private final List<T> values = new ArrayList<>();

	public KDTree(int dimensions) {
		this.dimensions = dimensions;
	}

	public void insert(double[] key, T value) throws KeySizeException, KeyDuplicateException {
		checkSize(key);
		for (double[] k : keys) {
			if (Arrays.equals(k, key)) {
				throw new KeyDuplicateException();
			}
		}
		keys.add(key.clone());
		values.add(value);
	}

	/** @return the values of the n keys nearest to the key, the nearest first */
	public List<T> nearest(double[] key, int n) throws KeySizeException {
		checkSize(key);
		List<Integer> order = new ArrayList<>();
		for (int i = 0; i < keys.size(); i++) {
			order.add(i);
		}
		return order.stream().sorted(Comparator.comparingDouble(i -> distanceSquared(keys.get(i), key))).limit(n)
				.map(values::get).collect(Collectors.toList());
	}

	private void checkSize(double[] key) throws KeySizeException {
		if (key.length != dimensions) {
			throw new KeySizeException();
		}
	}

	private static double distanceSquared(double[] a, double[] b) {
		double sum = 0;
		for (int i = 0; i < a.length; i++) {
			sum += (a[i] - b[i]) * (a[i] - b[i]);
		}
		return sum;
	}
}
