/*
 * A Coordinate whose constructors simply forward to the superclass.
 */
package de.pelvera.stuttgart.weldanor2.geoprocessing.oobb;

public class Coordinate3d extends Coordinate {

  public Coordinate3d() {
    super();
  }

  public Coordinate3d(double x, double y, double z) {
    super(x, y, z);
  }
}
