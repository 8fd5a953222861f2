/*
 * For each model in the stream, runs a PrimaryEnergyAndCo2Balance over every zone of every
 * building part. It then writes that balance's report as a CSV named after the city and passes the
 * model on unchanged. Three flags choose the end uses that count, and consideredEndUseList turns
 * them into the list used everywhere. initGraphicsUI builds two histograms and two maps whose
 * value functions hold the list as it was at that moment. display and buildingResults read the
 * flags again on each call.
 */
package eu.weldanor.workflowsteps;

import de.pelvera.stuttgart.weldanor2.buildingenergymodels.PrimaryEnergyAndCo2Balance;
import de.pelvera.stuttgart.weldanor2.datastructure.EndUse;
import de.pelvera.stuttgart.weldanor2.datastructure.EndUseType;
import de.pelvera.stuttgart.weldanor2.datastructure.WeldaNorBuilding;
import de.pelvera.stuttgart.weldanor2.datastructure.WeldaNorBuildingPart;
import de.pelvera.stuttgart.weldanor2.datastructure.WeldaNorModel;
import de.pelvera.stuttgart.weldanor2.datastructure.Zone;
import de.pelvera.stuttgart.weldanor2.utils.CSVExport.CSVData;
import de.pelvera.stuttgart.weldanor2.utils.UTF8WithBOM;

import eu.weldanor.graphics.ColorGradient;
import eu.weldanor.graphics.WorkflowStepWithWeldaNorGraphics;
import eu.weldanor.graphics.charts.Graphic;
import eu.weldanor.graphics.charts.GraphicHistogram;
import eu.weldanor.graphics.maps.Maps;
import eu.weldanor.graphics.maps.MapsWeldaNorBuilding;

import java.io.IOException;
import java.io.PrintWriter;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Stream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Computes primary energy and CO2 emissions for all zones of a model and writes the results to a CSV report.
 */
