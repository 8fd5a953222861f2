package org.opengis.referencing.crs;

/** Stand-in (see org.geotools.data.shapefile.ShapefileDataStore): a coordinate reference system, as its WKT. */
public class CoordinateReferenceSystem {

	private final String wkt;

	public CoordinateReferenceSystem(String wkt) {
		this.wkt = wkt;
	}

	public String toWKT() {
		return wkt;
	}
}
