/*
 * Lists the two vegetation kinds, SOLITARY and PLANT_COVER, with no extra data.
 */
package de.pelvera.stuttgart.weldanor2.datastructure;

public enum VegetationType {
  SOLITARY,
  PLANT_COVER;
}
