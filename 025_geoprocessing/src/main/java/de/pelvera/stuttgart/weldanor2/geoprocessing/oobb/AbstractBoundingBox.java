package de.pelvera.stuttgart.weldanor2.geoprocessing.oobb;

import java.util.List;
import java.util.Objects;

/**
 * This is for versatile use with a variety of JavaTypes and classes.
 *
 */
public abstract class AbstractBoundingBox {

  private List<Coordinate> vertices;

  /**
   * @param adapter The data, as model adapter.
   * @param strategy The calculation strategy.
   */
  public AbstractBoundingBox(IBoundingBoxModelAdapter adapter, AbstractCalculationStrategy strategy) {
    // Vertices are computed once, here. setAdaptor replaces the strategy's adapter, so a shared
    // strategy keeps the last adapter given.
    Objects.requireNonNull(adapter);
    Objects.requireNonNull(strategy);
    strategy.setAdaptor(adapter);
    vertices = strategy.getBoundingBoxVertices();
  }

  /**
   * Returns the stored list itself, whose order ObjectOrientedBoundingBox reads through Corner3d
   * indices.
   */
  List<Coordinate> getVertices() {
    return vertices;
  }

  @Override
  public String toString() {
    StringBuilder b = new StringBuilder();
    for (Coordinate c : vertices) {
      b.append(c.toString() + "\n"); //$NON-NLS-1$
    }
    return b.toString();
  }

}
