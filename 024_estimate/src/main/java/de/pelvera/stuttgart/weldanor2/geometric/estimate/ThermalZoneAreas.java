/*
 * Carries the pair of thermal boundary areas, in square metres, that the one-zone estimator
 * computes for one surface. Both values are set only in the constructor. The estimator copies each
 * value to the surface only when that surface's own value is still null.
 */
package de.pelvera.stuttgart.weldanor2.geometric.estimate;

/**
 * Data class that holds values of thermal areas in one zone.
 */
public class ThermalZoneAreas {

  private double thermalBoundaryAreaAboveGround;
  /**
   * This is zero except for ground surfaces and for ground-coupled walls or outer ceilings under a
   * heated basement.
   */
  private double thermalBoundaryAreaBelowGround;

  public ThermalZoneAreas(double thermalBoundaryAreaAboveGround, 
                          double thermalBoundaryAreaBelowGround) {
    this.thermalBoundaryAreaAboveGround = thermalBoundaryAreaAboveGround;
    this.thermalBoundaryAreaBelowGround = thermalBoundaryAreaBelowGround;
  }

  public double getThermalBoundaryAreaAboveGround() {
    return thermalBoundaryAreaAboveGround;
  }

  public double getThermalBoundaryAreaBelowGround() {
    return thermalBoundaryAreaBelowGround;
  }

  @Override
  public String toString() {
    return "ThermalZones [thermalBoundaryAreaAboveGround=" 
              + thermalBoundaryAreaAboveGround + ", thermalBoundaryAreaBelowGround=" 
              + thermalBoundaryAreaBelowGround + "]";
  }
}
