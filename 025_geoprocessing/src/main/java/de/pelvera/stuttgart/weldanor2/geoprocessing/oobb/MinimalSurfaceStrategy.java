/*
 * Chooses the rotation of the bounding box about the z-axis. It projects every vertex onto the xy
 * plane, takes the JTS convex hull of those points and hands the hull to
 * MinOrientedBoundingBoxComputer.computeAngle. The base class then uses that angle to rotate the
 * vertices and fit the box, so z values play no part in the angle.
 */
package de.pelvera.stuttgart.weldanor2.geoprocessing.oobb;

import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.List;

import org.locationtech.jts.algorithm.ConvexHull;
import org.locationtech.jts.geom.GeometryFactory;

/**
 * Calculates the smallest surface of the oriented bounding box.
 *
 */
public class MinimalSurfaceStrategy extends AbstractCalculationStrategy {

  /**
   * Shared by all instances and used only to build the convex hull.
   */
  private static GeometryFactory geometryFactory = new GeometryFactory();

  /**
   * Returns the alignment angle of the bounding box, in respect to x-axis.
   * 
   * @return Angle in respect to x-axis.
   */
  @Override
  protected double getAngle() {

    // calculate convex hull
    org.locationtech.jts.geom.Coordinate[] pointsArray = getVerticesAsJTSCoordinates();
    // When the hull is a polygon, JTS returns a closed ring, so its first point appears again at
    // the end.
    List<Point2D> convexHullPoints = calculateConvexHull(pointsArray);

    return MinOrientedBoundingBoxComputer.computeAngle(convexHullPoints);
  }

  private List<Point2D> calculateConvexHull(org.locationtech.jts.geom.Coordinate[] pointsArray) {
    ConvexHull ch = new ConvexHull(pointsArray, geometryFactory);
    List<Point2D> convexHullPoints = new ArrayList<>();
    for (org.locationtech.jts.geom.Coordinate point : ch.getConvexHull().getCoordinates()) {
      convexHullPoints.add(new Point2D.Double(point.x, point.y));
    }
    return convexHullPoints;
  }

  /**
   * Keeps only x and y; z is dropped here.
   */
  private org.locationtech.jts.geom.Coordinate[] getVerticesAsJTSCoordinates() {
    ArrayList<org.locationtech.jts.geom.Coordinate> jtsCoordinates = new ArrayList<>();
    for (Coordinate coord : verticelist.getCoordinates()) {
      jtsCoordinates.add(new org.locationtech.jts.geom.Coordinate(coord.getX(), coord.getY()));
    }
    return jtsCoordinates.toArray(new org.locationtech.jts.geom.Coordinate[jtsCoordinates.size()]);
  }

}
