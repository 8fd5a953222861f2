/*
 * Assigns 12 monthly short-wave irradiance values to each surface of every non-excluded zone in
 * the model. Walls, roofs, outer ceilings and outer floors get the table value for their azimuth
 * and tilt, scaled by the exposed share of their area. Interior walls, ceilings, floors, ground
 * and undefined surfaces get an all-zero series. Closures and any unlisted types are left
 * untouched. The class holds no state beyond the logger and the zero constant.
 */
package de.pelvera.stuttgart.weldanor2.irradiance;

import de.pelvera.stuttgart.weldanor2.datastructure.WeldaNorBuilding;
import de.pelvera.stuttgart.weldanor2.datastructure.WeldaNorBuildingPart;
import de.pelvera.stuttgart.weldanor2.datastructure.WeldaNorModel;
import de.pelvera.stuttgart.weldanor2.datastructure.Surface;
import de.pelvera.stuttgart.weldanor2.datastructure.Zone;
import de.pelvera.stuttgart.weldanor2.datastructure.attributes.ShortWaveIrradiance;
import de.pelvera.stuttgart.weldanor2.datastructure.irradiance.IrradianceTable;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class IrradianceAssociationUtils {

  private static final Logger logger = LoggerFactory.getLogger(IrradianceAssociationUtils.class);
  private static final int MONTHS = 12;
  /**
   * Built once from twelve zeros and set on every surface that receives no irradiance.
   */
  private static final ShortWaveIrradiance ZERO_IRRADIANCE =
      new ShortWaveIrradiance(Collections.nCopies(MONTHS, 0));

  private IrradianceAssociationUtils() {}

  /**
   * Associate irradiances to surfaces contained in the model. Irradiances are calculated for
   * oriented surfaces walls, roofs, outer Floors, outer Ceiling and set to zero for all other
   * surfaces.
   * 
   * @param irradianceTable table of irradiances values containing monthly irradiances for each tilt
   *        and orientation.
   * @param weldaNorModel a complete WeldaNor model containing all geometries and attributes in spatial
   *        reference like for example polygons.
   */
  public static void associateRadiationsToSurfaces(IrradianceTable irradianceTable,
      WeldaNorModel weldaNorModel) {
    Collection<WeldaNorBuilding> buildingList = weldaNorModel.getWeldaNorBuildings();

    for (WeldaNorBuilding building : buildingList) {
      for (WeldaNorBuildingPart ssbp : building.getWeldaNorBuildingParts()) {
        for (Zone zone : ssbp.getZones()) {
          // Excluded zones are skipped entirely, so their surfaces keep whatever irradiance they
          // had before.
          if (zone.isExcluded()) {
            continue;
          }
          for (Surface surface : zone.getSurfaces()) {
            switch (surface.getType()) {
              case CLOSURE:
                // Closure surfaces get only a warning; no irradiance is set on them.
                logger.warn("Please remove closure surfaces from geometry after volume has been calculated.");
                break;
              case WALL:
              case ROOF:
              case OUTER_CEILING:
              case OUTER_FLOOR:
                ShortWaveIrradiance irradiance =
                    calculateIrradianceDependingOnSharedArea(irradianceTable, surface);
                surface.setShortWaveIrradiance(irradiance);
                break;
              case UNDEFINED:
                logger.warn("Boundary Surface Type is undefined");
                surface.setShortWaveIrradiance(ZERO_IRRADIANCE);
                break;
              case INTERIOR_WALL:
              case CEILING:
              case FLOOR:
                surface.setShortWaveIrradiance(ZERO_IRRADIANCE);
                break;
              case GROUND:
                surface.setShortWaveIrradiance(ZERO_IRRADIANCE);
                break;
              default:
                break;
            }
          }
        }
      }

    }
  }

  /**
   * Scales the table's monthly values by the exposed fraction of the surface, exposed / (shared +
   * exposed). With 30 exposed and 10 shared the ratio is 0.75, so a monthly value of 100 becomes
   * 75; a surface with no shared area keeps the full value.
   */
  private static ShortWaveIrradiance calculateIrradianceDependingOnSharedArea(
      IrradianceTable irradianceTable, Surface surface) {
    double exteriorRatio =
        surface.getSunWindExposedArea() / (surface.getSharedArea() + surface.getSunWindExposedArea());

    // A missing azimuth or tilt falls back to 0, and fractional angles are truncated toward zero
    // before the lookup, so 123.7 becomes 123.
    int azimuth = (int) (Objects.nonNull(surface.getAzimuth()) ? surface.getAzimuth() : 0);
    int tilt = (int) (Objects.nonNull(surface.getTilt()) ? surface.getTilt() : 0);
    // The lookup must return at least 12 values, because the loop below reads indexes 0 to 11.
    List<Integer> fullIrradiance = irradianceTable.getIrradiances(azimuth, tilt);
    ShortWaveIrradiance irradiance = new ShortWaveIrradiance(MONTHS);
    for (int m = 0; m < MONTHS; m++) {
      irradiance.add((int) Math.round(fullIrradiance.get(m) * exteriorRatio));
    }
    return irradiance;
  }


}
