/*
 * Computes a triangle's area as half the length of the cross product of two edges: (0,0,0),
 * (2,0,0) and (0,3,0) give 6 / 2 = 3.
 */
package de.pelvera.stuttgart.weldanor2.utility;

import de.pelvera.stuttgart.weldanor2.math.Vector3d;

public class GeometryUtils {
	private GeometryUtils() {
		// Util class
	}

	public static double calculateAreaOfTriangle(Vector3d v1, Vector3d v2, Vector3d v3) {
		Vector3d crossA = v2.minus(v1);
		Vector3d crossB = v3.minus(v1);
		double length = crossA.cross(crossB).getLength();
		return length / 2;
	}
}
