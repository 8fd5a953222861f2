/*
 * Produces hourly photovoltaic output for a model by simulating a 1 kWp system for each surface
 * orientation with INSEL and scaling that profile to each surface's system.
 * saveHourlyValuesAndCalculateTotal first makes sure the hourly weather file exists, because the
 * INSEL runs read it. calculateHourlyPVForEveryBuilding then walks buildings, parts and surfaces
 * and asks simulate1kWp for each orientation's profile. Profiles are cached in cached1kWp for the
 * life of the instance and as .prn files under hourlyPvCachePath, named by weather source,
 * location, rounded orientation and time offset.
 */
package de.pelvera.stuttgart.weldanor.pv;

import de.pelvera.stuttgart.weldanor2.datastructure.WeldaNorBuilding;
import de.pelvera.stuttgart.weldanor2.datastructure.WeldaNorBuildingPart;
import de.pelvera.stuttgart.weldanor2.datastructure.WeldaNorModel;
import de.pelvera.stuttgart.weldanor2.datastructure.Surface;
import de.pelvera.stuttgart.weldanor2.datastructure.Zone;
import de.pelvera.stuttgart.weldanor2.datastructure.attributes.ModelAttribute;
import de.pelvera.stuttgart.weldanor2.datastructure.irradiance.Orientation;
import de.pelvera.stuttgart.weldanor2.datastructure.irradiance.RadiationUtils;
import de.pelvera.stuttgart.weldanor2.datastructure.weather.WeatherDataSet;
import de.pelvera.stuttgart.weldanor2.simulation.plugins.insel.InselSimulationRunner;
import de.pelvera.stuttgart.weldanor2.weather.InselWeatherProcessing;
import de.pelvera.stuttgart.weldanor2.workflow.WorkflowStepException;

