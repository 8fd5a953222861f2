/*
 * Holds a 2d segment between two fixed endpoints and measures the shortest distance from a point
 * to it, by projecting the point onto the segment's line and clamping to the ends.
 */
package de.pelvera.stuttgart.weldanor2.math;

public class Segment2d {

	private final Vector2d pointA;
	private final Vector2d pointB;
	
	public Segment2d(Vector2d pointA, Vector2d pointB) {
		this.pointA = pointA;
		this.pointB = pointB;
	}

	public Vector2d getPointA() {
		return pointA;
	}
	
	public Vector2d getPointB() {
		return pointB;
	}
	
	public double getDistance(Vector2d v) {
		return getDistance(new double[] {v.getX(), v.getY()});
	}

	
	/**
	 * Shortest distance between this segment and the point v (x, y).
	 */
    public double getDistance(double[] v) {
        double dirX = this.pointB.getX() - this.pointA.getX();
        double dirY = this.pointB.getY() - this.pointA.getY();
        double qx = v[0] - this.pointA.getX();
        double qy = v[1] - this.pointA.getY();

        double dotProduct = qx * dirX + qy * dirY;
        double lengthSquared = dirX * dirX + dirY * dirY;

        // If both endpoints coincide the length is zero, so t is set to 0 and the result is the
        // distance to pointA, with no division by zero.
        double t = lengthSquared == 0 ? 0 : dotProduct / lengthSquared;

        // For example, with A=(0,0), B=(2,0) and v=(3,1), t is 6/4=1.5 and is clamped to 1, so the
        // closest point is (2,0) and the distance is sqrt(2), about 1.414.
        t = Math.max(0, Math.min(t, 1));

        double closestX = this.pointA.getX() + t * dirX;
        double closestY = this.pointA.getY() + t * dirY;

        double xDiff = v[0] - closestX;
        double yDiff = v[1] - closestY;

        return Math.sqrt(xDiff * xDiff + yDiff * yDiff);
    }

	@Override
	public String toString() {
		return "Segment2d [pointA=" + pointA + ", pointB=" + pointB + "]";
	}
	
}
