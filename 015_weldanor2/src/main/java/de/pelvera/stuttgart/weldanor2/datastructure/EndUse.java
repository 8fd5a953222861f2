/*
 * Groups one end use's type and energy demand with the generation systems serving it and its
 * primary-energy and CO2-equivalent figures, each an independent nullable field.
 */
package de.pelvera.stuttgart.weldanor2.datastructure;

import java.util.ArrayList;
import java.util.List;

public class EndUse {
    
    private Integer energyDemand;
    private EndUseType type;
    private List<EnergyGenerationSystem> energyGenerationSystems;
    private Integer primaryEnergy;
    private Integer co2EqEmission;
    
    public Integer getEnergyDemand() {
        return energyDemand;
    }

    public void setEnergyDemand(Integer energyDemand) {
        this.energyDemand = energyDemand;
    }
    
    public void setType(EndUseType type) {
        this.type = type;
    }

    public EndUseType getType() {
        return type;
    }

    /**
     * The list is created on first access and the live list is returned, so callers add systems
     * through it, since there is no setter; repeated calls return the same list.
     */
    public List<EnergyGenerationSystem> getEnergyGenerationSystems() {
        if (energyGenerationSystems == null) {
            energyGenerationSystems = new ArrayList<>();
        }
        return this.energyGenerationSystems;
    }
    
    public void setPrimaryEnergy(Integer primaryEnergy) {
        this.primaryEnergy = primaryEnergy;
    }

    public Integer getPrimaryEnergy() {
        return primaryEnergy;
    }

    public void setCo2EqEmission(Integer co2EqEmission) {
        this.co2EqEmission = co2EqEmission;
    }

    public Integer getCo2EqEmission() {
        return co2EqEmission;
    }
}
