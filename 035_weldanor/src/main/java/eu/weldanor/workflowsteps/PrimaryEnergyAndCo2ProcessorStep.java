/*
 * Computes primary energy and CO2-equivalent emissions for every zone of a whole model, writes a
 * CSV report, and charts and maps the results. stream peeks at each model, runs one
 * PrimaryEnergyAndCo2Balance over all its zones and writes the report into the step's location.
 * The three display flags decide which end uses consideredEndUseList returns. The map value
 * functions, the histograms in display and the CSV columns in buildingResults each sum only those
 * end uses. The map functions capture the list when initGraphicsUI runs; display and
 * buildingResults read it when they are called.
 */
package eu.weldanor.workflowsteps;

import de.pelvera.stuttgart.weldanor2.buildingenergymodels.PrimaryEnergyAndCo2Balance;
import de.pelvera.stuttgart.weldanor2.datastructure.EndUse;
import de.pelvera.stuttgart.weldanor2.datastructure.EndUseType;
import de.pelvera.stuttgart.weldanor2.datastructure.WeldaNorBuilding;
import de.pelvera.stuttgart.weldanor2.datastructure.WeldaNorBuildingPart;
import de.pelvera.stuttgart.weldanor2.datastructure.WeldaNorModel;
import de.pelvera.stuttgart.weldanor2.datastructure.Zone;
import de.pelvera.stuttgart.weldanor2.utils.CSVData;
import de.pelvera.stuttgart.weldanor2.utils.UTF8WithBOM;

import eu.weldanor.graphics.ColorGradient;
import eu.weldanor.graphics.WorkflowStepWithWeldaNorGraphics;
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

