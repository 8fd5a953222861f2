/*
 * Derives a zone's footprint area, heights, gross volume and surface-to-volume ratio from its
 * geometry and writes them back onto the zone. calculateAttributesForZone drives the other methods
 * in a fixed order. It sets the footprint first, because undergroundVolume multiplies by it. It
 * then finds a base height, raised by the underground depth when the object from getPartOf has a
 * terrain intersection curve, and sets the heights for the level of detail. Volume comes next, and
 * the ratio last, after closure surfaces are removed. A footprint or gross volume already set on
 * the zone is kept.
 */
package de.pelvera.stuttgart.weldanor2.geoprocessing;

import de.pelvera.stuttgart.weldanor2.datastructure.Geometry;
import de.pelvera.stuttgart.weldanor2.datastructure.Surface;
import de.pelvera.stuttgart.weldanor2.datastructure.SurfaceType;
import de.pelvera.stuttgart.weldanor2.datastructure.TerrainIntersectionCurve;
import de.pelvera.stuttgart.weldanor2.datastructure.Zone;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Utility class for processing Zone objects.
 * <ul>
 * <li>Calculation of all the heights of the Zone Object: calculatedHeight, ridgeHeight or eavesHeight</li>
 * <li> volume calculation: grossVolume and surface area to volume ratio</li>
 * </ul>
 *
 */
public class ZoneProcessor {

  private static final Logger logger = LoggerFactory.getLogger(ZoneProcessor.class);

  private ZoneProcessor() {
  }

  public static void calculateAttributesForZone(Zone zone) {
    // calculateFootprintArea may itself return null, so the footprint can stay unset and
    // undergroundVolume then contributes nothing.
    if (zone.getFootprintArea() == null) {
      zone.setFootprintArea(calculateFootprintArea(zone));
    }
    Geometry geometry = zone.getGeometry();
    double minTerrainHeight;
    TerrainIntersectionCurve tic = zone.getPartOf().getTerrainIntersectionCurve();
    if (tic != null) {
      // Example: geometry minZ 100 and curve minZ 103 give an underground height of 3, so all
      // heights are measured from 103.
      minTerrainHeight = geometry.getMinZ() + calculateUndergroundHeight(zone, tic);
    } else {
      minTerrainHeight = geometry.getMinZ();
    }

    // LOD_1 gets only calculatedHeight; LOD_2 and LOD_3 get eaves and ridge heights from the
    // roof's lowest and highest Z; any other level sets no height.
    switch (geometry.getLod()) {
      case LOD_1:
        zone.setCalculatedHeight(calculateCalculatedHeight(geometry, minTerrainHeight));
        break;
      case LOD_2:
      case LOD_3:
        zone.setEavesHeight(calculateEavesHeight(zone, minTerrainHeight));
        zone.setRidgeHeight(calculateRidgeHeight(zone, minTerrainHeight));
        break;
      default:
        break;
    }

    // A gross volume already present is taken as given, so the approximated flag is cleared for
    // it.
    if (zone.getGrossVolume() == null) {
      VolumeResult volumeResult = calculateVolume(geometry, zone);
      zone.setGrossVolume(volumeResult.getVolume());
      zone.setVolumeApproximated(volumeResult.isApproximated());
    } else {
      zone.setVolumeApproximated(false);
    }

    // remove all closure surfaces before computing the exterior area
    zone.removeAllClosureSurfaces();

    // The ratio is the sum of the sun/wind exposed areas of the remaining surfaces divided by the
    // gross volume.
    zone.setSurfaceAreaToVolumeRatio(calculateExteriorSurfaceArea(zone) / zone.getGrossVolume());
  }

  /**
   * Returns how far the curve's lowest point lies above the geometry's lowest point, else 0; e.g.
   * curve 98 and geometry 100 give 0.
   */
  public static double calculateUndergroundHeight(Zone zone, TerrainIntersectionCurve tic) {
    double tICMinZ = tic.getMinZ();
    double buildingMinZ = zone.getGeometry().getMinZ();

    if (tICMinZ > buildingMinZ) {
      return tICMinZ - buildingMinZ;
    } else {
      return 0;
    }
  }

  private static double calculateCalculatedHeight(Geometry geometry, double minTerrainHeight) {
    return geometry.getMaxZ() - minTerrainHeight;
  }

  private static double calculateRidgeHeight(Zone zone, double minTerrainHeight) {
    return zone.getMaxZRoof() - minTerrainHeight;
  }

  private static double calculateEavesHeight(Zone zone, double minTerrainHeight) {
    return zone.getMinZRoof() - minTerrainHeight;
  }

  private static double calculateExteriorSurfaceArea(Zone zone) {
    double zoneSurfaceArea = 0.0;

    for (Surface surface : zone.getSurfaces()) {
      zoneSurfaceArea += surface.getSunWindExposedArea();
    }

    return zoneSurfaceArea;
  }

  /**
   * Sums the total area of GROUND surfaces; a sum of exactly 0, including when there are none,
   * yields null.
   */
  private static Double calculateFootprintArea(Zone zone) {
    double footPrint = 0;
    for (Surface surface : zone.getSurfaces()) {
      if (surface.getType() == SurfaceType.GROUND) {
        footPrint += surface.getTotalArea();
      }
    }

    if (footPrint != 0) {
      return footPrint;
    }

    return null;
  }

  /**
   * The exact volume is replaced by approximateVolume when it is 5.0 or less or exceeds that
   * approximation; e.g. 3.2 is replaced and flagged.
   */
  private static VolumeResult calculateVolume(Geometry geometry, Zone zone) {
    double volume = FeatureUtils.calculateVolume(geometry);
    double approximateVolume = FeatureUtils.approximateVolume(geometry);
    boolean approximated = false;
    if (volume <= 5.0) {
      logger.warn("Volume for {} is too low ({}), approximating with bounding box volume: {}",
          geometry, volume, approximateVolume);
      volume = approximateVolume;
      approximated = true;
    } else if (volume > approximateVolume) {
      logger.warn("Volume for {} is too high ({}), approximating with bounding box volume: {}",
          geometry, volume, approximateVolume);
      volume = approximateVolume;
      approximated = true;
    }
    // Underground volume is subtracted after the choice, so an approximated volume is reduced as
    // well.
    volume -= undergroundVolume(zone);
    return new VolumeResult(volume, approximated);
  }

  /**
   * Depth below the curve times footprint, e.g. 3 × 120 = 360; 0 without curve, depth or
   * footprint.
   */
  private static Double undergroundVolume(Zone zone) {
    TerrainIntersectionCurve tic = zone.getPartOf().getTerrainIntersectionCurve();
    if (tic != null) {
      double tICMinZ = tic.getMinZ();
      double buildingMinZ = zone.getGeometry().getMinZ();
      if (tICMinZ > buildingMinZ) {
        if (zone.getFootprintArea() == null) {
          return 0.0;
        } else {
          return (tICMinZ - buildingMinZ) * zone.getFootprintArea();
        }
      } else {
        return 0.0;
      }
    }
    return 0.0;
  }
}
