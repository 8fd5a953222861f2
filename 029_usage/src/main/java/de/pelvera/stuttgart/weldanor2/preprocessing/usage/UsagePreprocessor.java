/*
 * Assigns usage zones to each building zone by resolving the building function code of its
 * building part against a usage library, then fills in parameters and demands that are still
 * missing. The constructor reads the library once, stores it on the model and flattens its nested
 * usage types into a name map used to tag each usage zone. process builds one or two usage zones,
 * attaches them to the zone, sums their annual hot water and appliance demand onto the zone,
 * derives an hourly hot water series, and finally runs the household estimator. Values already set
 * on a usage zone or zone are kept; library values only fill gaps.
 */
package de.pelvera.stuttgart.weldanor2.preprocessing.usage;

import de.pelvera.stuttgart.weldanor2.datastructure.EndUseType;
import de.pelvera.stuttgart.weldanor2.datastructure.WeldaNorModel;
import de.pelvera.stuttgart.weldanor2.datastructure.Zone;
import de.pelvera.stuttgart.weldanor2.datastructure.attributes.BuildingPartAttribute;
import de.pelvera.stuttgart.weldanor2.datastructure.attributes.ModelAttribute;
import de.pelvera.stuttgart.weldanor2.datastructure.attributes.ZoneAttribute;
import de.pelvera.stuttgart.weldanor2.preprocessing.usage.library.WeldaNorLibraryAccessException;
import de.pelvera.stuttgart.weldanor2.preprocessing.usage.library.UsageAssignment;
import de.pelvera.stuttgart.weldanor2.preprocessing.usage.library.UsageAssignmentAccessor;
import de.pelvera.stuttgart.weldanor2.preprocessing.usage.library.UsageZone;
import de.pelvera.stuttgart.weldanor2.preprocessing.usage.library.UsageZoneName;
import de.pelvera.stuttgart.weldanor2.preprocessing.usage.library.UsageZones;
import de.pelvera.stuttgart.weldanor2.preprocessing.usage.library.jaxb.BuildingUsageLibrary;
import de.pelvera.stuttgart.weldanor2.preprocessing.usage.library.jaxb.HeatingType;
import de.pelvera.stuttgart.weldanor2.preprocessing.usage.library.jaxb.Schedule;
import de.pelvera.stuttgart.weldanor2.preprocessing.usage.library.jaxb.ZoneUsageType;
import de.pelvera.stuttgart.weldanor2.workflow.FunctionalWorkflowStep;
import de.pelvera.stuttgart.weldanor2.workflow.Requirements;
import de.pelvera.stuttgart.weldanor2.workflow.WorkflowStepException;
import de.pelvera.stuttgart.weldanor2.workflow.exception.EntityShouldBeExcluded;

import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

/**
 * A preprocessing step which assigns a list of {@link UsageZone} to a
 * {@link Zone} entity. The zone usage parameters are assigned from the
 * weldanor library based on alkis code in building part attribute.
 */
public class UsagePreprocessor extends FunctionalWorkflowStep<Zone> {

	/**
	 * Model-level flag declared here for other steps; nothing in this class reads or writes it.
	 */
	public static final ModelAttribute<Boolean> HAS_CUSTOM_BUILDING_USAGE_CODES = new ModelAttribute<>(
			"hasCustomBuildingUsageCodes", Boolean.class);
	/**
	 * One value per hour of the year, filled by estimateHourlyDhwDemand.
	 */
	public static final ZoneAttribute<float[]> HOURLY_DHW_USAGE = new ZoneAttribute<>("Hourly dhw", float[].class, true);
	private static final String ALKIS_RESIDENTIAL_CODE = "1010";
	private static final int HOURS_PER_YEAR = 8760;
	private static final double MINIMUM_HEATED_AREA = 1;

	private boolean assumeResidentialIfUnknown;
	private UsageAssignmentAccessor accessor;

	/**
	 * Filled once in the constructor from the whole usage type tree and read when usage zones are
	 * tagged with their usage type name.
	 */
	private Map<String, UsageZoneName> usageNameMap = new IdentityHashMap<>();

