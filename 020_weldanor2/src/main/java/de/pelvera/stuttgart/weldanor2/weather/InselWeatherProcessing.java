package de.pelvera.stuttgart.weldanor2.weather;

import de.pelvera.stuttgart.weldanor2.datastructure.weather.AmbientTemperature;
import de.pelvera.stuttgart.weldanor2.datastructure.weather.DiffuseHorizontalIrradiance;
import de.pelvera.stuttgart.weldanor2.datastructure.weather.DirectNormalIrradiance;
import de.pelvera.stuttgart.weldanor2.datastructure.weather.GlobalHorizontalIrradiance;
import de.pelvera.stuttgart.weldanor2.datastructure.weather.WeatherAcquisitionMethod;
import de.pelvera.stuttgart.weldanor2.datastructure.weather.WeatherDataSet;
import de.pelvera.stuttgart.weldanor2.simulation.plugins.insel.InselError;
import de.pelvera.stuttgart.weldanor2.simulation.plugins.insel.InselSimulationRunner;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.time.LocalDateTime;
import java.time.Period;
import java.time.temporal.ChronoUnit;
import java.time.temporal.TemporalAmount;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class allows to reformat weather data for usage in the Insel language.
 * Functionality includes the generation of hourly weather data from monthly weather data.
 *
 */

public class InselWeatherProcessing {

    private static final Logger logger = LoggerFactory.getLogger(InselWeatherProcessing.class);

    /**
     * Allowed temperature difference in Kelvin between the given monthly values and the monthly
     * averages of the generated hourly values. If this value is exceeded, we throw an Exception.
     * There may be a problem with the provided monthly data e.g. incorrect coordinates, corrupted data.
     */
    private static final double MAX_ALLOWED_TEMPERATURE_DEVIATION = 2.0;

    /**
     * Allowed temperature difference in Kelvin between the given monthly values and the monthly
     * averages of the generated hourly values.
     * If this value is exceeded, we give a warning.
     */
    private static final double LARGE_TEMPERATURE_DEVIATION = 1.0;

    /**
     * Static helper class; no instances are created.
     */
    private InselWeatherProcessing() {
        //hide implicit public constructor
    }

    /**
     * Write hourly weather file for Insel.
     * @param weatherDataSet class containing hourly weather data.
     * @param weatherFile path to file
     * @throws IOException if the file cannot be written.
     */
    public static void writeInselHourlyWeatherFile(WeatherDataSet weatherDataSet, Path weatherFile) throws IOException {

        WeatherProcessing.checkTimeStepAndYearSpan(weatherDataSet.getGlobalHorizontalIrradiance(),
                ChronoUnit.HOURS, true);
        WeatherProcessing.checkTimeStepAndYearSpan(weatherDataSet.getGlobalDiffuseIrradiance(),
                ChronoUnit.HOURS, true);
        WeatherProcessing.checkTimeStepAndYearSpan(weatherDataSet.getAmbientTemperature(),
                ChronoUnit.HOURS, true);


        double[] globalHorizontalIrradiance = weatherDataSet.getGlobalHorizontalIrradiance().getValues();
        double[] diffuseHorizontalIrradiance = weatherDataSet.getGlobalDiffuseIrradiance().getValues();
        double[] ambientTemperature = weatherDataSet.getAmbientTemperature().getValues();

        // The file is created if absent and truncated if it already exists.
        try (BufferedWriter bw = Files.newBufferedWriter(weatherFile)) {
            // Exactly 8760 rows (365 x 24) are written. Arrays shorter than that throw here, and
            // later values are ignored.
            for (int h = 0; h < 8760; h++) {
                // Locale.US keeps a decimal point under any default locale. Example row: 512.6,
                // 80.4, 7.5 is written as "513", "80" and "7.50", separated by tabs.
                bw.write(String.format(Locale.US, "%.0f\t%.0f\t%.2f%n",
                        globalHorizontalIrradiance[h],
                        diffuseHorizontalIrradiance[h],
                        ambientTemperature[h]));
            }
        }
        logger.info("Hourly weather file has been written to {}", weatherFile.toAbsolutePath());
    }


