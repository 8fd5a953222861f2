package de.pelvera.stuttgart.weldanor2.geoprocessing.oobb;

/**
 * This is for obtaining the data which the class {@link AbstractBoundingBox} will use.
 *
 */
public interface IBoundingBoxModelAdapter {

  /**
   * 
   * @return An array holding triplets for the coordinates: <code> { x1, y1, z1, x2, y2, z2, ...}</code>
   */
  public double[] getVertices();
}