	public UsagePreprocessor(UsageAssignmentAccessor usagesLibAccessor, boolean assumeResidentialIfUnknown, WeldaNorModel model) {
		this.accessor = usagesLibAccessor;
		BuildingUsageLibrary library = usagesLibAccessor.getBuildingUsages();
		// The library is put on the model so that other steps can reach the same instance.
		model.setAttribute(BuildingUsageLibrary.BUILDING_USAGE_LIBRARY, library);
		this.assumeResidentialIfUnknown = assumeResidentialIfUnknown;

		buildUsageNameMap(library);
	}

	/**
	 * Walks only the top-level usage types here; nested ones are added by the recursive helper, so
	 * every level ends up in the map.
	 */
	private void buildUsageNameMap(BuildingUsageLibrary library) {
		for(ZoneUsageType zut: library.getZoneUsageTypes()) {
			UsageZoneName uzn = new UsageZoneName(zut.getId());
			usageNameMap.put(uzn.getName(), uzn);
			handleChildUsageZoneType(zut, uzn);
		}
	}

	private void handleChildUsageZoneType(ZoneUsageType zut, UsageZoneName parent) {
		for(ZoneUsageType child: zut.getSubUsageTypes()) {
			// Child names are built from the parent name, so the map keeps the path through the
			// tree.
			UsageZoneName childName = new UsageZoneName(parent, child.getId());
			usageNameMap.put(childName.getName(), childName);
			handleChildUsageZoneType(child, childName);
		}
	}

	@Override
	protected void process(Zone zone) throws WorkflowStepException {
		try {
			// The usage zone list must be stored on the zone before the next call, because the
			// demand summing reads it back from the zone attribute.
			UsageZones uzList = addUsageZonesFromAlkisCode(zone, zone.getHeatedArea());
			zone.setAttribute(UsageZone.USAGE_ZONES, uzList);
			assignUsageZoneParametersFromLibraryIfMissing(zone);
			// Runs last so that it sees the finished usage zones and demands.
			NumberOfHouseholdsEstimator.process(zone);
		} catch (WeldaNorLibraryAccessException ex) {
			// Only library access failures are turned into this exclusion; a missing usage type or
			// a malformed hot water profile propagates unchanged.
			throw new EntityShouldBeExcluded("Could not create usage zones", ex);
		}
	}

	/**
	 * Sums the domestic hot water demand and the electrical appliance demand
	 * of all usage zones of the given {@link Zone} and sets them as the zone's
	 * {@link EndUseType} demands, unless the zone already has a demand for that
	 * {@link EndUseType}. Also estimates the hourly domestic hot water demand.
	 */
	private void assignUsageZoneParametersFromLibraryIfMissing(Zone zone) {
		Integer buildingDhwDemand = 0; 
		Integer buildingElecDemand = 0; 
		for (UsageZone uz : zone.getAttribute(UsageZone.USAGE_ZONES)) {
			if((buildingDhwDemand != null)&&(uz.getDhwDemand() != null)) {
				buildingDhwDemand = buildingDhwDemand + uz.getDhwDemand();
			}
			if((buildingElecDemand != null)&&(uz.getElecAppliancesConsumptionPerSqmAndYear() != null)) {
				// Appliance demand is per square metre, so it is scaled by zone area and truncated
				// to an int, e.g. 30.5 per m² over 80 m² adds 2440.
				buildingElecDemand = buildingElecDemand + (int)(uz.getElecAppliancesConsumptionPerSqmAndYear() * uz.getZoneArea());
			}
		}
		// An existing hot water demand on the zone wins; the summed value is used only when none
		// is present.
		if (!zone.getEnergyDemand(EndUseType.DOMESTIC_HOT_WATER).isPresent()) {
			zone.setEndUseDemand(EndUseType.DOMESTIC_HOT_WATER, Optional.ofNullable(buildingDhwDemand));
		}
		// Called after the annual demand is settled but reads only the usage zones, so its result
		// does not depend on the zone-level demand.
		estimateHourlyDhwDemand(zone);

		if (!zone.getEnergyDemand(EndUseType.SPECIFIC_ELECTRICAL_APPLIANCES).isPresent()) {
			zone.setEndUseDemand(EndUseType.SPECIFIC_ELECTRICAL_APPLIANCES, Optional.ofNullable(buildingElecDemand));
		}
	}

