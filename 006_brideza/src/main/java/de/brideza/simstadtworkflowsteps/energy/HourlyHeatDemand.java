/*
 * Computes hourly space heating demand for each model from its ambient temperature series, then
 * writes a model-wide CSV and, optionally, one file per building part. The weather data set
 * attribute supplies the temperatures to an HourlyHeatDemandVDI4710 instance that is run on the
 * model. That same instance goes to the writers, which combine its times and daily temperatures
 * with the arrays stored on the model and zones. The display method turns the model totals into
 * the two charts created in initGraphicsUI.
 */
package de.brideza.simstadtworkflowsteps.energy;

import de.pelvera.stuttgart.weldanor2.buildingenergymodels.HourlyHeatDemandVDI4710;
import de.pelvera.stuttgart.weldanor2.datastructure.WeldaNorBuilding;
import de.pelvera.stuttgart.weldanor2.datastructure.WeldaNorBuildingPart;
import de.pelvera.stuttgart.weldanor2.datastructure.WeldaNorModel;
import de.pelvera.stuttgart.weldanor2.datastructure.Zone;
import de.pelvera.stuttgart.weldanor2.datastructure.weather.AmbientTemperature;
import de.pelvera.stuttgart.weldanor2.datastructure.weather.WeatherDataSet;
import de.pelvera.stuttgart.weldanor2.utils.UTF8WithBOM;

