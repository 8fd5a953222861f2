package de.pelvera.stuttgart.weldanor2.math;

/**
 * Helper class to retrieve distance and the points that generate that distance
 *
 */
public class DistanceResult {

	/**
	 * When built by Segment3d.getDistanceResult, point1 lies on the calling segment, point2 on the
	 * other, and distance is their separation.
	 */
	private Vector3d point1;
	private Vector3d point2;
	private double distance;
	
	public DistanceResult(Vector3d point1, Vector3d point2, double distance) {
		this.point1 = point1;
		this.point2 = point2;
		this.distance = distance;
	}

	/**
	 * @return the point1
	 */
	public Vector3d getPoint1() {
		return point1;
	}

	/**
	 * @return the point2
	 */
	public Vector3d getPoint2() {
		return point2;
	}

	/**
	 * @return the distance
	 */
	public double getDistance() {
		return distance;
	}
}
