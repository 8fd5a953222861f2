package eu.weldanor.shadow.opencl;

import eu.weldanor.shadow.model.SPCity;
import eu.weldanor.shadow.model.SPCityObject;
import eu.weldanor.shadow.model.ShadowCalculationMetaInformation;

import java.util.List;

/**
 * Klasse, die es ermöglicht Verschattungsberechnungen aus dem Java Code heraus durch zu führen.
 */
public class ShadowCalculator {

  /** Die Transparenz der Vegetation, mit der auch spätere Berechnungen ihren Schatten in die Prozente einrechnen. */
  private float vegetationTransparency = 1;

  /**
   * Berechnet alle Dreiecke der Shadow casters auf die Shadow receivers. Achtung: Sie muessen auch die receiver und
   * caster als Parameter übergeben, weil es mehr als eine mögliche Kombinationen gibt, die berechnet werden können.
   * Sie können die Vegetation auf Vegetation oder Gebäude werfen lassen um nur einige Beispiele zu nennen.
   *
   * @param city                 Die Stadt
   * @param shadowCaster         Die Objekte, die einen Schatten werfen
   * @param shadowReceiver       Die Objekte, auf die Schatten geworfen wird
   * @param transparency         Der Faktor, mit dem die Vegetation den Blick auf die Umgebung verschattet.
   * @param shadowFromVegetation true, wenn die Vegetation einen Schatten wirft, false, wenn Gebäude
   */
  private void calculateShadow(SPCity city, List<? extends SPCityObject> shadowCaster,
      List<? extends SPCityObject> shadowReceiver, float transparency, boolean shadowFromVegetation,
      SPProgressListener progressListener, boolean ignoreSelf) {
    if (shadowReceiver.isEmpty() || shadowCaster.isEmpty()) {
      return;
    }
    if (transparency < 0 || transparency > 1) {
      throw new IllegalArgumentException("transparency has to be between 0 and 1, but was: " + transparency);
    }
    if (progressListener == null) {
      progressListener = sVegetation -> {
      };
    }
    if (shadowFromVegetation) {
      vegetationTransparency = transparency;
    }
    final ShadowCalculatorJavaBackend javaBackend = new ShadowCalculatorJavaBackend();
    javaBackend.calculateShadow(city, shadowCaster, shadowReceiver, vegetationTransparency, shadowFromVegetation, progressListener,
        ignoreSelf);
  }

  /**
   * Berechnet den Schatten von Gebäuden auf Gebäude und speichert ihn in den Dreiecken und in den Metadaten der Stadt,
   * die übergeben wurde. Diese Methode setzt voraus, dass zuvor in dieser Stadt Dreiecke für Buildings berechnet
   * wurden.
   *
   * @param city
   * @param progressListener
   */
  public void calculateShadowOnBuildingsByBuildings(SPCity city, SPProgressListener progressListener) {
    ShadowCalculationMetaInformation metaInformation = city.getShadowCalculationMetaInformation();
    if (metaInformation.getPrecisionOfBuildingCalculated() == -1) {
      throw new IllegalStateException("No shadow triangles were calculated for buildings, use " +
          "SPCity#calculateShadowTriangles");
    }
    if (progressListener == null) {
      progressListener = s -> {
      };
    }
    calculateShadow(city, city.getBuildings(), city.getBuildings(), 1, false, progressListener, false);
  }

  /**
   * Berechnet die Verschattung, auf die Gebäude für eine Stadt, wenn die Vegetation der wirkesam ist (Bäume). Partielle
   * Verschattung ist durch Variable transparency möglich. Erfordert das zuvor die Dreiecke, die auf
   * Gebäuden liegen berechnet wurden.
   *
   * @param city                   Die Datenquelle für die Berechnung.
   * @param vegetationTransparency - Algorithmische Stellschraube für partielle Verschattung (Kronen verschatten nur
   *                               anteilig)
   */
  public void calculateShadowOnBuildingsByVegetation(SPCity city, float vegetationTransparency,
      SPProgressListener progressListener) {
    ShadowCalculationMetaInformation metaInformation = city.getShadowCalculationMetaInformation();
    if (metaInformation.getPrecisionOfBuildingCalculated() == -1) {
      throw new IllegalStateException("No shadow triangles were calculated for buildings, use " +
          "SPCity#calculateShadowTriangles");
    }
    if (progressListener == null) {
      progressListener = s -> {
      };
    }
    calculateShadow(city, city.getVegetation(), city.getBuildings(), vegetationTransparency, true, progressListener,
        false);
  }

