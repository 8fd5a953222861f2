package de.pelvera.stuttgart.weldanor2.geometric.estimate;

import de.pelvera.stuttgart.weldanor2.datastructure.ExtraRoomHeatingType;
import de.pelvera.stuttgart.weldanor2.datastructure.RoofType;
import de.pelvera.stuttgart.weldanor2.datastructure.Surface;
import de.pelvera.stuttgart.weldanor2.datastructure.TerrainIntersectionCurve;
import de.pelvera.stuttgart.weldanor2.datastructure.Zone;
import de.pelvera.stuttgart.weldanor2.datastructure.attributes.BuildingPartAttribute;
import de.pelvera.stuttgart.weldanor2.workflow.FunctionalWorkflowStep;
import de.pelvera.stuttgart.weldanor2.workflow.Requirements;
import de.pelvera.stuttgart.weldanor2.workflow.WorkflowStepException;
import de.pelvera.stuttgart.weldanor2.workflow.exception.EntityShouldBeExcluded;

import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class is responsible for assessing additional geometry-based attributes of a building. If
 * building already has values for the respective attributes, the values will not be changed.
 */
public class GeometricAttributeEstimatorOneZoneModel extends FunctionalWorkflowStep<Zone> {

  private static final String UNEXPECTED_ENUM =
      "Unexpected enum value for basementHeating attribute of Building %s";
  private static final Logger logger = LoggerFactory
      .getLogger(GeometricAttributeEstimatorOneZoneModel.class);
  /**
   * Maximum accepted height of the basement ceiling above the ground surface.
   */
  private static final double MAX_BASEMENT_CEILING_HEIGHT_ABOVE_GROUND_SURFACE = 1.0;

  /**
   * Order matters, because each step reads values that earlier steps set. Roof type feeds attic
   * heating. Attic heating must be set before storeys, whose switch throws on null. Storeys feed
   * storey height. Basement ceiling height decides basement heating type. Volume and boundary
   * areas need all of these, and heated area needs the volume.
   */
  @Override
  protected void process(Zone zone) throws WorkflowStepException {
    estimateRoofTypeIfMissing(zone);
    estimateAtticHeatingTypeIfMissing(zone);
    estimateStoreysAboveGroundIfMissing(zone);
    estimateAverageStoreyHeightIfMissing(zone);
    estimateBasementCeilingHeightIfMissing(zone);
    estimateBasementHeatingTypeIfMissing(zone);
    estimateHeatedVolumeIfMissing(zone);
    estimateThermalBoundaryAreasIfMissing(zone);
    estimateHeatedAreaIfMissing(zone);
  }

  private void estimateThermalBoundaryAreasIfMissing(Zone zone) {
    // Only null values are filled; values already present on a surface are never overwritten.
    for (Surface s : zone.getSurfaces()) {
      if ((s.getThermalBoundaryAreaAboveGround() == null) || (s
          .getThermalBoundaryAreaBelowGround() == null)) {
        ThermalZoneAreas zones = estimateThermalBoundaryAreas(zone, s);
        if (s.getThermalBoundaryAreaAboveGround() == null) {
          logger.trace("assessed ThermalBoundaryAreaAboveGround: {}",
              zones.getThermalBoundaryAreaAboveGround());
          s.setThermalBoundaryAreaAboveGround(zones.getThermalBoundaryAreaAboveGround());
        }
        if (s.getThermalBoundaryAreaBelowGround() == null) {
          logger.trace("assessed ThermalBoundaryAreaBelowGround: {}",
              zones.getThermalBoundaryAreaBelowGround());
          s.setThermalBoundaryAreaBelowGround(zones.getThermalBoundaryAreaBelowGround());
        }
      }
    }
  }

  private void estimateHeatedAreaIfMissing(Zone zone) {
    if (zone.getHeatedArea() == null) {
      double estimatedHeatedArea = estimateEnEVHeatedArea(zone);
      logger.trace("assessed heated area: {}", estimatedHeatedArea);
      zone.setHeatedArea(estimatedHeatedArea);
    }
  }

  private void estimateHeatedVolumeIfMissing(Zone zone) {
    if (zone.getHeatedVolume() == null) {
      double estimatedVolume = estimateHeatedVolume(zone);
      logger.trace("assessed heated volume: {}", estimatedVolume);
      zone.setHeatedVolume(estimatedVolume);
    }
  }

