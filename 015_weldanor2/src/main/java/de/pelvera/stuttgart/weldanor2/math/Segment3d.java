/*
 * Computes distances from a 3d segment to another segment or to a point. For two segments it finds
 * the parameters of the closest points along each one, clamps them to the segment ends, and
 * returns both points and their distance in a DistanceResult.
 */
package de.pelvera.stuttgart.weldanor2.math;

public class Segment3d {
	
	private static final double PRECISION = 0.00000001;
	private final Vector3d pointA;
	private final Vector3d pointB;

	public Segment3d(Vector3d pointA, Vector3d pointB) {
		this.pointA = pointA;
		this.pointB = pointB;
	}

	public double getDistance(Segment3d otherSeg) {
		return getDistanceResult(otherSeg).getDistance();
	}

	/**
	 * Closest points between this segment and the other one, and their distance.
	 */
	public DistanceResult getDistanceResult(Segment3d other) {
		Vector3d u = this.pointB.minus(this.pointA);
		Vector3d v = other.getPointB().minus(other.getPointA());
		Vector3d w = this.pointA.minus(other.getPointA());

		double a = u.dot(u);
		double b = u.dot(v);
		double c = v.dot(v);
		double d = u.dot(w);
		double e = v.dot(w);

		// f is the determinant of the 2x2 system for the closest points, and it is near zero when
		// the segments are parallel or one of them has zero length.
		double f = a * c - b * b;

		double sc, sN, sD = f;	
		double tc, tN, tD = f;	

		// When the segments are near parallel, s is fixed at 0 (this segment's start) and t is
		// solved for that point alone.
		if (f < PRECISION) {
			sN = 0.0;
			sD = 1.0;
			tN = e;
			tD = c;

		} else {
			sN = (b * e - c * d);
			tN = (a * e - b * d);

			// If the unconstrained s falls before or after this segment, s is pinned to 0 or to 1
			// (sN = sD), and t is recomputed for that end.
			if (sN < 0.0) {      
				sN = 0.0;
				tN = e;
				tD = c;
			}

			else if (sN > sD) { 
				sN = sD;
				tN = e + b;
				tD = c;
			}
		}

		// The same clamping is applied to t: once t is pinned to 0 or 1, s is solved again for
		// that fixed point and clamped once more to [0, 1].
		if (tN < 0.0) {
			tN = 0.0;
			if (-d < 0.0) {
				sN = 0.0;
			} else if (-d > a) {
				sN = sD;
			} else {
				sN = -d;
				sD = a;
			}
		} else if (tN > tD) {
			tN = tD; // tc = tN / tD = 1
			if ((-d + b) < 0.0) { 
				sN = 0;
			} else if ((-d + b) > a) { 
				sN = sD;
			} else {
				sN = (-d + b);
				sD = a;
			}
		}
		
		sc = getSc(sN, sD);
		tc = getSc(tN, tD);

		Vector3d us = u.mult(sc);
		Vector3d ut = v.mult(tc);
		Vector3d point1 = this.pointA.plus(us);
		Vector3d point2 = other.pointA.plus(ut);
		// dP equals point1 minus point2, so its length is the reported distance.
		Vector3d dP = w.plus(us.minus(ut));

		double length =  dP.getLength();

		return new DistanceResult(point1, point2, length);
	}

	/**
	 * Used for both parameters; a numerator within PRECISION of zero gives 0, which also avoids
	 * 0/0 when a zero-length segment makes the denominator zero.
	 */
	private double getSc(double sN, double sD) {
		double sc;
		if (Math.abs(sN) < PRECISION) {
			sc = 0.0;

		} else {
			sc = (sN) / (sD);
		}
		return sc;
	}

	public Vector3d getPointA() {
		return pointA;
	}
	
	public Vector3d getPointB() {
		return pointB;
	}
	
	/**
	 * Shortest distance between this segment and the point v.
	 */
	public double getDistance(Vector3d v) {

		Vector3d ab = this.pointB.minus(this.pointA);
		Vector3d av = v.minus(this.pointA);

		// If v projects before pointA, the nearest point is pointA; the check against pointB below
		// handles the other end.
		if (av.dot(ab) <= 0.0) {          
			return av.getLength();
		}

		Vector3d bv = v.minus(this.pointB);

		if (bv.dot(ab) >= 0.0) {          
			return bv.getLength();
		}

		// For A=(0,0,0), B=(2,0,0) and v=(1,1,0), both end tests fail (2 > 0 and -2 < 0), the
		// cross product is (0,0,2), and the distance is sqrt(4/4) = 1.
		Vector3d cross = ab.cross(av);
		return Math.sqrt(cross.getLengthSquared() / ab.getLengthSquared());
	}

	/**
	 * Vector from the projection of p onto the line through this segment to p.
	 */
	public Vector3d getNormalThroughPoint(Vector3d p) {
		Vector3d dir = p.minus(this.pointA);
		Vector3d lineDir = this.pointB.minus(this.pointA);
		double lineLengthSquare = lineDir.getLengthSquared();

		double scalar = (dir.dot(lineDir)) / lineLengthSquare;
		Vector3d projectedPoint = lineDir.mult(scalar).plus(this.pointA);

		return p.minus(projectedPoint);
	}

	@Override
	public String toString() {
		return "Segment3d [pointA=" + pointA + ", pointB=" + pointB + "]";
	}
}
