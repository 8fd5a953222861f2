package de.pelvera.stuttgart.weldanor2.buildingenergymodels;

import de.pelvera.stuttgart.weldanor2.datastructure.ConstructionLayer;
import de.pelvera.stuttgart.weldanor2.datastructure.ConstructionMaterial;
import de.pelvera.stuttgart.weldanor2.datastructure.EndUse;
import de.pelvera.stuttgart.weldanor2.datastructure.EndUseType;
import de.pelvera.stuttgart.weldanor2.datastructure.EnergyGenerationSystem;
import de.pelvera.stuttgart.weldanor2.datastructure.Fuel;
import de.pelvera.stuttgart.weldanor2.datastructure.LOD;
import de.pelvera.stuttgart.weldanor2.datastructure.RoofType;
import de.pelvera.stuttgart.weldanor2.datastructure.WeldaNorBuilding;
import de.pelvera.stuttgart.weldanor2.datastructure.WeldaNorBuildingPart;
import de.pelvera.stuttgart.weldanor2.datastructure.WeldaNorModel;
import de.pelvera.stuttgart.weldanor2.datastructure.Surface;
import de.pelvera.stuttgart.weldanor2.datastructure.Zone;
import de.pelvera.stuttgart.weldanor2.datastructure.attributes.BuildingPartAttribute;
import de.pelvera.stuttgart.weldanor2.workflow.FunctionalWorkflowStep;
import de.pelvera.stuttgart.weldanor2.workflow.Requirements;
import de.pelvera.stuttgart.weldanor2.workflow.WorkflowStepException;

import java.io.PrintWriter;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Workflow step that turns each end use's energy demand into primary energy and CO2-equivalent
 * emissions, and reports per-zone operational, embodied and disposal figures as
 * semicolon-separated rows.
 */
public class PrimaryEnergyAndCo2Balance extends FunctionalWorkflowStep<Zone> {

    private static final Logger logger = LoggerFactory.getLogger(PrimaryEnergyAndCo2Balance.class);
    List<EndUseType> directElectricalEndUses = Arrays.asList(EndUseType.LIGHTING, EndUseType.SPECIFIC_ELECTRICAL_APPLIANCES);
    double elecPrimaryEnergyFactor = 2.5;
    double elecCo2EqEmissionFactor = 0.521;

