/*
 * Lists the irradiance calculation models a table can be built with, each carrying a short text
 * label returned by getName.
 */
package de.pelvera.stuttgart.weldanor2.datastructure.irradiance;

public enum CalculationModel {
  HAY("Hay"),
  PEREZ("Perez"),
  SRA("sra"),
  TILED_SRA("tiled_sra"),
  SRA_WITHOUT_SHADOWS("sra_without_shadows");

  private String name;

  private CalculationModel(String name) {
    this.name = name;
  }

  public String getName() {
    return name;
  }
}
