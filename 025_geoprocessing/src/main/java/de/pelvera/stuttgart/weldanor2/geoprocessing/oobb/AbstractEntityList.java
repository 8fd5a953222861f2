/*
 * Holds a flat array of doubles for subclasses to interpret.
 */
package de.pelvera.stuttgart.weldanor2.geoprocessing.oobb;

public abstract class AbstractEntityList {
  double[] entities;

  public AbstractEntityList() {
  }

  public AbstractEntityList(double[] entities) {
    this.entities = entities;
  }
}
