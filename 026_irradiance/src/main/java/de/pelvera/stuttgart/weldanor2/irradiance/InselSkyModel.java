/*
 * Produces the monthly tilted-irradiance table for every azimuth/tilt pair of a grid by running an
 * INSEL model, using a file cache in cachePath. The constructor stores its inputs and calls
 * calculate at once, so getIrradianceTable is ready right after construction. calculate names the
 * cache file after the data source, location, model, resolutions and any time offset. When that
 * file is missing or too small, it writes an hourly weather file, starts a file-size monitor for
 * progress and runs INSEL to regenerate the file. It then parses the file into the table.
 */
package de.pelvera.stuttgart.weldanor2.irradiance;

import de.pelvera.stuttgart.weldanor2.datastructure.irradiance.CalculationModel;
import de.pelvera.stuttgart.weldanor2.datastructure.irradiance.IrradianceTable;
import de.pelvera.stuttgart.weldanor2.datastructure.irradiance.Orientation;
import de.pelvera.stuttgart.weldanor2.datastructure.weather.WeatherDataSet;
import de.pelvera.stuttgart.weldanor2.simulation.plugins.SimulationUtils;
import de.pelvera.stuttgart.weldanor2.simulation.plugins.insel.InselSimulationRunner;
import de.pelvera.stuttgart.weldanor2.weather.InselWeatherProcessing;

import java.io.BufferedReader;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Consumer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Calculates the monthly irradiance table for all orientations on construction, reusing a cached
 * table file when it is complete.
 */
public class InselSkyModel {

  /**
   * Ground reflectance handed to INSEL as the albedo parameter on every generation run.
   */
  public static final double STANDARD_ALBEDO = 0.2;

  private int maxTilt;
  private int azimuthResolution;
  private int tiltResolution;
  private String shortDescription;
  private IrradianceTable irradianceTable;
  private WeatherDataSet weatherData;
  private Path cachePath;
  private Consumer<Float> progressListener;
  private CalculationModel radiationModel;

  private static final Logger logger = LoggerFactory.getLogger(InselSkyModel.class);


  public InselSkyModel(WeatherDataSet weatherData, String shortDescription, int azimuthResolution,
      int tiltResolution, int maxTilt, Consumer<Float> progressListener, Path cachePath,
      CalculationModel radiationModel) throws IOException {

    this.maxTilt = maxTilt;
    this.azimuthResolution = azimuthResolution;
    this.tiltResolution = tiltResolution;
    this.shortDescription = shortDescription;
    this.weatherData = weatherData;
    this.cachePath = cachePath;
    this.progressListener = progressListener;
    this.radiationModel = radiationModel;

    calculate();
  }

  public IrradianceTable getIrradianceTable() {
    return irradianceTable;
  }


  private void calculate() throws IOException {
    // Only a non-zero offset changes the cache name; an offset of 30 adds _offset30, so runs with
    // different offsets do not share a cached table.
    String offsetSuffix =
        weatherData.getOffsetMinutes() != 0 ? "_offset" + weatherData.getOffsetMinutes() : "";

    Path radiationTableFile = cachePath
        .resolve(
            "tilted_irradiances_" + shortDescription + "_" + weatherData.getFilenameFriendlyLocationName()
                + "_" + radiationModel.getName() + "_" + "_" + tiltResolution + "_" + azimuthResolution
                + offsetSuffix + ".prn");

    // The table is created fresh on each calculation and filled only by loadRadiationTable.
    irradianceTable = new IrradianceTable(azimuthResolution, tiltResolution, maxTilt, radiationModel);
    irradianceTable.setDescription(shortDescription + "_" + radiationModel.getName());

    // A cached file that is readable and at least the expected size is reused; otherwise,
    // including a partial file left by an earlier run, INSEL writes it again.
    if (!isRadiationTableComplete(radiationTableFile)) {
      Path weatherFile =
          cachePath.resolve("hourly_GHI_DHI_Ta_" + shortDescription + "_"
              + weatherData.getFilenameFriendlyLocationName() + ".prn");
      InselWeatherProcessing.writeInselHourlyWeatherFile(weatherData, weatherFile);

      logger.info("Creating {}", radiationTableFile);
      // Monitoring starts before generation so that progress can be reported from the growing
      // output file, measured against the expected complete size.
      SimulationUtils.monitorOutputFileSize(progressListener, radiationTableFile,
          getInselRadiationTableCompleteSize(), 0.9);
      generateRadiationTableFile(weatherFile, radiationTableFile);

    }

    // Runs on both paths, so a cached file and a freshly generated one are parsed the same way.
    loadRadiationTable(radiationTableFile);
    if (logger.isInfoEnabled()) {
      logger.info(irradianceTable.toString());
    }

  }



