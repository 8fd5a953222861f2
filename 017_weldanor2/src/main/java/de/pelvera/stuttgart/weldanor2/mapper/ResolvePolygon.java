package de.pelvera.stuttgart.weldanor2.mapper;

import de.pelvera.stuttgart.weldanor2.datastructure.Geometry;
import de.pelvera.stuttgart.weldanor2.datastructure.IndependentPolygon;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Polygons can reference each other via their gml:id. This has to be resolved after
 * the mapping process, which is implemented by this class. This class keeps a reference
 * that can be stored for later or unordered resolution.
 */
public class ResolvePolygon implements HrefResolvable {

    private static final Logger logger = LoggerFactory.getLogger(ResolvePolygon.class);

    private String polygonId;

    private Geometry geom;

    public ResolvePolygon(String polygonId, Geometry geom) {
        this.polygonId = polygonId;
        this.geom = geom;
    }

    public Geometry getGeom() {
        return geom;
    }

    public String getPolygonId() {
        return polygonId;
    }

    /**
     * Resolves the reference to the polygon by adding it to the geometry.
     */
    @Override
    public void resolve(Map<String, IndependentPolygon> polygons) {
        IndependentPolygon poly = polygons.get(polygonId);
        if (poly != null) {
            // Adds the referenced polygon to the building geometry.
            geom.insertIndependentPolygon(poly);
        } else {
            logger.warn("Found reference to polygon {} but could not find referenced polygon", polygonId);
        }
    }

}
