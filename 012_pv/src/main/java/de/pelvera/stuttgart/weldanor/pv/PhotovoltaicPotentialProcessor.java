package de.pelvera.stuttgart.weldanor.pv;

import de.pelvera.stuttgart.weldanor.exporter.shape.AttributeConverter;
import de.pelvera.stuttgart.weldanor2.datastructure.LOD;
import de.pelvera.stuttgart.weldanor2.datastructure.WeldaNorBuilding;
import de.pelvera.stuttgart.weldanor2.datastructure.WeldaNorBuildingPart;
import de.pelvera.stuttgart.weldanor2.datastructure.WeldaNorModel;
import de.pelvera.stuttgart.weldanor2.datastructure.Surface;
import de.pelvera.stuttgart.weldanor2.datastructure.SurfaceType;
import de.pelvera.stuttgart.weldanor2.datastructure.Zone;
import de.pelvera.stuttgart.weldanor2.datastructure.attributes.BuildingPartAttribute;
import de.pelvera.stuttgart.weldanor2.datastructure.attributes.SurfaceAttribute;
import de.pelvera.stuttgart.weldanor2.datastructure.irradiance.CalculationModel;
import de.pelvera.stuttgart.weldanor2.datastructure.irradiance.IrradianceTable;
import de.pelvera.stuttgart.weldanor2.datastructure.irradiance.Orientation;
import de.pelvera.stuttgart.weldanor2.datastructure.irradiance.RadiationUtils;
import de.pelvera.stuttgart.weldanor2.datastructure.weather.WeatherDataSet;
import de.pelvera.stuttgart.weldanor2.workflow.FunctionalWorkflowStep;
import de.pelvera.stuttgart.weldanor2.workflow.Requirements;
import de.pelvera.stuttgart.weldanor2.workflow.WorkflowStepException;

import eu.weldanor.photovoltaics.PhotovoltaicInvestment;

import java.nio.file.Path;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The PhotovoltaicPotentialProcessor calculates the solar power potential of building surfaces given an
 * irradiance table.
 */
public class PhotovoltaicPotentialProcessor extends FunctionalWorkflowStep<WeldaNorModel> {

    /**
     * Registered under the same name "PhotovoltaicSystem" as PV_SYSTEM. process() stores systems
     * through PV_SYSTEM.
     */
    public static final SurfaceAttribute<PhotovoltaicSystem> PHOTOVOLTAIC_SYSTEM = new SurfaceAttribute<>("PhotovoltaicSystem",
            PhotovoltaicSystem.class, true);
    public static final BuildingPartAttribute<float[]> HOURLY_PV = new BuildingPartAttribute<>("HourlyPV",
            float[].class, true);

    private static final String IS_FEASIBLE = "isFeasible";
    private static final String TOTAL_INVESTMENT = "tot_Invest";
    private static final String SPECIFIC_YIELD = "spec_Yield";
    public static final String POTENTIAL_YIELD = "pot_Yield";
    private static final String PAYBACK_PERIOD = "PBP";
    public static final String NOMINAL_POWER = "nominalPower";
    private static final String NET_PRESENT_VALUE = "NPV";
    private static final String MAINTENANCE_PER_YEAR = "cost_p_Yea";
    private static final String LEVELIZED_COST_OF_ELECTRICITY = "LCOE";
    private static final String INTERNAL_RATE_OF_RETURN = "IRR";
    private static final String DISCOUNTED_PAYBACK_PERIOD = "DIS_PBP";

    public static final SurfaceAttribute<PhotovoltaicSystem> PV_SYSTEM = new SurfaceAttribute<>("PhotovoltaicSystem",
            PhotovoltaicSystem.class, true);
    public static final SurfaceAttribute<PhotovoltaicInvestment> PHOTOVOLTAIC_INVESTMENT = new SurfaceAttribute<>("PhotovoltaicInvestment",
            PhotovoltaicInvestment.class, true);

