/*
 * Top-level object of the script's JSON input: rounded ambient temperatures under
 * ambient_temperature and the building records, found by Jackson through getBuildings, under
 * buildings.
 */
package eu.weldanor.energy.grid;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

public class EnergyGridPythonDataset {
	@JsonProperty("ambient_temperature")
	private double[] ambientTemperature;
	private List<EnergyGridBuildingData> buildings;

	public double[] getAmbientTemperature() {
		return ambientTemperature;
	}

	public void setAmbientTemperature(double[] ambientTemperature) {
		this.ambientTemperature = ambientTemperature;
	}

	/**
	 * Creates the list on first call, so callers can add to it directly and a dataset with no
	 * buildings is written as an empty array rather than null.
	 */
	public List<EnergyGridBuildingData> getBuildings() {
		if (buildings == null) {
			buildings = new ArrayList<>();
		}
		return buildings;
	}
}