public class PrimaryEnergyAndCo2ProcessorStep//
      extends WorkflowStepWithWeldaNorGraphics<//
      WeldaNorModel,   // Higher workflow
      WeldaNorModel,   // Output
      Void             // Result
      > {

   private static final String PRIMARY_ENERGY = "Primary energy";
   private boolean isSpaceHeatingDisplayed = true;
   private boolean isDomesticHotWaterDisplayed = true;
   private boolean isElectricalAppliancesDisplayed = false;
   /**
    * Constant false and never read by consideredEndUseList, so space cooling is never among the
    * considered end uses.
    */
   private static final boolean isSpaceCoolingDisplayed = false;

   private GraphicHistogram co2Histogram;
   private GraphicHistogram energyHistogram;
   private Maps<Zone> primaryEnergy;
   private Maps<Zone> co2Emissions;

   private final static Logger logger = LoggerFactory.getLogger(PrimaryEnergyAndCo2ProcessorStep.class);

   @Override
   protected Stream<WeldaNorModel> stream(Stream<WeldaNorModel> inputs) throws Exception {
      // peek hands the model on unchanged; the balance and report run only when the stream is
      // consumed.
      return inputs.peek(model -> {

         // Progress is set before the work and reset to 1.0 in the finally block, so it ends at
         // 1.0 even when writing the report fails.
         setProgress(-1.0f);

         // A fresh balance per model, so its report covers only that model's zones.
         PrimaryEnergyAndCo2Balance balance = new PrimaryEnergyAndCo2Balance();

         // execute per zone
         for (WeldaNorBuilding b : model.getWeldaNorBuildings()) {
            for (WeldaNorBuildingPart part : b.getWeldaNorBuildingParts()) {
               for (Zone zone : part.getZones()) {
                  // Runs for every zone, excluded or not, and must finish before the report below
                  // is written.
                  balance.executeFor(zone);
               }
            }
         }

         // write to csv file
         String cityGmlFileWithoutExtension = model.getCityName();
         // The file name comes from the city name, for example "Town" gives
         // Town_PrimaryEnergyAndCO2.csv inside the step's location.
         Path outFile = getLocation().resolve(cityGmlFileWithoutExtension + "_PrimaryEnergyAndCO2.csv");

         // try-with-resources closes the writer on success and on failure.
         try (PrintWriter reportWriter = new UTF8WithBOM(outFile)) {
            balance.reportBuildingInformation(model, reportWriter);
            logger.info(String.format("Primary energy and CO2 result file written to %s.", outFile));
         } catch (IOException ex) {
            logger.error("Writing result files for {} failed!", outFile, ex);
            // Returns only from the lambda: the finally block still runs and the model still goes
            // downstream.
            return;
         } finally {
            setProgress(1.0f);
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

   public boolean isElectricalAppliancesDisplayed() {
      return isElectricalAppliancesDisplayed;
   }

   public void setElectricalAppliancesDisplayed(boolean isElectricalAppliancesDisplayed) {
      this.isElectricalAppliancesDisplayed = isElectricalAppliancesDisplayed;
   }

   /**
    * A new list each call, in the order heating, hot water, appliances; the defaults give
    * SPACE_HEATING and DOMESTIC_HOT_WATER.
    */
   public List<EndUseType> consideredEndUseList() {

      List<EndUseType> consideredEndUses = new ArrayList<>();

      if (isSpaceHeatingDisplayed)
         consideredEndUses.add(EndUseType.SPACE_HEATING);
      if (isDomesticHotWaterDisplayed)
         consideredEndUses.add(EndUseType.DOMESTIC_HOT_WATER);
      if (isElectricalAppliancesDisplayed)
         consideredEndUses.add(EndUseType.SPECIFIC_ELECTRICAL_APPLIANCES);

      return consideredEndUses;
   }

   @Override
   protected void initGraphicsUI() {

      super.initGraphicsUI();

      graphics.getVizualizationPanelController().preventSurfaceExport();

      // Graphics
      co2Histogram = new GraphicHistogram("CO2 emissions", "CO2 eq emissions", "kg/(m²·a)", 0,
            this::getLocation);

      energyHistogram = new GraphicHistogram(PRIMARY_ENERGY, "Primary energy consumption",
            "kWh/(m²·a)", 0, this::getLocation);

      // Maps
      primaryEnergy = new MapsWeldaNorBuilding(PRIMARY_ENERGY);
      co2Emissions = new MapsWeldaNorBuilding("CO2 emission");

      // Captured once for the map value functions below; changing a display flag later does not
      // alter the maps until initGraphicsUI runs again.
      List<EndUseType> consideredEndUses = consideredEndUseList();

      // primary energy
      primaryEnergy.initValues(//
            primaryEnergy.getRaster(), //
            0.0f, 100.0f, //
            PRIMARY_ENERGY + " density", //
            "MWh/(ha·a)");
      primaryEnergy.initValues(//
            primaryEnergy.getBuildingView(), //
            0.0f, 100.0f, //
            PRIMARY_ENERGY, //
            "kWh/(m²·a)");
      primaryEnergy.initDensity(PRIMARY_ENERGY + " density", //
            "MWh/(ha·a)", //
            30.0, //
            0.0, 100.0, 250.0, 500.0, 1000.0, 2000.0, 3000.0);
      // Sums over every EndUseType, counting 0 for a missing end use, a null value or a type not
      // considered. With defaults, heating 5000, hot water 1500 and appliances 2000 sum to 6500.
      primaryEnergy.setValueFunction(zone -> Arrays.asList(EndUseType.values()).stream()//
            .mapToDouble(e -> {

               EndUse eu = zone.getEndUse(e);
               return eu == null ? 0.0
                     : eu.getPrimaryEnergy() == null ? 0
                           : !consideredEndUses.contains(e) ? 0
                                 : eu.getPrimaryEnergy();
            })//
            .sum());
      // Turns the building's total into a per-area value, for example 6500 kWh/a over 130 m² gives
      // 50 kWh/(m²·a); a null heated area gives 0 instead of dividing.
      primaryEnergy.getBuildingView().setScaling(zone -> zone.getHeatedArea() == null ? 0.0 : 1 / zone.getHeatedArea());
      primaryEnergy.getRaster().setScaling(bdg -> 10.0);
      primaryEnergy.getDensity().setScaling(bdg -> 10.0);
      primaryEnergy.views(v -> v.setGradient(ColorGradient.AUTUMN));
      primaryEnergy.getBuildingView().setGradient(ColorGradient.GREENYELLOWRED);

      // CO2 emission
      co2Emissions.initValues(//
            co2Emissions.getRaster(), //
            0.0f, 100.0f, //
            "CO2 emission density", //
            "t/(ha·a)");
      co2Emissions.initValues(//
            co2Emissions.getBuildingView(), //
            0.0f, 100.0f, //
            "CO2 emission", //
            "kg/(m²·a)");
      co2Emissions.initDensity("CO2 emission density", //
            "t/(ha·a)", //
            100.0, //
            0.0, 1000.0, 2500.0, 5000.0, 10000.0);
      // Same summing scheme as the primary energy map, applied to CO2-equivalent emissions.
      co2Emissions.setValueFunction(zone -> Arrays.asList(EndUseType.values()).stream()//
            .mapToDouble(e -> {

               EndUse eu = zone.getEndUse(e);
               return eu == null ? 0.0
                     : eu.getCo2EqEmission() == null ? 0
                           : !consideredEndUses.contains(e) ? 0
                                 : eu.getCo2EqEmission();
            })//
            .sum());
      co2Emissions.getBuildingView().setScaling(zone -> zone.getHeatedArea() == null ? 0.0 : 1 / zone.getHeatedArea());
      co2Emissions.getRaster().setScaling(bdg -> 10.0);
      co2Emissions.getDensity().setScaling(bdg -> 10.0);
      co2Emissions.views(v -> v.setGradient(ColorGradient.AUTUMN));
      co2Emissions.getBuildingView().setGradient(ColorGradient.GREENYELLOWRED);

      graphics.getGraphicController().addGraphic(co2Histogram, energyHistogram);
      graphics.getMapController().addGraphic(primaryEnergy, co2Emissions);
   }

   @Override
   protected void display(final WeldaNorModel unitProcessed) {

      for (WeldaNorBuilding b : unitProcessed.getWeldaNorBuildings()) {

         for (WeldaNorBuildingPart part : b.getWeldaNorBuildingParts()) {
            for (Zone zone : part.getZones()) {

               graphics.getMapController().addBuilding(zone);
               graphics.getGraphicController().add(part.getGmlId());

               // Zones without a heated area are still placed on the map and graphic controller
               // but add nothing to the histograms.
               Double area = zone.getHeatedArea();
               if (area != null) {

                  // Totals use the end-use list as it stands at this call. Dividing by the Double
                  // area gives a per-area value weighted by area: 2600 kg over 130 m² adds 20 with
                  // weight 130.
                  Integer totCo2 = PrimaryEnergyAndCo2Balance.totalCo2EqEmission(zone, consideredEndUseList());
                  Integer totPrimEnergy = PrimaryEnergyAndCo2Balance.totalPrimaryEnergy(zone, consideredEndUseList());

                  // A null total is skipped rather than counted as zero.
                  if (totCo2 != null) {
                     add(co2Histogram, totCo2 / area, area);
                  }
                  if (totPrimEnergy != null) {
                     add(energyHistogram, totPrimEnergy / area, area);
                  }

               } else {
                  // nop area is null
               }
            }
         }// for ... part
      }// for ... b
   }// display()

   @Override
   public List<CSVData<Zone>> buildingResults() {

      List<CSVData<Zone>> result = new ArrayList<>();

      // Captured once; the CSV lambdas use the flags as they were when the columns were built.
      List<EndUseType> consideredEndUses = consideredEndUseList();

      // Absolute yearly totals per zone, not divided by area, using the same null and end-use
      // rules as the maps.
      result.add(new CSVData<>("Primary energy[kWh/a]", bdg -> {
         return Arrays.asList(EndUseType.values()).stream()//
               .mapToDouble(e -> {

                  EndUse eu = bdg.getEndUse(e);
                  return eu == null ? 0.0
                        : eu.getPrimaryEnergy() == null ? 0
                              : !consideredEndUses.contains(e) ? 0
                                    : eu.getPrimaryEnergy();
               })//
               .sum();
      }));

      result.add(new CSVData<>("CO2 Emissions [kg/a]", bdg -> {
         return Arrays.asList(EndUseType.values()).stream()//
               .mapToDouble(e -> {

                  EndUse eu = bdg.getEndUse(e);
                  return eu == null ? 0.0
                        : eu.getCo2EqEmission() == null ? 0
                              : !consideredEndUses.contains(e) ? 0
                                    : eu.getCo2EqEmission();
               })//
               .sum();
      }));

      // Raw heated area, which may be null for a zone.
      result.add(new CSVData<>("Heated Area [m²]", Zone::getHeatedArea));

      return result;
   }

}// PrimaryEnergyAndCo2ProcessorStep
