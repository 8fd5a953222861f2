package de.pelvera.stuttgart.weldanor2.geoprocessing.oobb;

/**
 * A point in space that can be transformed by a {@link TransformationMatrix}.
 */
public abstract class Coordinate implements ITransformable, IMatrixConvert {

  private double x;
  private double y;
  private double z;

  public Coordinate() {
  }

  public Coordinate(double x, double y, double z) {
    this.x = x;
    this.y = y;
    this.z = z;
  }

  public double getX() {
    return x;
  }

  public double getY() {
    return y;
  }

  public double getZ() {
    return z;
  }

  public double distanceTo(Coordinate other) {
    return Math.sqrt((x - other.x) * (x - other.x) + (y - other.y) * (y - other.y) + (z - other.z) * (z - other.z));
  }

  /**
   * @return the coordinate as a column matrix of type <code>3 x 1</code>
   */
  @Override
  public Matrix toMatrix() {
    return new Matrix(new double[][] { { x }, { y }, { z } });
  }

  /**
   * Applies the matrix to this point in homogeneous coordinates.
   */
  @Override
  public void transform(TransformationMatrix matrix) {
    Matrix result = matrix.rightMultiply(new Matrix(new double[][] { { x }, { y }, { z }, { 1 } }));
    x = result.getValueAt(0, 0);
    y = result.getValueAt(1, 0);
    z = result.getValueAt(2, 0);
  }

  @Override
  public String toString() {
    return "(" + x + ", " + y + ", " + z + ")";
  }
}
