/*
 * Holds one sun position: its time, azimuth, elevation, direction vector and a resting period
 * flag. The constructor is protected, so only this package or subclasses create instances. getRay
 * maps a position to the index of the nearest direction in a precomputed list.
 */
package eu.weldanor.shadow.opencl;

import de.pelvera.stuttgart.weldanor2.math.Vector3d;

import eu.weldanor.shadow.model.SPCity;

import java.time.ZonedDateTime;
import java.util.List;

public class SunPosition {
  private ZonedDateTime dateTime;
  private double        azimuth;
  private double        elevationAngle;
  /**
   * This vector serves as the ray direction in the Java backend, and getRay compares these
   * vectors.
   */
  private Vector3d vectorFromOrigin;
  /**
   * While set, the Java backend skips leaf trees as shadow casters.
   */
  private boolean inRestingPeriod;

  protected SunPosition(ZonedDateTime dateTime, double azimuth, double elevationAngle, Vector3d vectorFromOrigin,
      boolean inRestingPeriod) {
    this.dateTime = dateTime;
    this.azimuth = azimuth;
    this.elevationAngle = elevationAngle;
    this.vectorFromOrigin = vectorFromOrigin;
    this.inRestingPeriod = inRestingPeriod;
  }

  public ZonedDateTime getDateTime() {
    return dateTime;
  }

  public double getAzimuthAngle() {
    return azimuth;
  }

  public double getElevationAngle() {
    return elevationAngle;
  }

  public Vector3d getVectorFromOrigin() {
    return vectorFromOrigin;
  }

  /**
   * Gibt den Ray zurück, der am nächsten liegt.
   *
   * @return Index der nächstgelegenen Sonnenrichtung oder -1, wenn die Sonne unter dem Horizont steht
   */
  public int getRay(SPCity city) {
    return getRay(city.getShadowCalculationMetaInformation().getSunDirections());
  }

  /**
   * Linear scan by squared distance, where a strict comparison keeps the first of equal minima.
   * For example, distances 4, 1, 1 give index 1. An empty list or a negative elevation gives -1.
   */
  public int getRay(List<SunPosition> sunDirections) {
    if (this.elevationAngle < 0) {
      return -1;//gibt es nicht.
    }
    double        lowestDistance = Double.POSITIVE_INFINITY;
    int           vectorIndex    = -1;
    for (int      i              = 0; i < sunDirections.size(); i++) {
      final Vector3d dir            = sunDirections.get(i).getVectorFromOrigin();
      final double         squareDistance = dir.getDistanceSquared(this.vectorFromOrigin);
      if (squareDistance < lowestDistance) {
        vectorIndex = i;
        lowestDistance = squareDistance;
      }
    }
    return vectorIndex;
  }

  /**
   * @return the inRestingPeriod
   */
  public boolean isInRestingPeriod() {
    return inRestingPeriod;
  }

  @Override
  public String toString() {
    return "SunPosition" + " [dateTime=" + dateTime + "]";
  }

}
