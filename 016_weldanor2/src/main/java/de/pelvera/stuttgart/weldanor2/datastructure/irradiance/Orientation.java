/*
 * Immutable azimuth and tilt pair in whole degrees, used as the key of irradiance maps. Equality
 * and hash depend only on the two angles, so a freshly built Orientation with the same values
 * finds an existing entry.
 */
package de.pelvera.stuttgart.weldanor2.datastructure.irradiance;

public class Orientation {
  public final int azimuth;
  public final int tilt;

  public Orientation(int azimuth, int tilt) {
    this.azimuth = azimuth;
    this.tilt = tilt;
  }
  
  @Override
  public int hashCode() {
    // Mixes both angles so that swapping azimuth and tilt gives a different hash.
    final int prime = 367;
    int result = 1;
    result = prime * result + azimuth;
    result = prime * result + tilt;
    return result;
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj)
      return true;
    if (obj == null)
      return false;
    if (getClass() != obj.getClass())
      return false;
    Orientation other = (Orientation) obj;
    if (azimuth != other.azimuth)
      return false;
    if (tilt != other.tilt)
      return false;
    return true;
  }
  
  @Override
  public String toString(){
    return "Azimuth: " + azimuth + "° / Tilt: " + tilt + "°";
  }
}
