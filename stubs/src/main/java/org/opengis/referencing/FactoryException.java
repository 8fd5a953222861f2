package org.opengis.referencing;

/** Stand-in (see org.geotools.data.shapefile.ShapefileDataStore): a reference system that cannot be made. */
public class FactoryException extends Exception {

	private static final long serialVersionUID = 1L;

	public FactoryException(String message, Throwable cause) {
		super(message, cause);
	}
}
