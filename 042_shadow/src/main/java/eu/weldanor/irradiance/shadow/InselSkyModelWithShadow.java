/*
 * Turns an INSEL-generated hourly irradiance table into monthly mean shortwave irradiance on each
 * outer surface of the model, reduced by per-surface shadowing. calculate first makes sure a
 * complete table file exists in the cache, generating it from the weather data if needed and
 * regenerating it once if parsing gives the wrong row count. It then steps through every hour of a
 * non-leap year in UTC and adds each surface's shaded hourly value to that surface's month.
 * divideValuesByHoursPerMonth finally turns the monthly sums into means.
 */
package eu.weldanor.irradiance.shadow;

import de.pelvera.stuttgart.weldanor2.datastructure.WeldaNorBuilding;
import de.pelvera.stuttgart.weldanor2.datastructure.WeldaNorBuildingPart;
import de.pelvera.stuttgart.weldanor2.datastructure.WeldaNorModel;
import de.pelvera.stuttgart.weldanor2.datastructure.Surface;
import de.pelvera.stuttgart.weldanor2.datastructure.Zone;
import de.pelvera.stuttgart.weldanor2.datastructure.attributes.ShortWaveIrradiance;
import de.pelvera.stuttgart.weldanor2.datastructure.irradiance.IrradianceTable;
import de.pelvera.stuttgart.weldanor2.datastructure.weather.WeatherDataSet;
import de.pelvera.stuttgart.weldanor2.simulation.plugins.SimulationUtils;
import de.pelvera.stuttgart.weldanor2.simulation.plugins.insel.InselSimulationRunner;
import de.pelvera.stuttgart.weldanor2.weather.InselWeatherProcessing;
import de.pelvera.stuttgart.weldanor2.workflow.WorkflowStepException;

import eu.weldanor.shadow.model.SunDirections;
import eu.weldanor.shadow.opencl.SunPosition;
import eu.weldanor.shadow.opencl.SunPositionCalculator;
import eu.weldanor.shadow.processor.ShadowProcessor;

