/*
 * Sizes heat storages for each WeldaNorModel and writes the results to one CSV file per model. For
 * every model, stream builds a HeatStorageProcessor from the five configurable fields, runs it on
 * the model, and then writes one row per non-excluded building part from values stored on that
 * part's first zone. The fields are read only when each model is mapped, and map is lazy, so
 * setters must be called before the returned stream is consumed. The writer echoes the same
 * settings into every row next to the computed values.
 */
package de.brideza.simstadtworkflowsteps.energy;

import de.pelvera.stuttgart.weldanor2.buildingenergymodels.HeatStorageProcessor;
import de.pelvera.stuttgart.weldanor2.buildingenergymodels.HeatStorageValues;
import de.pelvera.stuttgart.weldanor2.datastructure.WeldaNorBuilding;
import de.pelvera.stuttgart.weldanor2.datastructure.WeldaNorBuildingPart;
import de.pelvera.stuttgart.weldanor2.datastructure.WeldaNorModel;
import de.pelvera.stuttgart.weldanor2.datastructure.Zone;
import de.brideza.hierarchicworkflow.WorkflowStep;

import java.io.BufferedWriter;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Locale;
import java.util.stream.Stream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HeatStorageSimulation extends WorkflowStep<WeldaNorModel, WeldaNorModel, Void> {
  private static final Logger logger = LoggerFactory.getLogger(HeatStorageSimulation.class);

  private int restrictedTime = 1;   // h
  private int bridgingTime = 4;     // h
  private int temperatureSpread = 10; // K
  /**
   * Printed with three decimals, so the default appears as 1.005 in the CSV.
   */
  private double storageSize = 1.005309649;  // m³
  private double tWWperPerson = 60;   // l/d

  protected Stream<WeldaNorModel> stream(Stream<WeldaNorModel> models) throws Exception {
    return models.map(model -> {
      setProgress(-1);

      // A new processor per model picks up any setter changes made since the previous model was
      // mapped.
      final HeatStorageProcessor processor = new HeatStorageProcessor(
              restrictedTime, bridgingTime, temperatureSpread, storageSize, tWWperPerson);
      processor.executeFor(model);

      // Runs after executeFor on the same model, so the file reflects this model's processing.
      writeHeatStorageOutputFiles(model);

      setProgress(1);

      return model;
    });
  }

  private void writeHeatStorageOutputFiles(WeldaNorModel model) {
    // One file per model, named after its city: a city name X gives X_heatStorageValues.csv in the
    // step's location. Files.newBufferedWriter truncates an existing file, so two models with the
    // same city name leave only the last one's rows.
    final Path outputPath = getLocation().resolve(model.getCityName() + "_heatStorageValues.csv");

    writeBuildingHourlyResults(model, outputPath);
  }

  private void writeBuildingHourlyResults(WeldaNorModel model, Path outputPath) {
    // Errors while opening or writing are logged, not rethrown, so the model still flows on down
    // the stream even if its file is missing or partial.
    try (BufferedWriter bw = Files.newBufferedWriter(outputPath)) {
      // Sixteen semicolon-separated column names in the same order as the row format below. The
      // header ends with a trailing semicolon that data rows lack.
      bw.write("# GML-ID;"
              + "Qtmax in [kW];"
              + "Pmax WP in [kW];"
              + "Qtdiff in [kW];"
              + "Restricted time in [h];"
              + "Bridging time in [h];"
              + "Relevant time in [h];"
              + "Temperature spread in [K];"
              + "Water in [l];"
              + "Storage size in [m³];"
              + "Number of storages;"
              + "30l rule equivalent;"
              + "TWW per person in [l/d];"
              + "Number of occupants;"
              + "Alternative storage size in [l];"
              + "Alternative number of storages;");
      bw.newLine();

      for (WeldaNorBuilding b : model.getWeldaNorBuildings()) {
        for (WeldaNorBuildingPart part : b.getWeldaNorBuildingParts()) {
          if (part.isExcluded()) {
            continue;
          }
          // Only the first zone of each part is reported. Its HEAT_STORAGE attribute is cast
          // directly, so it must hold a HeatStorageValues.
          final Zone zone = part.getZones().get(0);
          final HeatStorageValues heatStorageValues = (HeatStorageValues) zone.getAttribute(HeatStorageValues.HEAT_STORAGE);

          // Locale.US forces a decimal point regardless of the default locale. The settings are
          // echoed in each row, so the default tWW per person of 60 is written as 60.0 and the
          // temperature spread of 10 as 10. %n ends each row with the platform line separator.
          bw.write(String.format(Locale.US,
                  "%s;%.1f;%.1f;%.1f;%d;%d;%d;%d;%.1f;%.3f;%.1f;%.1f;%.1f;%d;%.1f;%.1f%n",
                  zone.getGmlId(),
                  heatStorageValues.getQtMax(),
                  heatStorageValues.getpMaxWP(),
                  heatStorageValues.getQtDiff(),
                  getRestrictedTime(),
                  getBridgingTime(),
                  heatStorageValues.getRelevantTime(),
                  getTemperatureSpread(),
                  heatStorageValues.getWater(),
                  getStorageSize(),
                  heatStorageValues.getNumberOfStorages(),
                  heatStorageValues.getRuleEquivalent30l(),
                  gettWWperPerson(),
                  zone.getNumberOfOccupants(),
                  heatStorageValues.getAlternativeStorageSize(),
                  heatStorageValues.getAlternativeNumberOfStorages()));
        }
      }
    } catch (IOException ex) {
      logger.error("Couldn’t write hourly values in '{}'", outputPath, ex);
    }
  }

  /** Restricted time used in heat storage simulation {@link #setRestrictedTime(int)} */
  public int getRestrictedTime() {
    return restrictedTime;
  }

  /** Set the restricted time */
  public void setRestrictedTime(int restrictedTime) {
    this.restrictedTime = restrictedTime;
  }

  /** Bridging time used in heat storage simulation {@link #setBridgingTime(int)} */
  public int getBridgingTime() {
    return bridgingTime;
  }

  /** Set the bridging time */
  public void setBridgingTime(int bridgingTime) {
    this.bridgingTime = bridgingTime;
  }

  /** Temperature spread used in heat storage simulation {@link #setTemperatureSpread(int)} */
  public int getTemperatureSpread() {
    return temperatureSpread;
  }

  /**
   * Sets the temperature spread in K used by processors created after this call.
   */
  public void setTemperatureSpread(int temperatureSpread) {
    this.temperatureSpread = temperatureSpread;
  }

  /** Heat storage size used in heat storage simulation {@link #setStorageSize(double)} */
  public double getStorageSize() {
    return storageSize;
  }

  /** Set the storage size */
  public void setStorageSize(double storageSize) {
    this.storageSize = storageSize;
  }

  /** Default TWW use per occupant per day {@link #settWWperPerson(double)} */
  public double gettWWperPerson() {
    return tWWperPerson;
  }

  /** Set the amount of TWW consumption per day and occupant */
  public void settWWperPerson(double tWWperPerson) {
    this.tWWperPerson = tWWperPerson;
  }

  protected void resetResults() {

  }

  @Override
  protected void displayResults(WeldaNorModel processedUnit) {

  }
}