    static {
        // Export field names stay within ten characters, the dBase field-name limit of shapefiles.
        // Keep new names this short.
        AttributeConverter.addConverter(PHOTOVOLTAIC_INVESTMENT,
                new AttributeConverter<>(IS_FEASIBLE, PhotovoltaicInvestment::isFeasible, Boolean.class));
        AttributeConverter.addConverter(PHOTOVOLTAIC_INVESTMENT,
                new AttributeConverter<>(TOTAL_INVESTMENT, PhotovoltaicInvestment::getTotalInvestment, Double.class));
        AttributeConverter.addConverter(PHOTOVOLTAIC_INVESTMENT,
                new AttributeConverter<>(SPECIFIC_YIELD, PhotovoltaicInvestment::getSpecificYield, Double.class));
        AttributeConverter.addConverter(PHOTOVOLTAIC_INVESTMENT,
                new AttributeConverter<>(POTENTIAL_YIELD, PhotovoltaicInvestment::getPotentialYield, Double.class));
        AttributeConverter.addConverter(PHOTOVOLTAIC_INVESTMENT,
                new AttributeConverter<>(PAYBACK_PERIOD, PhotovoltaicInvestment::getPaybackPeriod, Double.class));
        AttributeConverter.addConverter(PHOTOVOLTAIC_INVESTMENT,
                new AttributeConverter<>(NOMINAL_POWER, PhotovoltaicInvestment::getNominalPower, Double.class));
        AttributeConverter.addConverter(PHOTOVOLTAIC_INVESTMENT,
                new AttributeConverter<>(NET_PRESENT_VALUE, PhotovoltaicInvestment::getNetPresentValue, Double.class));
        AttributeConverter.addConverter(PHOTOVOLTAIC_INVESTMENT,
                new AttributeConverter<>(MAINTENANCE_PER_YEAR, PhotovoltaicInvestment::getMaintenancePerYear, Double.class));
        AttributeConverter.addConverter(PHOTOVOLTAIC_INVESTMENT,
                new AttributeConverter<>(LEVELIZED_COST_OF_ELECTRICITY, PhotovoltaicInvestment::getLevelizedCostOfElectricity, Double.class));
        AttributeConverter.addConverter(PHOTOVOLTAIC_INVESTMENT,
                new AttributeConverter<>(INTERNAL_RATE_OF_RETURN, PhotovoltaicInvestment::getInternalRateOfReturn, Double.class));
        AttributeConverter.addConverter(PHOTOVOLTAIC_INVESTMENT,
                new AttributeConverter<>(DISCOUNTED_PAYBACK_PERIOD, PhotovoltaicInvestment::getDiscountedPaybackPeriod, Double.class));
    }

    protected static final Logger logger = LoggerFactory.getLogger(PhotovoltaicPotentialProcessor.class);

    protected IrradianceTable irradianceTable;

    //Yearly average irradiance in W/m² for optimally oriented modules on flat roofs, without shadows
    protected Float irradianceOnFlatRoofUnshadowedModules;

    //If SRA or calculator including shadows is used, shadows are already included in irradiance values.
    private boolean shadowsIncluded;

    //In the northern hemisphere, PV systems on flat roofs should be oriented towards south and vice versa
    protected int moduleAzimuthOnFlatRoof;
    private PhotovoltaicPotentialProperties properties;
    private boolean calculateHourlyValues = false;
    private Path irradianceCachePath;
    private Path pvCachePath;

    /**
     * Creates a new PhotovoltaicPotentialProcessor.
     *
     * @param properties properties specifying limits and efficiency of PV modules on different surface types.
     */
    public PhotovoltaicPotentialProcessor(PhotovoltaicPotentialProperties properties, boolean calculateHourlyValues, Path irradianceCachePath, Path pvCachePath) {
        this.properties = properties;
        this.calculateHourlyValues = calculateHourlyValues;
        this.irradianceCachePath = irradianceCachePath;
        this.pvCachePath = pvCachePath;
    }

    /**
     * Calculate solar potential for each surface that is suitable for PV installation.
     */
    @Override
    protected void process(WeldaNorModel model) throws WorkflowStepException {
        // Must run first. It loads the irradiance table, the flat-roof azimuth and the flat-roof
        // irradiance that pvIrradiance reads.
        beforeProcess(model);

        // Null when no financial calculation was done. Surfaces then get a PV_SYSTEM but no
        // PHOTOVOLTAIC_INVESTMENT.
        PVFinancialProcessor.GetPVInvestment getPhovoltaicInvestment = model.getAttribute(PVFinancialProcessor.GET_PV_INVESTMENT);

        for (WeldaNorBuilding building : model.getWeldaNorBuildings()) {
            for (WeldaNorBuildingPart part : building.getWeldaNorBuildingParts()) {
                if (part.isExcluded())
                    continue;

                // Any part with zero or several zones aborts the whole model, not just that part.
                if (part.getZones().size() != 1) {
                    throw new IllegalStateException("Can only handle 1 zone models");
                }

                Zone zone = part.getZones().get(0);

                for (Surface surface : zone.getSurfaces()) {
                    double moduleAreaPercentage = moduleAreaToSurfaceArea(surface);

                    if (isSuitableForPV(surface, moduleAreaPercentage)) {
                        double potentialNominalPower = potentialNominalPower(surface, moduleAreaPercentage);
                        // potentialYield scales by 0.00876 (hours per year over 1000), so
                        // multiplying by 1000 gives the full product. Example: 8.8 kWp at 130 W/m²
                        // and 90 % gives about 9.02, stored as about 9019.
                        double potentialYield = potentialYield(surface, moduleAreaPercentage) * 1000;

                        Orientation orientation;
                        // Tilted surfaces keep their own orientation. Roofs up to the flat-roof
                        // elevation get the assumed module azimuth and tilt instead.
                        if (surface.getTilt() > properties.getMaximumFlatRoofElevation()) {
                            orientation = new Orientation(surface.getAzimuth().intValue(), surface.getTilt().intValue());
                        } else {
                            orientation = new Orientation(moduleAzimuthOnFlatRoof, properties.getModuleTiltOnFlatRoof());
                        }

                        PhotovoltaicSystem system = new PhotovoltaicSystem(orientation, potentialNominalPower, potentialYield);
                        surface.setAttribute(PV_SYSTEM, system);

                        //If Financial calculation was done ..
                        if(getPhovoltaicInvestment != null){
                            // Receives the same rounded nominal power and scaled yield that were
                            // stored in the PV system.
                            PhotovoltaicInvestment potentialPvInvestment = getPhovoltaicInvestment.apply(potentialNominalPower, potentialYield);
                            surface.setAttribute(PHOTOVOLTAIC_INVESTMENT, potentialPvInvestment);
                        }
                    }
                }
            }
        }

        // Weather data is only read when hourly values are requested.
        if (calculateHourlyValues) {
            WeatherDataSet weatherData = model.getAttribute(WeatherDataSet.WEATHER_DATA);
            HourlyPhotovoltaicProfileGenerator hourlyProfileGenerator = new HourlyPhotovoltaicProfileGenerator(weatherData, properties.getPerformanceRatio(),
                    irradianceCachePath, pvCachePath);
            hourlyProfileGenerator.saveHourlyValuesAndCalculateTotal(model);
        }
    }

