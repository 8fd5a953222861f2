package org.geotools.feature.simple;

import java.util.List;

import org.opengis.feature.simple.SimpleFeature;
import org.opengis.feature.simple.SimpleFeatureType;

/**
 * Stand-in (see org.geotools.data.shapefile.ShapefileDataStore): builds features of a type; values are added in
 * order or set by name, and the builder starts anew after each feature.
 */
public class SimpleFeatureBuilder {

	private final SimpleFeatureType type;
	private Object[] values;
	private boolean[] set;
	private int next;

	public SimpleFeatureBuilder(SimpleFeatureType type) {
		this.type = type;
		values = new Object[type.getAttributeNames().size()];
		set = new boolean[values.length];
	}

	public void add(Object value) {
		values[next++] = value;
	}

	public void set(String name, Object value) {
		// fields of the same name (names cut short) are set in their order
		List<String> names = type.getAttributeNames();
		int index = names.indexOf(name);
		for (int i = index + 1; index >= 0 && set[index] && i < names.size(); i++) {
			if (names.get(i).equals(name)) {
				index = i;
			}
		}
		if (index < 0) {
			throw new IllegalArgumentException("No attribute " + name + " in " + type.getTypeName());
		}
		values[index] = value;
		set[index] = true;
	}

	public SimpleFeature buildFeature(String id) {
		SimpleFeature feature = new SimpleFeature(type, values);
		values = new Object[values.length];
		set = new boolean[values.length];
		next = 0;
		return feature;
	}
}
