/*
 * Collects the vertices of one OpenGL primitive and splits them into triangles that are added to
 * an SPPolygon. Vertices arrive through addVertex in drawing order. fillListWithTriangles then
 * reads them according to the type code 4, 5 or 6. Each triple goes through createTriangleAndAdd,
 * which drops triangles with near-zero area.
 */
package eu.weldanor.shadow.model;

import de.pelvera.stuttgart.weldanor2.math.Vector3d;

import java.util.ArrayList;
import java.util.logging.Logger;

public class Primitive {
	private final static Logger logger = Logger.getLogger(Primitive.class.getName());

	private static final float EPSILON = 0.00001f;

	private final int type;
	private final ArrayList<Vector3d> vertices = new ArrayList<Vector3d>();

	public Primitive(int type) {
		this.type = type;
	}

	private String getTypeString() {
		switch (type) {
		case 4:
			return "GL_TRIANGLES";
		case 5:
			return "GL_TRIANGLE_STRIP";
		case 6:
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

	// split the primitive into triangles and add them to the owning polygon
	public void fillListWithTriangles(SPPolygon owner) {
		switch (type) {
		case 4: // GL_TRIANGLES
			// Triangle lists must hold whole triples, and leftover vertices raise
			// IllegalStateException.
			if (vertices.size() % 3 != 0) {
				throw new IllegalStateException(
						"Couldn not create triangles with " + vertices.size() + " triangles");
			}
			for (int i = 0; i < vertices.size(); i += 3) {
				Vector3d v1 = vertices.get(i + 0);
				Vector3d v2 = vertices.get(i + 1);
				Vector3d v3 = vertices.get(i + 2);
				createTriangleAndAdd(v1, v2, v3, owner);
			}
			break;
		case 5: // GL_TRIANGLE_STRIP
			// A strip of n vertices yields n-2 triangles, and odd steps swap the last two
			// vertices, so five vertices give (0,1,2), (1,3,2) and (2,3,4).
			for (int i = 0; i < vertices.size() - 2; i++) {
				Vector3d v1, v2, v3;
				if (i % 2 == 0) {
					v1 = vertices.get(i);
					v2 = vertices.get(i + 1);
					v3 = vertices.get(i + 2);
				} else {
					v1 = vertices.get(i);
					v2 = vertices.get(i + 2);
					v3 = vertices.get(i + 1);
				}
				createTriangleAndAdd(v1, v2, v3, owner);
			}
			break;
		case 6: // GL_TRIANGLE_FAN
			// Every fan triangle shares vertex 0, so the fan needs at least one vertex or get(0)
			// throws.
			Vector3d v1 = vertices.get(0);
			for (int i = 0; i < vertices.size() - 2; i++) {
				Vector3d v2 = vertices.get(i + 1);
				Vector3d v3 = vertices.get(i + 2);
				createTriangleAndAdd(v1, v2, v3, owner);
			}
			break;
		default:
			throw new IllegalArgumentException("Type is unknown: " + type);
		}
	}

	private void createTriangleAndAdd(Vector3d v1, Vector3d v2, Vector3d v3, SPPolygon polygon) {
		Triangle t = new Triangle(v1, v2, v3, polygon);
		double area = t.getArea();
		// Only areas above 1e-5 are kept, and smaller ones are logged at fine level and skipped.
		if (area > EPSILON) {
			polygon.addTriangle(t);
		} else {
			logger.fine(String.format("Degenerate triangle with area: %f, skipping", area));
		}
	}

	public void addVertex(Vector3d v) {
		if (v == null) {
			throw new IllegalArgumentException("Vertex may not be null");
		}
		vertices.add(v);
	}

}
