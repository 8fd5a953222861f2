package de.pelvera.stuttgart.weldanor2.geoprocessing;

import de.pelvera.stuttgart.weldanor2.datastructure.Geometry;
import de.pelvera.stuttgart.weldanor2.datastructure.Vertex;
import de.pelvera.stuttgart.weldanor2.math.Vector3d;

import org.locationtech.jts.geom.Coordinate;
import org.locationtech.jts.geom.GeometryFactory;
import org.locationtech.jts.geom.LinearRing;
import org.locationtech.jts.geom.Polygon;
import org.locationtech.jts.geom.PrecisionModel;
import org.locationtech.jts.geom.impl.CoordinateArraySequence;

/**
 * Store a polygon with a local coordinate system for calculation with the
 * JTS-Geometry-Framework.
 */
public class ProjectedPolygon {

    private static final GeometryFactory GEOMETRY_FACTORY = new GeometryFactory(new PrecisionModel());
    private static final double EPS = 0.001;

    private Vector3d xVector;
    private Vector3d yVector;
    private Vertex origin;

    private Polygon polygon;

    private de.pelvera.stuttgart.weldanor2.datastructure.Polygon originalPolygon;
    private de.pelvera.stuttgart.weldanor2.datastructure.Geometry geometry;

    /**
     * Static factory method to create a projected polygon.
     *
     * @param cdPoly   The CityObject-Polygon of the geometry.
     * @param geom     The Geometry containing vertices.
     * @return A ProjectedPolygon containing a geometry projected to the XY-Plane with a coordinate system.
     */
    public static ProjectedPolygon of(de.pelvera.stuttgart.weldanor2.datastructure.Polygon cdPoly, Geometry geom) {
        // get the normal vector of the plane and calculate a valid coordinate
        // system
        Vector3d normalOfSubject = cdPoly.getNormal(geom);

        // Frame: z is the polygon normal, y = z × (1,0,0), x1 = z × y. Both axes are perpendicular
        // to the normal. For n = (0,0,1) this gives y = (0,1,0) and x1 = (-1,0,0).
        Vector3d x = new Vector3d(1, 0, 0);

        Vector3d z = normalOfSubject;
        Vector3d y = z.cross(x);
        Vector3d x1 = z.cross(y);
        x1 = x1.normalize();
        y = y.normalize();

        // When the normal is nearly ±X, z × (1,0,0) is close to zero and cannot be normalized, so
        // the frame is set by hand. Only the x component is tested, which assumes a unit normal.
        if (Math.abs(z.getX() - 1.0) < EPS) {
            y = new Vector3d(0, 1, 0);
            x1 = new Vector3d(0, 0, -1);
        }

        if (Math.abs(z.getX() + 1.0) < EPS) {
            y = new Vector3d(0, -1, 0);
            x1 = new Vector3d(0, 0, 1);
        }

        // The first exterior vertex becomes the local origin and projects to (0,0).
        Vertex origin = geom.getVertexTable().get(cdPoly.getExteriorLinearRing().getVertexIds().get(0));

        Polygon jtsPolygon = createJtsProjectedPolygon(cdPoly, geom, x1, y, origin);

        return new ProjectedPolygon(x1, y, jtsPolygon, origin, cdPoly, geom);
    }

    /**
     * Static factory method to create a projected polygon used in intersection calculation with other
     * reference-polygon.
     *
     * @param other The reference-polygon, which is already projected.
     * @param cdPoly The polygon to be projected to the intersection-prerequisites of the other polygon.
     * @param geom The Geometry of the new polygon, probably the CityObject's geometry, but need not to be.
     * @return A ProjectedPolygon projected to same coordinate-system of the parameter.
     */
    public static ProjectedPolygon of(ProjectedPolygon other, de.pelvera.stuttgart.weldanor2.datastructure.Polygon cdPoly, de.pelvera.stuttgart.weldanor2.datastructure.Geometry geom) {
        // make sure that both polygons are defined in the same coordinate
        // system.
        // Use parameters of projected subject polygon
        Polygon jtsPolygon = createJtsProjectedPolygon(cdPoly, geom, other.xVector, other.yVector, other.origin);
        return new ProjectedPolygon(other.xVector, other.yVector, jtsPolygon, other.origin, cdPoly, geom);
    }

    private static Polygon createJtsProjectedPolygon(de.pelvera.stuttgart.weldanor2.datastructure.Polygon cdPoly, Geometry geom, Vector3d x1, Vector3d y1, Vertex origin) {
        // convert coordinates to JTS
        Coordinate[] coord = new Coordinate[cdPoly.getExteriorLinearRing().getVertexIds().size()];
        double[] posVector = new double[3];
        for (int i = 0; i < cdPoly.getExteriorLinearRing().getVertexIds().size(); i++) {
            Vertex v = geom.getVertexTable().get(cdPoly.getExteriorLinearRing().getVertexIds().get(i));
            posVector[0] = v.getX() - origin.getX();
            posVector[1] = v.getY() - origin.getY();
            posVector[2] = v.getZ() - origin.getZ();

            // get x and y coordinates using the projection coordinate system
            double x1Coord = posVector[0] * x1.getX() + posVector[1] * x1.getY() + posVector[2] * x1.getZ();
            double y1Coord = posVector[0] * y1.getX() + posVector[1] * y1.getY() + posVector[2] * y1.getZ();
            coord[i] = new Coordinate(x1Coord, y1Coord, 0);
        }
        CoordinateArraySequence coordinates = new CoordinateArraySequence(coord);
        // JTS rejects rings that are not closed or have fewer than 4 points with an
        // IllegalArgumentException, which the occlusion code catches.
        LinearRing shell = new LinearRing(coordinates, GEOMETRY_FACTORY);
        LinearRing[] holesArray = null;
        return new Polygon(shell, holesArray, GEOMETRY_FACTORY);
    }

    // Constructor for the ProjectedPolygon-Class
    private ProjectedPolygon(Vector3d xVector, Vector3d yVector, Polygon polygon, Vertex origin,
                             de.pelvera.stuttgart.weldanor2.datastructure.Polygon originalPolygon, Geometry geometry) {
        this.xVector = xVector;
        this.yVector = yVector;
        this.polygon = polygon;
        this.origin = origin;
        this.originalPolygon = originalPolygon;
        this.geometry = geometry;
    }

    /**
     * @return Returns the projected Polygon.
     */
    public Polygon getPolygon() {
        return this.polygon;
    }

    /**
     * @return Returns the original Polygon.
     */
    public de.pelvera.stuttgart.weldanor2.datastructure.Polygon getOriginalPolygon() {
        return this.originalPolygon;
    }

    public Geometry getGeometry() {
        return geometry;
    }
}
