package de.pelvera.stuttgart.weldanor2.math;

import java.util.Arrays;
import java.util.Objects;

/**
 * A simple (3d) class, containing basic vector (or point) operations.
 */
public class Vector3d {

	/**
	 * Shared zero vector. It is private, so the in-place normalize cannot be called on it from
	 * outside.
	 */
	private static final Vector3d ORIGIN = new Vector3d(0, 0, 0);
	private static final double EPSILON = 0.0001;

	private double[] coords;

	public Vector3d(double[] coords) {
		Objects.requireNonNull(coords);
		if (coords.length != 3)
			throw new IllegalArgumentException("A vector must have exactly 3 coordinates");
		// The array is copied, so later changes to the caller's array do not affect this vector.
		this.coords = Arrays.copyOf(coords, coords.length);
	}

	public Vector3d(double x, double y, double z) {
		this.coords = new double[] { x, y, z };
	}

	public double getX() {
		return coords[0];
	}

	public double getY() {
		return coords[1];
	}

	public double getZ() {
		return coords[2];
	}
	
	/**
	 * axis must be 0, 1 or 2; any other value throws ArrayIndexOutOfBoundsException.
	 */
	public double getCoordinate(int axis) {
		return coords[axis];
	}

	public double[] getCoordinatesArray() {
		// Returns a copy; writing to it does not change this vector.
		return Arrays.copyOf(coords, coords.length);
	}
	
	/**
	 * Dot product between two vectors.
	 */
	public double dot(Vector3d b) {
		return coords[0] * b.getX() + coords[1] * b.getY() + coords[2] * b.getZ();
	}

	/**
	 * Azimuth of a vector. Azimuth is the clockwise angle between geographical north direction and a horizontal projection of the vector, starting from
	 * 0 (north) and increasing clockwise.
	 * <p>
	 * Example: Assuming x axis directing to east and y axis to north, then azimuth of the vector pointing to x direction is 90°, while south is 180°,
	 * north is 0° and west is 270.
	 * <p>
	 * A vector pointed only in z direction (upward or downward) has undefined azimuth, so in this case 180° is returned (semi-arbitrarily).
	 */
	public double getAzimuth() {
		double az;
		// Treats near-vertical vectors as vertical. A zero vector fails this test and gets
		// atan2(0,0)=0, i.e. 90°.
		if (Math.abs(getZ()) > (1 - EPSILON) * getLength()) {
			az = 180;
		} else {
			az = (-Math.atan2(getY(), getX()) / Math.PI * 180 + 90) % 360;
			// Java's % keeps the sign of the dividend. Example: (-1,0,0) gives -180+90 = -90,
			// which is shifted to 270.
			az = (az + 360) % 360;
		}
		return az;
	}

	/**
	 * Tilt is the angle between this vector and the z axis. So 0° means pointing straight upwards, 90° means the vector is horizontal
	 * and 180° means pointing straight downwards.
	 */
	public double getTilt() {
		// A zero-length vector gives 0/0 and therefore NaN.
		return Math.acos(getZ() / getLength()) * 180. / Math.PI;
	}

	/**
	 * Add a scalar to the coordinates
	 */
	public Vector3d plus(double value) {
		double x = coords[0] + value;
		double y = coords[1] + value;
		double z = coords[2] + value;
		return new Vector3d(x, y, z);
	}
	
	public Vector3d minus(Vector3d b) {
		double x = coords[0] - b.getX();
		double y = coords[1] - b.getY();
		double z = coords[2] - b.getZ();
		return new Vector3d(x, y, z);
	}

	public Vector3d cross(Vector3d b) {
		double x = coords[1] * b.getZ() - coords[2] * b.getY();
		double y = coords[2] * b.getX() - coords[0] * b.getZ();
		double z = coords[0] * b.getY() - coords[1] * b.getX();
		return new Vector3d(x, y, z);
	}
	
	/**
	 * Unlike plus, minus and mult, this changes the vector in place and returns this. A zero
	 * vector becomes (1,0,0).
	 */
	public Vector3d normalize() {
		double length = getLength();
		if (length == 0) {
			coords[0] = 1;
			coords[1] = 0;
			coords[2] = 0;
			return this;
		}
		coords[0] /= length;
		coords[1] /= length;
		coords[2] /= length;
		return this;
	}

	public Vector3d mult(double scalar) {
		double x = coords[0] * scalar;
		double y = coords[1] * scalar;
		double z = coords[2] * scalar;
		return new Vector3d(x, y, z);
	}

	public Vector3d plus(Vector3d b) {
		double x = coords[0] + b.getX();
		double y = coords[1] + b.getY();
		double z = coords[2] + b.getZ();
		return new Vector3d(x, y, z);
	}

	public double getLength() {
		return getDistance(ORIGIN);
	}
	
	/**
	 * Euclidean distance to another vector
	 */
	public double getDistance(Vector3d other) {
		double sqrt = Math.sqrt(getDistanceSquared(other));
		// If any coordinate is NaN, 0 is returned instead of NaN.
		if (Double.isNaN(sqrt)) {
			return 0;
		}
		return sqrt;
	}

	/**
	 * Squared distance to another vector. 
	 */
	public double getDistanceSquared(Vector3d other) {
		double x = coords[0] - other.getX();
		double y = coords[1] - other.getY();
		double z = coords[2] - other.getZ();
		return (x * x + y * y + z * z);
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + Arrays.hashCode(coords);
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (getClass() != obj.getClass()) {
			return false;
		}
		Vector3d other = (Vector3d) obj;
		if (!Arrays.equals(coords, other.coords)) {
			return false;
		}
		return true;
	}

	@Override
	public String toString() {
		return "Vector3d [coords=" + Arrays.toString(coords) + "]";
	}

	public double getLengthSquared() {
		return getDistanceSquared(ORIGIN);
	}

}
