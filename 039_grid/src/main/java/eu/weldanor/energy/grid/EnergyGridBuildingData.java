/*
 * Holds one building part's record in the JSON input that EnergyGridSimulation writes for its
 * Python residual-load script. EnergyGridSimulation creates an instance, fills it through the
 * setters and adds it to EnergyGridPythonDataset. Jackson then writes each field under the
 * snake_case name in its @JsonProperty annotation. Boxed fields stay null when the simulation has
 * no value for them, and the float arrays carry the per-step yearly series.
 */
package eu.weldanor.energy.grid;

import com.fasterxml.jackson.annotation.JsonProperty;

import de.pelvera.stuttgart.sektorsim.quarterarchetypes.processing.Quarterarchetype;

public class EnergyGridBuildingData {
	/**
	 * Set from the part's GML id, because the simulation writes one record per building part
	 * rather than one per building.
	 */
	@JsonProperty(value = "building_id")
	private String buildingId;

	@JsonProperty("address")
	private String address;

	@JsonProperty("geo_coordinate_x")
	private Double coordinateX;

	@JsonProperty("geo_coordinate_y")
	private Double coordinateY;

	/**
	 * One entry per element of the zone's occupants distribution, in the same order; null when the
	 * zone has no distribution.
	 */
	@JsonProperty("people_in_units")
	private int[] peopleInUnits;

	/**
	 * Sum of nominal power over all PV systems on the zone's surfaces; it stays null when no
	 * surface has one, and pv_production is then left null as well.
	 */
	@JsonProperty("nominal_pv_power")
	private Double nominalPVPower;

	/**
	 * Receives the part's PHYSICS_VARIANT attribute unchanged.
	 */
	@JsonProperty("status_forecast")
	private String forecastStatus;

	@JsonProperty("year_of_construction")
	private Integer yearOfConstruction;

	/**
	 * Copied from the part without a null check, so it is null whenever the part has no
	 * refurbishment year.
	 */
	@JsonProperty("year_of_refurbishment")
	private Integer yearOfRefursbishment;

	/**
	 * Annual space heating demand divided by heated area, e.g. 12000 over 150.0 gives 80.0.
	 */
	@JsonProperty("specific_space_heating_demand")
	private Double specificSpaceHeatingDemand;

	@JsonProperty("footprint_area")
	private Double footprintArea;

	@JsonProperty("total_outwall_area")
	private Double totalOutwallArea;

	@JsonProperty("total_shared_wall_area")
	private Double totalSharedWallArea;

	@JsonProperty("total_roof_area")
	private Double totalRoofArea;

	@JsonProperty("heated_area")
	private Double heatedArea;

	@JsonProperty("heated_volume")
	private Double heatedVolume;

	@JsonProperty("number_of_households")
	private Integer numberOfHouseholds;

	@JsonProperty("mean_u_value")
	private Double meanUValue;

	/**
	 * Hourly sums of the zone's 15-minute load profile, already rounded to two decimals before the
	 * JSON writer rounds again.
	 */
	@JsonProperty("building_electricity_demand")
	private float[] buildingElectricityDemand;

	@JsonProperty("th_heat_demand")
	private float[] thHeatDemand;

	/**
	 * Either the zone's hourly DHW usage or, when that is missing, the annual DHW demand spread
	 * evenly over 8760 hours; null if neither exists.
	 */
	@JsonProperty("th_heat_water_demand")
	private float[] thHeatWaterDemand;

	@JsonProperty("pv_production")
	private float[] pvProduction;

	/**
	 * Taken from the part's ARCHETYPE attribute and written with Jackson's default handling for
	 * its type, since only Double, double[] and float[] get custom serializers.
	 */
	@JsonProperty("quarter_archetype")
	private Quarterarchetype quarterArchetype;

	public void setQuarterArchetype(Quarterarchetype quarterArchetype) {
		this.quarterArchetype = quarterArchetype;
	}

	public Quarterarchetype getQuarterArchetype() {
		return quarterArchetype;
	}

	public String getBuildingId() {
		return buildingId;
	}