  /**
   * Berechnet die Verschattung, auf Grund für eine Stadt, wenn die Vegetation der wirkesam ist (Bäume). Partielle
   * Verschattung ist durch Variable transparency möglich. Erfordert das zuvor die Dreiecke, die auf dem
   * Boden liegen berechnet wurden.
   *
   * @param city                   Die Datenquelle für die Berechnung.
   * @param vegetationTransparency - Algorithmische Stellschraube für partielle Verschattung (Kronen verschatten nur
   *                               anteilig)
   */
  public void calculateShadowOnGroundByVegetation(SPCity city, float vegetationTransparency,
      SPProgressListener progressListener) {
    ShadowCalculationMetaInformation metaInformation = city.getShadowCalculationMetaInformation();
    if (metaInformation.getPrecisionOfGroundTrianglesCalculated() == -1) {
      throw new IllegalStateException("No shadow triangles were calculated for ground objects, use " +
          "SPCity#calculateShadowTriangles");
    }
    if (progressListener == null) {
      progressListener = s -> {
      };
    }
    calculateShadow(city, city.getVegetation(), city.getGroundObjects(), vegetationTransparency, true,
        progressListener, false);
  }

  /**
   * Berechnet die Verschattung, auf Grund für eine Stadt, wenn die Gebäude wirksam sind. Partielle
   * Verschattung ist hier nicht möglich. Erfordert, dass zuvor die Dreiecke, die auf dem
   * Boden liegen, berechnet wurden.
   *
   * @param city Die Datenquelle für die Berechnung.
   */
  public void calculateShadowOnGroundByBuildings(SPCity city, SPProgressListener progressListener) {
    ShadowCalculationMetaInformation metaInformation = city.getShadowCalculationMetaInformation();
    if (metaInformation.getPrecisionOfGroundTrianglesCalculated() == -1) {
      throw new IllegalStateException("No shadow triangles were calculated for ground objects, use " +
          "SPCity#calculateShadowTriangles");
    }
    if (progressListener == null) {
      progressListener = s -> {
      };
    }
    calculateShadow(city, city.getBuildings(), city.getGroundObjects(), 1, false, progressListener, false);
  }

  /**
   * Berechnet den Schatten von Vegetation auf Vegetation und speichert ihn in den Dreiecken und in den Metadaten der
   * Stadt, die übergeben wurde. Diese Methode setzt voraus, dass zuvor in dieser Stadt Dreiecke für Vegetation
   * berechnet wurden.
   *
   * @param city Die Datenquelle für die Berechnung.
   */
  public void calculateShadowOnVegetationByVegetation(SPCity city, float vegetationTransparency,
      SPProgressListener progressListener) {
    if (progressListener == null) {
      progressListener = s -> {
      };
    }
    calculateShadow(city, city.getVegetation(), city.getVegetation(), vegetationTransparency, true, progressListener,
        true);//ein Objekt verschattet sich nicht selbst.

  }

  /**
   * Berechnet den Schatten von Gebäuden auf Vegetation und speichert ihn in den Dreiecken und in den Metadaten der
   * Stadt, die übergeben wurde. Diese Methode setzt voraus, dass zuvor in dieser Stadt Dreiecke für Vegetation
   * berechnet wurden.
   *
   * @param city Die Datenquelle für die Berechnung.
   */
  public void calculateShadowOnVegetationByBuildings(SPCity city, SPProgressListener progressListener) {
    if (progressListener == null) {
      progressListener = s -> {
      };
    }
    calculateShadow(city, city.getBuildings(), city.getVegetation(), 1, false, progressListener, false);
  }
}
