/*
 * Bundles a WeldaNorModel with its SPCity and a map from surface ids to shadow arrays, checking at
 * construction that every stored value lies between 0 and 1. Its main method turns a surface's
 * shadow array into the time intervals of one day during which the surface is less shadowed than a
 * threshold. It does this by converting a surface point to longitude and latitude, stepping
 * through the day in ten-minute slots in UTC, and looking up the shadow value of the ray the sun
 * falls on. Exclusion is passed through to the wrapped model.
 */
package eu.weldanor.shadow.processor;

import de.pelvera.stuttgart.weldanor2.datastructure.Excludable;
import de.pelvera.stuttgart.weldanor2.datastructure.ExclusionReason;
import de.pelvera.stuttgart.weldanor2.datastructure.WeldaNorModel;
import de.pelvera.stuttgart.weldanor2.math.Vector3d;

import eu.weldanor.shadow.model.SPBoundarySurface;
import eu.weldanor.shadow.model.SPCity;
import eu.weldanor.shadow.model.SPPolygon;
import eu.weldanor.shadow.model.TimeInterval;
import eu.weldanor.shadow.model.Triangle;
import eu.weldanor.shadow.opencl.SunPosition;
import eu.weldanor.shadow.opencl.SunPositionCalculator;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.MonthDay;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class WeldaNorModelPlusShadowModel implements Excludable {

  private SPCity shadowModel;
  private Map<String, float[]> surfaceShadowMap;
  private WeldaNorModel model;

  public WeldaNorModelPlusShadowModel(WeldaNorModel model,
                                      SPCity shadowModel,
                                      Map<String, float[]> surfaceShadowMap) {

    // Rejects any value below 0.0 or above 1.0, such as an array {0.2, 1.2}; the map is then
    // stored as the given reference.
    for (Map.Entry<String, float[]> e :
            surfaceShadowMap.entrySet()) {
      for (int i = 0; i < e.getValue().length; i++) {
        if (e.getValue()[i] < 0.0 || e.getValue()[i] > 1.0) {
          throw new IllegalArgumentException("surfaceShadowMap can only " +
                  "contain arrays with values between 0.0 and 1.0");
        }
      }
    }

    this.shadowModel = shadowModel;
    this.surfaceShadowMap = surfaceShadowMap;
    this.model = model;
  }

  public SPCity getShadowCity() {
    return shadowModel;
  }

  /**
   * Returns null for an unknown id.
   */
  public float[] getSurfaceShadowPercentageForGmlID(String gmlID) {
    return surfaceShadowMap.get(gmlID);
  }

  /**
   * An interval starts at the first slot whose shadow value is below the threshold and ends at the
   * next slot that is not; with threshold 0.5 and values 0.2 at 08:00, 0.3 at 08:10 and 0.7 at
   * 08:20, the result holds 08:00 to 08:20.
   */
  public List<TimeInterval> getSurfaceIsNotShadowedIntervals(String surfaceGmlID,
                                                             double notShadowedPercentage,
                                                             MonthDay date) {
    // TODO: Transformationen integrieren!
    // get EPSG Code of the model, assume the rest of the model information also
    // in the correct coordinate system!
    String epsg = model.getLocation().getCoordinateReferenceSystemName();
    List<TimeInterval> intervals = new ArrayList<>();
    SPBoundarySurface surface = shadowModel.getBoundarySurfaceForGmlID(surfaceGmlID);

    // The first vertex of the first triangle of the first polygon stands for the whole surface.
    Vector3d vertex =
            surface.getPolygons().get(0).getTriangles().get(0).getVertices()[0];


    if (surface.getPercentShadow() == null) {
      return intervals;
    }

    // HACK: z in Triangles speichert den Y-Wert; Dies muss in LonLat
    // umgewandelt werden, ohne Verschiebung des Stadtmodells ergibt sich 0,0
    double[] point = new double[] { vertex.getX(), vertex.getZ() };
    // The triangle point is in rebased, axis-swapped coordinates, so the city offset is subtracted
    // and absolute values are taken before converting through the model's reference system.
    Vector3d cityMovedBy = shadowModel.getCityMovedBy();
    point[0] = Math.abs(point[0] - cityMovedBy.getX());
    point[1] = Math.abs(point[1] - cityMovedBy.getZ());
    double[] lonLat =
            SunPositionCalculator.getLonLatForEPSG(epsg, point);

    ZonedDateTime noShadowBegin = null;

    for (int hour = 0; hour < 24; hour++) {
      for (int minute = 0; minute < 60; minute += 10) {
        // The month and day are placed in a fixed year so a full date can be built for the sun
        // position; all slots are in UTC.
        LocalDate localDate = date.atYear(2015);
        LocalTime localTime = LocalTime.of(hour, minute);
        LocalDateTime time = LocalDateTime.of(localDate, localTime);
        ZonedDateTime zonedTime = time.atZone(ZoneId.of("UTC"));
        SunPosition pos =
                SunPositionCalculator.getSunPositionForLonLatAtTime(zonedTime,
                        lonLat);
        // A ray of -1 ends any open interval at this slot and skips the remaining slots of the
        // current hour.
        int ray = pos.getRay(shadowModel);
        if (ray != -1) {
          // Only values strictly below the threshold count as not shadowed; an equal value closes
          // the interval.
          if (surface.getPercentShadow()[ray] < notShadowedPercentage) {

            // not shadowed, begin or continue
            if (noShadowBegin == null) {
              noShadowBegin = zonedTime;
            }
          } else {
            if (noShadowBegin != null) {
              TimeInterval interval = new TimeInterval(noShadowBegin,
                      zonedTime);
              intervals.add(interval);
              // reset for next loop
              noShadowBegin = null;
            }
          }
        } else {
          if (noShadowBegin != null) {
            TimeInterval interval = new TimeInterval(noShadowBegin, zonedTime);
            intervals.add(interval);
            // reset for next loop
            noShadowBegin = null;
            break;
          }
        }
      }
    }
    // An interval still open after the last slot is closed at the following midnight in the same
    // zone.
    if (noShadowBegin != null) {
      // close the period still open at the end of the day
      ZonedDateTime endOfDay = noShadowBegin.toLocalDate().plusDays(1)
              .atStartOfDay(noShadowBegin.getZone());
      intervals.add(new TimeInterval(noShadowBegin, endOfDay));
    }
    return intervals;
  }

  public WeldaNorModel getModel() {
    return model;
  }

  /**
   * Exclusion state lives on the wrapped model, so excluding this wrapper excludes the model.
   */
  @Override
  public void exclude(ExclusionReason reason) {
    model.exclude(reason);
  }

  @Override
  public ExclusionReason getExclusionReason() {
    return model.getExclusionReason();
  }

}
