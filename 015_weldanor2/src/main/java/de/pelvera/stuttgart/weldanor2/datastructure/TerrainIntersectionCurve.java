/*
 * Wraps the bounding box of a terrain intersection curve; its lowest height is read from the box's
 * lower corner.
 */
package de.pelvera.stuttgart.weldanor2.datastructure;

import de.pelvera.stuttgart.weldanor2.utility.BoundingBox;

/**
 * Datentyp für eine Geländemodellschnittkurve
 * 
 */
public class TerrainIntersectionCurve {

  /**
   * Bounding Box der Geländemodellschnittkurve
   */
  private BoundingBox bbox;

  public TerrainIntersectionCurve(BoundingBox box) {
    this.bbox = box;
  }

  public BoundingBox getBoundingBox() {
    return this.bbox;
  }

  public double getMinZ() {
    // Needs the constructor to have been given a non-null box.
    return this.bbox.getLowerCorner().getZ();
  }
}
