/*
 * Runs a heat storage calculation on each model in the stream and writes per-zone results to a
 * semicolon-separated CSV in the step's location. For each model, a new HeatStorageProcessor is
 * built from the five configurable parameters and run. The HeatStorageValues on the first zone of
 * each included building part are then written out together with those parameters. The processor
 * is created inside the lazy map, so parameter changes made before the stream is consumed apply to
 * it.
 */
package de.brideza.simstadtworkflowsteps.energy;

import de.pelvera.stuttgart.weldanor2.buildingenergymodels.HeatStorageProcessor;
import de.pelvera.stuttgart.weldanor2.buildingenergymodels.HeatStorageValues;
import de.pelvera.stuttgart.weldanor2.datastructure.WeldaNorBuilding;
import de.pelvera.stuttgart.weldanor2.datastructure.WeldaNorBuildingPart;
import de.pelvera.stuttgart.weldanor2.datastructure.WeldaNorModel;
import de.pelvera.stuttgart.weldanor2.datastructure.Zone;
import de.brideza.hierarchicworkflow.WorkflowStep;

import java.io.BufferedWriter;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Locale;
import java.util.stream.Stream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HeatStorageSimulation extends WorkflowStep<WeldaNorModel, WeldaNorModel, Void> {
	private static final Logger logger = LoggerFactory.getLogger(HeatStorageSimulation.class);

	/**
	 * These parameters go to the processor and are repeated in every CSV row; the header gives
	 * their units as hours, hours, kelvin, cubic metres and litres per person per day.
	 */
	private int restrictedTime = 1;
	private int bridgingTime = 4;
	private int temperatureSpread = 10;
	private double storageSize = 1.005309649;
	private double tWWperPerson = 60.0;

	@Override
	protected Stream<WeldaNorModel> stream(Stream<WeldaNorModel> models) throws Exception {
		return models.map(model -> {
			setProgress(-1);
			HeatStorageProcessor processor = new HeatStorageProcessor(restrictedTime, bridgingTime, temperatureSpread,
					storageSize, tWWperPerson);
			// Must run before writing, since the writer reads each zone's HEAT_STORAGE attribute.
			processor.executeFor(model);
			writeHeatStorageOutputFiles(model);
			setProgress(1);
			return model;
		});
	}

	private void writeHeatStorageOutputFiles(WeldaNorModel model) {
		// The output is named after the city, e.g. city Foo gives Foo_heatStorageValues.csv, and
		// Files.newBufferedWriter truncates any existing file of that name.
		Path outputPath = getLocation().resolve(model.getCityName() + "_heatStorageValues.csv");
		writeBuildingHourlyResults(model, outputPath);
	}

	private void writeBuildingHourlyResults(WeldaNorModel model, Path outputPath) {
		try (BufferedWriter bw = Files.newBufferedWriter(outputPath)) {
			bw.write("# GML-ID;Qtmax in [kW];Pmax WP in [kW];Qtdiff in [kW];Restricted time in [h];Bridging time in [h];Relevant time in [h];Temperature spread in [K];Water in [l];Storage size in [m³];Number of storages;30l rule equivalent;TWW per person in [l/d];Number of occupants;Alternative storage size in [m³];Alternative number of storages;");
			bw.newLine();
			for (WeldaNorBuilding b : model.getWeldaNorBuildings()) {
				for (WeldaNorBuildingPart part : b.getWeldaNorBuildingParts()) {
					// Excluded parts get no row, and only the first zone of an included part is
					// reported; a part with no zones makes get(0) throw.
					if (part.isExcluded()) {
						continue;
					}
					Zone zone = part.getZones().get(0);
					HeatStorageValues heatStorageValues = zone.getAttribute(HeatStorageValues.HEAT_STORAGE);
					// Locale.US keeps '.' as the decimal separator, distinct from the ';' field
					// separator. The sixteen fields match the header, and storage size uses three
					// decimals, e.g. 1.005 for the default.
					bw.write(String.format(Locale.US,
							"%s;%.1f;%.1f;%.1f;%d;%d;%d;%d;%.1f;%.3f;%.1f;%.1f;%.1f;%d;%.1f;%.1f%n",
							zone.getGmlId(),
							heatStorageValues.getQtMax(),
							heatStorageValues.getpMaxWP(),
							heatStorageValues.getQtDiff(),
							getRestrictedTime(),
							getBridgingTime(),
							heatStorageValues.getRelevantTime(),
							getTemperatureSpread(),
							heatStorageValues.getWater(),
							getStorageSize(),
							heatStorageValues.getNumberOfStorages(),
							heatStorageValues.getRuleEquivalent30l(),
							gettWWperPerson(),
							zone.getNumberOfOccupants(),
							heatStorageValues.getAlternativeStorageSize(),
							heatStorageValues.getAlternativeNumberOfStorages()
						)
					);
				}
			}
		} catch (IOException ex) {
			// A failed write is only logged, and the model still continues down the stream.
			logger.error("Couldn’t write hourly values in '{}'", outputPath, ex);
		}
	}

	@Override
	protected void resetResults() {

	}

	@Override
	protected void displayResults(WeldaNorModel processedUnit) {

	}

	public int getRestrictedTime() {
		return restrictedTime;
	}

	public void setRestrictedTime(int restrictedTime) {
		this.restrictedTime = restrictedTime;
	}

	public int getBridgingTime() {
		return bridgingTime;
	}

	public void setBridgingTime(int bridgingTime) {
		this.bridgingTime = bridgingTime;
	}

	public int getTemperatureSpread() {
		return temperatureSpread;
	}

	public void setTemperatureSpread(int temperatureSpread) {
		this.temperatureSpread = temperatureSpread;
	}

	public double getStorageSize() {
		return storageSize;
	}

	public void setStorageSize(double storageSize) {
		this.storageSize = storageSize;
	}

	public double gettWWperPerson() {
		return tWWperPerson;
	}

	public void settWWperPerson(double tWWperPerson) {
		this.tWWperPerson = tWWperPerson;
	}
}