import java.io.BufferedReader;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HourlyPhotovoltaicProfileGenerator {
  
  private static final Logger logger = LoggerFactory.getLogger(HourlyPhotovoltaicProfileGenerator.class);
  
  /**
   * Size threshold in bytes: a cached result file that is not larger than this is treated as
   * incomplete, and the simulation runs again.
   */
  private static final int EXPECTED_SIZE = 113980;
  
  /**
   * Step used to round azimuth and tilt, so nearby orientations share one simulation and one cache
   * entry.
   */
  private static final int RESOLUTION = 5;
  
  public static final ModelAttribute<Float> TOTAL_HOURLY_PV_PRODUCTION = new ModelAttribute<>(
      "totalHourlyPvProduction", Float.class, true);
  public static final ModelAttribute<float[]> HOURLY_PV_PRODUCTION_MODEL = new ModelAttribute<>(
      "hourlyPvProduction", float[].class, true);
  
  private WeatherDataSet weatherData;
  private double desiredPerformanceRatio;
  private Path weatherFile;
  private Path irradianceCachePath;
  private Path hourlyPvCachePath;
  /**
   * In-memory profiles keyed by rounded orientation; they are kept across calls on the same
   * instance, so each orientation is read or simulated once.
   */
  private Map<Orientation, double[]> cached1kWp = new HashMap<>();

  public HourlyPhotovoltaicProfileGenerator(WeatherDataSet weatherData, double desiredPerformanceRatio, Path irradianceCachePath, Path hourlyPvCachePath) {
    this.weatherData = weatherData;
    this.irradianceCachePath = irradianceCachePath.normalize();
    this.hourlyPvCachePath = hourlyPvCachePath.normalize();
    // The weather file name depends only on data source and location, so generators for the same
    // weather share it and the result files named after it.
    this.weatherFile = this.irradianceCachePath.resolve("hourly_GHI_DHI_Ta_" + weatherData.getIrradianceDataSourceShortDescription()
            + "_" + weatherData.getFilenameFriendlyLocationName() + ".prn");
    this.desiredPerformanceRatio = desiredPerformanceRatio;
  }
 
  public double saveHourlyValuesAndCalculateTotal(WeldaNorModel model) throws WorkflowStepException {
    
    String description = weatherData.getIrradianceDataSourceShortDescription() + "_" + weatherData.getFilenameFriendlyLocationName();
    
    try {
      
      Path inselResultFile = Files.createTempFile("hourly_profile" + description,
          ".prn");
      
      try {
        // An existing weather file is reused as is; it is written only when absent.
        if (Files.exists(weatherFile)) {
        } else 
          InselWeatherProcessing.writeInselHourlyWeatherFile(weatherData, weatherFile); 
      } finally {
        Files.deleteIfExists(inselResultFile);
      }
      
      float[] modelHourlyPV = calculateHourlyPVForEveryBuilding(model);
      
      float totalkWh = 0;
      // Sums the 8760 hourly values; the total is divided by 1000 before it is stored and
      // returned, while the hourly array is stored unscaled.
      for (int h = 0; h < 8760; h++) {
        float modelkW = modelHourlyPV[h];
        totalkWh += modelkW;
      }
      
      model.setAttribute(TOTAL_HOURLY_PV_PRODUCTION, totalkWh / 1000f);
      model.setAttribute(HOURLY_PV_PRODUCTION_MODEL, modelHourlyPV);
      return totalkWh / 1000f;
      
    } catch (IOException ex) {
      // Errors from writing the weather file, running the simulation or reading results surface as
      // a workflow failure.
      throw new WorkflowStepException(ex);
    }
  }

  private float[] calculateHourlyPVForEveryBuilding(WeldaNorModel model) throws IOException {
    
    float[] modelHourlyPV = new float[8760];
    
    for (WeldaNorBuilding b : model.getWeldaNorBuildings()) {
      for (WeldaNorBuildingPart part : b.getWeldaNorBuildingParts()) {
        
        // Created fresh for each part, so each part's HOURLY_PV holds only its own surfaces; a
        // part with no systems gets all zeros.
        float[] buildingHourlyPV = new float[8760];
        
        // Only the first zone of each part is examined.
        Zone zone = part.getZones().get(0);
        for (Surface s : zone.getSurfaces()) {
          PhotovoltaicSystem system = (PhotovoltaicSystem) s.getAttribute(
              PhotovoltaicPotentialProcessor.PHOTOVOLTAIC_SYSTEM);
          if (system == null) {
            continue;
          }

          Orientation orientation = system.getOrientation();
          
          // Surfaces whose orientation rounds to the same value get the same cached array, which
          // is only read here.
          double[] pvWatts = simulate1kWp(orientation);

          for (int h = 0; h < 8760; h++) {
            // Scales the 1 kWp profile by nominal power and by the performance ratio given as a
            // percentage, e.g. 500 / 1000 * 10 * 80 / 100 = 4.
            double producedPower = pvWatts[h] / 1000 * system.getNominalPower()
                * desiredPerformanceRatio / 100;

            buildingHourlyPV[h] += producedPower;
            modelHourlyPV[h] += producedPower;
          }
        }
        part.setAttribute(PhotovoltaicPotentialProcessor.HOURLY_PV, buildingHourlyPV);
      }
    }
    return modelHourlyPV;
  }
  
  private double[] simulate1kWp(Orientation orientation) throws IOException {
    
    int roundedAzimuth = RadiationUtils.roundIntegerToNearestMultiple(orientation.azimuth, RESOLUTION);
    int roundedTilt = RadiationUtils.roundIntegerToNearestMultiple(orientation.tilt, RESOLUTION);
    Orientation roundedOrientation = new Orientation(roundedAzimuth, roundedTilt);
    
    // A non-zero offset goes into the file name, so profiles for different time offsets do not
    // overwrite each other.
    String offsetSuffix = (weatherData.getOffsetMinutes() != 0)
        ? "_offset" + weatherData.getOffsetMinutes() : "";

    // E.g. azimuth 180, tilt 30 and offset 30 turn a weather file name ending in .prn into one
    // ending in _180_30_offset30.prn.
    Path resultFile = hourlyPvCachePath.resolve(weatherFile.getFileName().toString()
        .replace(".prn", "_" + roundedOrientation.azimuth + "_" + roundedOrientation.tilt + 
        offsetSuffix + ".prn"));
    
    if (cached1kWp.containsKey(roundedOrientation))
      return cached1kWp.get(roundedOrientation);
    
    // A large enough cache file is read directly below; otherwise INSEL writes a new one at
    // resultFile through the hourly_production_prn parameter.
    if (Files.exists(resultFile) && Files.size(resultFile) > EXPECTED_SIZE) {
      logger.debug("Reading cache for {}", roundedOrientation);
    } else {
      
      logger.info("Calculating hourly PV for {}", roundedOrientation);
      Map<String, Object> inselParameters = new HashMap<String, Object>();
      inselParameters.put("azimuth", roundedOrientation.azimuth);
      inselParameters.put("tilt", roundedOrientation.tilt);
      inselParameters.put("radiationModelId", "4");
      inselParameters.put("timezone", weatherData.getTimeZone());
      inselParameters.put("latitude", weatherData.getLatitude());
      inselParameters.put("longitude", weatherData.getLongitude());
      inselParameters.put("offset_minutes", weatherData.getOffsetMinutes());
      inselParameters.put("hourly_production_prn", resultFile.toAbsolutePath());
      inselParameters.put("weather_input_file", weatherFile.toAbsolutePath());
      
      String templateFilename = "hourly_photovoltaic_production_v3";
      // The generated model goes to a temporary file, which is deleted even if the run fails.
      Path inselModel = Files.createTempFile(templateFilename, ".insel");
      try {
        InselSimulationRunner.generateModelAndRunInsel(
            HourlyPhotovoltaicProfileGenerator.class,
            templateFilename + ".insel",
            inselParameters, inselModel);
      } finally {
        Files.deleteIfExists(inselModel);
      }
    }
    
    double[] results = read1kWpCSV(resultFile);
    cached1kWp.put(roundedOrientation, results);
    return results;
  }

  /**
   * Skips one header line, then parses each following line as a single number and fills the array
   * in hour order.
   */
  private double[] read1kWpCSV(Path resultFile) throws IOException {
    
    double[] pvWatts = new double[8760];
    
    try (BufferedReader inselRawResults = Files.newBufferedReader(resultFile)) {
      // skip header line
      inselRawResults.readLine();
      String sCurrentLine;
      int i = 0;
      while ((sCurrentLine = inselRawResults.readLine()) != null) {
        float watts = Float.parseFloat(sCurrentLine);
        pvWatts[i++] = watts;
      }
    }
    
    return pvWatts;
  }
}
