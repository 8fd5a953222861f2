/*
 * An inclusive range of LOD values. The constructor rejects a minimum above the maximum, and equal
 * bounds form a range of one level.
 */
package de.pelvera.stuttgart.weldanor2.utility;

import de.pelvera.stuttgart.weldanor2.datastructure.LOD;

public class LodRange {
  private LOD minLod;
  private LOD maxLod;

  public LodRange(LOD minLod, LOD maxLod) {
    if (minLod.isHigherThan(maxLod)) {
      throw new IllegalArgumentException("minimum LOD may not be higher than maximum LOD");
    }
    this.minLod = minLod;
    this.maxLod = maxLod;
  }

  /**
   * Both ends are inclusive.
   */
  public boolean isLodInRange(LOD lod) {
    return lod.isHigherOrEqualThan(minLod) && lod.isLowerOrEqualsThan(maxLod);
  }

  public LOD getMinLod() {
    return minLod;
  }

  public LOD getMaxLod() {
    return maxLod;
  }
}