	public void setBuildingId(String buildingId) {
		this.buildingId = buildingId;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public Double getCoordinateX() {
		return coordinateX;
	}

	public void setCoordinateX(Double coordinateX) {
		this.coordinateX = coordinateX;
	}

	public Double getCoordinateY() {
		return coordinateY;
	}

	public void setCoordinateY(Double coordinateY) {
		this.coordinateY = coordinateY;
	}

	/**
	 * Array getters and setters pass the same array reference through, so changes made to the
	 * array after setting it appear in the written JSON.
	 */
	public int[] getPeopleInUnits() {
		return peopleInUnits;
	}

	public void setPeopleInUnits(int[] peopleInUnits) {
		this.peopleInUnits = peopleInUnits;
	}

	public Double getNominalPVPower() {
		return nominalPVPower;
	}

	/**
	 * Stores nominalPVPower; it is the only setter for the value that getNominalPVPower returns
	 * and that is written as nominal_pv_power.
	 */
	public void setPvPotential(Double nominalPVPower) {
		this.nominalPVPower = nominalPVPower;
	}

	public String getForecastStatus() {
		return forecastStatus;
	}

	public void setForecastStatus(String forecastStatus) {
		this.forecastStatus = forecastStatus;
	}

	public Integer getYearOfConstruction() {
		return yearOfConstruction;
	}

	public void setYearOfConstruction(Integer yearOfConstruction) {
		this.yearOfConstruction = yearOfConstruction;
	}

	public Integer getYearOfRefursbishment() {
		return yearOfRefursbishment;
	}

	public void setYearOfRefursbishment(Integer yearOfRefursbishment) {
		this.yearOfRefursbishment = yearOfRefursbishment;
	}

	public Double getSpecificSpaceHeatingDemand() {
		return specificSpaceHeatingDemand;
	}

	public void setSpecificSpaceHeatingDemand(Double specificSpaceHeatingDemand) {
		this.specificSpaceHeatingDemand = specificSpaceHeatingDemand;
	}

	public Double getFootprintArea() {
		return footprintArea;
	}

	public void setFootprintArea(Double footprintArea) {
		this.footprintArea = footprintArea;
	}

	public Double getTotalOutwallArea() {
		return totalOutwallArea;
	}

	public void setTotalOutwallArea(Double totalOutwallArea) {
		this.totalOutwallArea = totalOutwallArea;
	}

	public Double getTotalSharedWallArea() {
		return totalSharedWallArea;
	}

	public void setTotalSharedWallArea(Double totalSharedWallArea) {
		this.totalSharedWallArea = totalSharedWallArea;
	}

	public Double getTotalRoofArea() {
		return totalRoofArea;
	}

	public void setTotalRoofArea(Double totalRoofArea) {
		this.totalRoofArea = totalRoofArea;
	}

	public Double getHeatedArea() {
		return heatedArea;
	}

	public void setHeatedArea(Double heatedArea) {
		this.heatedArea = heatedArea;
	}

	public Double getHeatedVolume() {
		return heatedVolume;
	}

	public void setHeatedVolume(Double heatedVolume) {
		this.heatedVolume = heatedVolume;
	}

	public Integer getNumberOfHouseholds() {
		return numberOfHouseholds;
	}

	public void setNumberOfHouseholds(Integer numberOfHouseholds) {
		this.numberOfHouseholds = numberOfHouseholds;
	}

	public Double getMeanUValue() {
		return meanUValue;
	}

	public void setMeanUValue(Double meanUValue) {
		this.meanUValue = meanUValue;
	}

	public float[] getBuildingElectricityDemand() {
		return buildingElectricityDemand;
	}

	public void setBuildingElectricityDemand(float[] buildingElectricityDemand) {
		this.buildingElectricityDemand = buildingElectricityDemand;
	}

	public float[] getThHeatDemand() {
		return thHeatDemand;
	}

	public void setThHeatDemand(float[] thHeatDemand) {
		this.thHeatDemand = thHeatDemand;
	}

	public float[] getThHeatWaterDemand() {
		return thHeatWaterDemand;
	}

	public void setThHeatWaterDemand(float[] thHeatWaterDemand) {
		this.thHeatWaterDemand = thHeatWaterDemand;
	}

	public float[] getPvProduction() {
		return pvProduction;
	}

	public void setPvProduction(float[] pvProduction) {
		this.pvProduction = pvProduction;
	}

}
