package org.geotools.geometry.jts;

import org.locationtech.jts.geom.GeometryFactory;

/** Stand-in (see org.geotools.data.shapefile.ShapefileDataStore): hands out JTS' geometry factory. */
public final class JTSFactoryFinder {

	private JTSFactoryFinder() {
	}

	public static GeometryFactory getGeometryFactory() {
		return new GeometryFactory();
	}
}