	/**
	 * Average air change rate weighted by the share of usage hours per year,
	 * rounded to three decimals.
	 */
	private double calculateAverageAirChangeRate(ZoneUsageType usageType, Zone zone) {
		double ceilingHeight = zone.getAverageStoreyHeight();
		double lambdaZero = zone.getPartOf().getInfiltrationRate();
		
		Integer daysPerYear = usageType.getOccupancy().getUsageDaysPerYear();
		if(daysPerYear == null) {
			daysPerYear = 365;
		}
		Integer hoursPerDay = usageType.getOccupancy().getUsageHoursPerDay();
		if(hoursPerDay == null) {
			hoursPerDay = 24;
		}
		
		// Share of the year with usage; days times hours is an integer product before the
		// division, e.g. 250 days of 10 hours gives 2500 / 8760 ≈ 0.2854.
		double usageFactor = (daysPerYear * hoursPerDay) / 365. / 24.;
		
		Double lambdaVInp = usageType.getEndUses().getVentilation().getMechanicalAirChangeRate();
		if (lambdaVInp == null) {
			Double airChangeRatePerPerson = usageType.getEndUses().getVentilation().getHealthyAirChangeRatePerPerson();
			if(airChangeRatePerPerson == null) {
				airChangeRatePerPerson = 40.0;
			}
			Double occupancyFactor = usageType.getOccupancy().getOccupancyDensity();
			if(occupancyFactor == null) {
				occupancyFactor = 0.0;
			}
			// Without a mechanical rate, the rate is derived per person and per ceiling height,
			// e.g. 40.0 × 0.05 / 2.5 gives 0.8.
			lambdaVInp = airChangeRatePerPerson * occupancyFactor / ceilingHeight;
		}

		double lambdaVInfSn = Math.max(lambdaZero, lambdaVInp);
		// Infiltration alone applies outside usage hours. With infiltration 0.5, rate 0.8 and
		// share 0.2854: 0.8×0.2854 + 0.5×0.7146 ≈ 0.5856, returned as 0.586.
		double lambdaMean = (lambdaVInfSn * usageFactor) + (lambdaZero * (1. - usageFactor));

		return Math.round(lambdaMean * 1e3) / 1e3;
	}
	