  /**
   * Completeness is judged by size alone, not by content; a missing or unreadable file counts as
   * incomplete without any warning.
   */
  private boolean isRadiationTableComplete(Path radiationTableFile) throws IOException {

    if (Files.isReadable(radiationTableFile)) {
      if (Files.size(radiationTableFile) >= getInselRadiationTableCompleteSize()) {
        logger.info("{} seems to be complete.", radiationTableFile);
        return true;
      }
      logger.warn("{} isn't complete, and will be generated again.", radiationTableFile);
    }
    return false;
  }

  /**
   * Expected byte size of a complete table: one line per month per grid point, each 21 characters
   * plus the platform line separator. With azimuth resolution 10, tilt resolution 10 and max tilt
   * 100 this gives (36 + 1) * (10 + 1) * 12 = 4884 lines, times 22 bytes with a one-character
   * separator = 107448 bytes. Integer division drops any remainder of 360 or maxTilt.
   */
  private int getInselRadiationTableCompleteSize() {
    int lineSize = 21 + System.getProperty("line.separator").length();
    int lines = ((360 / azimuthResolution) + 1) * ((maxTilt / tiltResolution) + 1) * 12;
    return lines * lineSize;
  }

  /**
   * Runs the INSEL template to write the monthly irradiance table for all azimuths and tilts.
   */
  private void generateRadiationTableFile(Path weatherFile, Path radiationTableFile) throws IOException {

    Map<String, Object> parameters = new HashMap<>();
    parameters.put("albedo", STANDARD_ALBEDO);
    parameters.put("timezone", weatherData.getTimeZone());
    parameters.put("latitude", weatherData.getLatitude());
    parameters.put("longitude", weatherData.getLongitude());
    parameters.put("offset_minutes", weatherData.getOffsetMinutes());

    parameters.put("azimuth_resolution", azimuthResolution);
    parameters.put("tilt_resolution", tiltResolution);
    parameters.put("max_tilt", maxTilt);
    parameters.put("weather_input_file", weatherFile.toAbsolutePath());
    parameters.put("irradiances_table_file", radiationTableFile.toAbsolutePath());
    parameters.put("radiation_model_id", getRadiationModelInselId());

    // The generated model goes to a temporary file that is deleted once INSEL returns.
    Path tmpInselModelFile = Files.createTempFile("generate_irradiance_table", ".insel");
    InselSimulationRunner.generateModelAndRunInsel(InselSkyModel.class,
        "generate_irradiance_table.insel", parameters, tmpInselModelFile);
    Files.delete(tmpInselModelFile);
  }

  /**
   * Maps the calculation model to the identifier the INSEL template expects; any model other than
   * HAY or PEREZ is rejected with IllegalArgumentException before INSEL starts.
   */
  private String getRadiationModelInselId() {
    switch (radiationModel) {
      case HAY:
        return "4";
      case PEREZ:
        return "8";
      default:
        throw new IllegalArgumentException("radiationModel should be 'Hay' or 'Perez'");
    }
  }

  /**
   * Reads the prn file and transfers the irradiance information to the irradiance table.
   */
  private void loadRadiationTable(Path radiationTableFile) throws IOException {

    try (BufferedReader br = Files.newBufferedReader(radiationTableFile)) {
      // Each orientation occupies 12 consecutive lines, one per month, so one pass of the inner
      // loop reads exactly one orientation.
      int numberTimeUnit = 12;

      int azimuth = 0;
      int tilt = 0;

      String[] xLine = null;
      while (br.ready()) {
        ArrayList<Integer> radiations = new ArrayList<>();

        for (int timeUnit = 0; timeUnit < numberTimeUnit; timeUnit++) {
          xLine = br.readLine().trim().split("\\s+");
          // 0:month, 1:azimuth, 2:tilt, 3: GI
          radiations.add((int) Math.round(Double.parseDouble(xLine[3].trim())));
          // Azimuth and tilt are taken from the last line of the block, so all 12 lines of a block
          // must share the same orientation.
          azimuth = (int) Double.parseDouble(xLine[1].trim());
          tilt = (int) Double.parseDouble(xLine[2].trim());
        }

        Orientation orientation = new Orientation(azimuth, tilt);
        irradianceTable.add(orientation, radiations);
      }
    }
  }
}
