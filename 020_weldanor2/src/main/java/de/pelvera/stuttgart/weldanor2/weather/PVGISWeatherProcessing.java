/*
 * Fetches monthly global horizontal irradiance and ambient temperature for a location from the
 * PVGIS web service, keeping each response as a text file in a cache directory keyed by
 * coordinates rounded to 0.1 degree. importPVGISData drives the flow: it downloads only when the
 * cache file is not readable, then parses the cached file by whitespace. Each month's values are
 * summed and averaged over all years present, arrays that are all near zero are rejected, and the
 * two averages are wrapped in a WeatherDataSet. The parser also returns the database name and year
 * span, which feed the source description and the series start time.
 */
package de.pelvera.stuttgart.weldanor2.weather;

import de.pelvera.stuttgart.weldanor2.datastructure.weather.AmbientTemperature;
import de.pelvera.stuttgart.weldanor2.datastructure.weather.GlobalHorizontalIrradiance;
import de.pelvera.stuttgart.weldanor2.datastructure.weather.WeatherAcquisitionMethod;
import de.pelvera.stuttgart.weldanor2.datastructure.weather.WeatherDataSet;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDateTime;
import java.time.Period;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoField;
import java.time.temporal.TemporalAmount;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PVGISWeatherProcessing {

    // CSV field index of the column containing the year
    private static final int YEAR_COLUMN = 0;
    // CSV field index of the column containing the month
    private static final int MONTH_COLUMN = 1;

    /**
     * Accepted column names for monthly irradiation and mean temperature; the parser uses
     * whichever one the header contains.
     */
    private static final List<String> IRRADIATION_POSSIBLE_HEADERS = Arrays.asList("Hh", "H(h)_m");
    private static final List<String> TEMPERATURE_POSSIBLE_HEADERS = Arrays.asList("T24h", "T2m");

    /**
     * Tolerance below which a monthly mean counts as zero in checkThatArrayIsNotFilledWithZeroes.
     */
    private static final double EPSILON = 0.001;

    private static final Logger logger = LoggerFactory.getLogger(PVGISWeatherProcessing.class);

    /** Spatial cache resolution (in degree). */
    private static final double SPATIAL_CACHE_RESOLUTION = 0.1;

    /** PVGIS API version */
    private static final String PVGIS_VERSION = "5_3";

    /** PVGIS API endpoint for monthly data, or the one set as system property weldanor.pvgis.server */
    private static final String PVGIS_SERVER = System.getProperty("weldanor.pvgis.server",
            "https://re.jrc.ec.europa.eu/api/v" + PVGIS_VERSION + "/MRcalc");

    // Wait before downloading data from PVGIS
    private static final int WAIT_MS_BEFORE_DOWNLOADING = 1000;

    /**
     * English locale, so abbreviations such as 'Jan' parse regardless of the JVM default locale.
     */
    private static final DateTimeFormatter MONTH_PARSER = DateTimeFormatter.ofPattern("MMM").withLocale(Locale.ENGLISH);

    /**
     * Returns a data set holding only monthly GHI and ambient temperature, with altitude 0 and the
     * unrounded coordinates; every other series is null. Throws IllegalArgumentException when the
     * file lacks the needed columns, has a negative irradiation sum or is all near zero.
     */
    public static WeatherDataSet importPVGISData(final String locName, final double latitude, final double longitude,
            final Path cachePath) throws IOException {

        // Rounding maps nearby points to the same cache file and request, e.g. latitude 48.7758
        // gives round(487.758) = 488, and 488 * 0.1 is about 48.8 up to floating-point error.
        final double roundedLatitude = Math.round(latitude / SPATIAL_CACHE_RESOLUTION) * SPATIAL_CACHE_RESOLUTION;
        final double roundedLongitude = Math.round(longitude / SPATIAL_CACHE_RESOLUTION) * SPATIAL_CACHE_RESOLUTION;
        final String suffix = WeatherProcessing.coordinatesForFilename(roundedLatitude, roundedLongitude);

        // Without a name, the coordinate suffix becomes the location name.
        final String actualLocName = ((locName == null) ? suffix : locName);

        logger.info("Trying to get data from PVGIS {} for {} {} ({})", PVGIS_VERSION, roundedLatitude, roundedLongitude, actualLocName);
        final Path pvgisCachePath = cachePath.resolve("pvgis_v" + PVGIS_VERSION + "_" + suffix + ".txt");
        // Any readable file is reused as is; its age and content are not checked before parsing.
        if (!Files.isReadable(pvgisCachePath)) {
            downloadAndSavePVGISData(roundedLatitude, roundedLongitude, pvgisCachePath);
        }

        final double[] globalHorizontalIrradiance = new double[12];
        final double[] ambientTemperature = new double[12];

        final String errorMessage = String.format("PVGIS doesn't contain required weather data for %s. " +
                "Please check coordinates and reference system", suffix);
        final PVGISDatabase pvgisDB = parseMonthlyPVGISValuesAndFillArrays(pvgisCachePath, globalHorizontalIrradiance,
                ambientTemperature, errorMessage);
        // Rejects the data when every monthly average lies within EPSILON of zero, using the
        // coordinate-specific message.
        checkThatArrayIsNotFilledWithZeroes(globalHorizontalIrradiance, errorMessage);
        checkThatArrayIsNotFilledWithZeroes(ambientTemperature, errorMessage);

        final TemporalAmount timeStep = Period.ofMonths(1);
        final String dataSource = String.format("PVGIS v%s - %s - From %d to %d",
                PVGIS_VERSION, pvgisDB.name, pvgisDB.startYear, pvgisDB.endYear);
        logger.info("Found data from {}", dataSource);
        final String shortDescription = String.format("pvgis_%s_%d_%d",
                pvgisDB.name, pvgisDB.startYear, pvgisDB.endYear);

        // Series start at midnight on the first day of the earliest year found in the data rows.
        final LocalDateTime dateStart = LocalDateTime.of(pvgisDB.startYear, 1, 1, 0, 0);

        final WeatherAcquisitionMethod acquisitionMethod = WeatherAcquisitionMethod.MONITORING;

        return new WeatherDataSet(actualLocName, latitude, longitude, 0,
                null,
                null,
                new GlobalHorizontalIrradiance(globalHorizontalIrradiance, timeStep, dateStart, dataSource, shortDescription,
                        acquisitionMethod),
                null,
                null,
                null,
                null,
                null,
                new AmbientTemperature(ambientTemperature, timeStep, dateStart, dataSource,
                        acquisitionMethod),
                null,
                null,
                null,
                null);
    }

    /**
     * Copies the response line by line into the cache file. On any IOException while connecting,
     * reading or writing, the partial file is deleted before the exception is rethrown, so a later
     * call downloads again instead of parsing a truncated file.
     */
    private static void downloadAndSavePVGISData(final double latitude, final double longitude, final Path pvgisCachePath)
            throws IOException {
        try (BufferedReader httpPvgis = downloadPVGISData(latitude, longitude);
                BufferedWriter bw = Files.newBufferedWriter(pvgisCachePath)) {
            String sCurrentLine;
            while ((sCurrentLine = httpPvgis.readLine()) != null) {
                bw.write(sCurrentLine);
                bw.newLine();
            }
        } catch (IOException ex) {
            Files.deleteIfExists(pvgisCachePath);
            throw ex;
        }
    }

    /**
     * Opens the monthly request for the given coordinates, asking for irradiation and temperature
     * as CSV, after a fixed one-second pause. An interrupt during the pause restores the interrupt
     * flag and the download goes ahead. A FileNotFoundException from the connection, as raised for
     * a missing resource, is rethrown as an IOException with a hint about the API version. The
     * caller must close the returned reader.
     */
    private static BufferedReader downloadPVGISData(final double latitude, final double longitude) throws IOException {
        logger.info("Downloading PVGIS for {} {}", latitude, longitude);
        final URL pvgisMonthlyWeatherURL =
                new URL(PVGIS_SERVER + "?lat=" + latitude + "&lon=" + longitude + "&horirrad=1&avtemp=1&outputformat=csv");
        logger.info(pvgisMonthlyWeatherURL.toString());
        try {
            Thread.sleep(WAIT_MS_BEFORE_DOWNLOADING);
        } catch (InterruptedException ex) {
            Thread.currentThread().interrupt();
            logger.warn("Interrupted while waiting before PVGIS download", ex);
        }
        final URLConnection pvgisConnection = pvgisMonthlyWeatherURL.openConnection();
        try {
            BufferedReader br = new BufferedReader(new InputStreamReader(pvgisConnection.getInputStream()));
            return br;
        } catch (FileNotFoundException ex) {
            throw new IOException("Couldn't download " + pvgisMonthlyWeatherURL +
                    ".\n\nIs PVGIS " + PVGIS_VERSION + " still available?" +
                    "\n\nIt might be necessary to update WeldaNor.", ex);
        }
    }

    /**
     * Makes a single pass over the cached file. The 'Radiation database:' line sets the name, and
     * the first line starting with 'year' in any case fixes the two column indices. After that,
     * each row whose first token is four digits adds its values to the month named by its second
     * token. Sums and counts are kept per month, and calculateAverages divides them at the end.
     * Collections.min throws NoSuchElementException when no data row was found.
     */
    private static PVGISDatabase parseMonthlyPVGISValuesAndFillArrays(final Path pvgisCachePath,
            final double[] ghi, final double[] ta, final String errorMessage) throws IOException {
        final double[] yearsCount = new double[12];
        String dbName = "unknownDB";
        final ArrayList<Integer> years = new ArrayList<>();
        try (BufferedReader pvgisReader = Files.newBufferedReader(pvgisCachePath)) {
            String sCurrentLine, values[];
            int monthlyIrradiationColumn = -1;
            int ambientTemperatureColumn = -1;
            while ((sCurrentLine = pvgisReader.readLine()) != null) {
                values = sCurrentLine.split("\\s+");
                if (sCurrentLine.startsWith("Radiation database:")) {
                    // Takes the third whitespace token with the prefix removed, e.g. 'PVGIS-ABC'
                    // becomes 'ABC'.
                    dbName = values[2].replace("PVGIS-", "");
                }
                // The temperature index stays -1 until a header line is seen, so rows before the
                // header are ignored.
                if (ambientTemperatureColumn > 0) {
                    // Monthly data
                    if (values.length > 0 && values[0].matches("\\d{4}")) {
                        years.add(Integer.valueOf(values[0]));
                        final int monthIndex = getMonthIndexFromString(values[1]);
                        yearsCount[monthIndex]++;
                        final double wattPerSquareMeter =
                                convertkWhPerMonthToWatt(values[monthlyIrradiationColumn], monthIndex, errorMessage);
                        ghi[monthIndex] += wattPerSquareMeter;
                        ta[monthIndex] += Double.parseDouble(values[ambientTemperatureColumn]);
                    }
                } else if (sCurrentLine.toLowerCase().startsWith("year")) {
                    final List<String> header = Arrays.asList(values);
                    // indexOf gives -1 for an absent name, so the max picks the index of whichever
                    // candidate is present, or -1 if neither is.
                    monthlyIrradiationColumn = IRRADIATION_POSSIBLE_HEADERS.stream()
                            .mapToInt(header::indexOf)
                            .max().getAsInt();
                    ambientTemperatureColumn = TEMPERATURE_POSSIBLE_HEADERS.stream()
                            .mapToInt(header::indexOf)
                            .max().getAsInt();
                    if (ambientTemperatureColumn == -1 || monthlyIrradiationColumn == -1) {
                        throw new IllegalArgumentException(errorMessage);
                    }
                }
            }
        }
        calculateAverages(ghi, ta, yearsCount);
        return new PVGISDatabase(dbName, Collections.min(years).intValue(), Collections.max(years).intValue());
    }

    private static double convertkWhPerMonthToWatt(final String kWhPerMonthAsString, final int monthIndex,
            final String errorMessage) {
        final double kWhPerMonth = Double.parseDouble(kWhPerMonthAsString);
        // Negative monthly sums are not valid irradiation values
        if (kWhPerMonth < 0) {
            throw new IllegalArgumentException(errorMessage);
        }
        // Divides the monthly kWh sum by the hours in the month and multiplies by 1000 to get a
        // mean in W, e.g. 100 kWh over a 31-day month gives 100 / 744 * 1000, about 134.4.
        return (kWhPerMonth / (24 * WeatherProcessing.DAYS_PER_MONTH[monthIndex]) * 1e3);
    }

    private static int getMonthIndexFromString(final String abbreviatedMonth) {
        // 'Mar' parses to month 3 and returns index 2.
        return MONTH_PARSER.parse(abbreviatedMonth).get(ChronoField.MONTH_OF_YEAR) - 1;
    }

    /**
     * Turns per-month sums into means; a month with no rows has a count of 0 and becomes NaN.
     */
    private static void calculateAverages(final double[] ghi, final double[] ta, final double[] yearsCount) {
        for (int month = 0; month < 12; month++) {
            ghi[month] /= yearsCount[month];
            ta[month] /= yearsCount[month];
        }
    }

    private static void checkThatArrayIsNotFilledWithZeroes(final double[] array, final String errorMessage) {
        for (int m = 0; m < array.length; m++) {
            if (Math.abs(array[m]) > EPSILON) {
                return;
            }
        }
        throw new IllegalArgumentException(errorMessage);
    }

    /**
     * Name and year range of the source database as read from the file, used for the data set's
     * description and start time.
     */
    static class PVGISDatabase {

        public String name;
        public int startYear;
        public int endYear;

        PVGISDatabase(final String name, final int startYear, final int endYear) {
            this.name = name;
            this.startYear = startYear;
            this.endYear = endYear;
        }
    }
}
