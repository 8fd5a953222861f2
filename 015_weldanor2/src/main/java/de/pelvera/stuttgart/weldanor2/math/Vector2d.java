/*
 * An immutable point in the plane; its two coordinates are set once by the constructor.
 */
package de.pelvera.stuttgart.weldanor2.math;

/** A point or vector in the plane. */
public class Vector2d {

	private final double x;
	private final double y;

	public Vector2d(double x, double y) {
		this.x = x;
		this.y = y;
	}

	public double getX() {
		return x;
	}

	public double getY() {
		return y;
	}

	@Override
	public String toString() {
		// For x=1 and y=2 this gives "(1.0, 2.0)".
		return "(" + x + ", " + y + ")";
	}
}
