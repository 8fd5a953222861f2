/*
 * Three corners in a fixed order; TriangulatedPolygon chooses that order to follow its polygon's
 * orientation, which the signed volume sum depends on.
 */
package de.pelvera.stuttgart.weldanor2.meshgenerator;

import de.pelvera.stuttgart.weldanor2.math.Vector3d;

/** A triangle in space. */
public class Triangle3d {

	private final Vector3d a;
	private final Vector3d b;
	private final Vector3d c;

	public Triangle3d(Vector3d a, Vector3d b, Vector3d c) {
		this.a = a;
		this.b = b;
		this.c = c;
	}

	public Vector3d getA() {
		return a;
	}

	public Vector3d getB() {
		return b;
	}

	public Vector3d getC() {
		return c;
	}
}