  private void estimateBasementCeilingHeightIfMissing(Zone zone) throws WorkflowStepException {
    if (zone.getBasementCeilingHeightAboveGround() == null) {
      double estimatedHeight = estimateBasementHeights(zone);
      logger.trace("assessed basement height: {}", estimatedHeight);
      zone.setBasementCeilingHeightAboveGround(estimatedHeight);
    }
  }

  private void estimateBasementHeatingTypeIfMissing(Zone zone) {
    if (zone.getBasementHeatingType() == null) {
      ExtraRoomHeatingType estimatedHeatingType = estimateBasementHeatingType(zone);
      logger.trace("assessed basement heating type: {}", estimatedHeatingType);
      zone.setBasementHeatingType(estimatedHeatingType);
    }
  }

  private void estimateStoreysAboveGroundIfMissing(Zone zone) {
    if (zone.getStoreysAboveGround() == null) {
      int estimatedStoreys = estimateStoreysAboveGround(zone);
      logger.trace("assessed storeys above ground: {}", estimatedStoreys);
      zone.setStoreysAboveGround(estimatedStoreys);
    }
  }

  private void estimateAverageStoreyHeightIfMissing(Zone zone) throws WorkflowStepException {
    if (zone.getAverageStoreyHeight() == null) {
      double estimatedAverageStoreyHeight = estimateAverageStoreyHeight(zone);
      zone.setAverageStoreyHeight(estimatedAverageStoreyHeight);
      logger.trace("assessed storey height: {}", estimatedAverageStoreyHeight);
    }
  }

  /**
   * Needs storeysAboveGround set. A zone with 0 storeys is excluded instead of dividing by zero.
   */
  private double estimateAverageStoreyHeight(Zone zone) throws WorkflowStepException {
    Integer storeysAboveGround = zone.getStoreysAboveGround();
    if (storeysAboveGround.equals(0)) {
      throw new EntityShouldBeExcluded("Zone has 0 storeys");
    }
    double topCeilingHeightAboveGround = assessTopCeilingHeightAboveGround(zone);
    double statisticalStoreyHeight =
        estimateStatisticalStoreyHeight((Integer) zone.getPartOf()
            .getAttribute(BuildingPartAttribute.YEAR_OF_CONSTRUCTION));
    double basementCeilingHeightAboveGround =
        topCeilingHeightAboveGround - storeysAboveGround * statisticalStoreyHeight;
    // The basement ceiling is kept within 0 to 1.0 m. Example: top 10 m, 3 storeys at 2.5 m gives
    // 2.5, clamped to 1.0, so the average is (10 - 1) / 3 = 3.0.
    basementCeilingHeightAboveGround = Math.min(MAX_BASEMENT_CEILING_HEIGHT_ABOVE_GROUND_SURFACE,
        Math.max(0.0, basementCeilingHeightAboveGround));
    double averageStoreyHeight =
        (topCeilingHeightAboveGround - basementCeilingHeightAboveGround) / storeysAboveGround;
    logger.trace("assessed storey height: {}", averageStoreyHeight);
    // warn if the resulting storey height deviates more than 30 % from the statistical one
    if ((averageStoreyHeight > 1.3 * statisticalStoreyHeight
        || averageStoreyHeight < 0.7 * statisticalStoreyHeight) && logger.isWarnEnabled()) {
      logger.warn(String.format(
          "Building %s: Storey numbers (%d) and building model height (%.1f m) don't fit together",
          zone.getPartOf().getGmlId(), storeysAboveGround, averageStoreyHeight));
    }
    return averageStoreyHeight;
  }

  private void estimateRoofTypeIfMissing(Zone zone) {
    if (zone.getRoofType() == null) {
      RoofType roofType = estimateRoofType(zone);
      logger.trace("assessed roof type: {}", roofType);
      zone.setRoofType(roofType);
    }
  }

  private void estimateAtticHeatingTypeIfMissing(Zone zone) {
    if (zone.getAtticHeatingType() == null) {
      ExtraRoomHeatingType estimatedAtticHeating = estimateAtticHeating(zone);
      logger.trace("assessed attic type: {}", estimatedAtticHeating);
      zone.setAtticHeatingType(estimatedAtticHeating);
    }
  }

