package de.pelvera.stuttgart.weldanor2.datastructure;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;

/**
 * <p>
 * Java class for EnergyGenerationSystem complex type.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class EnergyGenerationSystem {

    /**
     * JAXB uses field access here, so unmarshalling fills these fields directly without passing
     * through the setters; any rule added to a setter is skipped for XML input.
     */
    private Integer id;
    private String name;
    private String description;
    /**
     * No range is enforced on the cover ratio or the efficiencies; any Double, including negative
     * values or NaN, is stored as given.
     */
    private Double energyDemandCoverRatio;
    /**
     * setFuel stores the passed object itself, so later changes to that Fuel show up here.
     */
    private Fuel fuel;
    /**
     * Final energy is a whole-number Integer, unlike the Double-valued efficiencies and power.
     */
    private Integer finalEnergy;
    private Double yearlyGlobalEfficiency;
    private Double nominalEfficiency;
    /**
     * Free-form text; nothing ties it to the efficiency values or checks its contents.
     */
    private String efficiencyUnit;
    private Double installedNominalPower;

    /**
     * Gets the value of the id property.
     * 
     */
    public Integer getId() {
        return id;
    }

    /**
     * Sets the value of the id property.
     * 
     */
    public void setId(Integer value) {
        // Passing null clears the id; this holds for every setter here, as there is no separate
        // unset method.
        this.id = value;
    }

    /**
     * Checks whether the id property is set.
     * 
     */
    public boolean isSetId() {
        // Here and in the other isSet methods only null counts as unset; zero, an empty string or
        // NaN all count as set.
        return (this.id != null);
    }

    /**
     * Gets the value of the name property.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getName() {
        return name;
    }

    /**
     * Sets the value of the name property.
     * 
     * @param value allowed object is {@link String }
     * 
     */
    public void setName(String value) {
        this.name = value;
    }

    /**
     * Checks whether the name property is set.
     * 
     */
    public boolean isSetName() {
        return (this.name != null);
    }

    /**
     * Gets the value of the description property.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getDescription() {
        return description;
    }

    /**
     * Sets the value of the description property.
     * 
     * @param value allowed object is {@link String }
     * 
     */
    public void setDescription(String value) {
        this.description = value;
    }

    /**
     * Checks whether the description property is set.
     * 
     */
    public boolean isSetDescription() {
        return (this.description != null);
    }

    /**
     * Gets the value of the energyDemandCoverRatio property.
     * 
     * @return possible object is {@link Double }
     * 
     */
    public Double getEnergyDemandCoverRatio() {
        return energyDemandCoverRatio;
    }

    /**
     * Sets the value of the energyDemandCoverRatio property.
     * 
     * @param value allowed object is {@link Double }
     * 
     */
    public void setEnergyDemandCoverRatio(Double value) {
        this.energyDemandCoverRatio = value;
    }

    /**
     * Checks whether the energyDemandCoverRatio property is set.
     * 
     */
    public boolean isSetEnergyDemandCoverRatio() {
        return (this.energyDemandCoverRatio != null);
    }

    /**
     * Gets the value of the fuel property.
     * 
     * @return possible object is {@link Fuel }
     * 
     */
    public Fuel getFuel() {
        return fuel;
    }

    /**
     * Sets the value of the fuel property.
     * 
     * @param value allowed object is {@link Fuel }
     * 
     */
    public void setFuel(Fuel value) {
        this.fuel = value;
    }

    /**
     * Checks whether the fuel property is set.
     * 
     */
    public boolean isSetFuel() {
        // Only the presence of a Fuel is tested, not whether its own fields are filled.
        return (this.fuel != null);
    }

    /**
     * Gets the value of the finalEnergy property.
     * 
     */
    public Integer getFinalEnergy() {
        return finalEnergy;
    }

    /**
     * Sets the value of the finalEnergy property.
     * 
     */
    public void setFinalEnergy(Integer value) {
        this.finalEnergy = value;
    }

    /**
     * Checks whether the finalEnergy property is set.
     * 
     */
    public boolean isSetFinalEnergy() {
        return (this.finalEnergy != null);
    }

    /**
     * Gets the value of the yearlyGlobalEfficiency property.
     * 
     * @return possible object is {@link Double }
     * 
     */
    public Double getYearlyGlobalEfficiency() {
        return yearlyGlobalEfficiency;
    }

    /**
     * Sets the value of the yearlyGlobalEfficiency property.
     * 
     * @param value allowed object is {@link Double }
     * 
     */

    public void setYearlyGlobalEfficiency(Double value) {
        this.yearlyGlobalEfficiency = value;
    }

    /**
     * Checks whether the yearlyGlobalEfficiency property is set.
     * 
     */
    public boolean isSetYearlyGlobalEfficiency() {
        return (this.yearlyGlobalEfficiency != null);
    }

    /**
     * Gets the value of the nominalEfficiency property.
     * 
     * @return possible object is {@link Double }
     * 
     */
    public Double getNominalEfficiency() {
        return nominalEfficiency;
    }

    /**
     * Sets the value of the nominalEfficiency property.
     * 
     * @param value allowed object is {@link Double }
     * 
     */
    public void setNominalEfficiency(Double value) {
        this.nominalEfficiency = value;
    }

    /**
     * Checks whether the nominalEfficiency property is set.
     * 
     */
    public boolean isSetNominalEfficiency() {
        return (this.nominalEfficiency != null);
    }

    /**
     * Gets the value of the efficiencyUnit property.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getEfficiencyUnit() {
        return efficiencyUnit;
    }

    /**
     * Sets the value of the efficiencyUnit property.
     * 
     * @param value allowed object is {@link String }
     * 
     */

    public void setEfficiencyUnit(String value) {
        this.efficiencyUnit = value;
    }

    /**
     * Checks whether the efficiencyUnit property is set.
     * 
     */
    public boolean isSetEfficiencyUnit() {
        return (this.efficiencyUnit != null);
    }

    /**
     * Gets the value of the installedNominalPower property.
     * 
     * @return possible object is {@link Double }
     * 
     */
    public Double getInstalledNominalPower() {
        return installedNominalPower;
    }

    /**
     * Sets the value of the installedNominalPower property.
     * 
     * @param value allowed object is {@link Double }
     * 
     */
    public void setInstalledNominalPower(Double value) {
        this.installedNominalPower = value;
    }

    /**
     * Checks whether the installedNominalPower property is set.
     * 
     */
    public boolean isSetInstalledNominalPower() {
        return (this.installedNominalPower != null);
    }
}
