package org.geotools.data;

import java.util.List;

import org.geotools.data.simple.SimpleFeatureCollection;
import org.opengis.feature.simple.SimpleFeature;

/** Stand-in (see org.geotools.data.shapefile.ShapefileDataStore): makes a collection of features. */
public final class DataUtilities {

	private DataUtilities() {
	}

	public static SimpleFeatureCollection collection(List<SimpleFeature> features) {
		return new SimpleFeatureCollection(features);
	}
}
