/*
 * Runs a photovoltaic potential analysis on each model that flows through this workflow step,
 * writes the results to semicolon-separated files and shows them in maps and charts. stream hands
 * each model to calculatePVPotentialAndExportResultsToCSV, which runs
 * PhotovoltaicPotentialProcessor on it and then reads the weather data, irradiance table and
 * per-surface PhotovoltaicSystem and PhotovoltaicInvestment attributes back from the model. It
 * writes one row per suitable surface and, when hourly values are enabled, a second file with one
 * row per hour of the year. The parameter setters share pvProperties with the processor, and once
 * displayResults has stored resultModel, each changed value re-runs calculatePotential to refresh
 * the maps and charts. The running totals are IntegerProperty and DoubleProperty fields; they are
 * reset before every pass and summed by the map value functions.
 */
package eu.weldanor.workflowsteps;

import de.pelvera.stuttgart.weldanor.pv.HourlyPhotovoltaicProfileGenerator;
import de.pelvera.stuttgart.weldanor.pv.PhotovoltaicPotentialProcessor;
import de.pelvera.stuttgart.weldanor.pv.PhotovoltaicPotentialProperties;
import de.pelvera.stuttgart.weldanor.pv.PhotovoltaicSystem;
import de.pelvera.stuttgart.weldanor2.datastructure.LOD;
import de.pelvera.stuttgart.weldanor2.datastructure.WeldaNorBuilding;
import de.pelvera.stuttgart.weldanor2.datastructure.WeldaNorBuildingPart;
import de.pelvera.stuttgart.weldanor2.datastructure.WeldaNorModel;
import de.pelvera.stuttgart.weldanor2.datastructure.Surface;
import de.pelvera.stuttgart.weldanor2.datastructure.SurfaceType;
import de.pelvera.stuttgart.weldanor2.datastructure.Zone;
import de.pelvera.stuttgart.weldanor2.datastructure.attributes.BuildingPartAttribute;
import de.pelvera.stuttgart.weldanor2.datastructure.irradiance.IrradianceTable;
import de.pelvera.stuttgart.weldanor2.datastructure.weather.WeatherDataSet;
import de.pelvera.stuttgart.weldanor2.math.Vector3d;
import de.pelvera.stuttgart.weldanor2.utility.MD5;
import de.pelvera.stuttgart.weldanor2.utility.Utils;
import de.pelvera.stuttgart.weldanor2.utils.CSVData;
import de.pelvera.stuttgart.weldanor2.utils.CalculationTask;
import de.pelvera.stuttgart.weldanor2.utils.InterfaceUtils;
import de.pelvera.stuttgart.weldanor2.utils.UTF8WithBOM;

import eu.weldanor.graphics.ColorGradient;
import eu.weldanor.graphics.WorkflowStepWithWeldaNorGraphics;
import eu.weldanor.graphics.charts.GraphicCategories;
import eu.weldanor.graphics.charts.GraphicCategoriesOtherVariables;
import eu.weldanor.graphics.maps.GeometricDataBuildingForMaps;
import eu.weldanor.graphics.maps.Maps;
import eu.weldanor.graphics.maps.MapsBoundarySurfaceUnit;
import eu.weldanor.photovoltaic.PhotovoltaicEconomics;
import eu.weldanor.photovoltaics.PhotovoltaicInvestment;

import java.io.IOException;
import java.io.PrintWriter;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.Optional;
import java.util.StringJoiner;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javafx.beans.property.DoubleProperty;
import javafx.beans.property.IntegerProperty;
import javafx.beans.property.SimpleDoubleProperty;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.scene.layout.Pane;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This is a PV potential analysis tool. For each suitable surface in a
 * given 3D city model, this tool determines the surface area to be covered with
 * PV modules and the nominal power of the PV module installation. It
 * furthermore calculates the yearly PV electricity yield. Finally, it performs
 * a rough economic evaluation of the PV installations and adds the results to
 * the 3D city model.
 */
