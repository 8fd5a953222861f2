package de.pelvera.stuttgart.weldanor2.geoprocessing.oobb;

/**
 * For converting some object to a {@link Matrix}.
 */
public interface IMatrixConvert {

  /**
   * TransformationMatrix.translate(Matrix) reads rows 0 to 2 of column 0.
   */
  public Matrix toMatrix();
}
