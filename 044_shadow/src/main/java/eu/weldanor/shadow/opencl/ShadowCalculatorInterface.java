package eu.weldanor.shadow.opencl;

import de.pelvera.stuttgart.weldanor2.datastructure.Location;

import eu.weldanor.shadow.model.SPBoundarySurface;
import eu.weldanor.shadow.model.SPCity;
import eu.weldanor.shadow.model.SPCityObject;
import eu.weldanor.shadow.model.SPPolygon;
import eu.weldanor.shadow.model.ShadowCalculationMetaInformation;
import eu.weldanor.shadow.model.ShadowTriangle;

import java.time.LocalDate;
import java.time.LocalTime;
import java.time.Month;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.List;

/**
 * Die abstract ShadowCalculation bietet eine globale Schnittstellendefinition der Methoden für die Berechnung von
 * Verschattung, damit unterschiedliche Backends dieselben Berechnungsmethoden implementieren können.
 */
public abstract class ShadowCalculatorInterface {

  /**
   * Diese Methode berechnet die Verschattung zwischen den Dreiecken der Schattenwerfer und den Dreiecken der
   * Schattenempfänger.
   *
   * @param city                   die Stadt, in der berechnet werden soll
   * @param shadowCaster           Liste von Objekten, die Schatten werfen
   * @param shadowReceiver         Liste von Objekten, auf die Schatten geworfen wird
   * @param vegetationTransparency Faktor für partielle Verschattung durch Vegetation
   * @param shadowFromVegetation   true, wenn die Vegetation einen Schatten wirft, false, wenn Gebäude
   */
  protected abstract void calculateShadow(SPCity city, List<? extends SPCityObject> shadowCaster,
      List<? extends SPCityObject> shadowReceiver, float vegetationTransparency, boolean shadowFromVegetation,
      SPProgressListener progressListener, boolean ignoreSelf) throws OpenCLException;

  /**
   * Diese Methode berechnet die Sonnenpositionen zu einem gegebenen Standort für einige Stichtage im Jahr
   *
   * @param location          Der Standort der Stadt
   * @param minutesResolution Abstand zwischen den Richtungsvektoren in Minuten. Kleinere Werte resultieren in einer
   *                          besseren Auflösung aber längeren Ausführung.
   * @return Liste der Sonnenpositionen, bei denen die Sonne über dem Horizont steht
   */
  public static List<SunPosition> calculateDirections(Location location, int minutesResolution) {
    // A fixed year gives the same sampled dates on every run. The five dates run from June to
    // December.
    final int year = 2005;
    LocalDate[] localDates = new LocalDate[] {LocalDate.of(year, Month.JUNE, 21),
        LocalDate.of(year, Month.AUGUST, 21),
        LocalDate.of(year, Month.SEPTEMBER, 21),
        LocalDate.of(year, Month.OCTOBER, 21),
        LocalDate.of(year, Month.DECEMBER, 21)};
    double[] lonLat = new double[]{location.getLongitude(), location.getLatitude()};
    List<SunPosition> directionVectors = new ArrayList<>();
    for (final LocalDate localDate : localDates) {
      // minutesResolution must be positive, because 0 never ends the loop. For example, 60 gives
      // 24 samples per date and 120 in total before the horizon filter.
      for (int i = 0; i < 24 * 60; i = i + minutesResolution) {
        // Splits the minute of the day into hours and minutes, e.g. i = 135 gives 02:15.
        final LocalTime localTime = LocalTime.of(i / 60, i - ((i / 60) * 60));
        // Uses the JVM's default zone, not a zone taken from the location, so the sampled times
        // depend on the machine's setting.
        final ZonedDateTime zonedDateTime = ZonedDateTime.of(localDate, localTime, ZoneId.systemDefault());
        final SunPosition sp            = SunPositionCalculator.getSunPositionForLonLatAtTime(
            zonedDateTime, lonLat);
        //nur wenn die Sonne über dem Horizont ist.
        if (sp.getElevationAngle() >= 0) {
          directionVectors.add(sp);
        }

      }
    }
    return directionVectors;
  }

  /**
   * Recomputes percentages for all three object groups, whichever caster/receiver pair was just
   * calculated.
   */
  protected void calculatePercentageShadowPerBoundarySurface(SPCity city, float vegetationTransparency) {
    //alle Dreiecke mit Verschattung bestimmen.
    calculatePercentageShadow(city, city.getBuildings(), vegetationTransparency);
    calculatePercentageShadow(city, city.getGroundObjects(), vegetationTransparency);
    calculatePercentageShadow(city, city.getVegetation(), vegetationTransparency);
  }

  private void calculatePercentageShadow(SPCity city, List<? extends SPCityObject> cityObjects,
      float vegetationTransparency) {
    final ShadowCalculationMetaInformation metaInformation = city.getShadowCalculationMetaInformation();
    final int arraySize = metaInformation.getSunDirections().size();
    // Each percentage array has one entry per sun direction. An empty list means no shadow pass
    // has run yet.
    if (arraySize <= 0) {
      throw new IllegalStateException("Shadow has not yet been calculated");
    }
    for (SPCityObject b : cityObjects) {
      for (SPBoundarySurface surface : b.getBoundarySurfaces()) {
        int triangleCount = 0;
        final double[] shadowValue = new double[arraySize];
        for (SPPolygon p : surface.getPolygons()) {
          triangleCount += p.getShadowTriangles().size();//alle Dreiecke von allen Polgons zählen
          for (int i = 0; i < arraySize; i++) {
            for (ShadowTriangle t : p.getShadowTriangles()) {
              // A full shadow counts 1 and takes precedence. A vegetation-only shadow adds the
              // transparency instead. Example: 4 triangles, one shaded by a building and two by
              // vegetation at 0.5, give (1 + 0.5 + 0.5) / 4 = 0.5.
              if (t.getShadowSet().get(i)) {
                shadowValue[i] += 1;
              } else if (t.getVegetationShadowSet().get(i)) {
                shadowValue[i] += vegetationTransparency;
              }
            }
          }
        }
        final float[] percentageShadow = new float[arraySize];
        for (int i = 0; i < shadowValue.length; i++) {
          // A surface without triangles keeps all zeros instead of dividing by zero.
          if (triangleCount != 0) {
            percentageShadow[i] = (float) (shadowValue[i] / triangleCount);
          }
        }
        surface.setPercentShadow(percentageShadow);
      }
    }
  }

}
