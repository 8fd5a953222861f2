package de.pelvera.stuttgart.weldanor2.geometric.estimate;

import de.pelvera.stuttgart.weldanor2.datastructure.Geometry;
import de.pelvera.stuttgart.weldanor2.datastructure.Surface;
import de.pelvera.stuttgart.weldanor2.datastructure.TerrainIntersectionCurve;

/**
 * Static helpers that split a wall surface at a height level. Heights are compared with the
 * geometry's minimum z, so all z values must share one vertical reference.
 */
public class FacadeCalculator {

  private FacadeCalculator() {
  }

  /**
   * Gets the area of the wall of the given surface that lies above the terrain intersection curve.
   *
   * @param geom the geometry the surface belongs to
   * @param s    the surface of the wall to be checked
   * @param tic  the terrain intersection curve
   * @return the share of the surface/wall that lies above the terrain intersection curve
   */
  public static double getExteriorAreaAboveTIC(Geometry geom, Surface s,
                                               TerrainIntersectionCurve tic) {
    // Without a terrain intersection curve, the whole exposed area counts as above ground.
    double surfaceArea = s.getSunWindExposedArea();
    if (tic != null) {
      double minZSurface = s.getMinZ(geom);
      double maxZSurface = s.getMaxZ(geom);
      double minZGeometry = geom.getMinZ();
      // This is the larger of the geometry's lowest point and the curve's lowest point. Example:
      // geometry min 100.0, curve min 101.2 gives 101.2.
      double minZAdd = minZGeometry + calculateUndergroundHeight(minZGeometry, tic);
      // determine covered percentage of the wall
      if (minZSurface > minZAdd) {
        return surfaceArea;
      } else if (maxZSurface < minZAdd) {
        return 0;
      } else {
        // Linear share of the part above the cut. Example: a 30 m2 wall from z 0 to 6, cut at 1.5,
        // gives 30 * 4.5 / 6 = 22.5.
        return surfaceArea * (maxZSurface - minZAdd) / (maxZSurface - minZSurface);
      }
    } else {
      return surfaceArea;
    }
  }

  /**
   * Gets the height of the wall of the given surface that lies above the terrain intersection
   * curve.
   *
   * @param geom the geometry the surface belongs to
   * @param s    the surface of the wall to be checked
   * @param tic  the terrain intersection curve
   * @return the height of the wall above the terrain intersection curve
   */
  public static double getWallHeightAboveTIC(Geometry geom, Surface s,
                                             TerrainIntersectionCurve tic) {
    double minZSurface = s.getMinZ(geom);
    double maxZSurface = s.getMaxZ(geom);
    if (tic != null) {
      double minZGeometry = geom.getMinZ();
      double minZAdd = minZGeometry + calculateUndergroundHeight(minZGeometry, tic);
      // A wall starting above the cut keeps its full height. A wall ending below the cut is
      // clamped to 0 rather than going negative.
      if (minZSurface > minZAdd) {
        return maxZSurface - minZSurface;
      }
      return Math.max(0, maxZSurface - minZAdd);
    }
    return maxZSurface - minZSurface;
  }

  /**
   * Returns how far the curve's lowest point lies above the geometry's lowest point. Never
   * negative: 0 when the curve is at or below the geometry.
   */
  private static double calculateUndergroundHeight(double minZGeometry,
                                                   TerrainIntersectionCurve tic) {
    double tICMinZ = tic.getMinZ();
    // if min Z of TIC is above the minimum height of the geometry, we calculate the difference
    if (tICMinZ > minZGeometry) {
      return tICMinZ - minZGeometry;
    }
    return 0;
  }

  /**
   * Get the area of the wall of the given surface that lies above the given plan.
   *
   * @param geom    the geometry the surface belongs to
   * @param s       the surface of the wall to be checked
   * @param heightZ the height z coordinate of the z-axis at which the plan is located
   * @return the share of the surface/wall that lies above the plan
   */
  public static double getExteriorAreaAbovePlan(Geometry geom, Surface s, double heightZ) {
    double surfaceArea = s.getSunWindExposedArea();
    double minZ = s.getMinZ(geom);
    double maxZ = s.getMaxZ(geom);
    // determine covered percentage of the wall
    if (minZ > heightZ) {
      return surfaceArea;
    } else if (maxZ < heightZ) {
      return 0;
    } else {
      // Same linear split as getExteriorAreaAboveTIC, but cut at a fixed z instead of the terrain
      // level.
      return surfaceArea * (maxZ - heightZ) / (maxZ - minZ);
    }
  }

  /**
   * Checks whether a given surface touches the ground. This is assessed by comparing its minimum z
   * coordinate to the terrain height derived from the geometry and the terrain intersection curve,
   * considering a small tolerance in height.
   *
   * @param geom the geometry the surface belongs to
   * @param s    the surface of the wall to be checked
   * @param tic  the terrain intersection curve
   * @return true if the surface touches the ground, else false
   */
  public static boolean isGroundCoupled(Geometry geom, Surface s, TerrainIntersectionCurve tic) {
    // height tolerance
    double minZ = 0.1;
    double minZSurface = s.getMinZ(geom);
    double minZAdd;
    if (tic != null) {
      double minZGeometry = geom.getMinZ();
      minZAdd = minZGeometry + calculateUndergroundHeight(minZGeometry, tic);
    } else {
      minZAdd = geom.getMinZ();
    }
    // A surface counts as ground coupled if it starts no more than 0.1 above terrain level.
    // Example: terrain 100.0, surface min 100.05 is coupled.
    return minZSurface <= minZAdd + minZ;
  }
}
