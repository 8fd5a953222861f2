/*
 * Deferred link from a surface to a polygon named by id. resolve looks the id up among the
 * polygons read so far; if it is found, it marks the polygon as part of the surface and adds it to
 * the surface's polygons. A missing id is only logged.
 */
package de.pelvera.stuttgart.weldanor2.mapper;

import de.pelvera.stuttgart.weldanor2.datastructure.IndependentPolygon;
import de.pelvera.stuttgart.weldanor2.datastructure.Surface;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ResolveSurfacePolygonReference implements HrefResolvable {
	
	private static final Logger logger = LoggerFactory.getLogger(ResolveSurfacePolygonReference.class);
	
	private Surface s;
	private String id;
	
	public ResolveSurfacePolygonReference(Surface s, String id) {
		this.s = s;
		this.id = id;
	}


	@Override
	public void resolve(Map<String, IndependentPolygon> polygons) {

		IndependentPolygon polygon = polygons.get(id);

		if (polygon == null) {
			logger.warn("Surface {} is referencing polygon {} which is missing", s.getGmlId(), id);
			return;
		}
		polygon.getPolygon().setPartOf(s);
		s.getPolygons().add(polygon.getPolygon());

	}



}
