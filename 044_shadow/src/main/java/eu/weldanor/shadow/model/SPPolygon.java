/*
 * Holds one polygon of a boundary surface: vertices added in order, the triangles made from them,
 * and separately added shadow triangles. triangulate feeds the vertices to the GLU tessellator as
 * one contour, then passes this polygon to fillListWithTriangles of each primitive the tessellator
 * produced, so calculateNormalVectors has work only after triangulation. The getters return the
 * live lists.
 */
package eu.weldanor.shadow.model;

import de.pelvera.stuttgart.weldanor2.math.Vector3d;

import java.util.ArrayList;
import java.util.List;

import com.jogamp.opengl.glu.GLU;
import com.jogamp.opengl.glu.GLUtessellator;

/**
 * A polygon of a boundary surface: its vertices, the triangles it is split into, and the smaller shadow triangles
 * whose shading is calculated.
 */
public class SPPolygon {

    private final String id;
    private final SPBoundarySurface surface;
    private final List<Vector3d> vertices = new ArrayList<>();
    private final List<Triangle> triangles = new ArrayList<>();
    private final List<ShadowTriangle> shadowTriangles = new ArrayList<>();

    public SPPolygon(String id, SPBoundarySurface surface) {
        this.id = id;
        this.surface = surface;
    }

    public String getId() {
        return id;
    }

    public SPBoundarySurface getSurface() {
        return surface;
    }

    public SPCityObject getBuilding() {
        return surface.getBuilding();
    }

    public void addVertex(Vector3d v) {
        vertices.add(v);
    }

    public List<Vector3d> getVertices() {
        return vertices;
    }

    public void addTriangle(Triangle t) {
        triangles.add(t);
    }

    public List<Triangle> getTriangles() {
        return triangles;
    }

    public void addShadowTriangle(ShadowTriangle t) {
        shadowTriangles.add(t);
    }

    public List<ShadowTriangle> getShadowTriangles() {
        return shadowTriangles;
    }

    /** Splits the polygon into triangles with the tessellator. */
    protected void triangulate(ShadowTesselator shadowTess) {
        GLUtessellator tess = shadowTess.getTessellator();
        // The calls must nest as polygon, contour, vertices, end contour, end polygon. GLU emits
        // its output when the polygon ends, which is why the primitives are read only after
        // gluTessEndPolygon.
        GLU.gluTessBeginPolygon(tess, null);
        GLU.gluTessBeginContour(tess);
        for (Vector3d v : vertices) {
            // The vertex object itself is the callback data, so the tessellator's output refers
            // back to the original Vector3d.
            GLU.gluTessVertex(tess, v.getCoordinatesArray(), 0, v);
        }
        GLU.gluTessEndContour(tess);
        GLU.gluTessEndPolygon(tess);
        for (Primitive primitive : shadowTess.getAndClearPrimitives()) {
            primitive.fillListWithTriangles(this);
        }
    }

    public void calculateNormalVectors() {
        for (Triangle t : triangles) {
            t.calculateNormalVector();
        }
    }

    /**
     * Takes the minimum of each component separately, so the result need not be a vertex; with no
     * vertices, every component stays Double.MAX_VALUE.
     */
    public Vector3d getMinimumValues() {
        double x = Double.MAX_VALUE;
        double y = Double.MAX_VALUE;
        double z = Double.MAX_VALUE;
        for (Vector3d v : vertices) {
            x = Math.min(x, v.getX());
            y = Math.min(y, v.getY());
            z = Math.min(z, v.getZ());
        }
        return new Vector3d(x, y, z);
    }

    @Override
    public String toString() {
        return "[SPPolygon; id=" + id + "]";
    }
}
