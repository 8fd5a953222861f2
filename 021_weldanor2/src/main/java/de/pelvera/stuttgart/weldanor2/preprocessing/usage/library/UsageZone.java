/*
 * Holds the usage parameters of one zone, such as setpoints, internal gains, occupancy, hot water
 * demand and electrical profiles, as a mutable bean. The static USAGE_ZONES key is where a Zone
 * keeps its list of these objects, and isNotHeated reads that list. Boxed fields stay null until
 * set, while zoneArea defaults to 0.0 and heated to true.
 */
package de.pelvera.stuttgart.weldanor2.preprocessing.usage.library;

import de.pelvera.stuttgart.weldanor2.datastructure.Zone;
import de.pelvera.stuttgart.weldanor2.datastructure.attributes.ZoneAttribute;
import de.pelvera.stuttgart.weldanor2.preprocessing.usage.library.jaxb.ElectricalLoadProfiles;

import java.util.List;

public class UsageZone {

	/**
	 * Typed key under which a Zone stores its UsageZones list, read back by isNotHeated through
	 * getAttribute.
	 */
	public static final ZoneAttribute<UsageZones> USAGE_ZONES = new ZoneAttribute<>("usageZones", UsageZones.class, true);

	/**
	 * The boxed fields use null to mean the value was never set, so their getters can return null.
	 */
	private Double averageInternGains;
	private double zoneArea;
	private Double coolingSetpointTemperature;
	private Double heatingSetpointTemperature;
	private Double heatingSetbackTemperature;
	private Integer usageHoursPerDay;
	private Integer usageDaysPerYear;
	private Double occupantNumber;
	private Integer dhwDemand;
	private Double healthyAirChangeRate;
	private UsageZoneName usageType;
	/**
	 * Starts true, so a zone counts as heated unless setHeated(false) is called.
	 */
	private boolean heated = true;
	private String usageTypeDescription;
	
	/**
	 * The annual consumption of electric appliances for lighting etc. per m<sup>2</sup>.
	 */
	private Double elecAppliancesConsumptionPerSqmAndYear;
	
	private ElectricalLoadProfiles profiles;
	/**
	 * The list is stored and returned as given, without a copy.
	 */
	private List<Double> dhwProfile;
	
	/**
	 * Evaluates all {@link UsageZone}s of the {@link Zone}. If there are no {@link UsageZone}s for the zone
	 * the method delivers false. If there are {@link UsageZone}s existing it determines if the {@link Zone} 
	 * is not heated by checking the first UsageZone.
	 * 
	 * @param zone Affected zone
	 * @return Result.
	 */
	public static boolean isNotHeated(Zone zone) {
		// A missing attribute or an empty list yields false, so such a zone is treated as heated.
		final UsageZones usageZones = zone.getAttribute(UsageZone.USAGE_ZONES);
		if (usageZones == null || usageZones.isEmpty()) {
			return false;
		}
		
		// Only the first usage zone is checked.
		return !usageZones.get(0).isHeated();
	}
	
	public void setHeated(boolean heated) {
		this.heated = heated;
	}
	
	public void setProfiles(ElectricalLoadProfiles profiles) {
		this.profiles = profiles;
	}
	
	public ElectricalLoadProfiles getProfiles() {
		return profiles;
	}
	
	public void setElecAppliancesConsumptionPerSqmAndYear(Double elecAppliancesConsumptionPerSqmAndYear) {
		this.elecAppliancesConsumptionPerSqmAndYear = elecAppliancesConsumptionPerSqmAndYear;
	}
	
	public Double getElecAppliancesConsumptionPerSqmAndYear() {
		return elecAppliancesConsumptionPerSqmAndYear;
	}
	
	public void setUsageType(UsageZoneName usageType) {
		this.usageType = usageType;
	}
	
	public void setZoneArea(double zoneArea) {
		this.zoneArea = zoneArea;
	}
	
	/**
	 * Returns false when no usage type is set; otherwise UsageZoneName.isType matches this name or
	 * any parent name ignoring case, so a type "Office" nested under "NonResidential" matches
	 * "nonresidential".
	 */
	public boolean isUsageType(String type) {
		if (usageType == null) {
			return false;
		}
		
		return usageType.isType(type);
	}
	
	public void setAverageInternGains(Double averageInternGains) {
		this.averageInternGains = averageInternGains;
	}

	public Double getAverageInternGains() {
		return averageInternGains;
	}

	public double getZoneArea() {
		return zoneArea;
	}
	
	public void setCoolingSetpointTemperature(Double coolingSetpointTemperature) {
		this.coolingSetpointTemperature = coolingSetpointTemperature;
	}

	public Double getCoolingSetpointTemperature() {
		return coolingSetpointTemperature;
	}

	public void setHeatingSetpointTemperature(Double heatingSetpointTemperature) {
		this.heatingSetpointTemperature = heatingSetpointTemperature;
	}

	public Double getHeatingSetpointTemperature() {
		return heatingSetpointTemperature;
	}

	public void setHeatingSetbackTemperature(Double heatingSetbackTemperature) {
		this.heatingSetbackTemperature = heatingSetbackTemperature;
	}

	public Double getHeatingSetbackTemperature() {
		return heatingSetbackTemperature;
	}

	public void setUsageHoursPerDay(Integer usageHoursPerDay) {
		this.usageHoursPerDay = usageHoursPerDay;
	}

	public Integer getUsageHoursPerDay() {
		return usageHoursPerDay;
	}

	public void setUsageDaysPerYear(Integer usageDaysPerYear) {
		this.usageDaysPerYear = usageDaysPerYear;
	}

	public Integer getUsageDaysPerYear() {
		return usageDaysPerYear;
	}

	public void setOccupantNumber(Double occupantNumber) {
		this.occupantNumber = occupantNumber;
	}

	public Double getOccupantNumber() {
		return occupantNumber;
	}

	public void setDhwDemand(Integer dhwDemand) {
		this.dhwDemand = dhwDemand;
	}

	public Integer getDhwDemand() {
		return dhwDemand;
	}

	public void setHealthyAirChangeRate(Double healthyAirChangeRate) {
		this.healthyAirChangeRate = healthyAirChangeRate;
	}

	public Double getHealthyAirChangeRate() {
		return healthyAirChangeRate;
	}

	/**
	 * The usage zone is indicated to be heated through a heating system at all.
	 * 
	 * @return {@code true} means "is heated". {@code false} means "is not heated".
	 */
	public boolean isHeated() {
		return heated;
	}
	
	public void setUsageTypeDescription(String description) {
		usageTypeDescription = description;
	}
	
	public String getUsageTypeDescription() {
		return usageTypeDescription;
	}
	
	public UsageZoneName getUsageType() {
		return usageType;
	}

	public List<Double> getDhwProfile() {
		return dhwProfile;
	}

	public void setDhwProfile(List<Double> dhwProfile) {
		this.dhwProfile = dhwProfile;
	}
	
}