    /**
     * Calculates the yearly average irradiance for modules that are oriented optimally on flat roofs.
     */
    public void calculateIrradianceOnFlatRoofUnshadowedModules() {
        // Without a table the field keeps its previous value, which is null on first use.
        if (irradianceTable != null) {
            irradianceOnFlatRoofUnshadowedModules = irradianceTable.getAverageIrradiance(moduleAzimuthOnFlatRoof, properties.getModuleTiltOnFlatRoof());
        }
    }

    protected void beforeProcess(WeldaNorModel model) {
        irradianceTable = model.getAttribute(IrradianceTable.IRRADIANCE_TABLE);
        // Must be set before the next call, because the flat-roof average is looked up at this
        // azimuth.
        moduleAzimuthOnFlatRoof = bestAzimuthOnFlatRoof(model.getLocation().getLatitude());

        calculateIrradianceOnFlatRoofUnshadowedModules();

        // Decides whether flat-roof irradiance is scaled by a shadowing ratio in pvIrradiance.
        shadowsIncluded = irradianceTable.getCalculationType() == CalculationModel.SRA || irradianceTable.getCalculationType() == CalculationModel.TILED_SRA;

        if (properties.isIncludeFacades() && !shadowsIncluded)
            logger.warn("Facade PV potential should be used with SRA");
    }

    /**
     * Returns the azimuth under which PV modules on flat roofs yield most energy in the year.
     */
    public static int bestAzimuthOnFlatRoof(double latitude) {
        // Latitude 0 counts as northern and returns 180.
        if (latitude >= 0) //Northern hemisphere
            return 180; //South
        else
            return 0; //North
    }

    /**
     * Returns whether the given surface is big and exposed enough and potentially yields enough PV output for a
     * PV system to be installed on it.
     */
    public boolean isSuitableForPV(Surface surface, double moduleAreaPercentage) {
        // Short-circuits in this order, so the irradiance lookups only run for big surfaces of an
        // included type. The 1.0 kWp limit applies after rounding to 0.1 kWp.
        return isBigEnoughForPV(surface) &&
                isOnAdequateSurfaceType(surface) &&
                getsEnoughInsolation(surface) &&
                potentialNominalPower(surface, moduleAreaPercentage) >= 1.0;
    }

    /**
     * Returns whether the surface type is suitable for a PV system, given the calculation settings.
     * Roofs with a tilt higher than maximumFlatRoofElevation are seen as tilted roofs.
     */
    public boolean isOnAdequateSurfaceType(Surface surface) {
        boolean adequate = false;
        // Surface → zone → building part; the part's LOD decides the roof rule.
        LOD lod = surface.getPartOf().getPartOf().getUsedLod();

        // Surface types other than ROOF and WALL stay inadequate.
        switch (surface.getType()) {
            case ROOF:
                // A tilt exactly equal to the limit still counts as flat.
                if (surface.getTilt() > properties.getMaximumFlatRoofElevation()) { //Tilted roof
                    adequate = properties.isIncludeTiltedRoofs();
                } else if (lod == LOD.LOD_1) {
                    adequate = properties.isIncludeLOD1();
                } else {
                    adequate = properties.isIncludeFlatRoofs();
                }
                break;
            case WALL:
                adequate = properties.isIncludeFacades();
                break;
        }
        return adequate;
    }

