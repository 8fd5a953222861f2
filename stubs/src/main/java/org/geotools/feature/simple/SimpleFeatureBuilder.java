package org.geotools.feature.simple;

import org.opengis.feature.simple.SimpleFeature;
import org.opengis.feature.simple.SimpleFeatureType;

/**
 * Stand-in (see org.geotools.data.shapefile.ShapefileDataStore): builds features of a type; values are added in
 * order or set by name, and the builder starts anew after each feature.
 */
public class SimpleFeatureBuilder {

	private final SimpleFeatureType type;
	private Object[] values;
	private int next;

	public SimpleFeatureBuilder(SimpleFeatureType type) {
		this.type = type;
		values = new Object[type.getAttributeNames().size()];
	}

	public void add(Object value) {
		values[next++] = value;
	}

	public void set(String name, Object value) {
		int index = type.getAttributeNames().indexOf(name);
		if (index < 0) {
			throw new IllegalArgumentException("No attribute " + name + " in " + type.getTypeName());
		}
		values[index] = value;
	}

	public SimpleFeature buildFeature(String id) {
		SimpleFeature feature = new SimpleFeature(type, values);
		values = new Object[values.length];
		next = 0;
		return feature;
	}
}
