package de.pelvera.stuttgart.weldanor2.geoprocessing.oobb;

import java.util.List;

/**
 * A list of coordinates, giving their x, y and z values as arrays.
 */
public class CoordinateList {

  private final List<Coordinate> coordinates;

  public CoordinateList(List<Coordinate> coordinates) {
    this.coordinates = coordinates;
  }

  public double[] getXs() {
    return coordinates.stream().mapToDouble(Coordinate::getX).toArray();
  }

  public double[] getYs() {
    return coordinates.stream().mapToDouble(Coordinate::getY).toArray();
  }

  public double[] getZs() {
    return coordinates.stream().mapToDouble(Coordinate::getZ).toArray();
  }
}
