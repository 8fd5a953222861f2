/*
 * Stores twelve monthly irradiance values per orientation and answers lookups for any azimuth and
 * tilt. A lookup first folds a negative tilt onto its positive twin turned by 180°, returns a
 * shared all-zero list above maxTilt, and otherwise snaps the angles to the grid and reads the
 * map. Yearly averages are derived from these lookups, and writeRegularGridRadiationTable walks a
 * grid of them into a text file. Subclasses may replace the map and the grid lookup.
 */
package de.pelvera.stuttgart.weldanor2.datastructure.irradiance;

import de.pelvera.stuttgart.weldanor2.datastructure.attributes.ModelAttribute;

import java.io.BufferedWriter;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class IrradianceTable {

  public static final ModelAttribute<IrradianceTable> IRRADIANCE_TABLE =
      new ModelAttribute<>("irradianceTable", IrradianceTable.class, true);
  
  /**
   * Keys are grid-snapped orientations, values hold twelve monthly values; the two-int-only
   * constructor leaves this null, so a subclass must assign it before add or any lookup.
   */
  protected HashMap<Orientation, List<Integer>> radiationsByOrientationTable;
  private final int azimuthResolution; // in degrees
  private final int tiltResolution; // in degrees
  private final int maxTilt;
  private String description;
  private long calculationTime;
  private CalculationModel calculationModel;
  private static final int MONTHS = 12;
  /**
   * One list instance is returned for every tilt above maxTilt, so all callers receive the same
   * object.
   */
  private static final List<Integer> ZERO_IRRADIANCE = new ArrayList<>(Collections.nCopies(MONTHS, Integer.valueOf(0)));
    
  /**
   * For Simple sra representation without load any irradiance records
   */
  public IrradianceTable(int maxTilt, CalculationModel calculationModel) {
    // Resolutions are fixed at 1 and the map stays null; IrregularIrradianceTable fills it later
    // in loadIrregularRadiationTable.
    this.azimuthResolution = 1;
    this.tiltResolution = 1;
    this.maxTilt = maxTilt;
    this.calculationModel = calculationModel;
  }
  
  public IrradianceTable(int azimuthResolution, int tiltResolution, int maxTilt, CalculationModel calculationModel){
    this.azimuthResolution = azimuthResolution;
    this.tiltResolution = tiltResolution;
    this.maxTilt = maxTilt;
    // Initial capacity is the grid size: azimuth and tilt resolution 5 with maxTilt 90 gives
    // 360/5=72, 72*90=6480, 6480/5=1296 entries.
    radiationsByOrientationTable = new HashMap<>((360 / getAzimuthResolution()) * maxTilt / getTiltResolution());
    this.calculationModel = calculationModel;
  }
  
  private HashMap<Orientation, List<Integer>> getRadiationsByOrientationTable(){
    return radiationsByOrientationTable;
  }
  
  public CalculationModel getCalculationType(){
    return calculationModel;
  }
  
  public int getAzimuthResolution(){
    return azimuthResolution;
  }
  
  public int getTiltResolution(){
    return tiltResolution;
  }
  
  public int getMaxTilt(){
    return maxTilt;
  }
  
  @Override
  public String toString(){
    // Needs an entry at azimuth 0 and tilt 0; without one, get returns null and calling toString
    // on it throws.
    Orientation horizontal = new Orientation(0, 0);
    return getInfo() +
           " / Number of Orientation Categories = " + getRadiationsByOrientationTable().keySet().size() +
           " / Monthly Horizontal irradiances = " + getRadiationsByOrientationTable().get(horizontal).toString();
  }
  
  protected String getInfo(){
    return "Azimuth Resolution = " + getAzimuthResolution() +
           " / Tilt Resolution = " + getTiltResolution();
  }
  
  /**
   * Example: azimuth 30 with tilt -20 becomes azimuth 210 with tilt 20; azimuth may exceed 360
   * here and is wrapped later. A tilt equal to maxTilt is still looked up.
   */
  public List<Integer> getIrradiances(int azimuth, int tilt){
    // if tilt is negative, orientation is equivalent to the positive tilt but at azimuth+180
    // note: this is valid for cosine-type irradiance models such as Hay, Perez, SRA
    if (tilt < 0){
      tilt = -tilt;
      azimuth += 180;
    }
    
    if (tilt <= maxTilt) {
      return getIrradianceForOrientation(azimuth, tilt);
    }
    
    return ZERO_IRRADIANCE;
  }
  
  protected List<Integer> getIrradianceForOrientation(int azimuth, int tilt){
    // here we have to make sure where are the tables filled
    Orientation orientation = new Orientation(Math.floorMod(RadiationUtils.roundIntegerToNearestMultiple(Math.floorMod(azimuth,360), azimuthResolution), 360),
                                              RadiationUtils.roundIntegerToNearestMultiple(tilt, tiltResolution));
    
    return radiationsByOrientationTable.get(orientation);
  }
  
  public float getAverageIrradiance(int azimuth, int tilt){
    // Weights each month by its day count and divides by 365, so a null lookup fails here.
    return RadiationUtils.getYearlyAverageFromMonthlyValues(getIrradiances(azimuth, tilt));
  }
  
  public void setDescription(String description){
    this.description = description;
  }
  
  public String getDescription(){
    return description;
  }
  
  public void setCalculationTime(long calculationTime){
    this.calculationTime = calculationTime;
  }
  
  public long getCalculationTime(){
    return calculationTime;
  }
  
  public void add(Orientation orientation, List<Integer> radiations){
    // An orientation equal to an existing key replaces its list; keys must already sit on the grid
    // for the base lookup to find them.
    radiationsByOrientationTable.put(orientation, radiations);
  }
  
  public Path writeRegularGridRadiationTable(int minAzimuth, int maxAzimuth, Path folder) throws IOException{
    // An unset description ends up as the text "null" in the file name.
    Path regularTable = folder.resolve("regular_grid_radiation_table_"+description+".dat");

    try (BufferedWriter writer = Files.newBufferedWriter(regularTable)) {
      // Integer division picks whole grid steps: minAzimuth 0, maxAzimuth 355, resolution 10 gives
      // azimuths 0 to 350; tilt always runs 0 to 90, so tilts above maxTilt are written as 0.
      for(int i = minAzimuth / azimuthResolution; i <= maxAzimuth / azimuthResolution; i++){
        for(int j = 0; j <= 90 / tiltResolution; j++){
          int azimuth = i * azimuthResolution;
          int tilt = j * tiltResolution;
          
          writer.write(azimuth + " " +
                       tilt + " " +
                       getAverageIrradiance(azimuth, tilt) +
                       "\r\n");
        }
        // A blank line closes each azimuth block, separating the grid rows.
        writer.write("\r\n");
      }
    }
    
    return regularTable;
  }
  
}