	private void assignInternalGainsAndTemperaturesAndOccupancyAndDomesticHotWater(UsageZone uz, ZoneUsageType uzLib, Zone zone) {
		// Unlike the fields below, the heated flag is always taken from the library and never
		// kept.
		uz.setHeated(uzLib.getEndUses().getSpaceHeating().getHeatingType() == HeatingType.HEATED);
		// only override values if parameters not set by gml attributes 
		if (uz.getAverageInternGains() == null) {
			uz.setAverageInternGains(uzLib.getOccupancy().getAverageInternGains());
		}
		if (uz.getCoolingSetpointTemperature() == null) {
			uz.setCoolingSetpointTemperature(uzLib.getEndUses().getSpaceCooling().getCoolingSetPointTemperature());
		}
		if (uz.getHeatingSetpointTemperature() == null) {
			uz.setHeatingSetpointTemperature(uzLib.getEndUses().getSpaceHeating().getHeatingSetPointTemperature());
		}
		if (uz.getHeatingSetbackTemperature() == null) {
			Double newSetBackTemp = uzLib.getEndUses().getSpaceHeating().getHeatingSetBackTemperature();
			if(newSetBackTemp == null) {
				// When the library gives no setback temperature, the setpoint is reused, so the
				// zone has no setback.
				newSetBackTemp = uzLib.getEndUses().getSpaceHeating().getHeatingSetPointTemperature();
			}
			uz.setHeatingSetbackTemperature(newSetBackTemp);
		}
		if (uz.getUsageHoursPerDay() == null) {
			uz.setUsageHoursPerDay( uzLib.getOccupancy().getUsageHoursPerDay());
		}
		if (uz.getUsageDaysPerYear() == null) {
			uz.setUsageDaysPerYear( uzLib.getOccupancy().getUsageDaysPerYear() );
		}
        
		Double occupancyDensity = uzLib.getOccupancy().getOccupancyDensity(); // persons per m^2
        if ((uz.getOccupantNumber() == null) && (occupancyDensity != null)) {
                // Rounded to one decimal, e.g. density 0.05 over 123 m² gives 6.15, stored as 6.2.
                double occNumber = Math.round(occupancyDensity * uz.getZoneArea() * 10.)/10.;
                uz.setOccupantNumber(occNumber);
        }
        
		Double dhwDemandPerSqmAndYear = uzLib.getEndUses().getDomesticHotWater().getDhwDemandPerSqmAndYear();
		if ((uz.getDhwDemand() == null) && (dhwDemandPerSqmAndYear != null)) {
			// Reads the zone area, so the area must be final before this method runs, e.g. 12.5
			// per m² over 80 m² gives 1000.
			uz.setDhwDemand( (int)Math.round(dhwDemandPerSqmAndYear * uz.getZoneArea()) );
		}

		if (uz.getHealthyAirChangeRate() == null) {
			uz.setHealthyAirChangeRate(calculateAverageAirChangeRate(uzLib, zone));
		}		
		if (uz.getElecAppliancesConsumptionPerSqmAndYear() == null) {
			uz.setElecAppliancesConsumptionPerSqmAndYear(uzLib.getEndUses().getAllElectricalAppliances().getAverageConsumptionPerSqmAndYear());
		}
		
	}

	private void estimateHourlyDhwDemand(Zone zone) {
		// An hourly series already on the zone is kept as it is.
		if (zone.getAttribute(HOURLY_DHW_USAGE) != null) {
			return;
		}
		boolean hasDhw = false;
		float[] buildingDhwDemand = new float[HOURS_PER_YEAR];
		UsageZones zones = zone.getAttribute(UsageZone.USAGE_ZONES);
		for (UsageZone uz : zones) {
			Integer dhwDemand = uz.getDhwDemand();
			if (dhwDemand == null) {
				continue;
			} 
			List<Double> dhwProfile = uz.getDhwProfile();
			if (dhwProfile == null) {
				continue;
			}
			// Only a single 24-hour weekday profile is supported; it is repeated for every day of
			// the year.
			if (dhwProfile.size() != 24) {
				throw new IllegalArgumentException("Weekday profile for domestic hot water for usage: " + uz.getUsageType().getName() + " does not have 24 values");
			}
			for (int i = 0; i < HOURS_PER_YEAR; i++) {
				// Hour i uses profile slot i % 24, so hour 25 uses slot 1 and hour 8759 uses slot
				// 23; a demand of 1000 with slot value 0.05 adds 50 to each of those hours.
				buildingDhwDemand[i] += dhwDemand * dhwProfile.get(i % 24);
			}
			hasDhw = true;
		}
		// When no usage zone has both a demand and a profile, the attribute stays unset rather
		// than holding an all-zero array.
		if (!hasDhw) {
			return;
		}
		zone.setAttribute(HOURLY_DHW_USAGE, buildingDhwDemand);
	}