import java.io.BufferedReader;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class InselSkyModelWithShadow {

    /**
     * Hours per month of a non-leap year (days times 24, for example 31 × 24 = 744), summing to
     * the 8760 hours walked in calculate.
     */
    private static int[] monthLenghts = { 744, 672, 744, 720, 744, 720, 744, 744, 720, 744, 720, 744 };
    /**
     * Looked up for surfaces steeper than 100 degrees, so they collect no irradiance at all.
     */
    private static final RadianceValues ZERO_SHADOW_IRRADIANCE = new RadianceValues(0, 0, 0);
    private static final int MONTHS = 12;
    /**
     * One shared twelve-month all-zero instance, assigned to every surface that receives no solar
     * gain.
     */
    private static final ShortWaveIrradiance ZERO_IRRADIANCE = new ShortWaveIrradiance(
            Collections.nCopies(MONTHS, 0));

    private WeldaNorModel model;
    private int maxTilt;
    private int azimuthResolution;
    private int tiltResolution;
    private String shortDescription;
    private WeatherDataSet weatherData;
    private Path cachePath;
    private Consumer<Float> progressListener;
    private String radiationModelName;
    private static final Logger logger = LoggerFactory.getLogger(InselSkyModelWithShadow.class);

    public InselSkyModelWithShadow(WeldaNorModel model, WeatherDataSet weatherData, String shortDescription,
                                   int azimuthResolution, int tiltResolution, int maxTilt,
                                   Consumer<Float> progressListener, Path cachePath, String radiationModelName) {
        this.model = model;
        this.weatherData = weatherData;
        this.shortDescription = shortDescription;
        this.azimuthResolution = azimuthResolution;
        this.tiltResolution = tiltResolution;
        this.maxTilt = maxTilt;
        this.progressListener = progressListener;
        this.cachePath = cachePath;
        this.radiationModelName = radiationModelName;
    }

    /**
     * Fills the INSEL template parameters (fixed albedo 0.2, no minute offset, location and time
     * zone from the weather data) and runs INSEL. The run writes the tilted table to
     * radiationTableFile and the full per-hour table to shadowFile.
     */
    private void generateRadiationTableFile(Path weatherFile, Path radiationTableFile, Path shadowFile) throws IOException {
        Map<String, Object> parameters = new HashMap<>();
        parameters.put("albedo", 0.2);
        parameters.put("timezone", weatherData.getTimeZone());
        parameters.put("latitude", weatherData.getLatitude());
        parameters.put("longitude", weatherData.getLongitude());
        parameters.put("offset_minutes", 0);

        parameters.put("azimuth_resolution", azimuthResolution);
        parameters.put("tilt_resolution", tiltResolution);
        parameters.put("max_tilt", maxTilt);

        parameters.put("weather_input_file", weatherFile.toAbsolutePath());
        parameters.put("irradiances_table_file", radiationTableFile.toAbsolutePath());
        parameters.put("radiation_model_id", getRadiationModelInselId());

        parameters.put("irradiances_table_all", shadowFile.toAbsolutePath());

        // Do not cache this file, we always need a temporary file here
        Path tmpInselModelFile = Files.createTempFile("generate_irradiance_table", ".insel");
        // The generated model file is only needed for this run and is deleted right after INSEL
        // returns.
        InselSimulationRunner.generateModelAndRunInsel("generate_irradiance_table_for_shadow.insel", parameters, tmpInselModelFile);
        Files.delete(tmpInselModelFile);
    }

    public void calculate() throws IOException, WorkflowStepException {
        // Cache file names combine source, location, radiation model and both resolutions, so a
        // cached table is only reused for the same combination.
        Path radiationTableFile = cachePath.resolve("tilted_irradiances_" + shortDescription + "_"
                + weatherData.getFilenameFriendlyLocationName() + "_" + radiationModelName
                + "__" + tiltResolution + "_" + azimuthResolution + ".prn");

        Path shadowFile = cachePath.resolve("shadow" + shortDescription + "_"
                + weatherData.getFilenameFriendlyLocationName() + "_" + radiationModelName
                + "__" + tiltResolution + "_" + azimuthResolution + ".dat");


        IrradianceTable irradianceTable = new IrradianceTable(azimuthResolution, tiltResolution, maxTilt);
        irradianceTable.setDescription(shortDescription + "_" + radiationModelName);
        // The table object is attached to the model with its resolutions and description, before
        // any rows are read.
        model.setAttribute(IrradianceTable.IRRADIANCE_TABLE, irradianceTable);

        // Either parses the cached shadowFile or generates it first; this fails with
        // WorkflowStepException unless exactly 13429080 rows are read.
        List<RadianceValues> radiation = readRadiationValues(radiationTableFile, shadowFile);

        double longitude = model.getLocation().getLongitude();
        double latitude = model.getLocation().getLatitude();

        // Each surface's shadow percentages are indexed by the ray numbers of these sun
        // directions.
        SunDirections directions = model.getAttribute(ShadowProcessor.SUN_DIRECTIONS);

        // iterate over the whole year
        ZonedDateTime dateTime = ZonedDateTime.of(2019, 1, 1, 0, 0, 0, 0, ZoneId.of("Z"));

        // Month of the hour's start time. It is updated after the clock advances, so hour i counts
        // toward the month it begins in.
        int currentMonth = 1;

        // 2019 is not a leap year, so 8760 steps cover Jan 1 00:00 to Dec 31 23:00 exactly.
        for (int i = 0; i < 8760; i++) {
            int monthIndex = currentMonth -1;
            int hourOfYear = i + 1;

            SunPosition pos = SunPositionCalculator.getSunPositionForLonLatAtTime(dateTime, longitude, latitude);

            for (WeldaNorBuilding b : model.getWeldaNorBuildings()) {

                for (WeldaNorBuildingPart part : b.getWeldaNorBuildingParts()) {

                    if ( part.isExcluded()) {
                        continue;
                    }

                    // Only the zone at index 0 of each part is visited.
                    Zone z = part.getZones().get(0);

                    for (Surface s : z.getSurfaces()) {

                        // Only surfaces facing outside accumulate sunlight. Ground, interior and
                        // undefined surfaces are reset to zero every hour, and closure surfaces
                        // keep whatever value they already had.
                        switch (s.getType()) {
                            case ROOF: case WALL: case OUTER_FLOOR: case OUTER_CEILING:
                                processSurface( directions, radiation, monthIndex, hourOfYear, pos, s);
                                break;
                            case GROUND:

                                s.setShortWaveIrradiance(ZERO_IRRADIANCE);
                                break;
                            case UNDEFINED:
                                logger.warn("Boundary Surface Type is undefined");
                                s.setShortWaveIrradiance(ZERO_IRRADIANCE);
                                break;
                            case CLOSURE:
                                logger.warn("Please remove closure surfaces from geometry after volume has been calculated.");
                                break;
                            case FLOOR: case CEILING: case INTERIOR_WALL:
                                s.setShortWaveIrradiance(ZERO_IRRADIANCE);
                                break;
                        }
                    }
                }
            }
            dateTime = dateTime.plusHours (1);
            // After the last hour this rolls over to January of the next year, but the value is no
            // longer used.
            currentMonth = dateTime.getMonthValue();
        }

        // Must run after all 8760 hours have been summed; running it earlier would divide partial
        // sums.
        divideValuesByHoursPerMonth();

    }

    /**
     * Adds one hour's irradiance for surface s to its running monthly sum, combining the table row
     * for the surface's orientation with the shadow fraction for the current sun ray.
     */
    private void processSurface(SunDirections directions, List<RadianceValues> radiation,
                                int monthIndex, int hourOfYear, SunPosition pos, Surface s) {
        float[] shadowValues = s.getAttribute(ShadowProcessor.SHADOW_PERCENTAGE);

        if ( shadowValues == null ) {
            // if no shadow values have been created for this surface yet, create them now (we won't modify them in this function!)
            shadowValues = new float[directions.size()];
        }

        double azimuth = s.getAzimuth();
        double tilt = s.getTilt();

        // Tilt is mirrored to positive; an azimuth outside 0–360 throws IllegalArgumentException
        // here.
        int calculateIndex = calculateIndex(hourOfYear, azimuth, tilt);
        RadianceValues values = getRadiationValuesForIndex(radiation, calculateIndex);

        // A negative ray makes the direct part vanish entirely, see determineShadowPercentage.
        int ray = pos.getRay(directions);
        float shadowPercentage = determineShadowPercentage(shadowValues, ray);

        ShortWaveIrradiance shortWaveIrradiance = s.getShortWaveIrradiance();

        if ( shortWaveIrradiance == null) {
            shortWaveIrradiance = new ShortWaveIrradiance(MONTHS);

            for (int j = 0; j < MONTHS; j++) {
                shortWaveIrradiance.add(0);
            }

            s.setShortWaveIrradiance(shortWaveIrradiance);
        }

        // Add one sample to mean value
        double openAreaRatio = s.getSunWindExposedArea() / s.getTotalArea();
        // Shadow scales only the direct part; diffuse and reflected are scaled by the exposed
        // share of the area. Example: direct 400, shadow 0.25, diffuse 100, reflected 20, ratio
        // 0.5 gives 300 + 50 + 10 = 360.
        float fullIrradiance =
                        (float) (values.getDirectIrradiance() * (1 - shadowPercentage)
                                + values.getDiffuseIrradiance() * openAreaRatio
                                + values.getReflectedIrradiance() * openAreaRatio);

        // The sum is truncated to int each hour, so the fractional part of every hourly sample is
        // dropped. For example, 1000 + 360.7 stores 1360.
        int addedValue = (int)(shortWaveIrradiance.get(monthIndex) + fullIrradiance);
        shortWaveIrradiance.set(monthIndex, addedValue);
    }

    private RadianceValues getRadiationValuesForIndex(List<RadianceValues> irraidance, int calculateIndex) {
        // -1 is the marker calculateIndex returns for tilts beyond 100 degrees.
        if ( calculateIndex == -1) {
            return ZERO_SHADOW_IRRADIANCE;
        }

        RadianceValues values = irraidance.get(calculateIndex);
        return values;
    }

    private float determineShadowPercentage(float[] shadowValues, int ray) {
        float shadowPercentage;

        if ( ray < 0 ) {
            // no sun, everything is shadow
            shadowPercentage = 1.0f;
        } else {
            // With no stored shadow attribute the array is all zeros, meaning the surface is fully
            // sunlit for every ray.
            shadowPercentage = shadowValues[ray];
        }
        return shadowPercentage;
    }

    private void divideValuesByHoursPerMonth() {
        for (WeldaNorBuilding b : model.getWeldaNorBuildings()) {

            for (WeldaNorBuildingPart part : b.getWeldaNorBuildingParts()) {

                if ( part.isExcluded()) {
                    continue;
                }

                Zone z = part.getZones().get(0);

                for (Surface s : z.getSurfaces()) {

                    ShortWaveIrradiance irr = s.getShortWaveIrradiance();
                    if (irr == null) {
                        continue;
                    }

                    for (int i = 0; i < irr.size(); i++) {
                        // Converts a monthly sum into the mean per hour of that month, for example
                        // 148800 / 744 = 200 for January. Every surface reachable here is visited,
                        // including those holding the shared zero instance.
                        irr.set(i, irr.get(i) / monthLenghts[i]);
                    }
                }
            }
        }
    }

    /**
     * @param hourOfYear 1-8760
     */
    private int calculateIndex(int hourOfYear, double azimuth, double tilt) {
        if ( azimuth < 0 || azimuth > 360) {
            throw new IllegalArgumentException("Azimuth must be between 0 and 360 but was: " + azimuth);
        }

        if ( tilt < 0) {
            tilt = -tilt; //this function assumes all tilts are positive
        }
        if ( tilt > 100) {
            return -1;
        }

        // Rounds to the nearest 5-degree step. For example, azimuth 182 gives (184.5 / 5) = 36,
        // and tilt 30 gives (32.5 / 5) = 6.
        int azimuthIndex = (int) ((azimuth + 2.5) / 5);
        int tiltIndex = (int) ((tilt + 2.5) / 5);

        // The table is laid out azimuth-major, then tilt (21 rows for 0–100 degrees), then hour.
        // For example, hour 1, azimuthIndex 36, tiltIndex 6 gives 0 + 36 × 183960 + 6 × 8760 =
        // 6675120.
        return hourOfYear - 1 + azimuthIndex * 8760 * 21 + tiltIndex * 8760;
    }

    private void generateDataFile( Path radiationTableFile, Path shadowFile) throws IOException {
        Path weatherFile = cachePath.resolve("hourly_GHI_DHI_Ta_" + shortDescription + "_"
                + weatherData.getFilenameFriendlyLocationName() + ".prn");

        InselWeatherProcessing.writeInselHourlyWeatherFile(weatherData, weatherFile);
        logger.info("Creating {}", radiationTableFile);
        // Progress is reported from the growing size of shadowFile, compared with the expected
        // complete size, with the factor 0.9 passed along. The monitor is therefore started before
        // INSEL begins writing.
        SimulationUtils.monitorOutputFileSize(progressListener, shadowFile,
                getInselRadiationTableCompleteSize(), 0.9);
        generateRadiationTableFile(weatherFile, radiationTableFile, shadowFile);
    }

    private List<RadianceValues> readRadiationValues(Path radiationTableFile, Path shadowFile) throws IOException, WorkflowStepException {
         // A file smaller than the expected byte size is treated as missing or partly written and
         // is regenerated.
         if (!isShadowFileComplete(shadowFile)) {
            generateDataFile( radiationTableFile, shadowFile);
        }

        List<RadianceValues> radiation = parseRadianceTable(shadowFile);
        // 13429080 = 73 azimuth steps × 21 tilt steps × 8760 hours, the row count calculateIndex
        // addresses. A mismatch triggers exactly one regeneration before giving up.
        if (radiation.size() != 13429080) {
            logger.info("Not enough data in data file, regenerating once");
            generateDataFile( radiationTableFile, shadowFile);

            radiation = parseRadianceTable(shadowFile);

            if (radiation.size() != 13429080) {
                logger.error("Still not enough data in data file, aborting");
                throw new WorkflowStepException("Could not calculate radiation table list, data file is not expected size");
            }
        }

        return radiation;
    }

    /**
     * Parses data from the insel radiation table file into a list of radiance values.
     */
    private List<RadianceValues> parseRadianceTable(Path radiationTableFile) throws IOException {

        List<RadianceValues> radiation = new ArrayList<>();

        try (BufferedReader br = Files.newBufferedReader(radiationTableFile)) {
            String line;
            while ((line = br.readLine()) != null) {
                // Each trimmed line is split at every literal '.' character, and the fourth to
                // sixth pieces are parsed as direct, diffuse and reflected. A line with fewer
                // pieces throws ArrayIndexOutOfBoundsException, and a non-numeric piece throws
                // NumberFormatException.
                String[] split = line.trim().split("\\.");

                float direct = Float.parseFloat(split[3]);
                float diffuse = Float.parseFloat(split[4]);
                float reflected = Float.parseFloat(split[5]);

                RadianceValues values = new RadianceValues(direct, diffuse, reflected);

                radiation.add(values);
            }
        }

        return radiation;
    }

    /**
     * Check if we have an existing (and completed) radiation table file in the cache
     */
    private boolean isShadowFileComplete(Path shadowFile) throws IOException {
        if (!Files.exists(shadowFile)) {
            return false;
        }

        long size = Files.size(shadowFile);
        // Only a lower bound is checked; an oversized file counts as complete, and the row count
        // is verified after parsing.
        return size >= getInselRadiationTableCompleteSize();
    }

    private long getInselRadiationTableCompleteSize() {
        // Each row is taken as 21 characters plus the platform line separator (1 or 2 characters).
        long lineSize = 21 + System.getProperty("line.separator").length();
        // With resolutions of 5 and maxTilt 100 this is 73 × 21 × 8760 = 13429080 lines. Using
        // 8760L keeps the multiplication in long.
        long lines = (360 / azimuthResolution + 1) * (maxTilt / tiltResolution + 1) * 8760L;
        return lines * lineSize;
    }

    private String getRadiationModelInselId() {
        switch (radiationModelName) {
            // Any name other than exactly "Hay" or "Perez" throws, which aborts table generation.
            case "Hay": return "4";
            case "Perez": return "8";
        }

        throw new IllegalArgumentException("radiationModelName should be 'Hay' or 'Perez'");
    }

}
