/*
 * Fills each zone's energy generation systems with data from a shared energy system and fuel
 * library, looked up by system id. The constructor stores the library. process walks every end use
 * of the zone and copies library values into each system field and fuel field that is not yet set,
 * so values already given on a system are kept. It then sums the demand cover ratios per end use
 * and logs a warning when they do not add up to one.
 */
package de.pelvera.stuttgart.weldanor2.energysystems;

import de.pelvera.stuttgart.weldanor2.datastructure.EndUse;
import de.pelvera.stuttgart.weldanor2.datastructure.EndUseType;
import de.pelvera.stuttgart.weldanor2.datastructure.EnergyGenerationSystem;
import de.pelvera.stuttgart.weldanor2.datastructure.Zone;
import de.pelvera.stuttgart.weldanor2.jaxb.energysystemandfuel.EnergySystem;
import de.pelvera.stuttgart.weldanor2.jaxb.energysystemandfuel.EnergySystemAndFuelLibrary;
import de.pelvera.stuttgart.weldanor2.jaxb.energysystemandfuel.Fuel;

import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Class responsible to assign the energy system data of the library to the
 * zone's EnergyGenerationSystem.
 */
public class EnergySystemPreprocessor {
  private static final Logger logger = LoggerFactory.getLogger(EnergySystemPreprocessor.class);
  /**
   * Library used for every lookup in process; fixed for the life of the preprocessor.
   */
  private final EnergySystemAndFuelLibrary esfLib;

  public EnergySystemPreprocessor(EnergySystemAndFuelLibrary esfLib) {
    this.esfLib = esfLib;
  }

  public void process(Zone zone) {
    // Search for the energy system id and fill data
    Map<EndUseType, EndUse> endUseMap = zone.getEndUseMap();
    Double totalCoverRatio =0.0;
    for (EndUseType endUseType : endUseMap.keySet()) {
      // Reset for each end use so every end use's systems are summed on their own.
      totalCoverRatio = 0.0;
      List<EnergyGenerationSystem> systemList =
          endUseMap.get(endUseType).getEnergyGenerationSystems();
      for (EnergyGenerationSystem system : systemList) {
        if (!system.isSetId()) {
          if (logger.isWarnEnabled())
            logger.warn("Building {} / End Use {} : Energy Generation System without id", zone.getPartOf().getGmlId(),
                endUseType.value());
          // Systems without an id get no library data and add nothing to the cover ratio.
          continue;
        }
        // get the system with the id
        EnergySystem systemOfLib = esfLib.getEnergySystemById(system.getId());
        // get the used fuel
        Fuel fuelOfLib = esfLib.getFuel(systemOfLib);
        if (!system.isSetName())
          system.setName(systemOfLib.getName());
        if (!system.isSetDescription())
          system.setDescription(systemOfLib.getDescription());
        if (!system.isSetNominalEfficiency())
          system.setNominalEfficiency(systemOfLib.getNominalEfficiency());
        if (!system.isSetEfficiencyUnit())
          system.setEfficiencyUnit(systemOfLib.getEfficiencyUnit());
        if (!system.isSetYearlyGlobalEfficiency())
          system.setYearlyGlobalEfficiency(systemOfLib.getYearlyGlobalEfficiency(endUseType));
        if (!system.isSetFuel())
          system.setFuel(new de.pelvera.stuttgart.weldanor2.datastructure.Fuel());
        de.pelvera.stuttgart.weldanor2.datastructure.Fuel fuel = system.getFuel();
        if (!fuel.isSetDescription())
          fuel.setDescription(fuelOfLib.getDescription());
        if (!fuel.isSetPrimaryEnergyFactor())
          fuel.setPrimaryEnergyFactor(fuelOfLib.getPrimaryEnergyFactor());
        if (!fuel.isSetCo2EqEmissionFactor())
          fuel.setCo2EqEmissionFactor(fuelOfLib.getCo2EqEmissionFactor());
        // A single system covers the whole demand, so any ratio it carried is replaced by 1.
        if (systemList.size() == 1) {
          system.setEnergyDemandCoverRatio(1.);
          totalCoverRatio = 1.;
        } else if (system.isSetEnergyDemandCoverRatio()) {
          totalCoverRatio += system.getEnergyDemandCoverRatio();
        } else {
          if (logger.isWarnEnabled())
            logger.warn("Building {} / End Use {} / Energy System {} : missing energy demand cover ratio", new Object[]
                {zone.getPartOf().getGmlId(), endUseType.value(), system.getDescription()});
        }
      }
      // An end use whose systems were all skipped, or that has no systems, keeps a total of 0 and
      // is warned about too; ratios 0.6 and 0.3 give 0.9 and warn as well.
      if (totalCoverRatio != 1. && logger.isWarnEnabled())
        logger.warn("Building {} / End Use {} : Energy systems do not cover 100%% of the energy demand",
            zone.getPartOf().getGmlId(), endUseType.value());
    }
  }

}