public class PrimaryEnergyAndCo2ProcessorStep
        extends WorkflowStepWithWeldaNorGraphics<WeldaNorModel, WeldaNorModel, Void> {

    /**
     * Shared by the map's name, its density label and its building-view label.
     */
    private static final String PRIMARY_ENERGY = "Primary energy";

    /** Specifies if the space heating end use is displayed. */
    private boolean isSpaceHeatingDisplayed = true;

    /** Specifies if the domestic hot water end use is displayed. */
    private boolean isDomesticHotWaterDisplayed = true;

    /** Specifies if the electrical appliances end use is displayed. */
    private boolean isElectricalAppliancesDisplayed = false;

    /** Specifies if the space cooling end use is displayed. */
    private static final boolean isSpaceCoolingDisplayed = false;

    /**
     * Created in initGraphicsUI; the histograms are filled in display.
     */
    private GraphicHistogram co2Histogram;
    private GraphicHistogram energyHistogram;
    private Maps<Zone> primaryEnergy;
    private Maps<Zone> co2Emissions;

    private static final Logger logger = LoggerFactory.getLogger(PrimaryEnergyAndCo2ProcessorStep.class);

    @Override
    protected Stream<WeldaNorModel> stream(Stream<WeldaNorModel> inputs) throws Exception {
        // peek runs only as the stream is consumed. A fresh balance per model keeps one model's
        // results out of the next model's report.
        return inputs.peek(model -> {
            // Progress is set to -1 at the start and to 1 in the finally block, so it reaches 1
            // even when writing fails.
            setProgress(-1);
            PrimaryEnergyAndCo2Balance balance = new PrimaryEnergyAndCo2Balance();
            for (WeldaNorBuilding b : model.getWeldaNorBuildings()) {
                for (WeldaNorBuildingPart part : b.getWeldaNorBuildingParts()) {
                    for (Zone zone : part.getZones()) {
                        balance.executeFor(zone);
                    }
                }
            }
            String cityName = model.getCityName();
            // A city name "X" gives "X_PrimaryEnergyAndCO2.csv", resolved against the step
            // location.
            Path outFile = getLocation().resolve(cityName + "_PrimaryEnergyAndCO2.csv");
            // try-with-resources closes the writer. An IOException is only logged, so the stream
            // goes on with the next model.
            try (PrintWriter reportWriter = new UTF8WithBOM(outFile)) {
                balance.reportBuildingInformation(model, reportWriter);
                logger.info(String.format("Primary energy and CO2 result file written to %s.", outFile));
            } catch (IOException ex) {
                logger.error("Writing result files for {} failed!", outFile, ex);
            } finally {
                setProgress(1f);
            }
        });
    }

    public boolean isSpaceHeatingDisplayed() {
        return isSpaceHeatingDisplayed;
    }

    public void setSpaceHeatingDisplayed(boolean isSpaceHeatingDisplayed) {
        this.isSpaceHeatingDisplayed = isSpaceHeatingDisplayed;
    }

    public boolean isDomesticHotWaterDisplayed() {
        return isDomesticHotWaterDisplayed;
    }

    public void setDomesticHotWaterDisplayed(boolean isDomesticHotWaterDisplayed) {
        this.isDomesticHotWaterDisplayed = isDomesticHotWaterDisplayed;
    }

    /**
     * @return the isElectricalAppliancesDisplayed
     */
    public boolean isElectricalAppliancesDisplayed() {
        return isElectricalAppliancesDisplayed;
    }

    /**
     * @param isElectricalAppliancesDisplayed the isElectricalAppliancesDisplayed to set
     */
    public void setElectricalAppliancesDisplayed(boolean isElectricalAppliancesDisplayed) {
        this.isElectricalAppliancesDisplayed = isElectricalAppliancesDisplayed;
    }

    /**
     * The order is heating, hot water, appliances. With all flags false the list is empty, and
     * every sum built from it is 0.
     */
    public List<EndUseType> consideredEndUseList() {
        List<EndUseType> consideredEndUses = new ArrayList<>();
        if (isSpaceHeatingDisplayed) {
            consideredEndUses.add(EndUseType.SPACE_HEATING);
        }
        if (isDomesticHotWaterDisplayed) {
            consideredEndUses.add(EndUseType.DOMESTIC_HOT_WATER);
        }
        if (isElectricalAppliancesDisplayed) {
            consideredEndUses.add(EndUseType.SPECIFIC_ELECTRICAL_APPLIANCES);
        }
        return consideredEndUses;
    }

    @Override
    protected void initGraphicsUI() {
        super.initGraphicsUI();

        graphics.getVizualizationPanelController().preventSurfaceExport();

        co2Histogram = new GraphicHistogram("CO2 emissions", "CO2 eq emissions", "kg/(m\u00b2\u00b7a)", 0,
                this::getLocation);
        energyHistogram = new GraphicHistogram("Primary energy", "Primary energy consumption", "kWh/(m\u00b2\u00b7a)",
                0, this::getLocation);

        primaryEnergy = new MapsWeldaNorBuilding(PRIMARY_ENERGY);
        co2Emissions = new MapsWeldaNorBuilding("CO2 emission");

        // Captured once here, so flag changes after the graphics are built do not change the map
        // value functions.
        List<EndUseType> consideredEndUses = consideredEndUseList();

        primaryEnergy.initValues(primaryEnergy.getRaster(), 0., 100., PRIMARY_ENERGY + " density",
                "MWh/(ha\u00b7a)");
        primaryEnergy.initValues(primaryEnergy.getBuildingView(), 0., 100., PRIMARY_ENERGY,
                "kWh/(m\u00b2\u00b7a)");
        // Labels and thresholds for the density view of the primary-energy map.
        primaryEnergy.initDensity(PRIMARY_ENERGY + " density", "MWh/(ha\u00b7a)", 30., 0.,
                100., 250., 500., 1000., 2000., 3000.);
        // Sums over every EndUseType and counts 0 for a missing end use, a missing value or an end
        // use not considered. intValue drops any fraction. Heating at 12000.6 and hot water at
        // 3000, both considered, plus appliances at 500 not considered, give 15000.
        primaryEnergy.setValueFunction((Zone zone) -> {
            return Arrays.asList(EndUseType.values()).stream().mapToDouble(e -> {
                EndUse endUse = zone.getEndUse(e);
                return endUse == null ? 0.
                        : endUse.getPrimaryEnergy() == null ? 0.
                                : !consideredEndUses.contains(e) ? 0. : endUse.getPrimaryEnergy().intValue();
            }).sum();
        });
        // The building view scales by 1/heated area, giving per-m² values. 15000 kWh over 150 m²
        // shows as 100.
        primaryEnergy.getBuildingView().setScaling(zone -> 1 / zone.getHeatedArea());
        primaryEnergy.getRaster().setScaling(bdg -> 10.);
        primaryEnergy.getDensity().setScaling(bdg -> 10.);

        // All views get AUTUMN first, then the building view is overridden. Reversing the two
        // calls would leave AUTUMN everywhere.
        primaryEnergy.views(v -> v.setGradient(ColorGradient.AUTUMN));
        primaryEnergy.getBuildingView().setGradient(ColorGradient.GREENYELLOWRED);

        co2Emissions.initValues(co2Emissions.getRaster(), 0., 100., "CO2 emission density", "t/(ha\u00b7a)");
        co2Emissions.initValues(co2Emissions.getBuildingView(), 0., 100., "CO2 emission",
                "kg/(m\u00b2\u00b7a)");
        co2Emissions.initDensity("CO2 emission density", "t/(ha\u00b7a)", 100., 0.,
                1000., 2500., 5000., 10000);
        // Same summing rule as primary energy, applied to CO2-equivalent emissions.
        co2Emissions.setValueFunction((Zone zone) -> {
            return Arrays.asList(EndUseType.values()).stream().mapToDouble(e -> {
                EndUse endUse = zone.getEndUse(e);
                return endUse == null ? 0.
                        : endUse.getCo2EqEmission() == null ? 0.
                                : !consideredEndUses.contains(e) ? 0. : endUse.getCo2EqEmission().intValue();
            }).sum();
        });
        // Per-m² scaling for the building view, as for primary energy.
        co2Emissions.getBuildingView().setScaling(zone -> 1 / zone.getHeatedArea());
        co2Emissions.getRaster().setScaling(bdg -> 10.);
        co2Emissions.getDensity().setScaling(bdg -> 10.);

        co2Emissions.views(v -> v.setGradient(ColorGradient.AUTUMN));
        co2Emissions.getBuildingView().setGradient(ColorGradient.GREENYELLOWRED);

        graphics.getGraphicController().addGraphic(new Graphic[] { co2Histogram, energyHistogram });
        graphics.getMapController().addGraphic(new Maps[] { primaryEnergy, co2Emissions });

    }

    @Override
    protected void display(WeldaNorModel unitProcessed) {
        for (WeldaNorBuilding b : unitProcessed.getWeldaNorBuildings()) {
            for (WeldaNorBuildingPart part : b.getWeldaNorBuildingParts()) {
                for (Zone zone : part.getZones()) {
                    // Every zone is registered with both controllers before the area check, so
                    // zones without a heated area still appear on the map.
                    graphics.getMapController().addBuilding(zone);
                    graphics.getGraphicController().add(part.getGmlId());
                    Double area = zone.getHeatedArea();
                    if (area != null) {
                        // Totals use the flags as they are now, unlike the map functions captured
                        // earlier. This call and the next each build their own list.
                        Integer totCo2 = PrimaryEnergyAndCo2Balance.totalCo2EqEmission(zone, consideredEndUseList());
                        Integer totPrimEnergy = PrimaryEnergyAndCo2Balance.totalPrimaryEnergy(zone,
                                consideredEndUseList());

                        if (totCo2 != null) {
                            // Each total is divided by heated area and weighted by it. 3000 kg
                            // over 150 m² adds 20 with weight 150.
                            add(co2Histogram, totCo2.intValue() / area, area);
                        }
                        if (totPrimEnergy != null) {
                            add(energyHistogram, totPrimEnergy.intValue() / area, area);
                        }
                    }
                }
            }
        }
    }

    @Override
    public List<CSVData<Zone>> buildingResults() {
        List<CSVData<Zone>> result = new ArrayList<>();

        // Taken when buildingResults is called. The CSV values are absolute per zone, not divided
        // by area.
        List<EndUseType> consideredEndUses = consideredEndUseList();
        result.add(new CSVData<>("Primary energy[kWh/a]", bdg -> {
            return Arrays.asList(EndUseType.values()).stream().mapToDouble(e -> {
                EndUse endUse = bdg.getEndUse(e);
                return endUse == null ? 0.
                        : endUse.getPrimaryEnergy() == null ? 0.
                                : !consideredEndUses.contains(e) ? 0. : endUse.getPrimaryEnergy().intValue();
            }).sum();
        }));
        result.add(new CSVData<>("CO2 Emissions [kg/a]", bdg -> {
            return Arrays.asList(EndUseType.values()).stream().mapToDouble(e -> {
                EndUse endUse = bdg.getEndUse(e);
                return endUse == null ? 0.
                        : endUse.getCo2EqEmission() == null ? 0.
                                : !consideredEndUses.contains(e) ? 0. : endUse.getCo2EqEmission().intValue();
            }).sum();
        }));

        // Heated area is written as-is, so a per-m² figure can be derived from the other two
        // columns.
        result.add(new CSVData<>("Heated Area [m\u00b2]", Zone::getHeatedArea));
        return result;
    }

}