    /**
     * @return whether the surface gets sufficiently much sunlight for a PV system to be installed.
     */
    private boolean getsEnoughInsolation(Surface surface) {
        // Times 8.76 turns an average in W/m² into kWh/(m²·a): 114.2 W/m² gives about 1000. The
        // limit must be exceeded, not just reached.
        if (surface.getType() == SurfaceType.WALL)
            return pvIrradiance(surface) * 8.76f > properties.getMinimumFacadeInsolation();
        else
            return pvIrradiance(surface) * 8.76f > properties.getMinimumRoofInsolation();
    }

    /**
     * Calculate the nominal power of the PV system that would be installed on the surface.
     *
     * @return the nominal power of the PV system that would be installed on the surface in kW[peak].
     */
    public double potentialNominalPower(Surface surface, double moduleAreaPercentage) {
        double potentialArea = moduleAreaPercentage * surface.getSunWindExposedArea();
        // Area times efficiency in percent over 10, rounded, then over 10 gives kWp with one
        // decimal. Example: 100 m² at 40 % is 40 m²; 40 * 22 / 10 = 88, so 8.8 kWp.
        return Math.round(potentialArea * properties.getModuleEfficiency() / 10d) / 10d;
    }

    /**
     * @return the share of surface area that PV modules would occupy if a PV system was installed on the surface.
     */
    public double moduleAreaToSurfaceArea(Surface surface) {
        // A ratio on the surface wins over one on the building part, which wins over the
        // properties. Custom ratios are used as fractions, while the properties are percent.
        Double customRatio = surface.getModuleAreaToRoofArea();
        if (customRatio != null)
            return customRatio;

        WeldaNorBuildingPart part = surface.getPartOf().getPartOf();

        customRatio = part.getModuleAreaToRoofArea();
        if (customRatio != null)
            return customRatio;

        LOD lod = part.getUsedLod();

        switch (surface.getType()) {
            case ROOF:
                if (surface.getTilt() > properties.getMaximumFlatRoofElevation()) { //Tilted roof
                    return properties.getModuleAreaToTiltedRoofArea() / 100d;
                } else if (lod == LOD.LOD_1) {
                    return properties.getModuleAreaToLOD1RoofArea() / 100d;
                } else {
                    return properties.getModuleAreaToFlatRoofArea() / 100d;
                }
            case WALL:
                return properties.getModuleAreaToFacadeArea() / 100d;
            default:
                // A ratio of 0 gives 0 kWp, which always fails the 1.0 kWp suitability check.
                return 0;
        }
    }

    /**
     * @return the yearly average irradiance in W/m² a PV system would be exposed to if it was installed on the surface
     */
    public float pvIrradiance(Surface surface) {
        // Walls and tilted roofs use their own irradiance, since modules follow their orientation.
        if (surface.getTilt() > properties.getMaximumFlatRoofElevation()) {
            return RadiationUtils.getYearlyAverageFromMonthlyValues(surface.getShortWaveIrradiance());

        } else if (shadowsIncluded) {
            float irradianceOnShadowedRoof = RadiationUtils.getYearlyAverageFromMonthlyValues(surface.getShortWaveIrradiance());
            // Unshadowed value at the surface's real orientation, so the ratio isolates shading
            // only.
            float irradianceOnUnshadowedRoof = irradianceTable.getAverageIrradiance(surface.getAzimuth().intValue(), surface.getTilt().intValue());

            //Should never be greater than 1, but anyway
            float shadowingRatio = Math.min(irradianceOnShadowedRoof / irradianceOnUnshadowedRoof, 1f);

            // Unboxes the Float, so calculateIrradianceOnFlatRoofUnshadowedModules must have set
            // it.
            return irradianceOnFlatRoofUnshadowedModules * shadowingRatio;
        } else {
            return irradianceOnFlatRoofUnshadowedModules;
        }
    }

    /**
     * @return the potential yearly output of a PV system as it would be installed on the surface
     */
    public double potentialYield(Surface surface, double moduleAreaPercentage) {
        //0.00876f: hours per year divided by 1000
        return potentialNominalPower(surface, moduleAreaPercentage) * pvIrradiance(surface) *
                0.00876f * properties.getPerformanceRatio() / 100d;
    }

    private boolean isBigEnoughForPV(Surface surface) {
        // Must be strictly larger than the minimum area.
        return surface.getSunWindExposedArea() > properties.getMinimumSurfaceArea();
    }

    @Override
    public Requirements getRequirementsFor(WeldaNorModel model) {
        // The step needs the irradiance table on the model.
        return Requirements.require("irradiance", model.getAttribute(IrradianceTable.IRRADIANCE_TABLE));
    }
}
