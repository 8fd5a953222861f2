/*
 * Irradiance table filled from SRA results whose orientations need not lie on a regular grid.
 * Loading decodes each numeric key into azimuth and tilt and replaces the whole map; lookups then
 * return the stored list of the nearest orientation instead of snapping to a grid.
 */
package de.pelvera.stuttgart.weldanor2.sra;

import de.pelvera.stuttgart.weldanor2.datastructure.attributes.ShortWaveIrradiance;
import de.pelvera.stuttgart.weldanor2.datastructure.irradiance.CalculationModel;
import de.pelvera.stuttgart.weldanor2.datastructure.irradiance.IrradianceTable;
import de.pelvera.stuttgart.weldanor2.datastructure.irradiance.Orientation;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class IrregularIrradianceTable extends IrradianceTable{

  public IrregularIrradianceTable(int maxTilt, CalculationModel calculationModel) {
    super(maxTilt, calculationModel);
  }
  
  @Override
  protected List<Integer> getIrradianceForOrientation(int azimuth, int tilt){ // we use distance squared (no square root)
    int minDistance = Integer.MAX_VALUE;
    List<Integer> irradianceFromClosestOrientation = null;
    
    // for horizontal surfaces, we set the azimuth to 0
    if (tilt == 0){
      // Azimuth has no meaning for a flat surface, so all horizontal lookups match the same point.
      azimuth = 0;
    }
    
    for (Map.Entry<Orientation, List<Integer>> entry : radiationsByOrientationTable.entrySet()){
      Orientation orientation = entry.getKey();
      List<Integer> radiations = entry.getValue();
      
      int tiltDifference = tilt - orientation.tilt;
      int azimuthDifference = azimuth - orientation.azimuth;      
      int angularDistance = tiltDifference * tiltDifference +
                         azimuthDifference * azimuthDifference;
      if(angularDistance < minDistance){
        minDistance = angularDistance;
        irradianceFromClosestOrientation = radiations;
      }
    }

    return irradianceFromClosestOrientation;
  }
  
  @Override
  protected String getInfo(){
    return "Calculated from SRA hemisphere";
  }


  public void loadIrregularRadiationTable(Map<Long, ShortWaveIrradiance> sraAverageResults){
    // Keys pad to six digits, first three azimuth and last three tilt: 180030 gives azimuth 180,
    // tilt 30; 45 gives azimuth 0, tilt 45.
    radiationsByOrientationTable = new HashMap<>(sraAverageResults.size());
    sraAverageResults.forEach((azimuthTiltString, radiations) -> {
      String azimuthTilt = String.format( "%06d", azimuthTiltString );
      int azimuth = Integer.parseInt(azimuthTilt.substring(0, 3));
      int tilt = Integer.parseInt(azimuthTilt.substring(3, 6));
      Orientation orientation = new Orientation(azimuth, tilt);
      ((HashMap) radiationsByOrientationTable).put(orientation, radiations);
    });
  }
  
}
