/*
 * Reads Meteonorm typical-year weather exports into WeatherDataSet objects. It reads either twelve
 * monthly means from a fixed-layout text file or hourly rows from a CSV file. The monthly path
 * depends on absolute line positions: a header block gives the station name and coordinates, then
 * two helpers consume fixed line ranges of tab-separated values into caller-owned arrays, so they
 * must run in order on the same reader. The hourly path reads a location line and a header line,
 * maps column names to indices, then looks up each quantity by name in every row. Both paths give
 * every series the same fixed start time, source text and typical-year acquisition method.
 */
package de.pelvera.stuttgart.weldanor2.weather;

import de.pelvera.stuttgart.weldanor2.datastructure.weather.AmbientTemperature;
import de.pelvera.stuttgart.weldanor2.datastructure.weather.AtmosphericPressure;
import de.pelvera.stuttgart.weldanor2.datastructure.weather.DewPointTemperature;
import de.pelvera.stuttgart.weldanor2.datastructure.weather.DiffuseHorizontalIrradiance;
import de.pelvera.stuttgart.weldanor2.datastructure.weather.DirectNormalIrradiance;
import de.pelvera.stuttgart.weldanor2.datastructure.weather.GlobalHorizontalIrradiance;
import de.pelvera.stuttgart.weldanor2.datastructure.weather.Ncloud;
import de.pelvera.stuttgart.weldanor2.datastructure.weather.Precipitation;
import de.pelvera.stuttgart.weldanor2.datastructure.weather.RelativeHumidity;
import de.pelvera.stuttgart.weldanor2.datastructure.weather.WeatherAcquisitionMethod;
import de.pelvera.stuttgart.weldanor2.datastructure.weather.WeatherDataSet;
import de.pelvera.stuttgart.weldanor2.datastructure.weather.WindDirection;
import de.pelvera.stuttgart.weldanor2.datastructure.weather.WindSpeed;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.LineNumberReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.time.LocalDateTime;
import java.time.Period;
import java.time.temporal.TemporalAmount;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Import of monthly and hourly weather data from Meteonorm.
 * 
 * Hourly files must be converted to CSV before import.
 *
 */
public class MeteonormWeatherProcessing {
    private static final Logger logger = LoggerFactory
            .getLogger(MeteonormWeatherProcessing.class);

    /**
     * Private constructor; the class offers only static import methods.
     */
    private MeteonormWeatherProcessing() {
    }