public class PhotovoltaicPotential
        extends WorkflowStepWithWeldaNorGraphics<WeldaNorModel, WeldaNorModel, Void> {
    /**
     * Title of the financial feasibility map, used both as the map name and as its value label.
     */
    private static final String FINANCIAL_FEASIBILITY = "Financial feasibility";

    /**
     * Title shared by the suitability chart and the suitability map, so both show the same
     * heading.
     */
    private static final String TECHNICAL_SUITABILITY = "Technical suitability";

    /**
     * Column separator for both CSV files. Some code below hard-codes ";" (the StringJoiners and
     * the empty economics block), so changing this value alone would give rows with mixed
     * separators.
     */
    private static final String CSV_SEPARATOR = ";";

    /**
     * Logger for progress messages, the facade/SRA warning and the yearly-versus-hourly yield
     * comparison.
     */
    private static final Logger logger = LoggerFactory.getLogger(PhotovoltaicPotential.class);

    /**
     * Locale passed to the numeric printf calls, so the decimal mark follows the machine's default
     * locale. For example, a German default writes 12,5 rather than 12.5.
     */
    private static final Locale LOCALE = Locale.getDefault();

    /**
     * Written by hand as the first character of the hourly file, because that file is opened with
     * a plain buffered writer.
     */
    private static final char UTF8_BOM = '\ufeff';

    /**
     * Encoding of the hourly production file.
     */
    private static final Charset CSV_CHARSET = StandardCharsets.UTF_8;

    /**
     * Parameter set shared by the GUI setters, the CSV header and each new
     * PhotovoltaicPotentialProcessor, so a value changed through a setter is used by the next run.
     */
    private PhotovoltaicPotentialProperties pvProperties = new PhotovoltaicPotentialProperties();

    /**
     * Azimuth of modules on flat roofs, recomputed from the model's latitude on every run and
     * reused by setModuleTiltOnFlatRoof.
     */
    private int moduleAzimuthOnFlatRoof;
    /**
     * Count of suitable surfaces. The technical suitability map's value function adds to it, so it
     * is only meaningful after resetCounters and a full map pass.
     */
    IntegerProperty totalSuitableSurfaces = new SimpleIntegerProperty(0);
    /**
     * Sum of nominal power in kWp, accumulated by the nominal power map's value function.
     */
    DoubleProperty totalPotentialPower = new SimpleDoubleProperty(0);
    /**
     * Sum of yield in MWh/a, accumulated by the yield map's value function.
     */
    DoubleProperty totalPotentialYield = new SimpleDoubleProperty(0);
    /**
     * Irradiance table of the model most recently processed. It is null until the first run, which
     * is why setModuleTiltOnFlatRoof checks it.
     */
    private IrradianceTable irradianceTable;
    /**
     * Average irradiance at the flat-roof module azimuth and tilt. It is printed in the CSV header
     * and refreshed whenever the flat-roof tilt changes.
     */
    private Float irradianceOnFlatRoofUnshadowedModules;
    /**
     * True when the radiation model description shows a shading-aware (SRA) calculation. It is
     * only used to warn when facades are included without one.
     */
    private boolean shadowsIncluded;
    /**
     * All four surface maps, built in initGraphicsUI. calculatePotential iterates over them in
     * list order, so it needs initGraphicsUI to have run first.
     */
    private List<Maps<Surface>> allMaps;
    private GraphicCategories suitabilityGraph;
    private GraphicCategoriesOtherVariables nominalPowerGraph;
    private GraphicCategoriesOtherVariables yieldGraph;

    /**
     * Model last shown by displayResults. calculatePotential does nothing while this is null, so
     * parameter changes made before any result is shown only take effect on the next run.
     */
    WeldaNorModel resultModel;

    /**
     * Stream.map is lazy, so each model is only analysed and written when the downstream stream
     * consumes it. The same model instance is returned, now carrying the PV attributes.
     */
    protected Stream<WeldaNorModel> stream(Stream<WeldaNorModel> inputs) {
        return inputs.map(model -> {
            calculatePVPotentialAndExportResultsToCSV(model);
            return model;
        });
    }

    /**
     * Runs the processor on the model and writes the per-surface CSV, plus the hourly CSV when
     * enabled. Progress always ends at 1 through the finally block, even if writing fails or a
     * building part throws.
     */
    private void calculatePVPotentialAndExportResultsToCSV(WeldaNorModel model) {
        setProgress(0f);
        // Totals are cleared first because the map value functions add onto whatever they already
        // hold.
        resetCounters();
        // Both cache directories are global and are passed into the processor. The irradiance
        // cache path is also reused later to name the weather file in the hourly header.
        Path irradianceCachePath = globalCachePath("irradiances");
        Path pvCachePath = globalCachePath("hourly_pv");

        PhotovoltaicPotentialProcessor pvProcessor = new PhotovoltaicPotentialProcessor(pvProperties,
                isCalculateHourlyValues(), irradianceCachePath, pvCachePath);
        // The weather data and irradiance table are read only after this call, and the fields set
        // from them below are needed by writeHeaderToCSV and the tilt setter.
        pvProcessor.executeFor(model);

        WeatherDataSet weatherData = model.getAttribute(WeatherDataSet.WEATHER_DATA);
        irradianceTable = model.getAttribute(IrradianceTable.IRRADIANCE_TABLE);

        String radiationModelDescription = irradianceTable.getDescription();

        // The flat-roof azimuth depends only on the latitude, so two models at the same latitude
        // get the same module orientation.
        moduleAzimuthOnFlatRoof = PhotovoltaicPotentialProcessor
                .bestAzimuthOnFlatRoof(model.getLocation().getLatitude());
        irradianceOnFlatRoofUnshadowedModules = irradianceTable.getAverageIrradiance(
                moduleAzimuthOnFlatRoof, pvProperties.getModuleTiltOnFlatRoof());
        // The description is lowercased before both checks. For example, "Tiled_SRA_v2" matches
        // through contains even though it does not end with "sra".
        shadowsIncluded = radiationModelDescription.toLowerCase().endsWith("sra")
                || radiationModelDescription.toLowerCase().contains("tiled_sra");
        // Facades are still calculated when shadows are missing; this only logs a warning.
        if (pvProperties.isIncludeFacades() && !shadowsIncluded) {
            logger.warn("Facade PV potential should be used with SRA");
        }


        String cityGmlFileWithoutExtension = model.getCityName();
        // The output name is built from city name, radiation model description and a fixed suffix,
        // so two runs with the same city and model overwrite each other's file.
        Path csvOutput = getLocation()
                .resolve(cityGmlFileWithoutExtension + "_" + radiationModelDescription
                        + "_pv_potential.csv");

        try (PrintWriter outWriter = new UTF8WithBOM(csvOutput)) {
            // A missing economics description becomes an empty string, so the header still gets an
            // empty line in its place.
            String economicsDescription =
                    Objects.toString(model.getAttribute(PhotovoltaicEconomics.DESCRIPTION), "");
            writeHeaderToCSV(radiationModelDescription, economicsDescription, weatherData,
                    outWriter);


            // Print building-wise results
            float totalMWhFromYearly = 0;
            // totalMWhFromYearly sums the yields of all non-excluded building parts. It is only
            // used to check the hourly total.
            for (WeldaNorBuilding building : model.getWeldaNorBuildings()) {
                for (WeldaNorBuildingPart part : building.getWeldaNorBuildingParts()) {
                    if (part.isExcluded()) {
                        continue;
                    }
                    // Each call also writes that part's surface rows, so the row order follows the
                    // building and part order of the model.
                    totalMWhFromYearly += calculateBuildingPotentialAndWriteToCSV(pvProcessor,
                            outWriter, part);
                }
            }

            // The hourly file and the yield comparison are skipped entirely when hourly values are
            // off.
            if (isCalculateHourlyValues()) {
                // Total read from the model after the processor has run, to compare against the
                // per-surface sum built above.
                Float totalMWhFromHourly =
                        model.getAttribute(HourlyPhotovoltaicProfileGenerator.TOTAL_HOURLY_PV_PRODUCTION);
                Path csvHourlyProduction = getLocation().resolve(cityGmlFileWithoutExtension + "_"
                        + radiationModelDescription + "_pv_hourly_production.csv");
                // Written with its own writer, so an IOException here falls into the same catch as
                // the main file and skips the comparison and the success log.
                writeHourlyPVCSV(csvHourlyProduction, model, irradianceCachePath);
                // Runs after both totals exist, so a large gap between yearly and hourly yield
                // shows up as a warning in the log.
                compareBothYields(totalMWhFromYearly, totalMWhFromHourly);
            }

            logger.info("PV Potential analysis result file written to {}.", csvOutput);
        }
        catch (IOException ex) {
            // Only IOException is caught here. The IllegalStateException from a multi-zone part
            // propagates out of this method after the finally block.
            logger.warn("Writing result file to {} failed!", csvOutput, ex);
        }
        finally {
            setProgress(1);
        }

    }


    /**
     * Writes one row per hour: hour number from 1 to 8760, the model-wide AC total, then one value
     * per building part that has an hourly profile. Parts without one are skipped in the same
     * order as in getIdString and getUnitString, so the columns stay aligned with the header.
     */
    private void writeHourlyPVCSV(Path csvHourlyProduction, WeldaNorModel model,
            Path irradianceCachePath) throws IOException {
        try (PrintWriter csvWriter = new PrintWriter(
                Files.newBufferedWriter(csvHourlyProduction, CSV_CHARSET))) {
            writeHourlyCSVHeader(csvWriter, model, irradianceCachePath);
            float modelkW;
            // Indexed by hour 0 to 8759 below, so the array must hold at least 8760 values.
            float[] modelHourlyPV = model.getAttribute(HourlyPhotovoltaicProfileGenerator.HOURLY_PV_PRODUCTION_MODEL);
            // one line per hour of the year
            for (int h = 0; h < 8760; h++) {
                modelkW = modelHourlyPV[h];
                StringJoiner joiner = new StringJoiner(";");
                for (WeldaNorBuilding b : model.getWeldaNorBuildings()) {
                    for (WeldaNorBuildingPart part : b.getWeldaNorBuildingParts()) {
                        float[] hourlyPvProduction =
                                part.getAttribute(PhotovoltaicPotentialProcessor.HOURLY_PV);
                        if (hourlyPvProduction == null) {
                            continue;
                        }
                        // Three decimals in the configured locale. For example, 1.23456 becomes
                        // "1.235" with an English default locale.
                        joiner.add(String.format(LOCALE, "%.3f", hourlyPvProduction[h]));
                    }
                }
                // %2$s reuses the separator argument. For example, hour index 0 with a model total
                // of 4.5 and two parts gives "1;4.500;0.100;0.200".
                csvWriter.printf(LOCALE, "%d%s%.3f%2$s%s%n", h + 1, CSV_SEPARATOR, modelkW,
                        joiner.toString());
            }
            logger.info("Hourly PV Potential AC power written to {}.", csvHourlyProduction);

        }
    }



    /**
     * Commented header of the hourly file. Its last two lines give the column names and units,
     * with one entry per part that has an hourly profile.
     */
    private void writeHourlyCSVHeader(PrintWriter outWriter, WeldaNorModel model,
            Path irradianceCachePath) {
        WeatherDataSet weatherData = model.getAttribute(WeatherDataSet.WEATHER_DATA);
        // Only the file name of this path is printed. It is rebuilt from the weather data the same
        // way the irradiance cache names its files, and is not checked for existence.
        Path weatherFile = irradianceCachePath
                .resolve("hourly_GHI_DHI_Ta_" + weatherData.getIrradianceDataSourceShortDescription()
                        + "_" + weatherData.getFilenameFriendlyLocationName() + ".prn");
        // Printed before any text so the first line of the file starts with the byte order mark.
        outWriter.print(UTF8_BOM); // UTF-8 byte order mark
        outWriter.println("## Hourly values from WeldaNor PV potential analysis");
        outWriter.println("#");
        outWriter.printf("# Data source%s%s%n", CSV_SEPARATOR,
                weatherData.getGlobalHorizontalIrradiance().getDataSource());
        outWriter.printf("# Location%s%s%n", CSV_SEPARATOR, weatherData.getLocation());
        outWriter.printf("# Weather File%s%s%n", CSV_SEPARATOR, weatherFile.getFileName());
        // %1$s reuses the separator, so the unit sits in its own column. For example, 48.78 gives
        // "# Latitude;48.78;°".
        outWriter.printf(LOCALE, "# Latitude%s%.2f%1$s°%n", CSV_SEPARATOR,
                weatherData.getLatitude());
        outWriter.printf(LOCALE, "# Longitude%s%.2f%1$s°%n", CSV_SEPARATOR,
                weatherData.getLongitude());
        outWriter.printf(LOCALE, "# Timezone%s%.1f%n", CSV_SEPARATOR, weatherData.getTimeZone());
        outWriter.printf("# Performance Ratio%s%.1f%1$s%%%n", CSV_SEPARATOR,
                pvProperties.getPerformanceRatio() / 100f);
        outWriter.printf("# WeldaNor version%s%s%n", CSV_SEPARATOR,
                InterfaceUtils.getApplicationVersion());
        outWriter.println("#");
        // When no part has hourly data, getIdString returns "", so the line ends with a trailing
        // separator.
        outWriter.printf("# Time%sTotal AC Power from all systems%1$s%s%n", CSV_SEPARATOR,
                getIdString(model));
        outWriter.printf("# [HOY]%s[kWh/h]%1$s%s%n", CSV_SEPARATOR, getUnitString(model));
    }

    /**
     * Lists part ids in the same building and part order, and with the same null filter, as the
     * hourly data rows, keeping each id above its column.
     */
    private String getIdString(WeldaNorModel model) {
        StringJoiner joiner = new StringJoiner(";");
        for (WeldaNorBuilding b : model.getWeldaNorBuildings()) {
            for (WeldaNorBuildingPart part : b.getWeldaNorBuildingParts()) {
                float[] hourlyPvProduction =
                        part.getAttribute(PhotovoltaicPotentialProcessor.HOURLY_PV);
                if (hourlyPvProduction == null) {
                    continue;
                }
                joiner.add(part.getGmlId());
            }
        }
        return joiner.toString();
    }

    /**
     * Produces one "[kWh/h]" per listed part, mirroring getIdString so the unit row lines up.
     */
    private String getUnitString(WeldaNorModel model) {
        StringJoiner joiner = new StringJoiner(";");
        for (WeldaNorBuilding b : model.getWeldaNorBuildings()) {
            for (WeldaNorBuildingPart part : b.getWeldaNorBuildingParts()) {
                float[] hourlyPvProduction =
                        part.getAttribute(PhotovoltaicPotentialProcessor.HOURLY_PV);
                if (hourlyPvProduction == null) {
                    continue;
                }
                joiner.add("[kWh/h]");
            }
        }
        return joiner.toString();
    }

    /**
     * Relative difference is taken against the yearly total. For example, yearly 100 MWh and
     * hourly 104 MWh give +4.0% and an info message, while 106 MWh gives +6.0% and a warning. With
     * a yearly total of 0 the ratio is NaN or infinite: NaN is logged as info and infinity as a
     * warning.
     */
    private void compareBothYields(float totalMWhFromYearly, double totalMWhFromHourly) {
        double relativeDifference = (totalMWhFromHourly - totalMWhFromYearly) / totalMWhFromYearly;
        String comparisonBetweenYields = String.format(
                "Potential yield from yearly analysis : %.1fMWh/a. Hourly analysis : %.1fMWh/a. Difference : %.1f%%",
                totalMWhFromYearly, totalMWhFromHourly, relativeDifference * 100);
        if (Math.abs(relativeDifference * 100) > 5) {
            logger.warn(comparisonBetweenYields);
        }
        else {
            logger.info(comparisonBetweenYields);
        }
    }

    /**
     * Must run before any map recalculation, because the value functions add to these properties
     * instead of setting them.
     */
    private void resetCounters() {
        totalSuitableSurfaces.set(0);
        totalPotentialPower.set(0);
        totalPotentialYield.set(0);
    }

    /**
     * Writes the parameter block, then the two header rows (names and units) of the surface table.
     * The column order here must match the format string in
     * calculateBuildingPotentialAndWriteToCSV.
     */
    private void writeHeaderToCSV(String radiationModelDescription, String economicsDescription,
            WeatherDataSet weatherData, PrintWriter outWriter) {
        outWriter.println("WeldaNor PV potential analysis");
        outWriter.println();
        outWriter.printf("Data source%s%s%n", CSV_SEPARATOR,
                weatherData.getGlobalHorizontalIrradiance().getDataSource());
        outWriter.printf("Location%s%s%n", CSV_SEPARATOR, weatherData.getLocation());
        outWriter.printf(LOCALE, "Latitude%s%.2f%1$s°%n", CSV_SEPARATOR,
                weatherData.getLatitude());
        outWriter.printf(LOCALE, "Longitude%s%.2f%1$s°%n", CSV_SEPARATOR,
                weatherData.getLongitude());
        outWriter.printf("Radiation model%s%s%n", CSV_SEPARATOR, radiationModelDescription);
        // Resolution and maximum tilt are only printed when the table reports a positive azimuth
        // resolution, so tables without a grid leave out these three lines.
        if (irradianceTable.getAzimuthResolution() > 0) {
            outWriter.printf("Irradiance azimuth resolution%s%d%1$s°%n", CSV_SEPARATOR,
                    irradianceTable.getAzimuthResolution());
            outWriter.printf("Irradiance tilt resolution%s%d%1$s°%n", CSV_SEPARATOR,
                    irradianceTable.getTiltResolution());
            outWriter.printf("Max tilt%s%d%1$s°%n", CSV_SEPARATOR, irradianceTable.getMaxTilt());
        }
        outWriter.printf("Include Tilted Roofs?%s%s%n", CSV_SEPARATOR, isIncludeTiltedRoofs());
        outWriter.printf("Include Flat Roofs?%s%s%n", CSV_SEPARATOR, isIncludeFlatRoofs());
        outWriter.printf("Include Facades?%s%s%n", CSV_SEPARATOR, isIncludeFacades());
        outWriter.printf("Include LOD1?%s%s%n", CSV_SEPARATOR, isIncludeLOD1());
        outWriter.printf("Max flat roof elevation%s%d%1$s°%n", CSV_SEPARATOR,
                getMaximumFlatRoofElevation());
        outWriter.printf("Min surface area%s%d%1$sm²%n", CSV_SEPARATOR, getMinimumSurfaceArea());
        outWriter.printf("Min roof insolation%s%d%1$skWh/(m²·a)%n", CSV_SEPARATOR,
                getMinimumRoofInsolation());
        outWriter.printf("Min facade insolation%s%d%1$skWh/(m²·a)%n", CSV_SEPARATOR,
                getMinimumFacadeInsolation());
        outWriter.printf("Module area to flat roof area%s%d%1$s%%%n", CSV_SEPARATOR,
                getModuleAreaToFlatRoofArea());
        outWriter.printf("Module area to tilted roof area%s%d%1$s%%%n", CSV_SEPARATOR,
                getModuleAreaToTiltedRoofArea());
        outWriter.printf("Module area to LOD1 roof area%s%d%1$s%%%n", CSV_SEPARATOR,
                getModuleAreaToLOD1RoofArea());
        outWriter.printf("Module area to facade area%s%d%1$s%%%n", CSV_SEPARATOR,
                getModuleAreaToFacadeArea());
        outWriter.printf("Module efficiency%s%d%1$s%%%n", CSV_SEPARATOR, getModuleEfficiency());
        outWriter.printf("Performance Ratio%s%d%1$s%%%n", CSV_SEPARATOR, getPerformanceRatio());
        outWriter.printf("Module azimuth on flat roof%s%d%1$s°%n", CSV_SEPARATOR,
                moduleAzimuthOnFlatRoof);
        outWriter.printf("Module tilt on flat roof%s%d%1$s°%n", CSV_SEPARATOR,
                getModuleTiltOnFlatRoof());
        // Printed without a separator or newline of its own, so the economics description supplies
        // its own layout; the %n below ends its last line.
        outWriter.print(economicsDescription);
        outWriter.printf("%n");
        outWriter.printf("WeldaNor version%s%s%n", CSV_SEPARATOR,
                InterfaceUtils.getApplicationVersion());
        outWriter.printf("Created at%s%s%n", CSV_SEPARATOR,
                new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(new Date()));
        outWriter.printf("Cache version%s%d%n", CSV_SEPARATOR,
                getCacheVersion());
        outWriter.printf("%n");
        outWriter.printf(
                "Irradiance on unshadowed tilted modules on flat roof%s%.1f%1$sW/m²%n",
                CSV_SEPARATOR, irradianceOnFlatRoofUnshadowedModules);
        // The table's calculation time is divided by 1000 for display in seconds. For example,
        // 2500 gives "2.50".
        outWriter.printf("Calculation time %s%.2f%1$ss%n", CSV_SEPARATOR,
                irradianceTable.getCalculationTime() / 1000f);
        outWriter.println();
        // Forty column names, one per value written by each surface row. The eight economics
        // columns from "Total investment" to "Financial feasibility" are filled by one
        // PhotovoltaicInvestment description.
        outWriter.printf("Building ID%1$sYear%1$sSurface area to volume ratio%1$sMeanHeight"
                + "%1$sBuildingSurface ID%1$sBuildingSurface Hash%1$sLOD" + "%1$sUsage Code"
                + "%1$sX-Coordinate%1$sY-Coordinate%1$sAzimuth%1$sTilt%1$sArea"
                + "%1$sModule area/Surface area" + "%1$sIrradiance in module plane"
                + "%1$sPV potential nominal power" + "%1$sPV potential yield%1$sPV specific yield"
                + "%1$sJanuary irradiance on roof plane%1$sFebruary irradiance on roof plane"
                + "%1$sMarch irradiance on roof plane%1$sApril irradiance on roof plane"
                + "%1$sMay irradiance on roof plane%1$sJune irradiance on roof plane"
                + "%1$sJuly irradiance on roof plane%1$sAugust irradiance on roof plane"
                + "%1$sSeptember irradiance on roof plane%1$sOctober irradiance on roof plane"
                + "%1$sNovember irradiance on roof plane%1$sDecember irradiance on roof plane"
                + "%1$sTotal investment" + "%1$sMaintenance costs%1$sLCOE"
                + "%1$sNet present value%1$sInternal rate of return%1$sPayback period"
                + "%1$sDiscounted payback period%1$sFinancial feasibility"
                + "%1$sSurface type%1$sParent ID%n", CSV_SEPARATOR);
        // Unit row with one entry per column above, in the same order.
        outWriter.printf(
                "[-]%1$s[-]%1$s[1/m]%1$s[m]%1$s[-]%1$s[-]%1$s[-]%1$s[-]%1$s[m]%1$s[m]%1$s[°]"
                        + "%1$s[°]%1$s[m²]%1$s[%%]%1$s[W/m²]%1$s[kWp]%1$s[MWh/a]%1$s[kWh/(kWp.a)]"
                        + "%1$s[W/m²]%1$s[W/m²]%1$s[W/m²]%1$s[W/m²]%1$s[W/m²]%1$s[W/m²]%1$s[W/m²]"
                        + "%1$s[W/m²]%1$s[W/m²]%1$s[W/m²]%1$s[W/m²]%1$s[W/m²]" + "%1$s[€]%1$s[€/a]"
                        + "%1$s[c€/kWh]%1$s[€]%1$s[%%]%1$s[a]%1$s[a]%1$s[0/1]%1$s[-]%1$s[-]%n",
                CSV_SEPARATOR);
    }

    /**
     * Writes one row per suitable surface of a building part and returns the summed yield in
     * MWh/a. Only single-zone parts are accepted; any other zone count throws and stops the whole
     * export.
     */
    private float calculateBuildingPotentialAndWriteToCSV(
            PhotovoltaicPotentialProcessor pvProcessor, PrintWriter outWriter,
            WeldaNorBuildingPart part) {
        if (part.getZones().size() != 1) {
            throw new IllegalStateException("Can only handle 1 zone models");
        }
        Zone zone = part.getZones().get(0);
        String functionCode =
                (String) part.getAttribute(BuildingPartAttribute.BUILDING_FUNCTION);
        // A missing construction year becomes an empty cell instead of the text "null".
        String yearAsString = Objects
                .toString(part.getAttribute(BuildingPartAttribute.YEAR_OF_CONSTRUCTION), "");
        Double surfaceAreaToVolumeRatio = zone.getSurfaceAreaToVolumeRatio();
        // Formatted with the JVM's default format locale, not LOCALE, and left empty when the zone
        // has no ratio.
        String surfaceAreaToVolumeAsString = Objects.nonNull(surfaceAreaToVolumeRatio)
                ? String.format("%.3f", surfaceAreaToVolumeRatio)
                : "";

        float buildingPotentialYield = 0;
        Double height = null;
        // LOD1 parts use the zone's calculated height. Other parts use the mean of ridge and eaves
        // height, for example (12 + 8) × 0.5 = 10.0, and the height stays empty when either is
        // missing.
        if (part.getUsedLod() == LOD.LOD_1) {
            height = zone.getCalculatedHeight();
        }
        else {
            Double rH = zone.getRidgeHeight();
            Double eH = zone.getEavesHeight();
            if (rH != null && eH != null) {
                height = (rH + eH) * 0.5;
            }
        }
        String heightAsString = Objects.nonNull(height) ? String.format("%.3f", height) : "";
        Vector3d center = part.getAttribute(BuildingPartAttribute.CENTER);
        String buildingId = part.getGmlId();
        // Only surfaces with positive nominal power get a row, so unsuitable surfaces neither
        // appear in the file nor add to the returned yield.
        for (Surface surface : zone.getSurfaces()) {
            if (isSuitableForPV(surface)) {
                String bsuId = Utils.getBoundarySurfaceUnitId(surface);
                String polyId = Utils.getPolygonIdForBoundarySurfaceUnit(surface);
                // The hash is derived from the polygon id, so it stays the same across runs as
                // long as the geometry ids do.
                long surfaceHash = MD5.unsignedIntMD5Hash(polyId);
                double potentialNominalPower = potentialNominalPower(surface);
                double potentialYield = potentialYieldMWh(surface);
                buildingPotentialYield += potentialYield;
                // MWh × 1000 / kWp gives kWh/kWp. For example, 9.5 MWh from 10 kWp gives 950. The
                // suitability check guarantees positive nominal power, so the division never hits
                // zero.
                double specificYield = potentialYield * 1000. / potentialNominalPower;
                PhotovoltaicInvestment pvInvestment = surface
                        .getAttribute(PhotovoltaicPotentialProcessor.PHOTOVOLTAIC_INVESTMENT);
                String pvInvestmentDescription;
                // Without an investment, seven separators produce the eight empty economics cells,
                // so the later columns stay in place.
                if (pvInvestment == null) {
                    pvInvestmentDescription = ";".repeat(7);
                }
                else {
                    pvInvestmentDescription = pvInvestment.getCSVDescription(CSV_SEPARATOR);
                }
                // %2$s reuses CSV_SEPARATOR between every field. Azimuth and tilt are truncated to
                // whole degrees, so 179.8° is written as 179.
                outWriter.printf(LOCALE,
                        "%s%s%s%2$s%s%2$s%s%2$s%s%2$s%d%2$s%s%2$s%s%2$s%.1f%2$s%.1f%2$s%d%2$s"
                                + "%d%2$s%.1f%2$s%.2f%2$s%.1f%2$s%.1f%2$s%.2f%2$s%.0f%2$s%s%2$s%s%2$s%s%2$s%s%n",
                        buildingId, CSV_SEPARATOR, yearAsString, surfaceAreaToVolumeAsString,
                        heightAsString, bsuId, surfaceHash, part.getUsedLod(), functionCode,
                        center.getX(), center.getY(), (int) surface.getAzimuth().intValue(),
                        (int) surface.getTilt().intValue(), surface.getSunWindExposedArea(),
                        pvProcessor.moduleAreaToSurfaceArea(surface) * 100., pvProcessor.pvIrradiance(surface),
                        potentialNominalPower, potentialYield, specificYield,
                        surface.getShortWaveIrradiance().stream().map(String::valueOf)
                                .collect(Collectors.joining(CSV_SEPARATOR)),
                        pvInvestmentDescription, surface.getType().name(),
                        part.getPartOf().getGmlId());
            }
        }
        // Sum over the suitable surfaces only; 0 when the part has none.
        return buildingPotentialYield;
    }

    public int getMinimumSurfaceArea() {
        return pvProperties.getMinimumSurfaceArea();
    }

    /**
     * This setter and the ones like it only store the value and refresh the display when it
     * differs from the current one. Setting the same value again does no work.
     */
    public void setMinimumSurfaceArea(int minRoofArea) {
        if (minRoofArea != getMinimumSurfaceArea()) {
            pvProperties.setMinimumSurfaceArea(minRoofArea);
            calculatePotential();
        }
    }

    public int getMinimumRoofInsolation() {
        return pvProperties.getMinimumRoofInsolation();
    }

    public void setMinimumRoofInsolation(int minimumInsolation) {
        if (minimumInsolation != getMinimumRoofInsolation()) {
            pvProperties.setMinimumRoofInsolation(minimumInsolation);
            calculatePotential();
        }
    }

    public int getMaximumFlatRoofElevation() {
        return pvProperties.getMaximumFlatRoofElevation();
    }

    public void setMaximumFlatRoofElevation(int maxFlatRoofElevation) {
        if (maxFlatRoofElevation != getMaximumFlatRoofElevation()) {
            pvProperties.setMaximumFlatRoofElevation(maxFlatRoofElevation);
            calculatePotential();
        }
    }

    public int getPerformanceRatio() {
        return pvProperties.getPerformanceRatio();
    }

    public void setPerformanceRatio(int performanceRatio) {
        if (performanceRatio != getPerformanceRatio()) {
            pvProperties.setPerformanceRatio(performanceRatio);
            calculatePotential();
        }
    }

    public int getModuleEfficiency() {
        return pvProperties.getModuleEfficiency();
    }

    public void setModuleEfficiency(int moduleEfficiency) {
        if (moduleEfficiency != getModuleEfficiency()) {
            pvProperties.setModuleEfficiency(moduleEfficiency);
            calculatePotential();
        }
    }

    public int getModuleTiltOnFlatRoof() {
        return pvProperties.getModuleTiltOnFlatRoof();
    }

    /**
     * The cached flat-roof irradiance is updated before the new tilt is stored, and only once a
     * run has provided an irradiance table. Otherwise the next run computes it.
     */
    public void setModuleTiltOnFlatRoof(int moduleTiltOnFlatRoof) {
        if (moduleTiltOnFlatRoof != getModuleTiltOnFlatRoof()) {
            if (irradianceTable != null) {
                irradianceOnFlatRoofUnshadowedModules = irradianceTable.getAverageIrradiance(
                        moduleAzimuthOnFlatRoof, moduleTiltOnFlatRoof);
            }
            pvProperties.setModuleTiltOnFlatRoof(moduleTiltOnFlatRoof);
            calculatePotential();
        }
    }

    public int getModuleAreaToFlatRoofArea() {
        return pvProperties.getModuleAreaToFlatRoofArea();
    }

    public void setModuleAreaToFlatRoofArea(int moduleAreaToFlatRoofArea) {
        if (moduleAreaToFlatRoofArea != getModuleAreaToFlatRoofArea()) {
            pvProperties.setModuleAreaToFlatRoofArea(moduleAreaToFlatRoofArea);
            calculatePotential();
        }
    }

    public int getModuleAreaToTiltedRoofArea() {
        return pvProperties.getModuleAreaToTiltedRoofArea();
    }

    public void setModuleAreaToTiltedRoofArea(int moduleAreaToTiltedRoofArea) {
        if (moduleAreaToTiltedRoofArea != getModuleAreaToTiltedRoofArea()) {
            pvProperties.setModuleAreaToTiltedRoofArea(moduleAreaToTiltedRoofArea);
            calculatePotential();
        }
    }

    public int getModuleAreaToLOD1RoofArea() {
        return pvProperties.getModuleAreaToLOD1RoofArea();
    }

    public void setModuleAreaToLOD1RoofArea(int moduleAreaToLOD1RoofArea) {
        if (moduleAreaToLOD1RoofArea != getModuleAreaToLOD1RoofArea()) {
            pvProperties.setModuleAreaToLOD1RoofArea(moduleAreaToLOD1RoofArea);
            calculatePotential();
        }
    }

    public int getModuleAreaToFacadeArea() {
        return pvProperties.getModuleAreaToFacadeArea();
    }

    public void setModuleAreaToFacadeArea(int moduleAreaToFacadeArea) {
        if (moduleAreaToFacadeArea != getModuleAreaToFacadeArea()) {
            pvProperties.setModuleAreaToFacadeArea(moduleAreaToFacadeArea);
            calculatePotential();
        }
    }

    public boolean isIncludeTiltedRoofs() {
        return pvProperties.isIncludeTiltedRoofs();
    }

    public void setIncludeTiltedRoofs(boolean includeTiltedRoofs) {
        if (includeTiltedRoofs != isIncludeTiltedRoofs()) {
            pvProperties.setIncludeTiltedRoofs(includeTiltedRoofs);
            calculatePotential();
        }
    }

    public boolean isIncludeFlatRoofs() {
        return pvProperties.isIncludeFlatRoofs();
    }

    public void setIncludeFlatRoofs(boolean includeFlatRoofs) {
        if (includeFlatRoofs != isIncludeFlatRoofs()) {
            pvProperties.setIncludeFlatRoofs(includeFlatRoofs);
            calculatePotential();
        }
    }

    public boolean isIncludeFacades() {
        return pvProperties.isIncludeFacades();
    }

    public void setIncludeFacades(boolean includeFacades) {
        if (includeFacades != isIncludeFacades()) {
            pvProperties.setIncludeFacades(includeFacades);
            calculatePotential();
        }
    }

    public boolean isIncludeLOD1() {
        return pvProperties.isIncludeLOD1();
    }

    public void setIncludeLOD1(boolean includeLOD1) {
        if (includeLOD1 != isIncludeLOD1()) {
            pvProperties.setIncludeLOD1(includeLOD1);
            calculatePotential();
        }
    }

    public boolean isCalculateHourlyValues() {
        return pvProperties.isCalculateHourlyValues();
    }

    /**
     * Unlike the other setters, this does not call calculatePotential; the flag only affects the
     * next run of the processor.
     */
    public void setCalculateHourlyValues(boolean calculateHourlyValues) {
        pvProperties.setCalculateHourlyValues(calculateHourlyValues);
    }

    /**
     * Refreshes maps and charts from the PV attributes already stored on the surfaces. It does not
     * run the processor again. It does nothing until displayResults has set resultModel.
     */
    private void calculatePotential() {
        resetCounters();
        if (resultModel != null) {
            for (WeldaNorBuilding building : resultModel.getWeldaNorBuildings()) {
                for (WeldaNorBuildingPart part : building.getWeldaNorBuildingParts()) {
                    for (Zone zone : part.getZones()) {
                        for (Surface s : zone.getSurfaces()) {
                            // && binds tighter than ||, so roofs always pass and walls pass only
                            // when facades are included.
                            if (s.getType() == SurfaceType.ROOF || isIncludeFacades()
                                    && s.getType() == SurfaceType.WALL) {
                                // The computation id is mapped to a building id, and that
                                // building's map data receives the value returned by the map's
                                // value action. Surfaces whose building is not on a map are
                                // skipped.
                                for (Maps<Surface> m : allMaps) {
                                    String b = m.getComputationIdsToBuildingIds()
                                            .get(s.getGmlId());
                                    GeometricDataBuildingForMaps c =
                                            m.getGeomDataMap().get(b);
                                    if (c != null) {
                                        // Running the value actions here is what refills the
                                        // totals, because each value function adds its result to a
                                        // counter cleared by resetCounters above.
                                        c.setValue(s.getGmlId(), CalculationTask
                                                .secureLaunch(m.getValuesAction(), s));
                                    }
                                }
                            }
                        }
                    }
                }
            }
            for (Maps<Surface> map : allMaps) {
                // Views are marked as not calculated before the raster and density are recomputed
                // from the new values.
                map.views(v -> v.setCalculated(false));
                map.getRaster().calculate();
                map.getDensity().calculate();
            }
            // The two GraphicCategoriesOtherVariables charts are handled as GraphicCategories so
            // all three can be cleared in one loop.
            for (GraphicCategories g : new GraphicCategories[] {suitabilityGraph,
                    nominalPowerGraph, yieldGraph}) {
                g.getDataList().clear();
                g.resetGraphics();
            }
            // Adds building ids from the outer building objects, while displayResults adds
            // building part ids.
            resultModel.getWeldaNorBuildings()
                    .forEach(building -> graphics.getGraphicController().add(building.getGmlId()));
            graphics.getGraphicController().setStringList(new ArrayList<>());
            // Refills the charts in the same way as displayResults, but without skipping excluded
            // zones.
            for (WeldaNorBuilding building : resultModel.getWeldaNorBuildings()) {
                for (WeldaNorBuildingPart part : building.getWeldaNorBuildingParts()) {
                    for (Zone zone : part.getZones()) {
                        for (Surface s : zone.getSurfaces()) {
                            if (!isSuitableForPV(s)) {
                                continue;
                            }
                            String usage = part
                                    .getAttribute(BuildingPartAttribute.BUILDING_FUNCTION);
                            add(suitabilityGraph, usage);
                            add(nominalPowerGraph, usage, potentialNominalPower(s));
                            add(yieldGraph, usage, potentialYieldMWh(s));
                        }
                    }
                }
            }
            for (GraphicCategories g : new GraphicCategories[] {suitabilityGraph,
                    nominalPowerGraph, yieldGraph}) {
                g.refresh();
            }
        }
    }

    /**
     * A surface counts as suitable only if the processor attached a PV system with positive
     * nominal power. Every suitability check in the class goes through here.
     */
    private boolean isSuitableForPV(Surface s) {
        return potentialNominalPower(s) > 0;
    }

    /**
     * Converts the system's yield to MWh/a by dividing by 1000. Surfaces without a PV system give
     * 0.
     */
    private double potentialYieldMWh(Surface surface) {
        PhotovoltaicSystem pv =
                surface.getAttribute(PhotovoltaicPotentialProcessor.PHOTOVOLTAIC_SYSTEM);
        if (pv == null) {
            return 0;
        }
        return pv.getPotentialYield() / 1000.;
    }

    /**
     * Nominal power in kWp, or 0 when no PV system is attached, which makes such surfaces
     * unsuitable.
     */
    private double potentialNominalPower(Surface surface) {
        PhotovoltaicSystem pv =
                surface.getAttribute(PhotovoltaicPotentialProcessor.PHOTOVOLTAIC_SYSTEM);
        if (pv == null) {
            return 0;
        }
        return pv.getNominalPower();
    }

    @Override
    protected void display(WeldaNorModel unitProcessed) {}

    /**
     * Builds the three charts and four surface maps and registers them with the controllers. It
     * must run before calculatePotential or resetResults use allMaps.
     */
    @Override
    protected void initGraphicsUI() {
        super.initGraphicsUI();
        suitabilityGraph =
                new GraphicCategories(TECHNICAL_SUITABILITY, "Usage", this::getLocation);
        nominalPowerGraph = new GraphicCategoriesOtherVariables("Potential Nominal Power", "Usage",
                "kWp", "Nominal Power", this::getLocation);
        yieldGraph = new GraphicCategoriesOtherVariables("Potential Yield", "Usage", "MWh/a",
                "Yield", this::getLocation);
        // Turns off the area number and building CSV export for the suitability chart only.
        suitabilityGraph.disableAreaNumber();
        suitabilityGraph.disableCSVBuildingExport();

        // TECHNICAL SUITABILITY
        Maps<Surface> technicalFeasabilityMap = new MapsBoundarySurfaceUnit(TECHNICAL_SUITABILITY);
        Maps<Surface> pvNominalPowerMap = new MapsBoundarySurfaceUnit("PV nominal power");
        Maps<Surface> pvYieldMap = new MapsBoundarySurfaceUnit("PV energy yield");
        Maps<Surface> financialFeasibility = new MapsBoundarySurfaceUnit(FINANCIAL_FEASIBILITY);
        allMaps = Arrays.asList(pvNominalPowerMap, pvYieldMap, financialFeasibility,
                technicalFeasabilityMap);
        technicalFeasabilityMap.initValues(technicalFeasabilityMap.getRaster(), 0, 1,
                TECHNICAL_SUITABILITY, "");
        technicalFeasabilityMap.initValues(technicalFeasabilityMap.getBuildingView(), 0, 1,
                TECHNICAL_SUITABILITY, "");
        technicalFeasabilityMap.initDensity(TECHNICAL_SUITABILITY, "", 0.2, 0.3, 0.5, 1);
        technicalFeasabilityMap.setValueFunction(bsu -> {
            // Maps each surface to 1 or 0 and also counts the suitable ones into
            // totalSuitableSurfaces.
            int suitable = isSuitableForPV(bsu) ? 1 : 0;
            totalSuitableSurfaces.set(totalSuitableSurfaces.get() + suitable);
            return (double) suitable;
        });
        // Raster and density are weighted by each surface's exposed area, so large roofs count
        // more than small ones.
        technicalFeasabilityMap.getDensity().setScaling(Surface::getSunWindExposedArea);
        technicalFeasabilityMap.getRaster().setScaling(Surface::getSunWindExposedArea);
        technicalFeasabilityMap.views(v -> v.setGradient(ColorGradient.TRAFFICLIGHT));

        // PV POTENTIAL NOMINAL POWER
        pvNominalPowerMap.initValues(pvNominalPowerMap.getRaster(), 0, 1,
                "PV potential nominal power density", "MWp/ha");
        pvNominalPowerMap.initValues(pvNominalPowerMap.getBuildingView(), 0, 25,
                "PV potential nominal power", "kWp");
        pvNominalPowerMap.initDensity("PV potential nominal power density", "MWp/ha", 0.2, 0.3,
                0.5, 1);
        pvNominalPowerMap.setValueFunction(bsu -> {
            // Unsuitable surfaces contribute 0 kWp to both the map and the running total.
            double potentialNominalPower = isSuitableForPV(bsu) ? potentialNominalPower(bsu) : 0;
            totalPotentialPower.set(totalPotentialPower.get() + potentialNominalPower);
            return potentialNominalPower;
        });
        pvNominalPowerMap.getRaster().setScaling(b -> 10.);
        pvNominalPowerMap.getDensity().setScaling(b -> 10.);
        pvNominalPowerMap.views(v -> v.setGradient(ColorGradient.AUTUMN));

        // PV POTENTIAL YIELD
        pvYieldMap.initValues(pvYieldMap.getRaster(), 0, 1,
                "PV potential energy yield density", "MWh/(ha·a)");
        pvYieldMap.initValues(pvYieldMap.getBuildingView(), 0, 25,
                "PV potential energy yield", "MWh/a");
        pvYieldMap.initDensity("PV potential energy yield density", "MWh/(ha·a)", 0.2, 0.3, 0.5, 1);
        pvYieldMap.setValueFunction(bsu -> {
            // Same pattern as the nominal power map, summing MWh/a into totalPotentialYield.
            double potentialYield = isSuitableForPV(bsu) ? potentialYieldMWh(bsu) : 0;
            totalPotentialYield.set(totalPotentialYield.get() + potentialYield);
            return potentialYield;
        });
        pvYieldMap.getRaster().setScaling(b -> 10.);
        pvYieldMap.getDensity().setScaling(b -> 10.);
        pvYieldMap.views(v -> v.setGradient(ColorGradient.AUTUMN));

        // FINANCIAL FEASIBILITY
        financialFeasibility.initValues(financialFeasibility.getRaster(), 0, 1,
                FINANCIAL_FEASIBILITY, "");
        financialFeasibility.initValues(financialFeasibility.getBuildingView(), 0, 1,
                FINANCIAL_FEASIBILITY, "");
        financialFeasibility.initDensity(FINANCIAL_FEASIBILITY, "", 0.2, 0.3, 0.5, 1);
        // 1 for a feasible investment, 0 when the investment is infeasible or missing. This map
        // adds to no counter.
        financialFeasibility.setValueFunction(bsu -> {
            PhotovoltaicInvestment pv =
                    bsu.getAttribute(PhotovoltaicPotentialProcessor.PHOTOVOLTAIC_INVESTMENT);
            if (pv == null) {
                return 0.;
            }
            return pv.isFeasible() ? 1. : 0.;
        });
        financialFeasibility.getDensity().setScaling(Surface::getSunWindExposedArea);
        financialFeasibility.getRaster().setScaling(Surface::getSunWindExposedArea);
        financialFeasibility.views(v -> v.setGradient(ColorGradient.TRAFFICLIGHT));

        // Charts go to the graphic controller and maps to the map controller, in the order of
        // allMaps.
        graphics.getGraphicController().addGraphic(suitabilityGraph, nominalPowerGraph, yieldGraph);
        for (Maps<Surface> map : allMaps) {
            graphics.getMapController().addGraphic(map);
        }
    }

    /**
     * Map state is only cleared when graphics exist. Charts and counters are not touched here.
     */
    @Override
    protected void resetResults() {
        if (graphics != null) {
            for (Maps<Surface> map : allMaps) {
                map.reset();
            }
        }
    }

    /**
     * Stores the model for later parameter-driven refreshes, adds each non-excluded zone to the
     * map and fills the charts per building usage from its suitable surfaces.
     */
    @Override
    protected void displayResults(WeldaNorModel model) {
        if (graphics != null) {
            resultModel = model;
            for (WeldaNorBuilding building : model.getWeldaNorBuildings()) {
                // Add to map
                for (WeldaNorBuildingPart part : building.getWeldaNorBuildingParts()) {
                    for (Zone zone : part.getZones()) {
                        if (zone.isExcluded()) {
                            continue;
                        }
                        graphics.getMapController().addBuilding(zone);
                        graphics.getGraphicController().add(part.getGmlId());
                        for (Surface s : zone.getSurfaces()) {
                            if (!isSuitableForPV(s)) {
                                continue;
                            }
                            String usage = part
                                    .getAttribute(BuildingPartAttribute.BUILDING_FUNCTION);
                            add(suitabilityGraph, usage);
                            add(nominalPowerGraph, usage, potentialNominalPower(s));
                            add(yieldGraph, usage, potentialYieldMWh(s));
                        }
                    }
                }
            }

            // Add to export
            graphics.addToExport(model);
        }
    }

    /**
     * Per-zone summary columns. A zone is suitable if any of its surfaces is. The sums return null
     * rather than 0 when no surface is suitable, which keeps "not suitable" apart from "zero
     * potential".
     */
    @Override
    public List<CSVData<Zone>> buildingResults() {
        List<CSVData<Zone>> result = new ArrayList<>();
        result.add(new CSVData<>("Suitability", bdg -> {
            for (Surface bsu : bdg.getSurfaces()) {
                if (isSuitableForPV(bsu)) {
                    return "Yes";
                }
            }
            return "No";
        }));
        result.add(new CSVData<>("PV Potential Nominal Power [kWp]", bdg -> {
            double pot = 0;
            boolean isSuitable = false;
            for (Surface bsu : bdg.getSurfaces()) {
                if (isSuitableForPV(bsu)) {
                    isSuitable = true;
                    pot += potentialNominalPower(bsu);
                }
            }
            return isSuitable ? pot : null;
        }));
        result.add(new CSVData<>("PV Potential Yield [MWh/a]", bdg -> {
            float yield = 0;
            boolean isSuitable = false;
            for (Surface bsu : bdg.getSurfaces()) {
                if (isSuitableForPV(bsu)) {
                    isSuitable = true;
                    // Yield is summed into a float, unlike nominal power, which is summed as a
                    // double.
                    yield += potentialYieldMWh(bsu);
                }
            }
            return isSuitable ? yield : null;
        }));
        return result;
    }

    /**
     * Per-surface versions of the same three columns. Power and yield are null for unsuitable
     * surfaces.
     */
    @Override
    public List<CSVData<Surface>> surfaceResults() {
        List<CSVData<Surface>> result = new ArrayList<>();
        result.add(new CSVData<>("Suitability", surface -> isSuitableForPV(surface) ? "Yes" : "No"));
        result.add(new CSVData<>("PV Potential Nominal Power [kWp]",
                surface -> isSuitableForPV(surface) ? potentialNominalPower(surface) : null));
        result.add(new CSVData<>("PV Potential Yield [MWh/a]",
                surface -> isSuitableForPV(surface) ? potentialYieldMWh(surface) : null));
        return result;
    }



    /**
     * Parameters are edited through this custom pane, which is why shallDisplayPropertySheet
     * returns false.
     */
    public Optional<Pane> createSpecialParametersGui() {
        return Optional.of(new PhotovoltaicPotentialSpecialParametersGui(this));
    }

    public boolean shallDisplayPropertySheet() {
        return false;
    }

    public int getMinimumFacadeInsolation() {
        return pvProperties.getMinimumFacadeInsolation();
    }

    /**
     * Like the other setters, it refreshes the display only when the value changes.
     */
    public void setMinimumFacadeInsolation(int minimumFacadeInsolation) {
        if (minimumFacadeInsolation != getMinimumFacadeInsolation()) {
            pvProperties.setMinimumFacadeInsolation(minimumFacadeInsolation);
            calculatePotential();
        }
    }

}
