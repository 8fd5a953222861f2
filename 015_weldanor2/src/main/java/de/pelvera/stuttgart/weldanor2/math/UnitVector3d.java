/*
 * A Vector3d that reports length 1 and returns itself from normalize without computing either from
 * its coordinates, which the package-private constructor does not check.
 */
package de.pelvera.stuttgart.weldanor2.math;

public class UnitVector3d extends Vector3d {

	UnitVector3d(double x, double y, double z) {
		super(x, y, z);
	}
	
	@Override
	public double getLength() {
		return 1;
	}
	
	@Override
	public UnitVector3d normalize() {
		return this;
	}

}
