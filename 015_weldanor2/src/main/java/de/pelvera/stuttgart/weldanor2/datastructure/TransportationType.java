package de.pelvera.stuttgart.weldanor2.datastructure;

/**
 * Typ für Transportinfrastruktur.
 * 
 */
public enum TransportationType {
  /**
   * Straße
   */
  ROAD,

  /**
   * Zugtrasse
   */
  RAILROAD;
}
