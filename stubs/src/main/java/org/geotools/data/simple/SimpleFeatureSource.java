package org.geotools.data.simple;

/** Stand-in (see org.geotools.data.shapefile.ShapefileDataStore): the features of a store. */
public interface SimpleFeatureSource {
}