	/**
	 * Creates the usage zones for the building function (alkis code) of the zone's
	 * building part. With a secondary usage type, the secondary usage zone gets
	 * 80% of the footprint area and the primary usage zone the rest of the heated area.
	 */
	private UsageZones addUsageZonesFromAlkisCode(Zone zone, double buildingHeatedArea) throws WorkflowStepException {
		UsageZones uzList = new UsageZones();

		String alkisCodeString = zone.getPartOf().getAttribute(BuildingPartAttribute.BUILDING_FUNCTION);
		// A missing building function becomes the residential code only when the flag is set;
		// otherwise the null code is passed on, which getRequirementsFor checks for.
		if (alkisCodeString == null && assumeResidentialIfUnknown) {
			alkisCodeString = ALKIS_RESIDENTIAL_CODE;
		}
		UsageAssignment usageAssignment = accessor.resolveBuildingFunction(alkisCodeString);
		ZoneUsageType primaryUsageType = usageAssignment.getPrimaryUsageType();
		if(primaryUsageType == null) {
			// A building function without a primary usage type stops the zone with a plain
			// WorkflowStepException, not an exclusion.
			throw usageTypeMissing(alkisCodeString);
		}

		{
			UsageZone uz1 = new UsageZone();
			uzList.add(uz1);
			uz1.setUsageType(usageNameMap.get(primaryUsageType.getId()));
			uz1.setUsageTypeDescription(primaryUsageType.getDescription());
			// Profiles are taken from the library only when not yet present on the usage zone.
			if(uz1.getProfiles() == null) {
				uz1.setProfiles(primaryUsageType.getEndUses().getAllElectricalAppliances().getProfiles());
			}
			if(uz1.getDhwProfile() == null) {
				Schedule load = primaryUsageType.getEndUses().getDomesticHotWater().getLoad();
				if (load != null) {
					uz1.setDhwProfile(load.getWeekDayProfile().getValues());
				}
			}
			Optional<ZoneUsageType> secondaryUsageType = usageAssignment.getSecondaryUsageType();

			boolean mixUsage = secondaryUsageType.isPresent();
			if (mixUsage) {
				double groundFloorArea = zone.getFootprintArea();
				double netGroundFloorArea = 0.8 * groundFloorArea;
				uz1.setZoneArea(netGroundFloorArea);
				
				ZoneUsageType secondZoneUsage = secondaryUsageType.get();
				UsageZone uz2 = new UsageZone();
				// The primary zone gets the heated area left after the secondary zone, e.g.
				// footprint 100 and heated area 350 give 80 for the secondary and 270 for the
				// primary.
				uz1.setZoneArea(buildingHeatedArea - netGroundFloorArea);
				uz2.setZoneArea(netGroundFloorArea);
				uzList.add(uz2);
				// The secondary zone's area is already set here, which the area-based values in
				// this call need.
				assignInternalGainsAndTemperaturesAndOccupancyAndDomesticHotWater(uz2, secondZoneUsage, zone);
				uz2.setUsageType(usageNameMap.get(secondZoneUsage.getId()));
				uz2.setUsageTypeDescription(secondZoneUsage.getDescription());
				if(uz2.getProfiles() == null) {
					uz2.setProfiles(secondZoneUsage.getEndUses().getAllElectricalAppliances().getProfiles());
				}
				if(uz2.getDhwProfile() == null) {
					Schedule load = secondZoneUsage.getEndUses().getDomesticHotWater().getLoad();
					if (load != null) {
						uz2.setDhwProfile(load.getWeekDayProfile().getValues());
					}
				}
			} else {
				uz1.setZoneArea(buildingHeatedArea);
			}

			// Runs after both branches have set the primary area, because occupant number and hot
			// water demand are derived from it.
			assignInternalGainsAndTemperaturesAndOccupancyAndDomesticHotWater(uz1, primaryUsageType, zone);
		}
		
		return uzList;
	}

	private WorkflowStepException usageTypeMissing(String alkisCodeString) {
		return new WorkflowStepException("Missing alkis zone usage type for code: " + alkisCodeString);
	}

	@Override
	public Requirements getRequirementsFor(Zone zone) {
		// The heated area must be strictly greater than 1, so an area of exactly 1 fails.
		Requirements req = Requirements.require("Heated area is too small",
				zone.getHeatedArea() > MINIMUM_HEATED_AREA);
		if (!assumeResidentialIfUnknown) {
			// The building function is required only when no residential fallback is allowed.
			req.and("Building Function", zone.getPartOf().getAttribute(BuildingPartAttribute.BUILDING_FUNCTION));
		}
		return req;
	}

}