    /**
     * When there are only monthly values for a location, an Insel model is used to create hourly profiles.
     *
     * @param monthlyDataSet monthly weatherDataSet
     * @param cachePath directory in which the generated hourly values are cached
     * @return hourly WeatherDataSet
     * @throws IOException if the file cannot be written.
     */
    public static WeatherDataSet generateHourlyFromMonthlyValues(WeatherDataSet monthlyDataSet, Path cachePath) throws IOException {

        // Only global horizontal irradiance and temperature are used as monthly input; diffuse and
        // direct normal irradiance are produced by the model.
        WeatherProcessing.checkTimeStepAndYearSpan(monthlyDataSet.getGlobalHorizontalIrradiance(),
                ChronoUnit.MONTHS, true);
        WeatherProcessing.checkTimeStepAndYearSpan(monthlyDataSet.getAmbientTemperature(),
                ChronoUnit.MONTHS, true);

        // check if dates are the same between this two values (which is expected)
        LocalDateTime dateStart = getDateStartIfConsistentBetweenDataSets(monthlyDataSet);

        /* Firstly check if hourly values have already been generated for that given place.
         * Arrays for storing the hourly values.
         * 8760 is the number of entries in our hourly arrays.
         * Our arrays start at hour 0 and end at hour 8759.
         */
        Path hourlyValuesPath = cachePath
                .resolve(String.format("hourly_GHI_Ta_DHI_DNI_%s_%s.dat",
                        monthlyDataSet.getIrradianceDataSourceShortDescription(),
                        WeatherProcessing.coordinatesForFilename(monthlyDataSet.getLatitude(), monthlyDataSet.getLongitude())
                )).toAbsolutePath();
        // The cache key is the irradiance source short description plus the coordinates. An
        // existing file is reused as is, even if the monthly values for that key have changed
        // since.
        if (!Files.exists(hourlyValuesPath)) {
            //create hourly values using the Insel model
            writeAndRunMonthlyToHourlyInselModel(monthlyDataSet, hourlyValuesPath);
        }

        // These arrays are filled in place by parseHourlyValuesAndFillArrays, in the column order
        // of the output file.
        double[] globalHorizontalIrradiance = new double[8760];
        double[] diffuseHorizontalIrradiance = new double[8760];
        double[] directNormalIrradiance = new double[8760];
        double[] ambientTemperature = new double[8760];
        parseHourlyValuesAndFillArrays(
                hourlyValuesPath,
                globalHorizontalIrradiance,   /* global radiation in the horizontal plane   W/m2  */
                diffuseHorizontalIrradiance,  /* diffuse radiation in the horizontal plane */
                directNormalIrradiance,       /* solar beam radiation normal to the direction of the sun [W/m2] */
                ambientTemperature);  /* outside temperature */

        //generate hourly weather data set from this variables
        //(data sources also specified e.g. insel monthly values)
        TemporalAmount timeStep = Duration.ofHours(1);
        WeatherAcquisitionMethod acquisitionMethod = WeatherAcquisitionMethod.SIMULATION;
        // The monthly source description is kept and extended, so the hourly series still names
        // where its values came from.
        String dataSourceIrradiance = monthlyDataSet.getGlobalHorizontalIrradiance().getDataSource() +
                " hourly interpolated with Insel";
        String dataSourceTemperature = monthlyDataSet.getAmbientTemperature().getDataSource() +
                " hourly interpolated with Insel";

        // Direct normal and diffuse irradiance share the irradiance source label. Only global
        // horizontal irradiance keeps the short description of the monthly input, which becomes
        // part of the cache file name on later calls.
        WeatherDataSet hourlyDataSet = new WeatherDataSet(
                monthlyDataSet.getLocation(),
                monthlyDataSet.getLatitude(),
                monthlyDataSet.getLongitude(),
                monthlyDataSet.getAltitude(),
                new DirectNormalIrradiance(directNormalIrradiance,
                        timeStep, dateStart, dataSourceIrradiance, acquisitionMethod),
                new DiffuseHorizontalIrradiance(diffuseHorizontalIrradiance,
                        timeStep, dateStart, dataSourceIrradiance, acquisitionMethod),
                new GlobalHorizontalIrradiance(globalHorizontalIrradiance,
                        timeStep, dateStart, dataSourceIrradiance,
                        monthlyDataSet.getGlobalHorizontalIrradiance().getShortDescription(), acquisitionMethod),
                null, null, null, null, null,
                new AmbientTemperature(ambientTemperature,
                        timeStep, dateStart, dataSourceTemperature, acquisitionMethod),
                null, null, null, null
        );

        // The check runs on the finished data set because the monthly averages are derived from
        // its hourly temperature series.
        checkTemperatureMonthlyAverages(monthlyDataSet.getAmbientTemperature(),
                hourlyDataSet.getAmbientTemperature());
        return hourlyDataSet;
    }

