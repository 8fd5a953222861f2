package de.pelvera.stuttgart.weldanor2.geoprocessing.oobb;

/**
 * This matrix maintains a 4d-transformation matrix and provides methods to
 * apply various types of transformations.
 * 
 */
public class TransformationMatrix extends AbstractMatrix implements IMutableMatrix {

  /**
   * {@code TransformationMatrix} initialized to identity matrix.
   */
  public TransformationMatrix() {
    // The matrix is 4×4 so that points are handled in homogeneous coordinates, with the
    // translation in column 3.
    super(new IdentityMatrix(4).getArray());
  }

  /**
   * @param array Array of type m x n.
   */
  public TransformationMatrix(double[][] array) {
    // There is no size check here, while the operations below assume 4×4.
    super(array);
  }

  /**
   * Transforms this matrix by rotating around x-axis.
   *
   * @param value Angle.
   */
  public void rotateX(double value) {
    double cos = Math.cos(value);
    double sin = Math.sin(value);
    // Each operation premultiplies, so it takes effect after the ones already composed.
    TransformationMatrix rot = new TransformationMatrix();
    rot.setValueAt(1, 1, cos);
    rot.setValueAt(1, 2, -sin);
    rot.setValueAt(2, 1, sin);
    rot.setValueAt(2, 2, cos);
    this.setArray(leftMultiply(rot));
  }

  /**
   * Transforms this matrix by rotating around y-axis.
   *
   * @param value Angle.
   */
  public void rotateY(double value) {
    double cos = Math.cos(value);
    double sin = Math.sin(value);
    TransformationMatrix rot = new TransformationMatrix();
    rot.setValueAt(0, 0, cos);
    rot.setValueAt(2, 0, -sin);
    rot.setValueAt(0, 2, sin);
    rot.setValueAt(2, 2, cos);
    this.setArray(leftMultiply(rot));
  }

  /**
   * Transforms this matrix by rotating around z-axis.
   * 
   * @param value Angle.
   */
  public void rotateZ(double value) {
    // Angles are in radians. For example, rotateZ(π/2) maps (1, 0, 0) to (0, 1, 0).
    double cos = Math.cos(value);
    double sin = Math.sin(value);
    TransformationMatrix rot = new TransformationMatrix();
    rot.setValueAt(0, 0, cos);
    rot.setValueAt(0, 1, -sin);
    rot.setValueAt(1, 0, sin);
    rot.setValueAt(1, 1, cos);
    this.setArray(leftMultiply(rot));
  }


  /**
   * Transforms this matrix by translating it by the offset {@code x, y, z}.
   *
   * @param x X component of the 3d-coordinate.
   * @param y Y component of the 3d-coordinate.
   * @param z Z component of the 3d-coordinate.
   */
  public void translate(double x, double y, double z) {
    TransformationMatrix transl = new TransformationMatrix();
    transl.setValueAt(0, 3, x);
    transl.setValueAt(1, 3, y);
    transl.setValueAt(2, 3, z);

    this.setArray(leftMultiply(transl));
  }

  /**
   * Transforms this matrix by translating it by the coordinates of {@code m}.
   * 
   * @param m Coordinate matrix of type <code>3 x 1</code>.
   */
  public void translate(Matrix m) {
    // m needs at least three rows, and only column 0 is read.
    translate(m.getValueAt(0, 0), m.getValueAt(1, 0), m.getValueAt(2, 0));
  }

  /**
   * Scales this matrix by multiplying the factors with each axes.
   *
   * @param x For x-axis.
   * @param y For y-axis.
   * @param z For z-axis.
   */
  public void scale(double x, double y, double z) {
    TransformationMatrix sc = new TransformationMatrix();
    sc.setValueAt(0, 0, x);
    sc.setValueAt(1, 1, y);
    sc.setValueAt(2, 2, z);
    this.setArray(leftMultiply(sc));
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void setValueAt(int i, int j, double value) {
    this.cells[i][j] = value;
  }
}