  private double estimateEnEVHeatedArea(Zone zone) {
    // based on EnEV Anlage 1, Tabelle 1, Nr. 3: Bezugsflaeche A
    double H = zone.getAverageStoreyHeight();
    double V = zone.getHeatedVolume();
    double arefSim;
    // Storey heights from 2.5 to 3.0 m use the fixed factor 0.32. Otherwise the factor is (1 / H -
    // 0.04). Example: H = 3.5 gives about 0.246 * V.
    if ((2.5 <= H) && (H <= 3.0)) {
      arefSim = 0.32 * V;
    } else {
      arefSim = ((1 / H) - 0.04) * V;
    }

    return arefSim;
  }

  private double estimateHeatedVolume(Zone zone) {
    // Starts from the gross volume, then removes unheated attic and basement parts or adds heated
    // basement parts. The switches throw NullPointerException if the basement heating type is
    // unset, which process avoids by its order.
    boolean unheatedAttic = zone.getAtticHeatingType() == ExtraRoomHeatingType.NOT_HEATED;
    // default heated Volume is the gross building volume
    double volume = zone.getGrossVolume();
    double area = zone.getFootprintArea();
    if ((zone.getEavesHeight() != null) && (zone.getRidgeHeight() != null)) {
      double maxHeight = zone.getRidgeHeight();
      double eaveHeight = zone.getEavesHeight();
      switch (zone.getBasementHeatingType()) {
        case NO_ROOM:
          if (unheatedAttic) {
            // Half the roof height times the footprint approximates the roof volume. Example: 100
            // m2 footprint, ridge 9, eaves 6 removes 150 m3.
            volume = volume - (area * ((maxHeight - eaveHeight) / 2));
          }
          break;
        case NOT_HEATED:
          if (unheatedAttic) {
            volume = volume - (area * (((maxHeight - eaveHeight) / 2) + zone
                .getBasementCeilingHeightAboveGround()));
          } else {
            volume = volume - (area * zone.getBasementCeilingHeightAboveGround());
          }
          break;
        case HEATED:
          // The part of a heated basement storey below ground. Example: storey 2.75 m with the
          // ceiling 1.0 m above ground gives 1.75 m.
          double undergroundCellarWallHeight =
              zone.getAverageStoreyHeight() - zone.getBasementCeilingHeightAboveGround();
          if (unheatedAttic) {
            volume = volume - area * (((maxHeight - eaveHeight) / 2) - undergroundCellarWallHeight);
          } else {
            volume = volume + (area * undergroundCellarWallHeight);
          }
          break;
        default:
          throw new IllegalArgumentException(
              String.format(UNEXPECTED_ENUM, zone.getPartOf().getGmlId()));
      }
    } else {
      // Without eaves and ridge heights, half a storey stands in for the roof or basement part.
      switch (zone.getBasementHeatingType()) {
        case NO_ROOM:
          // use gross building volume
          if (unheatedAttic) {
            volume = volume - (area * zone.getAverageStoreyHeight() * 0.5);
          }
          break;
        case NOT_HEATED:
          if (unheatedAttic) {
            volume = volume - (area * zone.getAverageStoreyHeight() * 0.5);
          }
          break;
        case HEATED:
          if (unheatedAttic) {
            volume = volume + (area * zone.getAverageStoreyHeight() * 0.5);
          } else {
            volume = volume + (area * zone.getAverageStoreyHeight());
          }
          break;
        default:
          throw new IllegalArgumentException(
              String.format(UNEXPECTED_ENUM, zone.getPartOf().getGmlId()));
      }
    }
    return volume;
  }