    private static void checkTemperatureMonthlyAverages(AmbientTemperature monthlyTemperatures,
                                                        AmbientTemperature hourlyTemperatures) {
        //compare monthly time series coming from the monthly monthlyDataSet and the generated hourly data
        double[] monthlyAverages = hourlyTemperatures.getMonthlyAverages();
        // Starts at the smallest positive double, not at a negative value; every diff is
        // non-negative, so all twelve months still take part and the result is the largest
        // deviation.
        double maxDifference = Double.MIN_VALUE;
        for (int m = 0; m < 12; m++) {
            // Index m of the averages derived from the hourly series is compared with index m of
            // the given monthly values.
            double diff = Math.abs(monthlyAverages[m] - monthlyTemperatures.getValues()[m]);
            if (diff > maxDifference) {
                maxDifference = diff;
            }
        }

        // Above 2 K the data set is rejected, between 1 K and 2 K only a warning is logged;
        // exactly 2.0 K still passes with a warning.
        if (maxDifference > MAX_ALLOWED_TEMPERATURE_DEVIATION) {
            String message = String.format("Monthly averages for temperature differ by %.3f K.", maxDifference);
            logger.error(message);
            throw new IllegalArgumentException("Monthly weather values don't seem to be plausible " +
                    "for this location. Cannot generate hourly values.\n" + message);
        } else if (maxDifference > LARGE_TEMPERATURE_DEVIATION) {
            String message = String.format("Monthly averages for temperature differ by %.3f K.", maxDifference);
            logger.warn(message);
        }
    }

    /**
     * Returns the monthly date start if it is consistent between the temperature and irradiance.
     *
     * @param weatherDataSet input weather data set
     * @return LocalDateTime date start
     */
    private static LocalDateTime getDateStartIfConsistentBetweenDataSets(WeatherDataSet weatherDataSet) {
        LocalDateTime dateStart = weatherDataSet.getAmbientTemperature().getDateStart();
        // Objects.equals also accepts both start dates being null.
        if (!Objects.equals(dateStart, weatherDataSet.getGlobalHorizontalIrradiance().getDateStart())) {
            //this shouldn't happen if we get data from a normal weather source
            throw new IllegalArgumentException("Irradiance and temperature monthly values should be for the same " +
                    "period.");
        }
        return dateStart;
    }


    /**
     * Use the insel model template "monthly_weatherdata_to_hourly.insel" to generate hourly values from monthly data.
     *
     * @param weatherDataSet monthly WeatherDataSet.
     * @param hourlyValuesPath output .dat file with columns hour, GHI, Ta, DHI, DNI (absolute path)
     * @throws IOException thrown when file operations fail.
     */
    private static void writeAndRunMonthlyToHourlyInselModel(WeatherDataSet weatherDataSet, Path hourlyValuesPath) throws IOException {
        Map<String, Object> parametersInselModel = new HashMap<>();

        StringBuilder radiationAsInselPolygonParameter = new StringBuilder();
        StringBuilder temperatureAsInselPolygonParameter = new StringBuilder();

        double[] monthlyGh =  weatherDataSet.getGlobalHorizontalIrradiance().getValues();
        double[] monthlyTa = weatherDataSet.getAmbientTemperature().getValues();
        //blindly rewrite the twelve values of GH and 12 values of Ta
        for (int m = 0; m < 12; m++) {
            // %g writes six significant digits and %f six decimals, e.g. month 3 with 123.4 gives
            // "3 123.400". Only the first twelve values of each series are used.
            radiationAsInselPolygonParameter.append(String.format(Locale.US, "%d %g%n", m + 1, monthlyGh[m]));
            temperatureAsInselPolygonParameter.append(String.format(Locale.US, "%d %f%n", m + 1, monthlyTa[m]));
        }

        parametersInselModel.put("monthly_radiations",
                radiationAsInselPolygonParameter.toString());   // monthly values for global horizontal radiation
        parametersInselModel.put("monthly_temperatures",
                temperatureAsInselPolygonParameter.toString());   // monthly values for ambient temperature
        // The whole monthly data set is passed along with the formatted strings, under its own
        // key.
        parametersInselModel.put("weatherData", weatherDataSet);
        // The model writes its hourly output to this absolute path, which is also the cache file
        // read afterwards.
        parametersInselModel.put("hourly_values_filename",
                hourlyValuesPath);  //absolute path for hourly values .dat file

        // The generated model is written to a temporary file so that concurrent runs do not
        // overwrite each other's model.
        Path tmpInselModelFile = Files.createTempFile("monthly_to_hourly_values_", ".insel");
        try (InputStream inStream = InselWeatherProcessing.class.getResourceAsStream("templates/monthly_weatherdata_to_hourly.insel")) {
            InselSimulationRunner.generateModelAndRunInsel(InselWeatherProcessing.class, "monthly_weatherdata_to_hourly.insel", parametersInselModel,
                    tmpInselModelFile);
        } catch (InselError ex) {
            // A failed model run may leave a partial output file; deleting it keeps the existence
            // check from treating it as a valid cache entry. Other exceptions skip this delete.
            Files.deleteIfExists(hourlyValuesPath);
            throw new IllegalArgumentException("Monthly weather values don't seem to be plausible for this " +
                    "location. Cannot generate hourly values.");
        } finally {
            // Runs on success and on failure; Files.delete throws if the temporary model file no
            // longer exists.
            Files.delete(tmpInselModelFile);
        }

    }

