package de.pelvera.stuttgart.weldanor2.geoprocessing.oobb;

import java.util.Arrays;

/**
 * Wrapper class for operations with two-dimensional arrays.
 *
 */
public abstract class AbstractMatrix {

  /**
   * rows and columns must match the cells array, and setArray updates all three together.
   */
  protected double[][] cells;
  protected int rows;
  protected int columns;

  public AbstractMatrix() {

  }

  /**
   * 
   * @param rows Number of rows.
   * @param columns Number of columns.
   */
  public AbstractMatrix(int rows, int columns) {
    this.rows = rows;
    this.columns = columns;
    cells = new double[rows][columns];
  }

  /**
   * 
   * @param array Matrix with double values.
   */
  public AbstractMatrix(double[][] array) {
    // The array is kept without copying, unlike in setArray. An empty outer array fails in
    // checkIfRowsHaveSameLength with ArrayIndexOutOfBoundsException.
    checkIfRowsHaveSameLength(array);
    this.rows = array.length;
    this.columns = array[0].length;
    cells = array;
  }

  /**
   * Multiplies this matrix with another.
   * 
   * @param matrix
   * @return New matrix, which is the result.
   * @throws IllegalArgumentException If inner dimensions are not equal.
   */
  public Matrix rightMultiply(AbstractMatrix matrix) {
    // Computes this × matrix. For example, 4×4 times 4×1 gives 4×1.
    checkMultiplicationDimensions(matrix);
    double[][] result = new double[this.rows][matrix.columns()];

    for (int r = 0; r < this.rows; r++) {
      for (int c = 0; c < matrix.columns(); c++) {
        result[r][c] = innerProduct(this.getRow(r), matrix.getColumn(c));
      }
    }
    return new Matrix(result);
  }

  /**
   * Multiply {@code matrix} with this (this will be right).
   *
   * @param matrix To be multiplied with this.
   * @return Multiplied Matrix.
   */
  public Matrix leftMultiply(AbstractMatrix matrix) {
    // Computes matrix × this, so the argument's column count must equal this row count.
    matrix.checkMultiplicationDimensions(this);
    double[][] result = new double[matrix.rows()][this.columns];

    for (int r = 0; r < matrix.rows(); r++) {
      for (int c = 0; c < this.columns; c++) {
        result[r][c] = innerProduct(matrix.getRow(r), this.getColumn(c));
      }
    }
    return new Matrix(result);
  }

  /**
   * Multiplies this matrix with a scalar, destructively. Changes this matrix
   * array.
   * 
   * @param s Multiplier
   * @return This matrix with scalar multiplication executed.
   */
  public Matrix scalarMultiply(double s) {
    for (int i = 0; i < rows; i++) {
      for (int j = 0; j < columns; j++) {
        cells[i][j] *= s;
      }
    }
    // Throws ClassCastException when called on a TransformationMatrix, since that is not a Matrix.
    return (Matrix) this;
  }

  public int rows() {
    return this.rows;
  }

  public int columns() {
    return this.columns;
  }

  public double[] getRow(int index) {
    checkRowIndex(index);
    // Returns the live row, so writes to it change this matrix.
    return cells[index];
  }

  public double[] getColumn(int index) {
    checkColumnIndex(index);
    double[] column = new double[this.cells.length];
    int i = 0;
    for (double[] row : cells) {
      column[i] = row[index];
      i++;
    }
    return column;
  }
  
  public double getValueAt(int i, int j) {
    // There is no check beyond Java's own array bounds.
    return cells[i][j];
  }

  public double[][] getArray() {
    // Returns a deep copy, so changing it leaves this matrix unchanged.
    double[][] result = new double[rows][columns];
    for (int i = 0; i < rows; i++) {
      result[i] = Arrays.copyOf(cells[i], cells[i].length);
    }
    return result;
  }

  public void setArray(double[][] array) {
    checkIfRowsHaveSameLength(array);
    rows = array.length;
    columns = array[0].length;
    double[][] copy = new double[rows][columns];
    for (int i = 0; i < rows; i++) {
      copy[i] = Arrays.copyOf(array[i], array[i].length);
    }
    this.cells = copy;
  }

  /**
   * Assigns the array of {@code m} to this array. This uses {@link #getArray()}.
   *
   * @param m
   */
  public void setArray(Matrix m) {
    setArray(m.getArray());
  }

  private void checkRowIndex(int index) {
    if (index < 0 || index >= rows) {
      throw new IllegalArgumentException("Matrix wrong row index.");
    }
  }

  private void checkColumnIndex(int index) {
    if (index < 0 || index >= columns) {
      throw new IllegalArgumentException("Matrix wrong column index.");
    }
  }

  private void checkMultiplicationDimensions(AbstractMatrix matrix) {
    if (!(matrix.rows() == this.columns)) {
      throw new IllegalArgumentException("Matrix inner dimensions must be the same.");
    }
  }

  private void checkIfRowsHaveSameLength(double[][] array) {
    int columnCount = array[0].length;
    for (int i = 0; i < array.length; i++) {
      if (array[i].length != columnCount) {
        throw new IllegalArgumentException("Matrix rows must have the same length.");
      }
    }
  }

  private double innerProduct(double[] row, double[] column) {
    double result = 0;
    for (int i = 0; i < row.length; i++) {
      result += row[i] * column[i];
    }
    return result;
  }

  @Override
  public String toString() {
    StringBuilder b = new StringBuilder();
    for (double[] row : cells) {
      b.append(Arrays.toString(row));
    }
    return b.toString();
  }

}
