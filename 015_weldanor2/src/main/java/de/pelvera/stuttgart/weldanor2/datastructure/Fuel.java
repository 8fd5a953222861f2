package de.pelvera.stuttgart.weldanor2.datastructure;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for Fuel complex type.
 * <p>
 * The following schema fragment specifies the expected content contained within
 * this class.
 * <pre>
 * &lt;complexType name="Fuel"&gt;
 *   &lt;complexContent&gt;
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType"&gt;
 *       &lt;sequence&gt;
 *         &lt;element name="id" type="{http://www.w3.org/2001/XMLSchema}integer"/&gt;
 *         &lt;element name="description" type="{http://www.w3.org/2001/XMLSchema}string"/&gt;
 *         &lt;element name="primaryEnergyFactor" type="{http://www.w3.org/2001/XMLSchema}double" minOccurs="0"/&gt;
 *         &lt;element name="co2EqEmissionFactor" type="{http://www.w3.org/2001/XMLSchema}double" minOccurs="0"/&gt;
 *         &lt;element name="energyDensity" type="{http://www.w3.org/2001/XMLSchema}double" minOccurs="0"/&gt;
 *         &lt;element name="energyDensityUnit" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/&gt;
 *       &lt;/sequence&gt;
 *     &lt;/restriction&gt;
 *   &lt;/complexContent&gt;
 * &lt;/complexType&gt;
 * </pre>
 *
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "Fuel", propOrder = {
    "id",
    "description",
    "primaryEnergyFactor",
    "co2EqEmissionFactor",
    "energyDensity",
    "energyDensityUnit"
})
public class Fuel {

    // Primitive int, so an id never read from XML stays 0 rather than null, and isSetId cannot
    // tell it apart from a real 0.
    protected int id;
    // required only shapes the generated schema; without schema validation a missing element
    // leaves description null, so isSetDescription can still be false.
    @XmlElement(required = true)
    protected String description;
    // The factors and density are optional and stay null when absent; check the isSet method
    // before unboxing to avoid a NullPointerException.
    protected Double primaryEnergyFactor;
    protected Double co2EqEmissionFactor;
    protected Double energyDensity;
    // The unit is kept apart from energyDensity, and nothing checks that both are set together.
    protected String energyDensityUnit;

    /**
     * Gets the value of the id property.
     *
     */
    public int getId() {
        return id;
    }

    /**
     * Sets the value of the id property.
     *
     */
    public void setId(int value) {
        this.id = value;
    }

    /**
     * Checks whether the id property is set; always true for the primitive id.
     *
     */
    public boolean isSetId() {
        return true;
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
        // Nothing here rejects null, even though the element is marked required.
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
     * Gets the value of the primaryEnergyFactor property.
     *
     * @return possible object is {@link Double }
     *
     */
    public Double getPrimaryEnergyFactor() {
        return primaryEnergyFactor;
    }

    /**
     * Sets the value of the primaryEnergyFactor property.
     *
     * @param value allowed object is {@link Double }
     *
     */
    public void setPrimaryEnergyFactor(Double value) {
        // Passing null clears the factor, after which isSetPrimaryEnergyFactor returns false.
        this.primaryEnergyFactor = value;
    }

    /**
     * Checks whether the primaryEnergyFactor property is set.
     *
     */
    public boolean isSetPrimaryEnergyFactor() {
        return (this.primaryEnergyFactor != null);
    }

    /**
     * Gets the value of the co2EqEmissionFactor property.
     *
     * @return possible object is {@link Double }
     *
     */
    public Double getCo2EqEmissionFactor() {
        return co2EqEmissionFactor;
    }

    /**
     * Sets the value of the co2EqEmissionFactor property.
     *
     * @param value allowed object is {@link Double }
     *
     */
    public void setCo2EqEmissionFactor(Double value) {
        this.co2EqEmissionFactor = value;
    }

    /**
     * Checks whether the co2EqEmissionFactor property is set.
     *
     */
    public boolean isSetCo2EqEmissionFactor() {
        return (this.co2EqEmissionFactor != null);
    }

    /**
     * Gets the value of the energyDensity property.
     *
     * @return possible object is {@link Double }
     *
     */
    public Double getEnergyDensity() {
        return energyDensity;
    }

    /**
     * Sets the value of the energyDensity property.
     *
     * @param value allowed object is {@link Double }
     *
     */
    public void setEnergyDensity(Double value) {
        this.energyDensity = value;
    }

    /**
     * Checks whether the energyDensity property is set.
     *
     */
    public boolean isSetEnergyDensity() {
        return (this.energyDensity != null);
    }

    /**
     * Gets the value of the energyDensityUnit property.
     *
     * @return possible object is {@link String }
     *
     */
    public String getEnergyDensityUnit() {
        return energyDensityUnit;
    }

    /**
     * Sets the value of the energyDensityUnit property.
     *
     * @param value allowed object is {@link String }
     *
     */
    public void setEnergyDensityUnit(String value) {
        this.energyDensityUnit = value;
    }

    /**
     * Checks whether the energyDensityUnit property is set.
     *
     */
    public boolean isSetEnergyDensityUnit() {
        return (this.energyDensityUnit != null);
    }
}