    /**
     * Read output file generated by the autogenerated insel model with the monthly values converted to hourly values.
     *
     *
     * @param hourlyValuesPath         File/path with the 8760 lines with 5 values each containing hour, ghi, Ta,
     *                                 Dhi, Dni in columns 1..5
     * @param hourlyRadGlobHoriz       Globalstrahlung [W/m2] between hour n and hour n+1
     * @param hourlyRadDiffuse         Diffuse Strahlung [W/m2] mean between hour n and hour n+1
     * @param hourlyRadDirectBeam      Direct Strahlung [W/m2] mean between hour n and hour n+1
     * @param hourlyTempAmbient        Aussentemperatur [degC] mean between hour n and hour n+1
     * @throws IOException thrown when file operations fail.
     */
    private static void parseHourlyValuesAndFillArrays(Path hourlyValuesPath,
                                                       double[] hourlyRadGlobHoriz,
                                                       double[] hourlyRadDiffuse,
                                                       double[] hourlyRadDirectBeam,
                                                       double[] hourlyTempAmbient
    ) throws IOException {
        int h = 0;
        try (BufferedReader br = Files.newBufferedReader(hourlyValuesPath)) {
            String sCurrentLine;
            while ((sCurrentLine = br.readLine()) != null) {
                // Trimming first keeps leading whitespace from producing an empty first token,
                // which would shift every column index by one.
                String[] values = sCurrentLine.trim().split("\\s+");
                // Irradiances are rounded to whole W/m2, e.g. 512.6 becomes 513.0, while
                // temperature keeps its decimals. Column 0 holds the hour and is not read.
                hourlyRadGlobHoriz[h] = Math.round(Double.parseDouble(values[1]));
                hourlyTempAmbient[h] = Double.parseDouble(values[2]);
                hourlyRadDiffuse[h] = Math.round(Double.parseDouble(values[3]));
                hourlyRadDirectBeam[h] = Math.round(Double.parseDouble(values[4]));
                h++;
            }
        }

        // Fewer than 8760 lines are caught here; a 8761st line already fails above with an index
        // out of bounds, and that path does not delete the file.
        if (h != 8760) {
            // Removing the bad output makes the cache check in generateHourlyFromMonthlyValues
            // regenerate it on the next call instead of reading it again.
            Files.deleteIfExists(hourlyValuesPath);
            throw new IllegalArgumentException("Something went wrong during hourly values generation. " +
                    "Expected 8760 values, got " + h + ".");
        }
    }

