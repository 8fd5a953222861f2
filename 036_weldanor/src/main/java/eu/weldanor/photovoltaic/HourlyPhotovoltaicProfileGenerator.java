package eu.weldanor.photovoltaic;

import de.pelvera.stuttgart.weldanor2.datastructure.irradiance.Orientation;
import de.pelvera.stuttgart.weldanor2.datastructure.weather.WeatherDataSet;
import de.pelvera.stuttgart.weldanor2.simulation.plugins.SimulationUtils;
import de.pelvera.stuttgart.weldanor2.simulation.plugins.insel.InselSimulationRunner;
import de.pelvera.stuttgart.weldanor2.utils.InterfaceUtils;
import de.pelvera.stuttgart.weldanor2.weather.InselWeatherProcessing;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.function.Consumer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Generates an hourly photovoltaic potential profile with INSEL.
 */
public class HourlyPhotovoltaicProfileGenerator {
    private final static Logger logger = LoggerFactory.getLogger(HourlyPhotovoltaicProfileGenerator.class);

    private static final String CSV_SEPARATOR = ";";
    private static final Locale LOCALE = Locale.getDefault();
    public static final Charset CSV_CHARSET = StandardCharsets.UTF_8;
    /**
     * The byte order mark (BOM) is supposed to help with defining the encoding.
     */
    private static final char UTF8_BOM = 0xFEFF;

    /**
     * The summed nominal powers of all added systems, indexed by their Orientation.
     */
    private HashMap<Orientation, Integer> nominalPowerByOrientation = new HashMap<>();

    private WeatherDataSet weatherData;

    private double desiredPerformanceRatio;

    private Path weatherFile;

    /**
     * Creates a generator with the weather data.
     *
     * @param weatherData             Weather data for which to do the analysis
     * @param desiredPerformanceRatio Desired annual performance ratio for all PV systems
     */
    public HourlyPhotovoltaicProfileGenerator(WeatherDataSet weatherData, double desiredPerformanceRatio, Path cachePath) {
        this.weatherData = weatherData;
        // The weather file is a cache keyed by data source and location. Changing this name means
        // existing cached files are no longer found and are regenerated.
        this.weatherFile = cachePath.resolve("hourly_GHI_DHI_Ta_" + weatherData.getIrradianceDataSourceShortDescription() + "_" + weatherData.getFilenameFriendlyLocationName() + ".prn");
        this.desiredPerformanceRatio = desiredPerformanceRatio;

        //dummy initialisation with 0 first
        nominalPowerByOrientation.put(new Orientation(0, 0), 0);
    }

    /**
     * Adds the nominal power of the given system to the total for its orientation.
     *
     * @param potentialSystem The energy plant that has been found this round.
     */
    public void add(PhotovoltaicSystem potentialSystem) {
        // Systems whose orientations are equal as map keys share one summed total. Each distinct
        // orientation becomes one installation in the INSEL model.
        nominalPowerByOrientation.put(potentialSystem.getOrientation(), nominalPowerByOrientation.getOrDefault(potentialSystem.getOrientation(), 0) + potentialSystem.getNominalPower());
    }

    /**
     * Runs INSEL for all collected orientations and writes one CSV line per result line. Returns
     * the summed energy in MWh. Because each value is the mean kW of one hour, 8760 hours at 1 kW
     * give 8.76 MWh.
     */
    public double saveHourlyValuesAndCalculateTotal(Path csvHourlyProduction, Consumer<Float> progressListener) throws IOException {
        String description = weatherData.getIrradianceDataSourceShortDescription() + "_" + weatherData.getFilenameFriendlyLocationName();

        // The result and model files are temporary and always deleted in the finally block, even
        // when INSEL or parsing fails.
        Path inselResultFile = Files.createTempFile("hourly_profile" + description, ".prn");

        // The weather file is written only when missing, so an existing file is reused as-is.
        if (!Files.exists(weatherFile))
            InselWeatherProcessing.writeInselHourlyWeatherFile(weatherData, weatherFile);

        Map<String, Object> inselParameters = prepareInselParameters(inselResultFile, weatherFile);

        String templateFilename = "hourly_total_photovoltaic_production";
        Path inselModel = Files.createTempFile(templateFilename, ".insel");
        double totalMWh = 0.0;
        // The reader is opened on the temp file while it is still empty. Lines are read only after
        // the INSEL run call has returned.
        try (PrintWriter csvWriter = new PrintWriter(Files.newBufferedWriter(csvHourlyProduction, CSV_CHARSET)); BufferedReader inselRawResults = Files.newBufferedReader(inselResultFile);) {
            // Progress tracking must start before INSEL runs, so the listener sees the output file
            // grow toward the estimated size.
            SimulationUtils.monitorOutputFileSize(progressListener, inselResultFile,
                    estimateInselOutputFileSize(), 1);
            InselSimulationRunner.generateModelAndRunInsel(HourlyPhotovoltaicProfileGenerator.class,
                    templateFilename + ".insel", inselParameters, inselModel);
            writeCSVHeader(csvWriter);
            String sCurrentLine;
            while ((sCurrentLine = inselRawResults.readLine()) != null) {
                // Each result line is expected to hold the hour of year and the AC power in kW,
                // split by the CSV separator.
                String[] totalHour = sCurrentLine.split(CSV_SEPARATOR);
                final int hoy = Double.valueOf(totalHour[0]).intValue(); // The HOY may be written as a decimal number
                float kW = Float.parseFloat(totalHour[1]);
                // Each value covers one hour, so kW divided by 1000 adds MWh. The float terms are
                // accumulated in a double.
                totalMWh += kW / 1000f;
                // With the default locale the decimal mark may be a comma, for example
                // "12;1234,56". The semicolon separator keeps such lines unambiguous.
                csvWriter.printf(LOCALE, "%d%s%.2f%n", hoy, CSV_SEPARATOR, kW);
            }
            logger.info("Hourly PV Potential AC power written to {}.", csvHourlyProduction);
        } finally {
            Files.deleteIfExists(inselResultFile);
            Files.deleteIfExists(inselModel);
        }
        return totalMWh;
    }

