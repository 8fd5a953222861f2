package de.pelvera.stuttgart.weldanor2.buildingenergymodels;

import de.pelvera.stuttgart.weldanor2.datastructure.WeldaNorBuilding;
import de.pelvera.stuttgart.weldanor2.datastructure.WeldaNorBuildingPart;
import de.pelvera.stuttgart.weldanor2.datastructure.WeldaNorModel;
import de.pelvera.stuttgart.weldanor2.datastructure.Zone;
import de.pelvera.stuttgart.weldanor2.workflow.FunctionalWorkflowStep;
import de.pelvera.stuttgart.weldanor2.workflow.Requirements;
import de.pelvera.stuttgart.weldanor2.workflow.WorkflowStepException;

/**
 * Sizes hot water storages for each building part from the space heating load duration curve
 * of its first zone.
 */
public class HeatStorageProcessor extends FunctionalWorkflowStep<WeldaNorModel> {

  /**
   * Time range for the night shutdown of decentralised energy suppliers (e.g. 8h)
   */
  private int restrictedTime;
  /**
   * Time range to smooth the hot water supply (e.g. 4h)
   */
  private int bridgingTime;

  /**
   * Temperature difference between storage and outside temperature (e.g. 30K)
   */
  private int temperatureSpread;

  /**
   * Single-Hot water storage size, can be 200,300,400,500... (e.g. 200 Litre)
   */
  private double storageSize;

  /**
   * Hot water consumption per person per day in litre (e.g. 45litre with average temperature
   * 50°C)
   */
  private double tWWperPerson;


  public HeatStorageProcessor(int restrictedTime, int bridgingTime, int temperatureSpread,
      double storageSize, double tWWperPerson) {
    this.restrictedTime = restrictedTime;
    this.bridgingTime = bridgingTime;
    this.temperatureSpread = temperatureSpread;
    this.storageSize = storageSize;
    this.tWWperPerson = tWWperPerson;
  }

  @Override
  protected void process(WeldaNorModel model) throws WorkflowStepException {
    for (WeldaNorBuilding b : model.getWeldaNorBuildings()) {
      for (WeldaNorBuildingPart part : b.getWeldaNorBuildingParts()) {
        if (part.isExcluded()) {
          continue;
        }
        // Throws if a non-excluded part has no zones.
        Zone zone = part.getZones().get(0);

        // The curve is written by HourlyHeatDemandVDI4710, so that step has to run first.
        // getRequirementsFor does not enforce this order.
        float[] loadDurationCurve =
            zone.getAttribute(HourlyHeatDemandVDI4710.SPACE_HEATING_LOAD_DURATION_CURVE);

        // The curve is sorted in descending order, so index 0 is the peak hour.
        double qtMax = loadDurationCurve[0];

        double sumPMaxWP = 0;
        // This is the mean of the 998 highest hours, so the curve needs at least 998 entries.
        int pMaxValuesCount = 998;
        for (int i = 0; i < pMaxValuesCount; i++) {
          sumPMaxWP += loadDurationCurve[i];
        }
        double pMaxWP = sumPMaxWP / pMaxValuesCount;

        double qtDiff = qtMax - pMaxWP;

        // The storage has to cover the longer of the shutdown and bridging periods.
        int relevantTime = Math.max(restrictedTime, bridgingTime);

        double densityWater = 0.98;

        double specificCapacity = 1.16; // specific heat capacity of water

        // For example, qtDiff 2, 8 h and 30 K give 2*1000*8/(1.16*30)*0.98 ≈ 450.6.
        double water = qtDiff * 1000 * relevantTime /
            (specificCapacity * temperatureSpread) * densityWater;

        // The result is fractional and is not rounded up to whole storages.
        double numberOfStorages = (water / 1000) / storageSize;

        // The rule of thumb allows 30 per unit of peak load plus the daily hot water of every
        // occupant.
        double ruleEquivalent30l = 30 * qtMax;

        int numberOfPersons = zone.getNumberOfOccupants();
        double alternativeStorageSize = ruleEquivalent30l + tWWperPerson * numberOfPersons;
        double alternativeNumberOfStorages = (alternativeStorageSize / 1000) / storageSize;

        HeatStorageValues heatStorageValues = new HeatStorageValues();

        heatStorageValues.setAlternativeNumberOfStorages(alternativeNumberOfStorages);
        heatStorageValues.setAlternativeStorageSize(alternativeStorageSize);
        heatStorageValues.setNumberOfStorages(numberOfStorages);
        heatStorageValues.setpMaxWP(pMaxWP);
        heatStorageValues.setQtDiff(qtDiff);
        heatStorageValues.setQtMax(qtMax);
        heatStorageValues.setRelevantTime(relevantTime);
        heatStorageValues.setRuleEquivalent30l(ruleEquivalent30l);
        heatStorageValues.setWater(water);

        zone.setAttribute(HeatStorageValues.HEAT_STORAGE, heatStorageValues);

      }
    }

  }


  @Override
  public Requirements getRequirementsFor(WeldaNorModel entity) {
    return Requirements.none();
  }
}