  /**
   * This method estimates the boundary surface areas above ground (an Luft) and below ground (am
   * Boden) of a surface, depending on its type and the basement and attic heating types. Adjacent
   * neighbours are not considered in this workflow step.
   *
   * <p>There are several assumptions in this part:</p>
   *
   * <ul>
   * <li>We assume that the original boundary surface areas were estimated assuming a floor less
   * basement with a ground slab near the basement ceiling height above ground
   * (MAX_BASEMENT_CEILING_HEIGHT_ABOVE_GROUND_SURFACE)</li>
   * </ul>
   *
   * @param zone the zone the surface belongs to
   * @param s    the surface which boundary areas are evaluated
   * @return the ThermalZoneAreas object class containing aboveG/belowG
   */
  private ThermalZoneAreas estimateThermalBoundaryAreas(Zone zone, Surface s) {
    ExtraRoomHeatingType cellar = zone.getBasementHeatingType();
    ExtraRoomHeatingType attic = zone.getAtticHeatingType();
    double thermAreaAboveG;
    double thermAreaBelowG;
    switch (s.getType()) {
      case GROUND:
        double exteriorSurfaceArea =
            (Objects.isNull(s.getSunWindExposedArea())) ? 0 : s.getSunWindExposedArea();
        // the whole ground surface area touches the ground
        thermAreaAboveG = 0;
        thermAreaBelowG = exteriorSurfaceArea;
        break;
      case WALL:
      case OUTER_CEILING:
        switch (cellar) {
          case NO_ROOM:
            // If there is no cellar, the whole wall touches the exterior and the boundary
            // areas are calculated from the thermal boundary areas given in the data by
            // cutting the wall at the TIC minimum.
            thermAreaBelowG = 0;
            thermAreaAboveG =
                FacadeCalculator.getExteriorAreaAboveTIC(zone.getGeometry(), s, zone.getPartOf()
                    .getTerrainIntersectionCurve());
            break;
          case NOT_HEATED:
            // cutting at the basement ceiling height
            double tICMinZ;
            if (zone.getPartOf().getTerrainIntersectionCurve() != null) {
              tICMinZ = zone.getPartOf().getTerrainIntersectionCurve().getMinZ();
            } else {
              tICMinZ = zone.getGeometry().getMinZ();
            }
            double z = tICMinZ + zone.getBasementCeilingHeightAboveGround();
            thermAreaBelowG = 0;
            thermAreaAboveG = FacadeCalculator.getExteriorAreaAbovePlan(zone.getGeometry(), s, z);
            break;
          case HEATED:
            // since heated basements are assessed as something with a standard storey height
            // and a ground slab with a specific height above ground, we assume that there is
            // some basement ceiling height so we need to calculate, how much of the wall
            // surface
            // actually touches the ground
            // we assume the wall to be alongside a basement wall almost until the top of the
            // original height so we have Exterior / Below ground areas different from the wall
            // height given in the surface.
            TerrainIntersectionCurve tic = zone.getPartOf().getTerrainIntersectionCurve();
            thermAreaAboveG = FacadeCalculator.getExteriorAreaAboveTIC(zone.getGeometry(), s, tic);
            boolean isGroundCoupled = FacadeCalculator.isGroundCoupled(zone.getGeometry(), s,
                zone.getPartOf().getTerrainIntersectionCurve());
            if (isGroundCoupled) {
              // determine the amount of the underground cellar wall considering the general
              // storeys and basement height.
              double underG = zone.getAverageStoreyHeight() - zone
                  .getBasementCeilingHeightAboveGround();
              // together with the thermal area above ground, we assess the total height
              // distributed by the share of the thermal area above ground compared to the
              // exterior wall surface area.
              double totalWallHeight =
                  FacadeCalculator.getWallHeightAboveTIC(zone.getGeometry(), s, zone.getPartOf()
                      .getTerrainIntersectionCurve());
              // Scales the above-ground area by the ratio of underground to above-ground height.
              // Example: 22.5 m2 over 4.5 m is 5 m2 per metre, so 1.75 m below ground gives 8.75
              // m2.
              thermAreaBelowG = (thermAreaAboveG * underG) / totalWallHeight;
            } else {
              thermAreaBelowG = 0;
            }
            break;
          default:
            throw new IllegalArgumentException(
                String.format(UNEXPECTED_ENUM, zone.getPartOf().getGmlId()));
        }
        break;
      case OUTER_FLOOR:
      case ROOF:
        double exterior =
            (Objects.isNull(s.getSunWindExposedArea())) ? 0 : s.getSunWindExposedArea();
        if (attic == ExtraRoomHeatingType.NOT_HEATED) {
          // with an unheated attic, the horizontal projection of the roof area is used.
          thermAreaAboveG = exterior * Math.cos(Math.toRadians(s.getTilt()));
        } else {
          thermAreaAboveG = exterior;
        }
        thermAreaBelowG = 0;
        break;
      default:
        throw new IllegalArgumentException(
            String.format("Unknown Boundary Surface Type (%s) in Building %s", s.getType(),
                zone.getPartOf().getGmlId()));
    }
    logger.trace(
        "Boundary Surface Area (type {}): exterior surface area = {} m2, thermal area above ground = {} m2, "
            + "thermal area below ground = {} m2",
        s.getType(),
        s.getSunWindExposedArea(), thermAreaAboveG, thermAreaBelowG);
    return new ThermalZoneAreas(thermAreaAboveG, thermAreaBelowG);
  }