    /**
     * Parses a monthly file, read as ISO-8859-1, into a data set with twelve values per quantity;
     * an unexpected layout surfaces as NumberFormatException, ArrayIndexOutOfBoundsException or
     * NullPointerException rather than a specific error.
     */
    public static WeatherDataSet importMonthlyTMY3(final Path monthlyTMYPath)
            throws IOException {
        Objects.requireNonNull(monthlyTMYPath);
        String locName = null;
        double latitude = 0;
        double longitude = 0;
        double altitude = 0;

        final TemporalAmount timeStep = Period.ofMonths(1);
        // Fixed start at half past midnight on the first day, shared by every series; with the
        // one-month step, index 0 maps to the first month and index 11 to the last.
        final LocalDateTime dateStart = LocalDateTime.of(2005, 1, 1, 0, 30);
        final String dataSource = "meteonorm tmy3 file 2000-2009";
        final WeatherAcquisitionMethod acquisitionMethod = WeatherAcquisitionMethod.TYPICAL_METEOROLOGICAL_YEAR;
        // 1-12
        final double[] gh = new double[12];
        final double[] gbn = new double[12];
        final double[] gdh = new double[12];
        final double[] ncloud = new double[12];
        final double[] ta = new double[12];
        final double[] tdp = new double[12];
        final double[] wspeed = new double[12];
        final double[] wdir = new double[12];
        final double[] rH = new double[12];
        final double[] patm = new double[12];

        try (final BufferedReader br = Files.newBufferedReader(monthlyTMYPath,
                StandardCharsets.ISO_8859_1);
                final LineNumberReader lineReader = new LineNumberReader(br)) {
            String currentLine;
            // Numbering from 1 makes getLineNumber() before each readLine() equal the 1-based
            // position of the line about to be read, so this loop reads the first 15 lines and the
            // switch picks the fourth and fifth lines by their position in the file.
            lineReader.setLineNumber(1);

            String[] values = null;

            int currentLineNumber;
            while ((currentLineNumber = lineReader.getLineNumber()) < 16) {
                currentLine = lineReader.readLine();
                switch (currentLineNumber) {
                    // Station = <name of station>
                case 4:
                    values = currentLine.split(" = ");
                    locName = values[1];
                    break;
                case 5:
                    // The fifth line holds three 'key = value' parts separated by comma plus
                    // space; decimal commas have no following space, so they survive this split
                    // and are turned into dots before parsing, e.g. a part 'X = 48,7' yields 48.7.
                    values = currentLine.split(", ");
                    latitude = Double.parseDouble(
                            values[0].replace(",", ".").split(" = ")[1]);
                    longitude = Double.parseDouble(
                            values[1].replace(",", ".").split(" = ")[1]);
                    altitude = Double.parseDouble(
                            values[2].replace(",", ".").split(" = ")[1]);
                    break;
                default:
                    break;
                }
            }

            // Monthly irradiances and cloud cover
            parseTMY3MonthlyIrradiancesAndFillArrays(lineReader, gh, gbn, gdh,
                    ncloud);

            // The irradiance helper stops after the 27th line, so this loop skips the 28th to 34th
            // lines and leaves the reader at the 35th, where the temperature helper expects to
            // start.
            while (lineReader.getLineNumber() < 35) {
                currentLine = lineReader.readLine();
            }

            // Monthly temperatures, humidity, pressure and wind
            parseTMY3MonthlyTemperaturesAndFillArrays(lineReader, ta, tdp, wspeed, wdir,
                    rH, patm);
        }

        logger.info("Import of monthly weather data from Meteonorm file {} corresponding to location: {} (latitude: {}\u00b0, longitude: {}\u00b0)",
                monthlyTMYPath, locName, latitude, longitude);

        // Argument positions must follow the WeatherDataSet constructor; nulls mark quantities
        // this monthly file does not supply, including the slot that receives precipitation in
        // importHourlyTMY3.
        return new WeatherDataSet(locName, latitude, longitude, altitude,
                new DirectNormalIrradiance(gbn, timeStep, dateStart, dataSource,
                        acquisitionMethod),
                new DiffuseHorizontalIrradiance(gdh, timeStep, dateStart,
                        dataSource, acquisitionMethod),
                new GlobalHorizontalIrradiance(gh, timeStep, dateStart,
                        dataSource, "monthly_meteonorm", acquisitionMethod),
                new Ncloud(ncloud, timeStep, dateStart, dataSource,
                        acquisitionMethod),
                new AtmosphericPressure(patm, timeStep, dateStart, dataSource,
                        acquisitionMethod),
                null,
                new RelativeHumidity(rH, timeStep, dateStart, dataSource,
                        acquisitionMethod),
                null,
                new AmbientTemperature(ta, timeStep, dateStart, dataSource,
                        acquisitionMethod),
                new DewPointTemperature(tdp, timeStep, dateStart, dataSource,
                        acquisitionMethod),
                null,
                new WindDirection(wdir, timeStep, dateStart, dataSource,
                        acquisitionMethod),
                new WindSpeed(wspeed, timeStep, dateStart, dataSource,
                        acquisitionMethod));
    }

