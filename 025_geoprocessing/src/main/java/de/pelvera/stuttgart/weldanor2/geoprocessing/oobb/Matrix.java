package de.pelvera.stuttgart.weldanor2.geoprocessing.oobb;

/**
 * Mutable class of {@link AbstractMatrix}. This adds the possibility to change the internal array.
 *
 */
public class Matrix extends AbstractMatrix implements IMutableMatrix {

  /**
   * @param array Array of dimensions m x n
   */
  public Matrix(double[][] array) {
    super(array);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void setValueAt(int i, int j, double value) {
    // Writes directly into cells, which is the array given to the constructor, not a copy.
    this.cells[i][j] = value;
  }
}