    /**
     * Calculate for each end use primary energy and Co2 emissions
     * @param zone the zone to calculate the energy and Co2 emissions
     */
    public void calculatePrimaryEnergyAndCo2(Zone zone) {

        for (EndUseType type : EndUseType.values()) {

            EndUse endUse = zone.getEndUse(type);
            if (endUse != null && endUse.getEnergyDemand() != null) {

                Integer energyDemand = endUse.getEnergyDemand();

                /* Special treatment for electrical appliances / lighting:
                 * primary energy and Co2 emission computed with the primary factor of electricity
                 */
                if (directElectricalEndUses.contains(type)) {

                    Integer finalEnergy = energyDemand;
                    // The cast truncates rather than rounds. For example, 1000 kWh of demand gives
                    // 2500 primary energy, and 999 kWh gives 520 CO2 (520.479 truncated).
                    int primaryEnergy = (int) (finalEnergy * elecPrimaryEnergyFactor);
                    int co2EqEmission = (int) (finalEnergy * elecCo2EqEmissionFactor);
                    endUse.setPrimaryEnergy(primaryEnergy);
                    endUse.setCo2EqEmission(co2EqEmission);
                    // Lighting and appliances never reach the generation-system loop below. Any
                    // systems attached to them are ignored, and no info line is logged for them.
                    continue;

                } else if (endUse.getEnergyGenerationSystems().isEmpty()) {

                    /* Special treatment for domestic hot water when no generation system for hot water but one for space heating */
                    EndUse spaceHeatingEndUse = zone.getEndUse(EndUseType.SPACE_HEATING);

                    // A hot water end use without systems borrows field-by-field copies of the
                    // space heating systems. Final energy is not copied, so the copies compute it
                    // from the hot water demand. The fuel is attached only when the space heating
                    // system has one; otherwise the copy is skipped later for a missing fuel.
                    if (type == EndUseType.DOMESTIC_HOT_WATER && spaceHeatingEndUse != null && !spaceHeatingEndUse.getEnergyGenerationSystems().isEmpty()) {

                        List<EnergyGenerationSystem> energyGenerationSystems = endUse.getEnergyGenerationSystems();

                        for (EnergyGenerationSystem s_sh : spaceHeatingEndUse.getEnergyGenerationSystems()) {

                            EnergyGenerationSystem s_dhw = new EnergyGenerationSystem();

                            s_dhw.setId(s_sh.getId());
                            s_dhw.setName(s_sh.getName());
                            s_dhw.setDescription(s_sh.getDescription());
                            s_dhw.setEnergyDemandCoverRatio(s_sh.getEnergyDemandCoverRatio());
                            s_dhw.setNominalEfficiency(s_sh.getNominalEfficiency());
                            s_dhw.setEfficiencyUnit(s_sh.getEfficiencyUnit());
                            s_dhw.setYearlyGlobalEfficiency(s_sh.getYearlyGlobalEfficiency());

                            Fuel f_dhw = new Fuel();
                            Fuel f_sh = s_sh.getFuel();
                            if (f_sh != null) {
                                f_dhw.setDescription(f_sh.getDescription());
                                f_dhw.setPrimaryEnergyFactor(f_sh.getPrimaryEnergyFactor());
                                f_dhw.setCo2EqEmissionFactor(f_sh.getCo2EqEmissionFactor());
                                s_dhw.setFuel(f_dhw);
                            }

                            // The loop below reads endUse.getEnergyGenerationSystems() again, so
                            // these copies are counted only if that getter hands back the list the
                            // end use keeps.
                            energyGenerationSystems.add(s_dhw);
                        }

                    } else {
                        if (logger.isWarnEnabled()) {
                            logger.warn("Zone {} / End Use {} : missing energy generation system", zone, type.value());
                        }
                        // Primary energy and emissions stay unset here, so the total methods log
                        // this end use as missing and leave it out.
                        continue;
                    }
                }

                int primaryEnergy = 0;
                int co2EqEmission = 0;

                // This value is shared across iterations and overwritten by each system. It is not
                // a running total.
                Integer finalEnergy = 0;

                /* Handle multiple generation system
                 *
                 * TODO Considering that the way to handle multiple generation system is to
                 * simply summarize the contribution of all systems
                 */
                for (EnergyGenerationSystem system : endUse.getEnergyGenerationSystems()) {

                    // First check final energy
                    if (!system.isSetFinalEnergy()) {
                        if (!system.isSetEnergyDemandCoverRatio()) {
                            logger.warn(String.format("Zone %s / End Use %s not considered in primary energy and co2 balance because a system Energy Demand Cover Ratio is missing ", zone, type.value()));
                            // Only this system is skipped despite the message wording. The end use
                            // is still stored with the sum of the remaining systems, which is 0 if
                            // none remain.
                            continue;
                        }
                        if (!system.isSetYearlyGlobalEfficiency()) {
                            logger.warn(String.format("Zone %s / End Use %s not considered in primary energy and co2 balance because system Yearly Global Efficiency is missing ", zone, type.value()));
                            continue;
                        }
                        // For example, a demand of 10000 with a cover ratio of 0.6 and an
                        // efficiency of 0.9 gives 6666.67, which rounds to 6667.
                        finalEnergy = (int) Math.round(energyDemand * system.getEnergyDemandCoverRatio() / system.getYearlyGlobalEfficiency());
                        // The result is stored on the system and reused by later calls through the
                        // branch below, even if the demand has changed since.
                        system.setFinalEnergy(finalEnergy);
                    } else {
                        finalEnergy = system.getFinalEnergy();
                    }
                    // Now do primary energy and Co2
                    if (!system.isSetFuel()) {
                        logger.warn(String.format("Zone %s / End Use %s not considered in primary energy and co2 balance because system Fuel is missing", zone, type.value()));
                        continue;
                    }

                    // Each system's share is truncated before summing, so several systems can lose
                    // up to 1 each.
                    primaryEnergy += (int) (finalEnergy * system.getFuel().getPrimaryEnergyFactor());
                    co2EqEmission += (int) (finalEnergy * system.getFuel().getCo2EqEmissionFactor());
                }

                // Store primary energy and co2EqEmission
                endUse.setPrimaryEnergy(primaryEnergy);
                endUse.setCo2EqEmission(co2EqEmission);

                logger.info(String.format("Zone %s / End Use %s : primary energy = %d kWh/a, co2EqEmission = %d kg/a", zone, type.value(), primaryEnergy, co2EqEmission));
            }
        }
    }


