/*
 * Generates load profiles for each model that passes through the workflow step, then writes the
 * results and shows them. `stream` runs a `LoadProfileGenerator` built from the `from`/`to`
 * fields, `csvResolution` and the output location. It then writes a load duration curve CSV, but
 * only when the date range spans a full year. It also writes a per-city log of the buildings
 * excluded from processing. `initGraphicsUI` creates the line chart and the building map, and
 * `display` later plots the model's buildings and curve into them.
 */
package de.brideza.simstadtworkflowsteps.energy;

import de.pelvera.stuttgart.weldanor2.datastructure.WeldaNorBuilding;
import de.pelvera.stuttgart.weldanor2.datastructure.WeldaNorBuildingPart;
import de.pelvera.stuttgart.weldanor2.datastructure.WeldaNorModel;
import de.pelvera.stuttgart.weldanor2.datastructure.Zone;
import de.pelvera.stuttgart.weldanor2.datastructure.energy.LoadDurationCurve;
import de.pelvera.stuttgart.weldanor2.energy.loadprofile.LoadProfileGenerator;

import eu.weldanor.graphics.ColorGradient;
import eu.weldanor.graphics.WorkflowStepWithWeldaNorGraphics;
import eu.weldanor.graphics.charts.GraphicLineChart;
import eu.weldanor.graphics.maps.MapsWeldaNorBuilding;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.Locale;
import java.util.stream.Stream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LoadProfileGeneratorStep extends WorkflowStepWithWeldaNorGraphics<WeldaNorModel, WeldaNorModel, Void> {

    private static final String ELECTRICAL_CONSUMPTION = "Electrical consumption";
    /**
     * The default locale picks the decimal mark in the CSV (for example a comma under a German
     * locale), so a semicolon separates the columns instead.
     */
    private static final Locale CSV_LOCALE = Locale.getDefault();
    private static final String CSV_SEPARATOR = ";";
    private static final String WRITE_ERROR_MSG = "Could not write CSV output file.";

    private static final Logger logger = LoggerFactory.getLogger(LoadProfileGeneratorStep.class);

    /**
     * The defaults span one whole calendar year, so the load duration curve is exported unless the
     * range is changed.
     */
    private LocalDate from = LocalDate.of(2023,1,1);
    private LocalDate to = LocalDate.of(2023,12,31);

    private LoadProfileGenerator.LoadProfileCsvResolution csvResolution = LoadProfileGenerator.LoadProfileCsvResolution.HOURLY;

    private GraphicLineChart loadDurationCurve;

    protected Stream<WeldaNorModel> stream(Stream<WeldaNorModel> inputs) throws Exception {
        return inputs.map(model -> {
            // Progress is set to -1 while the generator runs, and to 1 once this model is done.
            setProgress(-1);

            // The hour count comes from the year of `from`: 2023 gives 365 * 24 = 8760, and a leap
            // year gives 8784.
            int hoursPerYear = from.lengthOfYear() * 24;

            LoadProfileGenerator generator = new LoadProfileGenerator(from, to, csvResolution, getLocation());
            generator.executeFor(model);

            exportLoadDurationCurveIfAvailable(model, getLocation(), hoursPerYear);

            // print log
            Path logFile = getLocation().resolve(model.getCityName() + ".log");
            // The log goes to `<cityName>.log` in the output location. A write failure is only
            // logged, and the model is still returned.
            try (PrintWriter logWriter = new PrintWriter(Files.newBufferedWriter(logFile))) {
                model.printBuildingsExcludedFromProcessing(logWriter);
            } catch (IOException e) {
                logger.error("Writing log failed!", e);
            }

            setProgress(1);
            return model;
        });
    }

    // The load duration curve is only exported when the period covers exactly one year
    private void exportLoadDurationCurveIfAvailable(WeldaNorModel model, Path outputPath, int hoursPerYear) {
        // `to` is inclusive, hence the `plusDays(1)`. For 2023-01-01 to 2023-12-31 this gives 365
        // days * 24 = 8760, which matches. For 2023-07-01 to 2024-06-30 it gives 366 * 24 = 8784,
        // which does not match, so nothing is exported. Any 365-day range in a non-leap `from`
        // year matches, whatever its start day. If `from` is after `to`, the result is negative
        // and never matches.
        long hours = ChronoUnit.DAYS.between(from, to.plusDays(1)) * 24;
        if (hours == hoursPerYear) {
            exportLoadDurationCurve(model, outputPath);
        }
    }

    private void exportLoadDurationCurve(WeldaNorModel model, Path outputFolder) {
        String basename = model.getCityName();
        Path csvPath = outputFolder.resolve(basename + "_load_duration_curve.csv");

        LoadDurationCurve loadDurationCurveValues = (LoadDurationCurve) model.getAttribute(LoadDurationCurve.LOAD_DURATION_CURVE);

        try (BufferedWriter bw = Files.newBufferedWriter(csvPath)) {
            bw.write("Index");
            bw.write(CSV_SEPARATOR);
            bw.write("Consumption [kWh/h]");
            bw.write('\n');
            // Rows are numbered from 1, and each value is written with two decimals in
            // `CSV_LOCALE`.
            for (int i = 0; i < loadDurationCurveValues.size(); i++) {
                bw.write("" + (i+1));
                bw.write(CSV_SEPARATOR);
                bw.write(String.format(CSV_LOCALE, "%.2f", loadDurationCurveValues.get(i)));
                bw.write('\n');
            }
            bw.flush();
        } catch (IOException ex) {
            logger.error(WRITE_ERROR_MSG, ex);
        }
        logger.info("{} has been written.", csvPath);
    }

    @Override
    protected void display(WeldaNorModel model) {
        // Every zone of every part of every building is added to the map as its own shape.
        for (WeldaNorBuilding building : model.getWeldaNorBuildings()) {
            for (WeldaNorBuildingPart part : building.getWeldaNorBuildingParts()) {
                for (Zone zone : part.getZones()) {
                    graphics.getMapController().addBuilding(zone);
                }
            }
        }

        LoadDurationCurve loadDurationCurveValues = (LoadDurationCurve) model.getAttribute(LoadDurationCurve.LOAD_DURATION_CURVE);
        if (loadDurationCurveValues != null) {
            // One point is plotted per day, taken at hours 0, 24, 48 and so on and drawn at x =
            // hour + 1. With 365 days this gives x = 1, 25, …, 8737.
            for (int day = 0; day < loadDurationCurveValues.getDaysPerYear(); day++) {
                int hourOfTheYear = day * 24;
                add(loadDurationCurve, hourOfTheYear + 1, loadDurationCurveValues.get(hourOfTheYear));
            }
            // The final point (x = 8760, value at index 8759 for a 365-day year) closes the curve
            // at its last hour.
            add(loadDurationCurve, loadDurationCurveValues.getHoursPerYear(), loadDurationCurveValues.get(loadDurationCurveValues.getHoursPerYear() - 1));
        }
    }

    @Override
    protected void initGraphicsUI() {
        super.initGraphicsUI();

        loadDurationCurve = new GraphicLineChart(1,
                this::getLocation,
                "Load duration curve",
                "Hours",
                ELECTRICAL_CONSUMPTION,
                "kW");

        MapsWeldaNorBuilding loadProfileMap = new MapsWeldaNorBuilding(ELECTRICAL_CONSUMPTION);
        loadProfileMap.setDescription("Electrical consumption in kWh/(m²·a)");
        loadProfileMap.getRaster().disable();
        loadProfileMap.getDensity().disable();
        // Map values are scaled over the range 0 to 200 kWh/(m²·a).
        loadProfileMap.initValues(loadProfileMap.getBuildingView(), 0, 200, ELECTRICAL_CONSUMPTION, "kWh/(m²·a)");
        // The yearly value is the sum of every entry in the zone's load profile divided by its
        // heated area. Zones without a profile give NaN. A zero area gives infinity or NaN through
        // double division rather than an exception.
        loadProfileMap.setValueFunction(zone -> {
            float[] loadProfile = zone.getAttribute(LoadProfileGenerator.LOAD_PROFILE);
            if (loadProfile == null) {
                return Double.NaN;
            }
            double yearlyElectricConsumption = 0;
            for (float quarterHourKWh : loadProfile) {
                yearlyElectricConsumption += quarterHourKWh;
            }
            return yearlyElectricConsumption / zone.getHeatedArea();
        });
        loadProfileMap.getBuildingView().setGradient(ColorGradient.ENERGIEAUSWEIS);

        // The chart and the map only appear once they are registered with their controllers.
        graphics.getGraphicController().addGraphic(loadDurationCurve);
        graphics.getMapController().addGraphic(loadProfileMap);
    }

    public LocalDate getFrom() {
        return from;
    }

    /**
     * No check is made against `to`. A range where `from` comes after `to` simply skips the curve
     * export.
     */
    public void setFrom(LocalDate from) {
        this.from = from;
    }

    public LocalDate getTo() {
        return to;
    }

    public void setTo(LocalDate to) {
        this.to = to;
    }

    public LoadProfileGenerator.LoadProfileCsvResolution getCsvResolution() {
        return csvResolution;
    }

    /**
     * The new resolution is used the next time `stream` builds a generator.
     */
    public void setCsvResolution(LoadProfileGenerator.LoadProfileCsvResolution csvResolution) {
        this.csvResolution = csvResolution;
    }
}
