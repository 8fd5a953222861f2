package org.opengis.feature.simple;

import java.util.List;

import org.opengis.referencing.crs.CoordinateReferenceSystem;

/**
 * Stand-in (see org.geotools.data.shapefile.ShapefileDataStore): the type of features, its attributes' names and
 * classes in order, the first being the geometry.
 */
public class SimpleFeatureType {

	private final String name;
	private final List<String> names;
	private final List<Class<?>> types;
	private final CoordinateReferenceSystem crs;

	public SimpleFeatureType(String name, List<String> names, List<Class<?>> types, CoordinateReferenceSystem crs) {
		this.name = name;
		this.names = names;
		this.types = types;
		this.crs = crs;
	}

	public String getTypeName() {
		return name;
	}

	public List<String> getAttributeNames() {
		return names;
	}

	public List<Class<?>> getAttributeTypes() {
		return types;
	}

	public CoordinateReferenceSystem getCoordinateReferenceSystem() {
		return crs;
	}
}