    /**
     * Reads the twelve rows from the 35th to the 46th line and writes fields 1 to 6 of each
     * tab-separated row into temperature, dew point, humidity, pressure, wind direction and wind
     * speed at index m; field 0 is never read. A row with fewer than seven fields throws
     * ArrayIndexOutOfBoundsException.
     */
    private static void parseTMY3MonthlyTemperaturesAndFillArrays(
            final LineNumberReader lineReader, final double[] ta,
            final double[] tdp, final double[] wspeed, final double[] wdir,
            final double[] rH, double[] patm) throws IOException {
        String[] values;
        String currentLine;
        int m = 0;
        // The stop is an absolute line position, not a row count: starting at position 35 it runs
        // exactly 12 times, with m going from 0 to 11.
        while (lineReader.getLineNumber() < 47) {
            currentLine = lineReader.readLine();
            values = currentLine.split("\t");
            ta[m] = Double.parseDouble(values[1].trim());
            tdp[m] = Double.parseDouble(values[2].trim());
            rH[m] = Double.parseDouble(values[3].trim());
            patm[m] = Double.parseDouble(values[4].trim());
            wdir[m] = Double.parseDouble(values[5].trim());
            wspeed[m] = Double.parseDouble(values[6].trim());
            m++;
        }
    }

    /**
     * Reads the twelve rows from the 16th to the 27th line, filling global, direct normal and
     * diffuse irradiance from fields 1 to 3 and cloud cover from field 6; fields 4 and 5 are
     * skipped. The caller's header loop must stop exactly at position 16 for the months to line
     * up.
     */
    private static void parseTMY3MonthlyIrradiancesAndFillArrays(
            final LineNumberReader lineReader, final double[] gh,
            final double[] gbn, final double[] gdh, double[] ncloud)
            throws IOException {
        String[] values;
        String currentLine;
        int m = 0;
        while (lineReader.getLineNumber() < 28) {
            currentLine = lineReader.readLine();
            values = currentLine.split("\t");
            gh[m] = Double.parseDouble(values[1].trim());
            gbn[m] = Double.parseDouble(values[2].trim());
            gdh[m] = Double.parseDouble(values[3].trim());
            ncloud[m] = Double.parseDouble(values[6].trim());
            m++;
        }
    }

