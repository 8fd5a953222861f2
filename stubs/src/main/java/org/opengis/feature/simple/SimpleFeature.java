package org.opengis.feature.simple;

/** Stand-in (see org.geotools.data.shapefile.ShapefileDataStore): a feature, its values in its type's order. */
public class SimpleFeature {

	private final SimpleFeatureType type;
	private final Object[] values;

	public SimpleFeature(SimpleFeatureType type, Object[] values) {
		this.type = type;
		this.values = values;
	}

	public SimpleFeatureType getFeatureType() {
		return type;
	}

	public Object getAttribute(int index) {
		return values[index];
	}
}
