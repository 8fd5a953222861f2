package de.pelvera.stuttgart.weldanor2.datastructure;

import de.pelvera.stuttgart.weldanor2.math.Vector3d;
import de.pelvera.stuttgart.weldanor2.meshgenerator.TriangulatedPolygon;
import de.pelvera.stuttgart.weldanor2.utility.InternalIdGenerator;

import java.util.ArrayList;
import java.util.List;

/**
 * A planar polygon of a {@link Geometry}: an exterior ring and any interior rings, whose vertices are ids in the
 * geometry's vertex table.
 */
public class Polygon {

    private final Integer internalId = InternalIdGenerator.generatePolygonId();
    private String gmlId;
    private LinearRing exteriorRing;
    private final List<LinearRing> interiorRings = new ArrayList<>();
    private Surface partOf;

    public Integer getInternalId() {
        return internalId;
    }

    public String getGmlId() {
        return gmlId;
    }

    public void setGmlId(String gmlId) {
        this.gmlId = gmlId;
    }

    public LinearRing getExteriorLinearRing() {
        return exteriorRing;
    }

    public void setExteriorRing(LinearRing exteriorRing) {
        this.exteriorRing = exteriorRing;
    }

    public List<LinearRing> getInteriorRings() {
        return interiorRings;
    }

    /** @return the surface this polygon belongs to, or null */
    public Surface getPartOf() {
        return partOf;
    }

    public void setPartOf(Surface partOf) {
        this.partOf = partOf;
    }

    /** @return the area of the exterior ring less the areas of the interior rings */
    public double getArea(Geometry geom) {
        double area = exteriorRing.getArea(geom);
        for (LinearRing ring : interiorRings) {
            area -= ring.getArea(geom);
        }
        return area;
    }

    public Vector3d getNormal(Geometry geom) {
        return exteriorRing.getNormal(geom);
    }

    public TriangulatedPolygon triangulate(Geometry geom) {
        return new TriangulatedPolygon(this, geom);
    }

    @Override
    public String toString() {
        return "Polygon [internalId=" + internalId + ", gmlId=" + gmlId + "]";
    }
}
