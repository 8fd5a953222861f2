package org.geotools.feature.simple;

import java.util.ArrayList;
import java.util.List;

import org.opengis.feature.simple.SimpleFeatureType;
import org.opengis.referencing.crs.CoordinateReferenceSystem;

/** Stand-in (see org.geotools.data.shapefile.ShapefileDataStore): builds a feature type, attribute by attribute. */
public class SimpleFeatureTypeBuilder {

	private String name;
	private CoordinateReferenceSystem crs;
	private final List<String> names = new ArrayList<>();
	private final List<Class<?>> types = new ArrayList<>();

	/** The geometry is the first attribute added; its name is not kept apart. */
	public void setDefaultGeometry(String geometryName) {
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setCRS(CoordinateReferenceSystem crs) {
		this.crs = crs;
	}

	/**
	 * setDefaultGeometry is ignored here; GeoTools takes its named attribute as geometry.
	 */
	public void add(String attributeName, Class<?> type) {
		names.add(attributeName);
		types.add(type);
	}

	public SimpleFeatureType buildFeatureType() {
		return new SimpleFeatureType(name, List.copyOf(names), List.copyOf(types), crs);
	}
}
