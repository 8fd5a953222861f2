/*
 * Holds a growing list of buildings for one tile; addBuilding appends, and getBuildings returns
 * that same list.
 */
package de.pelvera.stuttgart.weldanor2.sra;

import de.pelvera.stuttgart.weldanor2.datastructure.WeldaNorBuilding;

import java.util.ArrayList;
import java.util.List;

/**
 * Partionizing the 3D-city model into smaller tiles
 */
public class SceneTile {
  private List<WeldaNorBuilding> buildings = new ArrayList<>();
  
  public int i,j;
  
  
  public List<WeldaNorBuilding> getBuildings() {
    return buildings;
  }

  public void addBuilding(WeldaNorBuilding building) {
    buildings.add(building);
  }


}
