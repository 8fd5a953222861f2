package eu.weldanor.shadow.opencl;

import de.pelvera.stuttgart.weldanor2.math.Vector3d;
import de.pelvera.stuttgart.weldanor2.utility.CoordinateTransformer;
import de.pelvera.stuttgart.weldanor2.utility.GeoUtils;

import java.time.Month;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;

/**
 * The position of the sun for a place and time (NOAA's solar position equations), and its direction in the shadow
 * model's coordinates (x east, y up, z south).
 */
public final class SunPositionCalculator {

  private SunPositionCalculator() {
  }

  /** @param lonLat longitude and latitude in degrees */
  public static SunPosition getSunPositionForLonLatAtTime(ZonedDateTime time, double[] lonLat) {
    return getSunPositionForLonLatAtTime(time, lonLat[0], lonLat[1]);
  }

  public static SunPosition getSunPositionForLonLatAtTime(ZonedDateTime time, double longitude, double latitude) {
    ZonedDateTime utc = time.withZoneSameInstant(ZoneOffset.UTC);
    double hour = utc.getHour() + utc.getMinute() / 60.0 + utc.getSecond() / 3600.0;
    double gamma = 2 * Math.PI / 365 * (utc.getDayOfYear() - 1 + (hour - 12) / 24);
    double equationOfTime = 229.18 * (0.000075 + 0.001868 * Math.cos(gamma) - 0.032077 * Math.sin(gamma)
        - 0.014615 * Math.cos(2 * gamma) - 0.040849 * Math.sin(2 * gamma));
    double declination = 0.006918 - 0.399912 * Math.cos(gamma) + 0.070257 * Math.sin(gamma)
        - 0.006758 * Math.cos(2 * gamma) + 0.000907 * Math.sin(2 * gamma) - 0.002697 * Math.cos(3 * gamma)
        + 0.00148 * Math.sin(3 * gamma);
    double trueSolarMinutes = hour * 60 + equationOfTime + 4 * longitude;
    double hourAngle = Math.toRadians(trueSolarMinutes / 4 - 180);
    double lat = Math.toRadians(latitude);

    double sinElevation = Math.sin(lat) * Math.sin(declination)
        + Math.cos(lat) * Math.cos(declination) * Math.cos(hourAngle);
    double elevation = Math.asin(sinElevation);
    // azimuth clockwise from north
    double azimuth = Math.atan2(Math.sin(hourAngle),
        Math.cos(hourAngle) * Math.sin(lat) - Math.tan(declination) * Math.cos(lat)) + Math.PI;

    Vector3d direction = new Vector3d(Math.cos(elevation) * Math.sin(azimuth), Math.sin(elevation),
        -Math.cos(elevation) * Math.cos(azimuth));
    // deciduous trees bear no leaves from November to March
    boolean restingPeriod = time.getMonth().compareTo(Month.APRIL) < 0 || time.getMonth().compareTo(Month.OCTOBER) > 0;
    return new SunPosition(time, Math.toDegrees(azimuth), Math.toDegrees(elevation), direction, restingPeriod);
  }

  /** @return longitude and latitude of the point, given in the reference system of the EPSG code */
  public static double[] getLonLatForEPSG(String epsg, double[] point) {
    Vector3d wgs84 = CoordinateTransformer.from(epsg).to(GeoUtils.WGS84).transform(new Vector3d(point[0], point[1], 0));
    return new double[] {wgs84.getX(), wgs84.getY()};
  }
}
