package de.pelvera.stuttgart.weldanor2.geoprocessing.oobb;

/**
 * The vertex order in the {@link ObjectOrientedBoundingBox} class is given by the indices of these constants.
 * 
 */
public enum Corner3d {
  /**
   * Indices 0 to 3 are the bottom face and 4 to 7 the top face, each in the same turning order.
   */
  BOTTOM_FRONT_RIGHT(0), BOTTOM_BACK_RIGHT(1), BOTTOM_BACK_LEFT(2), BOTTOM_FRONT_LEFT(3), TOP_FRONT_RIGHT(4), TOP_BACK_RIGHT(5), TOP_BACK_LEFT(6), TOP_FRONT_LEFT(7);

  private int index;

  private Corner3d(int index) {
    this.index = index;
  }

  public int getIndex() {
    return index;
  }
}
