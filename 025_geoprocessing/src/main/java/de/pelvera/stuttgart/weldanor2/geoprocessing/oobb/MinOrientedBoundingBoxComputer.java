package de.pelvera.stuttgart.weldanor2.geoprocessing.oobb;

import java.awt.geom.Point2D;
import java.util.List;

/**
 * Finds the orientation of the smallest rectangle around a convex hull: one side of that rectangle lies on an
 * edge of the hull, so each edge's direction is tried.
 */
public final class MinOrientedBoundingBoxComputer {

  private MinOrientedBoundingBoxComputer() {
  }

  /**
   * @param convexHull the points of a convex hull, in order
   * @return the angle in radians, about the z axis, of the smallest enclosing rectangle
   */
  public static double computeAngle(List<Point2D> convexHull) {
    double bestAngle = 0;
    double bestArea = Double.POSITIVE_INFINITY;
    for (int i = 0; i < convexHull.size(); i++) {
      Point2D a = convexHull.get(i);
      Point2D b = convexHull.get((i + 1) % convexHull.size());
      if (a.distance(b) == 0) {
        continue;
      }
      double angle = Math.atan2(b.getY() - a.getY(), b.getX() - a.getX());
      double cos = Math.cos(-angle);
      double sin = Math.sin(-angle);
      double minX = Double.POSITIVE_INFINITY;
      double maxX = Double.NEGATIVE_INFINITY;
      double minY = Double.POSITIVE_INFINITY;
      double maxY = Double.NEGATIVE_INFINITY;
      for (Point2D p : convexHull) {
        double x = p.getX() * cos - p.getY() * sin;
        double y = p.getX() * sin + p.getY() * cos;
        minX = Math.min(minX, x);
        maxX = Math.max(maxX, x);
        minY = Math.min(minY, y);
        maxY = Math.max(maxY, y);
      }
      double area = (maxX - minX) * (maxY - minY);
      if (area < bestArea) {
        bestArea = area;
        bestAngle = angle;
      }
    }
    return bestAngle;
  }
}
