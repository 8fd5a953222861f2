package de.pelvera.stuttgart.weldanor2.mapper;

import de.pelvera.stuttgart.weldanor2.datastructure.IndependentPolygon;

import java.util.Map;

/**
 * Implementations run in finishGeometry, after all polygons are registered.
 */
public interface HrefResolvable {
	
	/**
	 * Resolves the href to an already created polygon
	 *
	 * @param polygons a map of gml ids and their polygons to reference from
	 */
	void resolve(Map<String, IndependentPolygon> polygons);
}
