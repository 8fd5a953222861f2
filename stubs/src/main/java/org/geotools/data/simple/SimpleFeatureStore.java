package org.geotools.data.simple;

import java.io.IOException;

import org.geotools.data.Transaction;

/** Stand-in (see org.geotools.data.shapefile.ShapefileDataStore): a feature source that features are added to. */
public interface SimpleFeatureStore extends SimpleFeatureSource {

	void setTransaction(Transaction transaction);

	/** The features are written when the transaction commits. */
	void addFeatures(SimpleFeatureCollection features) throws IOException;
}