import eu.weldanor.graphics.WorkflowStepWithWeldaNorGraphics;
import eu.weldanor.graphics.charts.Graphic;
import eu.weldanor.graphics.charts.GraphicLineChart;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Locale;
import java.util.stream.Stream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HourlyHeatDemand extends WorkflowStepWithWeldaNorGraphics<WeldaNorModel, WeldaNorModel, Void> {
	private static final Logger logger = LoggerFactory.getLogger(HourlyHeatDemand.class);

	private GraphicLineChart loadDurationCurve, heatDemandCurve;

	/**
	 * When true, writeOutputFiles also writes one tab-separated .prn file per included building
	 * part.
	 */
	private boolean oneFilePerBuilding = false;

	@Override
	protected Stream<WeldaNorModel> stream(Stream<WeldaNorModel> models) throws Exception {
		return models.map(model -> {
			setProgress(0);
			// Requires a WeatherDataSet under WEATHER_DATA; an object of another type makes the
			// cast throw ClassCastException.
			WeatherDataSet weatherDataSet = (WeatherDataSet) model.getAttribute(WeatherDataSet.WEATHER_DATA);
			AmbientTemperature ambientTemperature = weatherDataSet.getAmbientTemperature();
			HourlyHeatDemandVDI4710 degreeDaysMethod = new HourlyHeatDemandVDI4710(ambientTemperature);
			// Must run before writing, because the writers read the arrays this leaves on the
			// model and its zones.
			degreeDaysMethod.executeFor(model);
			writeOutputFiles(model, degreeDaysMethod, ambientTemperature);
			setProgress(1);
			return model;
		});
	}

	private void writeModelCSV(WeldaNorModel model, Path hourlyResultsCsvPath,
			HourlyHeatDemandVDI4710 degreeDaysMethod, AmbientTemperature ambientTemperature) {
		String desiredStringFormat = "yyyy-MM-dd HH:mm:ss";
		DateTimeFormatter dateTimeFormatter = DateTimeFormatter.ofPattern(desiredStringFormat);
		try (PrintWriter csv = new UTF8WithBOM(hourlyResultsCsvPath)) {
			writeModelCSVHeader(csv, desiredStringFormat);
			writeModelCSVRows(model, csv, dateTimeFormatter, degreeDaysMethod, ambientTemperature);
		} catch (IOException ex) {
			// Only opening the file can throw IOException here, since PrintWriter records write
			// errors instead of throwing.
			logger.error("Couldn’t write hourly values in '{}'", hourlyResultsCsvPath, ex);
		}
	}

	private void writeModelCSVRows(WeldaNorModel model, PrintWriter csv, DateTimeFormatter dateTimeFormatter,
			HourlyHeatDemandVDI4710 degreeDaysMethod, AmbientTemperature ambientTemperature) {
		// hourOfTheYear advances in step with getTimes(); each hourly array must be at least that
		// long, or the loop throws ArrayIndexOutOfBoundsException.
		int hourOfTheYear = 0;
		double[] hourlyTemperatures = ambientTemperature.getValues();
		double[] dailyTemperatures = degreeDaysMethod.getDailyTemperatures();
		double[] totalHourlyDemand = model.getAttribute(HourlyHeatDemandVDI4710.TOTAL_HOURLY_SPACE_HEATING);
		double[] loadDurationCurveValues = model.getAttribute(HourlyHeatDemandVDI4710.TOTAL_SPACE_HEATING_LOAD_DURATION_CURVE);

		for (LocalDateTime time : degreeDaysMethod.getTimes()) {
			// Daily temperatures are indexed by day of year minus one, e.g. with times from 1
			// January 00:00, 2 January 05:00 is hour 29 and daily index 1. This printf uses the
			// default locale.
			csv.printf("%s;%d;%d;%.1f;%.1f;%.1f;%.1f%n",
					dateTimeFormatter.format(time),
					hourOfTheYear,
					time.getHour(),
					hourlyTemperatures[hourOfTheYear],
					dailyTemperatures[time.getDayOfYear() - 1],
					totalHourlyDemand[hourOfTheYear],
					loadDurationCurveValues[hourOfTheYear]);
			hourOfTheYear++;
		}
	}

	private void writeModelCSVHeader(PrintWriter csv, String desiredStringFormat) {
		csv.printf("%s;%s;%s;%s;%s;%s;%s%n", "Time", "Hour of the year", "Hour", "Ambient temperature", "Daily temperature", "Hourly demand", "Load Duration Curve");
		// The second row gives the units, and the time column shows its own pattern, e.g.
		// [yyyy-MM-dd HH:mm:ss].
		csv.printf("%s;%s;%s;%s;%s;%s;%s%n", "[" + desiredStringFormat + "]", "[hoy]", "[h]", "[°C]", "[°C]", "[kWh/h]", "[kWh/h]");
	}

	void writeOutputFiles(WeldaNorModel model, HourlyHeatDemandVDI4710 degreeDaysMethod, AmbientTemperature ambientTemperature) {
		Path modelHourlyResultsCsvPath = getLocation().resolve(model.getCityName() + "_hourly_demand.csv");
		writeModelCSV(model, modelHourlyResultsCsvPath, degreeDaysMethod, ambientTemperature);

		// This counts building parts, not buildings, and serves as the progress denominator.
		int buildingCount = model.getBuildingPartCount();
		if (isOneFilePerBuilding()) {
			int counter = 0;
			for (WeldaNorBuilding building : model.getWeldaNorBuildings()) {
				int partIndex = 0;
				for (WeldaNorBuildingPart part : building.getWeldaNorBuildingParts()) {
					if (part.isExcluded()) {
						continue;
					}
					Zone zone = part.getZones().get(0);
					// The first included part of a building gets no suffix and later ones get _1,
					// _2, e.g. building B with three parts writes B, B_1 and B_2 files. Excluded
					// parts use no index.
					String partSuffix = partIndex == 0 ? "" : "_" + partIndex;
					partIndex++;
					Path hourlyResultsPRNPath = getLocation().resolve(building.getGmlId() + partSuffix + "_hourly_demand.prn");
					writeBuildingHourlyResults(zone, hourlyResultsPRNPath);
					// Progress is reported before counting, e.g. four parts give 0, 0.25, 0.5 and
					// 0.75; stream sets 1 afterwards.
					setProgress(1.f * counter / buildingCount);
					counter++;
				}
			}
		}
	}

	private void writeBuildingHourlyResults(Zone zone, Path hourlyResultsPRNPath) {
		double[] hourlyDemand = zone.getAttribute(HourlyHeatDemandVDI4710.HOURLY_SPACE_HEATING);
		double[] loadDurationCurveValues = zone.getAttribute(HourlyHeatDemandVDI4710.SPACE_HEATING_LOAD_DURATION_CURVE);
		try (BufferedWriter bw = Files.newBufferedWriter(hourlyResultsPRNPath)) {
			bw.write("# HOY\tHeat Demand\tLoad duration curve");
			bw.newLine();
			bw.write("# [h]\t[kWh / h]\t[kWh / h]");
			bw.newLine();
			// Writes exactly 8760 rows numbered 1 to 8760, one per hour of a 365-day year, so both
			// zone arrays need at least that many values.
			for (int hourOfTheYear = 0; hourOfTheYear < 8760; hourOfTheYear++) {
				bw.write(String.format(Locale.US, "%d\t%.1f\t%.1f%n",
						hourOfTheYear + 1,
						hourlyDemand[hourOfTheYear],
						loadDurationCurveValues[hourOfTheYear]));
			}
		} catch (IOException ex) {
			logger.error("Couldn’t write hourly values in '{}'", hourlyResultsPRNPath, ex);
		}
	}

	@Override
	protected void display(WeldaNorModel model) {
		double[] loadDurationCurveValues = model.getAttribute(HourlyHeatDemandVDI4710.TOTAL_SPACE_HEATING_LOAD_DURATION_CURVE);
		double[] hourlyHeatDemand = model.getAttribute(HourlyHeatDemandVDI4710.TOTAL_HOURLY_SPACE_HEATING);
		int hours = loadDurationCurveValues.length;
		// One point per whole day, e.g. 8760 hours give 365 points at x = 1, 25, …, 8737. Each
		// point pairs the curve value at the day's first hour with the sum of its 24 demands.
		for (int day = 0; day < hours / 24; day++) {
			int hourOfTheYearAtMidnight = day * 24;
			double totalDailyDemand = 0;
			for (int hour = 0; hour < 24; hour++) {
				totalDailyDemand += hourlyHeatDemand[hourOfTheYearAtMidnight + hour];
			}
			add(loadDurationCurve, hourOfTheYearAtMidnight + 1, loadDurationCurveValues[hourOfTheYearAtMidnight]);
			add(heatDemandCurve, hourOfTheYearAtMidnight + 1, totalDailyDemand);
		}
		// Closes the duration curve at x = hours with its last value; an empty curve makes the
		// index negative, and the call throws.
		add(loadDurationCurve, hours, loadDurationCurveValues[hours - 1]);
	}

	@Override
	protected void initGraphicsUI() {
		super.initGraphicsUI();
		loadDurationCurve = new GraphicLineChart(1, this::getLocation, "Load duration curve", "Hours", "Heat demand", "kWh / h");
		heatDemandCurve = new GraphicLineChart(1, this::getLocation, "Heat demand curve", "Hours", "Heat demand", "kWh / h");
		graphics.getGraphicController().addGraphic(new Graphic[] { heatDemandCurve, loadDurationCurve });
	}

	public boolean isOneFilePerBuilding() {
		return oneFilePerBuilding;
	}

	public void setOneFilePerBuilding(boolean oneFilePerBuilding) {
		this.oneFilePerBuilding = oneFilePerBuilding;
	}
}
