/*
 * Static helpers that derive a volume for a geometry: an exact value from its triangulated form,
 * an estimate from an oriented bounding box, and a private formula that works directly on polygon
 * areas and normals. None of them keeps state.
 */
package de.pelvera.stuttgart.weldanor2.geoprocessing;

import de.pelvera.stuttgart.weldanor2.datastructure.Geometry;
import de.pelvera.stuttgart.weldanor2.datastructure.LinearRing;
import de.pelvera.stuttgart.weldanor2.datastructure.Polygon;
import de.pelvera.stuttgart.weldanor2.datastructure.Vertex;
import de.pelvera.stuttgart.weldanor2.geoprocessing.oobb.GeometryAdapter;
import de.pelvera.stuttgart.weldanor2.geoprocessing.oobb.MinimalSurfaceStrategy;
import de.pelvera.stuttgart.weldanor2.geoprocessing.oobb.ObjectOrientedBoundingBox;
import de.pelvera.stuttgart.weldanor2.math.Vector3d;

import java.util.Map;

public class FeatureUtils {
    private FeatureUtils() {
        //This is a utility class.
    }

    public static double calculateVolume(Geometry geometry) {
        return geometry.triangulate().calculateVolume();
    }

    /**
     * Sums, for each polygon, the dot product of its first exterior vertex with its normal times
     * its net area (exterior area minus holes), then divides by three. For a unit cube with
     * outward unit normals, the faces at x, y, z = 1 give 1 each and the others give 0, so the
     * result is 3 / 3 = 1.
     */
    private static double volumeCalculationWithoutTriangulation(Geometry geometry) {
        double vol = 0.0;
        Map<Integer, Vertex> vertexTable = geometry.getVertexTable();

        for (Polygon p : geometry.getPolygonTable().values()) {
            double area = p.getExteriorLinearRing().getArea(geometry);
            for (LinearRing inner : p.getInteriorRings()) {
                area -= inner.getArea(geometry);
            }

            Vertex q = vertexTable.get(p.getExteriorLinearRing().getVertexIds().get(0));
            Vector3d normal = p.getNormal(geometry);
            double dot = q.dot(normal);
            vol += dot * area;
        }
        return vol / 3.0;
    }

    public static double approximateVolume(Geometry geometry) {
        ObjectOrientedBoundingBox oobb = new ObjectOrientedBoundingBox(new GeometryAdapter(geometry), new MinimalSurfaceStrategy());
        return oobb.volume();
    }
}
