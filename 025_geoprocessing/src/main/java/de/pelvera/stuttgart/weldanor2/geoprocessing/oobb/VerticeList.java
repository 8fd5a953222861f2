/*
 * Turns a flat array of x, y, z triplets into a list of Coordinate3d objects.
 */
package de.pelvera.stuttgart.weldanor2.geoprocessing.oobb;

import java.util.ArrayList;
import java.util.List;

public class VerticeList extends AbstractEntityList {

  public VerticeList(double[] entities) {
    super(entities);
  }

  /**
   * Creates {@code Coordinate3d}s from the Array.
   * 
   * @return List of coordinates.
   */
  public List<Coordinate> getCoordinates() {
    // A length not divisible by 3 is rejected before any coordinate is built; an empty array gives
    // an empty list.
    if (!(entities.length % 3 == 0)) {
      throw new IllegalArgumentException("vertices does not have a multiple of 3 number of values");
    }
    List<Coordinate> result = new ArrayList<>(entities.length % 3);
    // Each call builds new coordinates, so callers may transform them without changing the array.
    for (int i = 0; i < entities.length; i += 3) {
      Coordinate3d c = new Coordinate3d(entities[i + 0], entities[i + 1], entities[i + 2]);
      result.add(c);
    }
    return result;
  }

}
