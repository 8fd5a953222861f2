/*
 * Wraps the eight corners produced by the strategy, stored in Corner3d index order, and derives
 * edge lengths from them. width, height and depth each measure from the bottom-front-left corner
 * to one neighbour, and volume is their product. Corner accessors copy coordinates into new
 * arrays.
 */
package de.pelvera.stuttgart.weldanor2.geoprocessing.oobb;

import java.util.ArrayList;
import java.util.List;

public final class ObjectOrientedBoundingBox extends AbstractBoundingBox {

  public ObjectOrientedBoundingBox(IBoundingBoxModelAdapter adapter, AbstractCalculationStrategy strategy) {
    super(adapter, strategy);
  }

  /**
   * These corners differ only in the rotated frame's y, so width is the y extent; e.g. minY 0 and
   * maxY 4 give 4.
   */
  public double width() {
    Coordinate c1 = getVertices().get(Corner3d.BOTTOM_FRONT_LEFT.getIndex());
    Coordinate c2 = getVertices().get(Corner3d.BOTTOM_FRONT_RIGHT.getIndex());
    return c1.distanceTo(c2);
  }

  /**
   * Only z differs between these corners, so height is the vertical extent.
   */
  public double height() {
    Coordinate c1 = getVertices().get(Corner3d.BOTTOM_FRONT_LEFT.getIndex());
    Coordinate c2 = getVertices().get(Corner3d.TOP_FRONT_LEFT.getIndex());
    return c1.distanceTo(c2);
  }

  /**
   * These corners differ only in the rotated frame's x, so depth is the x extent.
   */
  public double depth() {
    Coordinate c1 = getVertices().get(Corner3d.BOTTOM_FRONT_LEFT.getIndex());
    Coordinate c2 = getVertices().get(Corner3d.BOTTOM_BACK_LEFT.getIndex());
    return c1.distanceTo(c2);
  }

  public double volume() {
    return width() * depth() * height();
  }

  public double[] getCorner(Corner3d corner) {
    Coordinate c = getVertices().get(corner.getIndex());
    return new double[] { c.getX(), c.getY(), c.getZ() };
  }

  /**
   * Uses the same order as Corner3d; an index outside the list throws IndexOutOfBoundsException
   * from List.get.
   */
  public double[] getCorner(int id) {
    Coordinate c = getVertices().get(id);
    return new double[] { c.getX(), c.getY(), c.getZ() };
  }

  public List<double[]> getAllCorners() {
    ArrayList<double[]> result = new ArrayList<>();
    for (Coordinate c : getVertices()) {
      result.add(new double[] { c.getX(), c.getY(), c.getZ() });
    }
    return result;
  }

  public double getX(Corner3d corner) {
    return getVertices().get(corner.getIndex()).getX();
  }

  public double getY(Corner3d corner) {
    return getVertices().get(corner.getIndex()).getY();
  }

  public double getZ(Corner3d corner) {
    return getVertices().get(corner.getIndex()).getZ();
  }

}
