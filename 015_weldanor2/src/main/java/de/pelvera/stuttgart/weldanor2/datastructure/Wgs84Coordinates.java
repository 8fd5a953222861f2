/*
 * Wraps a 2D vector as a longitude/latitude pair, prints it as degrees with hemisphere letters,
 * and bases equality and hashing on that vector alone.
 */
package de.pelvera.stuttgart.weldanor2.datastructure;

import de.pelvera.stuttgart.weldanor2.math.Vector2d;

import java.util.Locale;
import java.util.Objects;

/**
 * Data class that holds WGS84 coordinates
 * 
 */
public class Wgs84Coordinates {

  /**
   * Coordinates are being held here: x = longitude, y = latitude
   */
  private Vector2d coords;

  public Wgs84Coordinates(Vector2d coords) {
    this.coords = coords;
  }

  public Wgs84Coordinates(double longitude, double latitude) {
    this(new Vector2d(longitude, latitude));
  }

  public double getLongitude() {
    return this.coords.getX();
  }

  public double getLatitude() {
    return this.coords.getY();
  }

  @Override
  public String toString() {
    // Zero counts as north or east; the sign moves into the letter, so only absolute values are
    // printed.
    String nOrS = getLatitude() >= 0 ? "N" : "S";
    String eOrW = getLongitude() >= 0 ? "E" : "W";

    // Locale.US forces a decimal point; latitude -33.868 and longitude 151.2 give 33.87°S
    // 151.20°E.
    return String.format(Locale.US, "%.2f°%s %.2f°%s", Math.abs(getLatitude()), nOrS, Math.abs(getLongitude()), eOrW);
  }

  @Override
  public int hashCode() {
    return Objects.hash(coords);
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj)
      return true;
    if (obj == null)
      return false;
    // Requires exactly the same class, not a subclass.
    if (getClass() != obj.getClass())
      return false;
    Wgs84Coordinates other = (Wgs84Coordinates) obj;
    return Objects.equals(coords, other.coords);
  }
}
