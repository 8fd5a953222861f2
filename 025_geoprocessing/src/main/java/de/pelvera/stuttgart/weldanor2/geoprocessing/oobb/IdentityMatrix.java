package de.pelvera.stuttgart.weldanor2.geoprocessing.oobb;

/**
 * The identity matrix of a given size.
 */
public class IdentityMatrix extends AbstractMatrix {

  public IdentityMatrix(int size) {
    super(size, size);
    for (int i = 0; i < size; i++) {
      cells[i][i] = 1;
    }
  }
}
