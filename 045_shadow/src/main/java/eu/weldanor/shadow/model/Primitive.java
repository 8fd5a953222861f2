package eu.weldanor.shadow.model;

import static com.jogamp.opengl.GL.GL_TRIANGLES;
import static com.jogamp.opengl.GL.GL_TRIANGLE_FAN;
import static com.jogamp.opengl.GL.GL_TRIANGLE_STRIP;

import de.pelvera.stuttgart.weldanor2.math.Vector3d;

import java.util.ArrayList;
import java.util.logging.Logger;

/**
 * Conversion of GL primitives to triangles
 *
 */
public class Primitive {

    private static final Logger logger = Logger.getLogger(Primitive.class.getName());

    private static final float EPSILON = 1e-5f;

    private final int type;
    private final ArrayList<Vector3d> vertices = new ArrayList<>();

    public Primitive(final int type) {
        this.type = type;
    }

    private String getTypeString() {
        switch (type) {
            case GL_TRIANGLES:
                return "GL_TRIANGLES";
            case GL_TRIANGLE_STRIP:
                return "GL_TRIANGLE_STRIP";
            case GL_TRIANGLE_FAN:
                return "GL_TRIANGLE_FAN";
            default:
                return Integer.toString(type);
        }
    }

    @Override
    public String toString() {
        String s = "Primitive " + getTypeString();
        for (int i = 0; i < vertices.size(); i++) {
            s += "\n" + vertices.get(i);
        }
        return s;
    }

    public void fillListWithTriangles(SPPolygon owner) {
        switch (type) {
            case GL_TRIANGLES:
                // Each consecutive group of three vertices is an independent triangle, so the
                // vertex count must divide by three.
                if (vertices.size() % 3 != 0) {
                    throw new IllegalStateException("Couldn not create triangles with " + vertices.size()
                            + " triangles");
                } else {
                    for (int i = 0; i < vertices.size(); i += 3) {
                        Vector3d v1 = vertices.get(i + 0);
                        Vector3d v2 = vertices.get(i + 1);
                        Vector3d v3 = vertices.get(i + 2);
                        createTriangleAndAdd(v1, v2, v3, owner);
                    }
                }
                break;
            case GL_TRIANGLE_STRIP:
                // A strip of n vertices yields n - 2 triangles, and fewer than three vertices
                // yield none. With five vertices the triangles are (0,1,2), (1,3,2), (2,3,4).
                for (int i = 0; i < vertices.size() - 2; i++) {
                    Vector3d v1, v2, v3;
                    if (i % 2 == 0) {
                        v1 = vertices.get(i);
                        v2 = vertices.get(i + 1);
                        v3 = vertices.get(i + 2);
                    } else {
                        // Odd triangles swap their last two vertices to keep the winding order
                        v1 = vertices.get(i);
                        v2 = vertices.get(i + 2);
                        v3 = vertices.get(i + 1);
                    }
                    createTriangleAndAdd(v1, v2, v3, owner);
                }
                break;
            case GL_TRIANGLE_FAN:
                // Assuming the first point will always be the "center" of the fan
                Vector3d v1 = vertices.get(0);
                for (int i = 0; i < vertices.size() - 2; i++) {
                    Vector3d v2 = vertices.get(i + 1);
                    Vector3d v3 = vertices.get(i + 2);
                    createTriangleAndAdd(v1, v2, v3, owner);
                }
                break;
            default:
                // Any other mode is rejected rather than skipped.
                throw new IllegalArgumentException("Type is unknown: " + type);
        }
    }

    /**
     * Creates a triangle and adds it to the given polygon
     */
    private void createTriangleAndAdd(Vector3d v1, Vector3d v2, Vector3d v3, SPPolygon polygon) {
        Triangle t = new Triangle(v1, v2, v3, polygon);
        // Do not export degenerated triangles:
        // TODO Might need to make this EPSILON much smaller
        double area = t.getArea();
        // Triangles with an area at or below EPSILON (1e-5, in squared coordinate units) are
        // dropped without error. The polygon can therefore get fewer triangles than the primitive
        // describes.
        if (area > EPSILON) {
            polygon.addTriangle(t);
        } else {
            logger.fine(String.format("Degenerate triangle with area: %f, skipping", area));
        }
    }

    /**
     * Adds a vertex to this primitive
     */
    public void addVertex(Vector3d v) {
        // Null is rejected here so that the triangle conversion never receives a null vertex.
        if (v == null) {
            throw new IllegalArgumentException("Vertex may not be null");
        }
        vertices.add(v);
    }

}
