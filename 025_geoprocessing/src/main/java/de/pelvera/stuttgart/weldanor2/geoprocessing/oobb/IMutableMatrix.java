package de.pelvera.stuttgart.weldanor2.geoprocessing.oobb;

/**
 * Public interface for {@link AbstractMatrix} setters.
 * 
 */
public interface IMutableMatrix {

  /**
   * Sets the cell at {@code cells[i][j]} to {@code value}.
   * 
   * @param i
   * @param j
   * @param value
   */
  public void setValueAt(int i, int j, double value);
}