  /**
   * Estimation of basement heating type based on the basement height. If the basement ceiling is
   * above the ground, it is not a false floor but a cellar with unknown heat status.
   *
   * @param zone the zone which attributes are to be estimated
   * @return the estimated HeatingType
   */
  private ExtraRoomHeatingType estimateBasementHeatingType(Zone zone) {
    // use parts of buildings with a height > 0 for operations. if we have cellars of any kind
    // (NOT_HEATED or HEATED), basementHeatingType is NOT_HEATED.
    if (zone.getBasementCeilingHeightAboveGround() > 0) {
      return ExtraRoomHeatingType.NOT_HEATED;
    } else {
      return ExtraRoomHeatingType.NO_ROOM;
    }
  }

  /**
   * Estimation of the basement ceiling height above ground. If the basementHeatingType is
   * NO_ROOM, the basementCeilingHeightAboveGround is 0, cause we do not have a cellar here.
   *
   * @param zone the zone which elevations are to be estimated
   * @return the basement height
   * @throws WorkflowStepException if the storey number is 0 (for buildings that are too low)
   */
  private double estimateBasementHeights(Zone zone) throws WorkflowStepException {
    // On a first run the basement type is still null, so the height is computed. A height of 0
    // then leads to NO_ROOM in estimateBasementHeatingType.
    boolean certifiedWithoutCellar = zone.getBasementHeatingType() == ExtraRoomHeatingType.NO_ROOM;
    if (certifiedWithoutCellar) {
      return 0.0;
    } else {
      int nStoreys = zone.getStoreysAboveGround();
      double statisticalStoreyHeight =
          estimateStatisticalStoreyHeight(
              (Integer) (zone.getPartOf()).getAttribute(BuildingPartAttribute.YEAR_OF_CONSTRUCTION));
      double topCeilingHeightAboveGround = assessTopCeilingHeightAboveGround(zone);

      // Checked after the heights are computed; with 0 storeys the zone is excluded.
      if (nStoreys == 0) {
        throw new EntityShouldBeExcluded("Building seems to be too low and has 0 storey.");
      }

      double basementCeilingHeightAboveGround =
          topCeilingHeightAboveGround - nStoreys * statisticalStoreyHeight;

      // return only positive basement height that is not exceeding the defined maximum of 1 m.
      return Math.min(MAX_BASEMENT_CEILING_HEIGHT_ABOVE_GROUND_SURFACE,
          Math.max(0.0, basementCeilingHeightAboveGround));
    }
  }

  /**
   * Assesses the height of the top ceiling above ground. If eaves and ridge height are available,
   * the eaves height is used for an unheated attic and the ridge height otherwise. Without these
   * heights, the calculated height of the zone is used.
   *
   * @param zone the zone for which the evaluation should be done
   * @return the height
   */
  private double assessTopCeilingHeightAboveGround(Zone zone) {
    boolean unheatedAttic = zone.getAtticHeatingType() == ExtraRoomHeatingType.NOT_HEATED;
    if ((zone.getEavesHeight() != null) && (zone.getRidgeHeight() != null)) {
      if (unheatedAttic) {
        return zone.getEavesHeight();
      } else {
        return zone.getRidgeHeight();
      }
    } else {
      return zone.getCalculatedHeight();
    }
  }

  /**
   * The early return keeps an existing value, although the caller only invokes this method when
   * the value is null.
   */
  private ExtraRoomHeatingType estimateAtticHeating(Zone zone) {
    // * If roof is flat, no attic will be estimated
    // * Attic is considered "heated" if difference of eaves and ridge height is at least 2m
    // * Attic is considered "not heated" if difference of eaves and ridge height is below 2m
    if (zone.getAtticHeatingType() != null) {
      return zone.getAtticHeatingType();
    } else if ((zone.getRidgeHeight() != null) && (zone.getEavesHeight() != null)) {
      if (hasFlatRoof(zone)) {
        return ExtraRoomHeatingType.NO_ROOM;
      }
      double diff = zone.getRidgeHeight() - zone.getEavesHeight();
      if (diff < 2.0) {
        return ExtraRoomHeatingType.NOT_HEATED;
      } else {
        // in this case, there obviously is an attic and it is not obvious, whether it is
        // heated or not
        return ExtraRoomHeatingType.HEATED;
      }
    }
    // if there are no height attributes, the attic type follows from the roof type.
    boolean isFlatRoof = hasFlatRoof(zone);
    if (isFlatRoof) {
      return ExtraRoomHeatingType.NO_ROOM;
    }
    return ExtraRoomHeatingType.HEATED;
  }