    /**
     * Generates the INSEL parameters for all collected orientations.
     *
     * @return parameters for the INSEL template.
     */
    private Map<String, Object> prepareInselParameters(Path resultFile, Path weatherFile) {
        Map<String, Object> inselParameters = new HashMap<>();

        // The following three builders will contain values iterated through each Orientation in the nominalPowerByOrientation HashMap.
        // Each line holds the installation id and its value, separated by a tab.
        StringBuilder azimuthInselPolygon = new StringBuilder();
        StringBuilder tiltInselPolygon = new StringBuilder();
        StringBuilder nominalPowerPolygon = new StringBuilder();
        int pvInstallationId = 0;


        for (Orientation orientation : nominalPowerByOrientation.keySet()) {
            // Ids start at 1 and follow HashMap iteration order, not the order of add calls.
            pvInstallationId++;

            azimuthInselPolygon.append(String.format("%d\t%d%n", pvInstallationId, orientation.azimuth));
            tiltInselPolygon.append(String.format("%d\t%d%n", pvInstallationId, orientation.tilt));
            nominalPowerPolygon.append(String.format("%d\t%d%n", pvInstallationId, nominalPowerByOrientation.get(orientation)));
        }

        inselParameters.put("azimuths", azimuthInselPolygon);
        inselParameters.put("tilts", tiltInselPolygon);
        inselParameters.put("nominal_powers", nominalPowerPolygon);

        // This count is at least 1, because the constructor seeds a zero-power entry for
        // orientation (0, 0).
        inselParameters.put("pv_count", pvInstallationId);
        inselParameters.put("desired_performance_ratio", desiredPerformanceRatio);
        inselParameters.put("radiationModelId", "4");
        inselParameters.put("timezone", weatherData.getTimeZone());
        inselParameters.put("latitude", weatherData.getLatitude());
        inselParameters.put("longitude", weatherData.getLongitude());
        // Absolute paths keep the template independent of the working directory INSEL runs in.
        inselParameters.put("hourly_production_prn", resultFile.toAbsolutePath());
        inselParameters.put("weather_input_file", weatherFile.toAbsolutePath());
        return inselParameters;
    }

    private void writeCSVHeader(PrintWriter outWriter) {
        // The UTF-8 BOM message may help read the file properly
        outWriter.print(UTF8_BOM);
        outWriter.println("## Hourly values from WeldaNor PV potential analysis");
        outWriter.println("#");
        outWriter.printf("# Data source%s%s%n", CSV_SEPARATOR, weatherData.getGlobalHorizontalIrradiance().getDataSource());
        outWriter.printf("# Location%s%s%n", CSV_SEPARATOR, weatherData.getLocation());
        outWriter.printf("# Weather File%s%s%n", CSV_SEPARATOR, weatherFile.getFileName());
        // %1$s reuses the separator, giving for example "# Latitude;48.78;°".
        outWriter.printf(LOCALE, "# Latitude%s%.2f%1$s°%n", CSV_SEPARATOR, weatherData.getLatitude());
        outWriter.printf(LOCALE, "# Longitude%s%.2f%1$s°%n", CSV_SEPARATOR, weatherData.getLongitude());
        outWriter.printf(LOCALE, "# Timezone%s%.1f%n", CSV_SEPARATOR, weatherData.getTimeZone());
        // The ratio is printed unscaled followed by a percent sign, so 80.0 appears as "80.0;%".
        outWriter.printf("# Performance Ratio%s%.1f%1$s%%%n", CSV_SEPARATOR, desiredPerformanceRatio);
        outWriter.printf("# WeldaNor version%s%s%n", CSV_SEPARATOR, InterfaceUtils.getApplicationVersion());
        outWriter.println("#");
        outWriter.printf("# Time%1$sTotal AC Power from all systems%n", CSV_SEPARATOR);
        outWriter.printf("# [HOY]%1$s[kWh/h]%n", CSV_SEPARATOR);
    }

    /**
     * @return the approximate output file size in bytes
     */
    private int estimateInselOutputFileSize() {
        // the size of a number, e.g. '9999.12'
        final int numberStringSize = 8;
        // an hour of the year and its value
        int lineSize = 2 * numberStringSize + 2; // with a separator for each value
        lineSize += System.getProperty("line.separator").length();
        // This assumes 8760 hours per year. With "\n" each line is 19 bytes, giving 166440 bytes.
        // The value only scales progress.
        return 8760 * lineSize;
    }

}