    /** Returns the sum of CO2 equivalent emissions over the considered zone according to considered end uses
     *
     * @param zone the zone to consider
     * @param consideredEndUses the list of considered end uses
     * @return the sum of considered CO2 equivalent emissions, using end uses in list
     */
    public static Integer totalCo2EqEmission(Zone zone, List<EndUseType> consideredEndUses) {

        // Returns 0 for an empty list or when every end use is absent or unset. End use types
        // listed twice are counted twice.
        Integer sumCo2 = 0;

        for (EndUseType endUseType : consideredEndUses) {
            EndUse endUse = zone.getEndUse(endUseType);
            if (endUse == null) {
                continue; // skip if this end use doesn't exist (e.g. no hot water end use)
            } else if (endUse.getCo2EqEmission() == null) {
                logger.info("Zone {} / End Use {} : missing Co2 eq emissions", zone, endUseType.value());
                continue; // skip if co2Eq emission has not been set
            }
            sumCo2 += endUse.getCo2EqEmission();
        }
        return sumCo2;
    }


    /** Returns the sum of CO2 equivalent emissions over the considered zone
     *
     * @param zone the zone to consider
     * @return the sum of Co2 equivalent emissions for all end uses
     */
    public Integer totalCo2EqEmission(Zone zone) {
        // Same rules as the static overload, but over every end use type.
        Integer sumCo2 = 0;

        for (EndUseType endUseType : EndUseType.values()) {
            EndUse endUse = zone.getEndUse(endUseType);
            if (endUse == null) {
                // skip if this end use doesn't exist (e.g. no hot water end use)
                continue;
            } else if (endUse.getCo2EqEmission() == null) {
                // skip if co2Eq emission has not been set
                logger.info("Zone {} / End Use {} : missing Co2 eq emissions", zone, endUseType.value());
                continue;
            }
            sumCo2 += endUse.getCo2EqEmission();
        }
        return sumCo2;
    }

    /**
     * Returns the sum of primary energy over the considered zone according to considered end uses
     *
     * @param zone the zone to consider
     * @param consideredEndUses the list of considered end uses
     * @return the sum of considered primary energy, using end uses in list
     */
    public static Integer totalPrimaryEnergy(Zone zone, List<EndUseType> consideredEndUses) {
        Integer sumPrimEnergy = 0;
        for (EndUseType endUseType : consideredEndUses) {
            EndUse endUse = zone.getEndUse(endUseType);
            if (endUse == null) {
                // skip if this end use doesn't exist (e.g. no hot water end use)
                continue;
            } else if (endUse.getPrimaryEnergy() == null) {
                // skip if primary energy has not been set
                logger.info(String.format("Zone %s / End Use %s : missing primary energy", zone, endUseType.value()));
                continue;
            }
            sumPrimEnergy += endUse.getPrimaryEnergy();
        }
        return sumPrimEnergy;
    }