  /**
   * Returns the number of storeys above the ground, derived from the building heights and the
   * average storey height (or the statistical storey height if the average one is unknown).
   *
   * @param zone the zone for which the evaluation should be done
   * @return the storey number
   */
  private int estimateStoreysAboveGround(Zone zone) {
    // Only a preset average storey height is used, since this step runs before
    // estimateAverageStoreyHeight.
    Double statisticalHeight = zone.getAverageStoreyHeight();
    if (statisticalHeight == null) {
      statisticalHeight = estimateStatisticalStoreyHeight((Integer) zone.getPartOf()
          .getAttribute(BuildingPartAttribute.YEAR_OF_CONSTRUCTION));
    }

    ExtraRoomHeatingType atticHeating = zone.getAtticHeatingType();
    if ((zone.getEavesHeight() != null) && (zone.getRidgeHeight() != null)) {
      double H_eaves = zone.getEavesHeight();
      double H_peak = zone.getRidgeHeight();
      switch (atticHeating) {
        case NO_ROOM:
          // A flat roof rounds to the nearest storey. Attic cases round down so that a partial top
          // storey is not counted. Example: 7.4 / 2.5 = 2.96 rounds to 3 but floors to 2.
          return (int) Math.round(H_peak / statisticalHeight);
        case NOT_HEATED:
          return (int) Math.round(H_eaves / statisticalHeight);
        case HEATED:
          return (int) Math.floor(H_peak / statisticalHeight);
        default:
          throw new IllegalArgumentException(
              String.format("Unexpected enum value for atticHeating attribute of zone in Building %s",
                  zone.getPartOf().getGmlId()));
      }
    } else {
      double meanHeight = zone.getCalculatedHeight();
      switch (atticHeating) {
        case NO_ROOM:
          return (int) Math.round(meanHeight / statisticalHeight);
        case NOT_HEATED:
        case HEATED:
          return (int) Math.floor(meanHeight / statisticalHeight);
        default:
          throw new IllegalArgumentException(
              String.format("Unexpected enum value for atticHeating attribute of zone in Building %s",
                  zone.getPartOf().getGmlId()));
      }
    }
  }

  private boolean hasFlatRoof(Zone zone) {
    return RoofType.FLAT.equals(zone.getRoofType());
  }

  private RoofType estimateRoofType(Zone zone) {
    // Heights must differ by more than 0.1 m to count as a pitched roof. The result is then
    // UNKNOWN, not a specific roof type.
    if (zone.getRoofType() == null) {
      // we assess and update the roof type
      // default = flat roof
      RoofType roofType = RoofType.FLAT;
      if ((zone.getRidgeHeight() != null) && (zone.getEavesHeight() != null)) {
        double ridgeHeight = zone.getRidgeHeight();
        double eaveHeight = zone.getEavesHeight();
        double diff = ridgeHeight - eaveHeight;
        if (diff > 0.1) {
          roofType = RoofType.UNKNOWN;
        }
      }
      return roofType;
    } else {
      return zone.getRoofType();
    }
  }

  /**
   * Estimates a statistical storey height by the year of construction.
   *
   * @param yoc year of construction of the building
   * @return the estimated storey height
   */
  private double estimateStatisticalStoreyHeight(Integer yoc) {
    // Upper bounds are inclusive, so 1918 gives 2.60 and 1919 gives 2.75. Unboxing requires a
    // non-null year, which getRequirementsFor demands.
    if (yoc <= 1859) {
      return 2.30;
    } else if (yoc <= 1918) {
      return 2.60;
    } else if (yoc <= 1948) {
      return 2.75;
    } else if (yoc <= 1957) {
      return 2.40;
    } else if (yoc <= 1968) {
      return 2.50;
    } else if (yoc <= 1978) {
      return 2.60;
    } else {
      return 2.50;
    }
  }

  @Override
  public Requirements getRequirementsFor(Zone zone) {
    // These checks cover the values that the estimates unbox or use without null checks: geometry,
    // year of construction and footprint area.
    return Requirements.require("Geometry", zone.getGeometry())
        .and("Year of Construction",
            zone.getPartOf().getAttribute(BuildingPartAttribute.YEAR_OF_CONSTRUCTION))
        .and("Footprint Area", zone.getFootprintArea());
  }

}