    /**
     * Parses an hourly CSV into hourly series. The file is read with the UTF-8 default of
     * Files.newBufferedReader, unlike the ISO-8859-1 monthly import. The first line supplies the
     * name, latitude, longitude and altitude from comma-separated fields 1, 4, 5 and 6, and the
     * second line is the column header.
     */
    public static WeatherDataSet importHourlyTMY3(final Path hourlyTMYPath)
            throws IOException {
        Objects.requireNonNull(hourlyTMYPath);
        String locName = null;
        double latitude = 0;
        double longitude = 0;
        double altitude = 0;

        final TemporalAmount timeStep = Duration.ofHours(1);
        final LocalDateTime dateStart = LocalDateTime.of(2005, 1, 1, 0, 30);
        final String dataSource = "meteonorm tmy3 file 2000-2009";
        final WeatherAcquisitionMethod acquisitionMethod = WeatherAcquisitionMethod.TYPICAL_METEOROLOGICAL_YEAR;

        // Sized for 8760 hourly steps; more data rows than that push hoy past the arrays and throw
        // ArrayIndexOutOfBoundsException, while fewer rows leave the trailing hours at 0.
        final double[] gh = new double[8760];
        final double[] gbn = new double[8760];
        final double[] gdh = new double[8760];
        final double[] ta = new double[8760];
        final double[] tdp = new double[8760];
        final double[] wspeed = new double[8760];
        final double[] wdir = new double[8760];
        final double[] rH = new double[8760];
        final double[] ncloud = new double[8760];
        final double[] patm = new double[8760];
        final double[] precipitation = new double[8760];

        try (final LineNumberReader lineReader = new LineNumberReader(
                Files.newBufferedReader(hourlyTMYPath));) {
            String currentLine;
            lineReader.setLineNumber(1);

            String[] values = null;
            int hoy = 0;

            // Location name and coordinates
            values = lineReader.readLine().split(",");
            locName = values[1];
            latitude = Double.parseDouble(values[4]);
            longitude = Double.parseDouble(values[5]);
            altitude = Double.parseDouble(values[6]);

            // Header line with column names
            Map<String, Integer> columnIDs = extractColumnIds(
                    lineReader.readLine());

            // One row per hour of the year
            while ((currentLine = lineReader.readLine()) != null) {
                // Cells are found by column name, so the CSV may order its columns freely;
                // however, each of the eleven names below must be present, or getCell throws
                // IllegalArgumentException on the first row.
                values = currentLine.split(",");
                gh[hoy] = getCell(values, columnIDs, "ghi");
                gbn[hoy] = getCell(values, columnIDs, "dni");
                gdh[hoy] = getCell(values, columnIDs, "dhi");
                ncloud[hoy] = getCell(values, columnIDs, "totcld");
                ta[hoy] = getCell(values, columnIDs, "dry-bulb");
                tdp[hoy] = getCell(values, columnIDs, "dew-point");
                rH[hoy] = getCell(values, columnIDs, "rhum");
                patm[hoy] = getCell(values, columnIDs, "pressure");
                wdir[hoy] = getCell(values, columnIDs, "wdir");
                wspeed[hoy] = getCell(values, columnIDs, "wspd");
                precipitation[hoy] = getCell(values, columnIDs, "lprecip depth");
                hoy++;
            }

        }

        logger.info("Import of hourly weather data from Meteonorm file {} corresponding to location:{} (latitude: {}\u00b0, longitude: {}\u00b0)",
                hourlyTMYPath, locName, latitude, longitude);

        // Same argument order as the monthly import, here with a Precipitation series in the slot
        // left null there.
        return new WeatherDataSet(locName, latitude, longitude, altitude,
                new DirectNormalIrradiance(gbn, timeStep, dateStart, dataSource,
                        acquisitionMethod),
                new DiffuseHorizontalIrradiance(gdh, timeStep, dateStart,
                        dataSource, acquisitionMethod),
                new GlobalHorizontalIrradiance(gh, timeStep, dateStart,
                        dataSource, "meteonorm", acquisitionMethod),
                new Ncloud(ncloud, timeStep, dateStart, dataSource,
                        acquisitionMethod),
                new AtmosphericPressure(patm, timeStep, dateStart, dataSource,
                        acquisitionMethod),
                new Precipitation(precipitation, timeStep, dateStart, dataSource,
                        acquisitionMethod),
                new RelativeHumidity(rH, timeStep, dateStart, dataSource,
                        acquisitionMethod),
                null,
                new AmbientTemperature(ta, timeStep, dateStart, dataSource,
                        acquisitionMethod),
                new DewPointTemperature(tdp, timeStep, dateStart, dataSource,
                        acquisitionMethod),
                null,
                new WindDirection(wdir, timeStep, dateStart, dataSource,
                        acquisitionMethod),
                new WindSpeed(wspeed, timeStep, dateStart, dataSource,
                        acquisitionMethod));
    }

    /**
     * Builds a map from lower-case column name to 0-based index, cutting each name at its first '
     * (' so that a unit suffix is dropped, e.g. 'Dry-bulb (C)' becomes 'dry-bulb'. When two names
     * are the same, the later index wins because put overwrites.
     */
    private static Map<String, Integer> extractColumnIds(String headerLine)
            throws IOException {
        Map<String, Integer> columnIDs = new HashMap<>();
        int indexNumber = 0;
        for (String colummnName : headerLine.split(",")) {
            // get rid of the unit
            colummnName = colummnName.split(" \\(", 2)[0].toLowerCase();
            columnIDs.put(colummnName, indexNumber);
            indexNumber++;
        }
        return columnIDs;
    }

    /**
     * Resolves the name to its index and parses that cell after trimming. An unknown name throws
     * IllegalArgumentException naming the column, a short row throws
     * ArrayIndexOutOfBoundsException and a non-numeric cell throws NumberFormatException.
     */
    private static double getCell(String[] values,
            Map<String, Integer> columns, String columnName) {
        if (columns.containsKey(columnName)) {
            return Double
                    .parseDouble(values[columns.get(columnName)].trim());
        }
        final String errorMessage = "" + columnName + " column couldn't be found in Meteonorm data.";
        throw new IllegalArgumentException(errorMessage);
    }

}