    /**
     * Returns the sum of primary energy over the considered zone
     *
     * @param zone the zone to consider
     * @return the sum of primary energy for all end uses
     */
    public static Integer totalPrimaryEnergy(Zone zone) {
        Integer sumPrimEnergy = 0;
        for (EndUseType endUseType : EndUseType.values()) {
            EndUse endUse = zone.getEndUse(endUseType);
            if (endUse == null) {
                // skip if this end use doesn't exist (e.g. no hot water end use)
                continue;
            } else if (endUse.getPrimaryEnergy() == null) {
                // skip if primary energy has not been set
                logger.info("Zone {} / End Use {} : missing primary energy", zone, endUseType.value());
                continue;
            }
            sumPrimEnergy += endUse.getPrimaryEnergy();
        }
        return sumPrimEnergy;
    }

    /**
     * Calculate sums of embodied and disposal primary energy and carbon resulting from the
     * construction or deconstruction of buildings at the zone level
     *
     * @param zone Zone to be considered
     * @return Map of embodied and disposal primary energy and carbon
     */
    private Map<String, Double> calculateEmbodiedAndDisposalPrimaryEnergyAndCarbon(Zone zone) {
        double embodiedCarbon = 0.0;
        double embodiedEnergy = 0.0;
        double disposalCarbon = 0.0;
        double disposalEnergy = 0.0;

        // loop through zone surfaces
        for (Surface surface : zone.getSurfaces()) {
            // Shared and exposed areas both carry construction. For example, 10 shared plus 2
            // exposed gives 12, and a window ratio of 0.25 leaves 9 of opaque area.
            double constructionArea = surface.getSharedArea() + surface.getSunWindExposedArea();
            double opaqueArea = constructionArea * (1 - surface.getWindowRatio());

            // opaque construction embodied and disposal energy and carbon
            for (ConstructionLayer lay : surface.getConstructionLayers()) {
                ConstructionMaterial mat = lay.getMaterial();
                // A missing value only drops that one quantity for this layer. The other three are
                // still added.
                if (mat.getEmbodiedEnergy() == null) {
                    logger.warn("Embodied energy of Material {} is missing for Zone {}", mat.getName(), zone);
                } else {
                    // Layer values scale with mass. For example, 0.2 thickness × 9 area × 2000
                    // density × 1.0 gives 3600.
                    embodiedEnergy += lay.getThickness() * opaqueArea * mat.getDensity() * mat.getEmbodiedEnergy();
                }
                if (mat.getEmbodiedCarbon() == null) {
                    logger.warn("Embodied carbon of Material {} is missing for Zone {}", mat.getName(), zone);
                } else {
                    embodiedCarbon += lay.getThickness() * opaqueArea * mat.getDensity() * mat.getEmbodiedCarbon();
                }
                if (mat.getDisposalEnergy() == null) {
                    logger.warn("Disposal energy of Material {} is missing for Zone {}", mat.getName(), zone);
                } else {
                    disposalEnergy += lay.getThickness() * opaqueArea * mat.getDensity() * mat.getDisposalEnergy();
                }
                if (mat.getDisposalCarbon() == null) {
                    logger.warn("Disposal carbon of Material {} is missing for Zone {}", mat.getName(), zone);
                } else {
                    disposalCarbon += lay.getThickness() * opaqueArea * mat.getDensity() * mat.getDisposalCarbon();
                }
            }

            // Glazing counts only when a window type is set. Window values are per area, not per
            // mass, so they use window ratio × construction area (3 in the example above).
            if (surface.getWindowTypeId() != null) {
                // glazing embodied and disposal energy and carbon
                if (surface.getWindowEmbodiedEnergy() == null) {
                    logger.warn("Embodied energy of window {} is missing for Zone {}", surface.getWindowName(), zone);
                } else {
                    embodiedEnergy += surface.getWindowRatio() * constructionArea * surface.getWindowEmbodiedEnergy();
                }
                if (surface.getWindowEmbodiedCarbon() == null) {
                    logger.warn("Embodied carbon of window {} is missing for Zone {}", surface.getWindowName(), zone);
                } else {
                    embodiedCarbon += surface.getWindowRatio() * constructionArea * surface.getWindowEmbodiedCarbon();
                }
                if (surface.getWindowDisposalEnergy() == null) {
                    logger.warn("Disposal energy of window {} is missing for Zone {}", surface.getWindowName(), zone);
                } else {
                    disposalEnergy += surface.getWindowRatio() * constructionArea * surface.getWindowDisposalEnergy();
                }
                if (surface.getWindowDisposalCarbon() == null) {
                    logger.warn("Disposal carbon of window {} is missing for Zone {}", surface.getWindowName(), zone);
                } else {
                    disposalCarbon += surface.getWindowRatio() * constructionArea * surface.getWindowDisposalCarbon();
                }
            }
        }

        // These keys must match the lca.get calls in reportBuildingInformation. A mismatch returns
        // null, which the %.1f format prints as "null".
        HashMap<String, Double> map = new HashMap<>();
        map.put("EmbodiedEnergy", embodiedEnergy);
        map.put("EmbodiedCarbon", embodiedCarbon);
        map.put("DisposalEnergy", disposalEnergy);
        map.put("DisposalCarbon", disposalCarbon);

        return map;
    }

