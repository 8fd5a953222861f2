/*
 * Holds district heating parameters in builder style. create sets the two paths, and each with
 * method sets one value and returns the same instance, so calls chain. Defaults are no Stanet
 * simulation, supply 90 and return 55. Every other numeric or coordinate field stays null until
 * set, and the processor reads all fields through the getters.
 */
package eu.weldanor.districtgraph;

import java.nio.file.Path;

public class DistrictHeatingConfig
{

	private Path globalCachePath;
	private Path storeLocation;
	/**
	 * Defaults to false, so simulation is off unless enabled explicitly.
	 */
	private boolean withStanetSimulation = false;
	private Integer supplyTemperature = 90;
	private Integer returnTemperature = 55;
	private Float supplyPressure;
	private Float returnPressure;
	private Float pipeCostAlongRoad;
	private Float pipeCostNotAlongRoad;
	private Float pipeCostCrossingBuilding;
	/**
	 * No default: this must be set before processing, since the nominal-power calculation divides
	 * by it.
	 */
	private Integer fullLoadHours;
	/**
	 * Coordinates are kept as strings and handed on unparsed; longitude and latitude have separate
	 * setters.
	 */
	private String powerPlantLatitude;
	private String powerPlantLongitude;

	/**
	 * Only entry point for construction, since the constructor is private; the two paths cannot be
	 * changed afterwards.
	 */
	public static DistrictHeatingConfig create(Path globalCachePath, Path storeLocation) {
		DistrictHeatingConfig districtHeatingConfig = new DistrictHeatingConfig();
		districtHeatingConfig.globalCachePath = globalCachePath;
		districtHeatingConfig.storeLocation = storeLocation;
		return districtHeatingConfig;
	}

	private DistrictHeatingConfig()
	{
	}

	public DistrictHeatingConfig withStanetSimulation(boolean withStanetSimulation)
	{
		this.withStanetSimulation = withStanetSimulation;
		return this;
	}

	/**
	 * Boxed Integer, so passing null replaces the default of 90 with null.
	 */
	public DistrictHeatingConfig withSupplyTemperature(Integer supplyTemperature)
	{
		this.supplyTemperature = supplyTemperature;
		return this;
	}

	public DistrictHeatingConfig withReturnTemperature(Integer returnTemperature)
	{
		this.returnTemperature = returnTemperature;
		return this;
	}

	/**
	 * Null by default; supply and return pressure are set independently.
	 */
	public DistrictHeatingConfig withSupplyPressure(Float supplyPressure)
	{
		this.supplyPressure = supplyPressure;
		return this;
	}

	public DistrictHeatingConfig withReturnPressure(Float returnPressure)
	{
		this.returnPressure = returnPressure;
		return this;
	}

	/**
	 * Each of the three pipe costs is separate and null until set.
	 */
	public DistrictHeatingConfig withPipeCostAlongRoad(Float pipeCostAlongRoad)
	{
		this.pipeCostAlongRoad = pipeCostAlongRoad;
		return this;
	}

	public DistrictHeatingConfig withPipeCostNotAlongRoad(Float pipeCostNotAlongRoad)
	{
		this.pipeCostNotAlongRoad = pipeCostNotAlongRoad;
		return this;
	}

	public DistrictHeatingConfig withPipeCostCrossingBuilding(Float pipeCostCrossingBuilding)
	{
		this.pipeCostCrossingBuilding = pipeCostCrossingBuilding;
		return this;
	}

	public DistrictHeatingConfig withFullLoadHours(Integer fullLoadHours)
	{
		this.fullLoadHours = fullLoadHours;
		return this;
	}

	public DistrictHeatingConfig withPowerPlantLatitude(String powerPlantLatitude)
	{
		this.powerPlantLatitude = powerPlantLatitude;
		return this;
	}

	public DistrictHeatingConfig withPowerPlantLongitude(String powerPlantLongitude)
	{
		this.powerPlantLongitude = powerPlantLongitude;
		return this;
	}

	public Integer getFullLoadHours()
	{
		return fullLoadHours;
	}

	public Path getGlobalCachePath()
	{
		return globalCachePath;
	}

	public Float getPipeCostAlongRoad()
	{
		return pipeCostAlongRoad;
	}

	public Float getPipeCostCrossingBuilding()
	{
		return pipeCostCrossingBuilding;
	}

	public Float getPipeCostNotAlongRoad()
	{
		return pipeCostNotAlongRoad;
	}

	public String getPowerPlantLatitude()
	{
		return powerPlantLatitude;
	}

	public String getPowerPlantLongitude()
	{
		return powerPlantLongitude;
	}

	public Float getReturnPressure()
	{
		return returnPressure;
	}

	public Integer getReturnTemperature()
	{
		return returnTemperature;
	}

	public Path getStoreLocation() {
		return storeLocation;
	}

	public Float getSupplyPressure()
	{
		return supplyPressure;
	}

	public Integer getSupplyTemperature()
	{
		return supplyTemperature;
	}

	public boolean isWithStanetSimulation()
	{
		return withStanetSimulation;
	}

}
