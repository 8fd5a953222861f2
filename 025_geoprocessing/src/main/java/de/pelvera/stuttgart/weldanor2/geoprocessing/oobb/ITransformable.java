package de.pelvera.stuttgart.weldanor2.geoprocessing.oobb;

/**
 * Public interface for transforming an object.
 */
public interface ITransformable {

  /**
   * Transforms an object.
   * 
   * @param matrix
   */
  public void transform(TransformationMatrix matrix);
}