    /**
     * Write in text file information regarding carbon and primary energy balance of buildings
     *
     * @param model Model to be reported
     * @param pw Writer to report to
     */
    public void reportBuildingInformation(WeldaNorModel model, PrintWriter pw) {

        // The header must keep the same 26 columns, in the same order, as the printf format below.
        pw.println("GMLId; ParentGMLId; LOD; yearOfConstruction; Refurbishment Variant; BuildingType; ALKIS Code;" +
                "Footprint area [m²]; Heated area [m²]; Surface area to volume ratio [m⁻¹]; Flat roof? [0/1]; " +
                "Ground area [m²]; Top area (roof / ceiling) [m²]; Outwall area [m²]; Shared area [m²]; Windows area [m²]; " +
                "CO2_Space Heating [kgCO2eq/a]; CO2_Domestic Hot Water [kgCO2eq/a]; CO2_Electrical Appliances [kgCO2eq/a]; CO2_Embodied [kgCO2eq]; CO2_Disposal [kgCO2eq]; " +
                "PrimaryEnergy_Space Heating [kWh/a]; PrimaryEnergy_Domestic Hot Water [kWh/a]; PrimaryEnergy_Electrical Appliances [kWh/a]; PrimaryEnergy_Embodied [kWh]; PrimaryEnergy_Disposal [kWh]");

        // Loop through buildings
        for (WeldaNorBuilding b : model.getWeldaNorBuildings()) {

            // Loop through building parts
            for (WeldaNorBuildingPart part : b.getWeldaNorBuildingParts()) {
                // Excluded building parts produce no rows.
                if (part.isExcluded()) {
                    continue;
                }

                // Loop through zones
                for (Zone zone : part.getZones()) {

                    // CO2 and primary energy embodied and disposal emissions
                    Map<String, Double> lca = calculateEmbodiedAndDisposalPrimaryEnergyAndCarbon(zone);

                    // A missing parent id is written as an empty field.
                    String parentGMLId = b.getGmlId();
                    double groundArea = 0;
                    double topArea = 0;
                    double outwallsArea = 0;
                    double sharedwallsArea = 0;
                    double windowsArea = 0;

                    // Loop through zone surfaces to get area information
                    for (Surface surface : zone.getSurfaces()) {

                        // Window area here uses only the exposed area. The embodied calculation
                        // above also includes the shared area.
                        windowsArea += surface.getSunWindExposedArea() * surface.getWindowRatio();

                        // Surface types other than GROUND, ROOF and WALL add only to the window
                        // area. Shared area is collected for walls only.
                        switch (surface.getType()) {
                            case GROUND:
                                groundArea += surface.getSunWindExposedArea() * (1 - surface.getWindowRatio());
                                break;
                            case ROOF:
                                topArea += surface.getSunWindExposedArea() * (1 - surface.getWindowRatio());
                                break;
                            case WALL:
                                outwallsArea += surface.getSunWindExposedArea() * (1 - surface.getWindowRatio());
                                sharedwallsArea += surface.getSharedArea();
                                break;
                        }
                    }

                    // Write over line in csv file with all information
                    pw.printf("%s;%s;%s;%d;%s;%s;%s;%.1f;%.1f;%.2f;%s;%.1f;%.1f;%.1f;%.1f;%.1f;%d;%d;%d;%.1f;%.1f;%d;%d;%d;%.1f;%.1f",
                            part.getGmlId(),
                            Objects.toString(parentGMLId, ""),
                            part.getUsedLod(),
                            part.getAttribute(BuildingPartAttribute.YEAR_OF_CONSTRUCTION),
                            part.getAttribute(BuildingPartAttribute.PHYSICS_VARIANT),
                            part.getAttribute(BuildingPartAttribute.BUILDING_TYPE),
                            part.getAttribute(BuildingPartAttribute.BUILDING_FUNCTION),
                            zone.getFootprintArea(),
                            zone.getHeatedArea(),
                            zone.getSurfaceAreaToVolumeRatio(),
                            (part.getUsedLod() == LOD.LOD_1 || part.getAttribute(BuildingPartAttribute.ROOF_TYPE) == RoofType.FLAT),
                            groundArea,
                            topArea,
                            outwallsArea,
                            sharedwallsArea,
                            windowsArea,
                            zone.getEndUse(EndUseType.SPACE_HEATING) == null ? null : zone.getEndUse(EndUseType.SPACE_HEATING).getCo2EqEmission(),
                            zone.getEndUse(EndUseType.DOMESTIC_HOT_WATER) == null ? null : zone.getEndUse(EndUseType.DOMESTIC_HOT_WATER).getCo2EqEmission(),
                            zone.getEndUse(EndUseType.SPECIFIC_ELECTRICAL_APPLIANCES) == null ? null : zone.getEndUse(EndUseType.SPECIFIC_ELECTRICAL_APPLIANCES).getCo2EqEmission(),
                            lca.get("EmbodiedCarbon"),
                            lca.get("DisposalCarbon"),
                            zone.getEndUse(EndUseType.SPACE_HEATING) == null ? null : zone.getEndUse(EndUseType.SPACE_HEATING).getPrimaryEnergy(),
                            zone.getEndUse(EndUseType.DOMESTIC_HOT_WATER) == null ? null : zone.getEndUse(EndUseType.DOMESTIC_HOT_WATER).getPrimaryEnergy(),
                            zone.getEndUse(EndUseType.SPECIFIC_ELECTRICAL_APPLIANCES) == null ? null : zone.getEndUse(EndUseType.SPECIFIC_ELECTRICAL_APPLIANCES).getPrimaryEnergy(),
                            lca.get("EmbodiedEnergy"),
                            lca.get("DisposalEnergy"));

                    // Create new line
                    pw.println();
                }
            }
        }
    }

    @Override
    protected void process(Zone zone) throws WorkflowStepException {
        // Only the operational balance runs as the workflow step. The embodied and disposal
        // figures are computed only while reporting.
        calculatePrimaryEnergyAndCo2(zone);
    }

    @Override
    public Requirements getRequirementsFor(Zone zone) {
        // Declares no prerequisites. End uses without demand or systems are skipped inside the
        // calculation instead.
        return Requirements.none();
    }
}
