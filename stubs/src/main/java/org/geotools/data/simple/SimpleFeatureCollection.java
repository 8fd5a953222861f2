/*
 * The schema is taken from the first feature, so an empty collection throws here, unlike GeoTools.
 */
package org.geotools.data.simple;

import java.util.List;

import org.opengis.feature.simple.SimpleFeature;
import org.opengis.feature.simple.SimpleFeatureType;

/** Stand-in (see org.geotools.data.shapefile.ShapefileDataStore): features of one type. */
public class SimpleFeatureCollection {

	private final List<SimpleFeature> features;

	public SimpleFeatureCollection(List<SimpleFeature> features) {
		this.features = features;
	}

	public boolean isEmpty() {
		return features.isEmpty();
	}

	public SimpleFeatureType getSchema() {
		return features.get(0).getFeatureType();
	}

	public List<SimpleFeature> getFeatures() {
		return features;
	}
}