    /**
     * Use monthly weather data from the Insel DB. The monthly values created this way are distributed
     * monthly for a average year, not a real year.
     *
     * @param locName name of the location
     * @param latitude latitude of the location
     * @param longitude longitude of the location
     * @param cachePath directory in which the extracted monthly values are cached
     * @return weather data set containing monthly average weather data from insel.
     * @throws IOException thrown when file operations fail.
     */
    public static WeatherDataSet importInselData(String locName,
                                                 double latitude,
                                                 double longitude,
                                                 Path cachePath
    ) throws IOException {

        //check if monthly data has already been extracted for the given region
        Path monthlyValuesPath = cachePath
                .resolve("monthly_gh_ta_%s.dat".formatted(
                        WeatherProcessing.coordinatesForFilename(latitude, longitude))
                ).toAbsolutePath();

        // This cache is keyed by the coordinates only, so the location name does not affect reuse.
        if (! Files.exists(monthlyValuesPath)) {
            writeAndRunImportInselData(latitude, longitude, monthlyValuesPath);
        }

        //parse output .dat file containing monthly values for Ta and ghi and fill arrays with the values
        double[] monthlyRadGlobHoriz = new double[12];
        double[]  monthlyTempAmbient = new double[12];
        parseMonthlyValuesAndFillArrays(monthlyValuesPath, monthlyRadGlobHoriz, monthlyTempAmbient);

        // The values are long-term averages, so the year here only labels an average year and does
        // not refer to measured data of that year.
        LocalDateTime dateStart = LocalDateTime.of(2014, 1, 1, 0, 0);
        TemporalAmount timeStep = Period.ofMonths(1);
        WeatherAcquisitionMethod acquMethod = WeatherAcquisitionMethod.MONITORING;

        //return an Insel monthly WeatherDataSet
        return new WeatherDataSet(
                locName,
                latitude,
                longitude,
                0.0,  //altitude
                //direct normal irradiance, diffuse horizontal irradiance
                null, null,
                new GlobalHorizontalIrradiance(monthlyRadGlobHoriz,
                        timeStep, dateStart, "long term monthly average from Insel", "inseldb", acquMethod),
                null, null, null, null, null,
                new AmbientTemperature(monthlyTempAmbient,
                        timeStep, dateStart, "long term monthly average from Insel", acquMethod),
                null, null, null, null
        );
    }

    /**
     * Use the insel model template "import_insel_monthly_weatherdata.insel" to extract monthly data from the
     * Insel database.
     *
     * @param latitude latitude of the location
     * @param longitude longitude of the location
     * @param monthlyValuesPath absolute path for the output file
     * @throws IOException thrown when file operations fail.
     */
    private static void writeAndRunImportInselData(double latitude, double longitude,
                                                   Path monthlyValuesPath) throws IOException {
        Path tmpInselModelFile = Files.createTempFile("import_data_from_inselDB_", ".insel");
        try (InputStream inStream = InselWeatherProcessing.class.getResourceAsStream("templates/import_insel_monthly_weatherdata.insel")) {
            Map<String, Object> parametersInselModel = new HashMap<>();

            parametersInselModel.put("longitude", longitude);   // longitude (decimal format) of the zone
            parametersInselModel.put("latitude", latitude);   // latitude (decimal format) of the zone
            // The model writes its monthly output to this path, which is also the cache file that
            // importInselData reads.
            parametersInselModel.put("monthly_values_filename", monthlyValuesPath);   // .dat file with columns month, GHI, Ta

            InselSimulationRunner.generateModelAndRunInsel(InselWeatherProcessing.class,
                    "import_insel_monthly_weatherdata.insel",
                    parametersInselModel,
                    tmpInselModelFile);
        } finally {
            // Runs whether or not the model run succeeded, so each call removes its own temporary
            // model file.
            Files.delete(tmpInselModelFile);
        }
    }

    /**
     * Read output file generated by the autogenerated insel model containing monthly average values copied from the
     * insel DB.
     *
     * @param monthlyValuesPath        File containing the 12 rows/lines with 3 values each containing
     *                                 month, ghi, Ta in columns 1..3
     * @param monthlyRadGlobHoriz   Globalstrahlung [W/m2] monthly mean
     * @param monthlyTempAmbient         Aussentemperatur [degC] monthly mean
     * @throws IOException thrown when file operations fail.
     */
    private static void parseMonthlyValuesAndFillArrays(Path monthlyValuesPath,
                                                        double[] monthlyRadGlobHoriz,
                                                        double[] monthlyTempAmbient
    ) throws IOException {

        // There is no row count check here. A 13th line throws an index out of bounds, and missing
        // lines leave the remaining months at 0.0.
        try (BufferedReader br = Files.newBufferedReader(monthlyValuesPath)) {
            String sCurrentLine;
            int i = 0;
            while ((sCurrentLine = br.readLine()) != null) {
                String[] values = sCurrentLine.trim().split("\\s+");
                // Monthly irradiance is rounded to a whole number; temperature is kept unrounded.
                // Column 0 holds the month and is not read.
                monthlyRadGlobHoriz[i] = Math.round(Double.parseDouble(values[1]));
                monthlyTempAmbient[i] = Double.parseDouble(values[2]);
                i++;
            }
        }
    }

}
