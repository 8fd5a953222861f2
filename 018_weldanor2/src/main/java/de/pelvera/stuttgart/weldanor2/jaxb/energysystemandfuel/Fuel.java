package de.pelvera.stuttgart.weldanor2.jaxb.energysystemandfuel;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for Fuel complex type.
 */

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "Fuel", propOrder = {	"id",
		"description",
		"primaryEnergyFactor",
		"co2EqEmissionFactor",
		"energyDensity",
		"energyDensityUnit"
})
public class Fuel {

	// A primitive, so an absent id element leaves 0; this is why isSetId always answers true.
	protected int							id;
	@XmlElement(required = true)
	protected String						description;
	// The optional factors stay null when their elements are absent, which the isSet methods
	// report.
	protected Double						primaryEnergyFactor;
	protected Double						co2EqEmissionFactor;
	protected Double						energyDensity;
	protected String						energyDensityUnit;

	/**
	 * Gets the value of the id property.
	 *
	 */
	public int getId() {
		return this.id;
	}

	/**
	 * Sets the value of the id property.
	 *
	 */
	public void setId(final int value) {
		this.id = value;
	}

	/**
	 * Gets the value of the description property.
	 *
	 * @return
	 *         possible object is
	 *         {@link String }
	 *
	 */
	public String getDescription() {
		return this.description;
	}

	/**
	 * Sets the value of the description property.
	 *
	 * @param value
	 *          allowed object is
	 *          {@link String }
	 *
	 */
	public void setDescription(final String value) {
		this.description = value;
	}

	/**
	 * Gets the value of the primaryEnergyFactor property.
	 *
	 * @return
	 *         possible object is
	 *         {@link Double }
	 *
	 */
	public Double getPrimaryEnergyFactor() {
		return this.primaryEnergyFactor;
	}

	/**
	 * Sets the value of the primaryEnergyFactor property.
	 *
	 * @param value
	 *          allowed object is
	 *          {@link Double }
	 *
	 */
	public void setPrimaryEnergyFactor(final Double value) {
		this.primaryEnergyFactor = value;
	}

	/**
	 * Gets the value of the co2EqEmissionFactor property.
	 *
	 * @return
	 *         possible object is
	 *         {@link Double }
	 *
	 */
	public Double getCo2EqEmissionFactor() {
		return this.co2EqEmissionFactor;
	}

	/**
	 * Sets the value of the co2EqEmissionFactor property.
	 *
	 * @param value
	 *          allowed object is
	 *          {@link Double }
	 *
	 */
	public void setCo2EqEmissionFactor(final Double value) {
		this.co2EqEmissionFactor = value;
	}

	/**
	 * Gets the value of the energyDensity property.
	 *
	 * @return
	 *         possible object is
	 *         {@link Double }
	 *
	 */
	public Double getEnergyDensity() {
		return this.energyDensity;
	}

	/**
	 * Sets the value of the energyDensity property.
	 *
	 * @param value
	 *          allowed object is
	 *          {@link Double }
	 *
	 */
	public void setEnergyDensity(final Double value) {
		this.energyDensity = value;
	}

	/**
	 * Gets the value of the energyDensityUnit property.
	 *
	 * @return
	 *         possible object is
	 *         {@link String }
	 *
	 */
	public String getEnergyDensityUnit() {
		return this.energyDensityUnit;
	}

	/**
	 * Sets the value of the energyDensityUnit property.
	 *
	 * @param value
	 *          allowed object is
	 *          {@link String }
	 *
	 */
	public void setEnergyDensityUnit(final String value) {
		this.energyDensityUnit = value;
	}

	public boolean isSetId() {
		// the id is a primitive and therefore always set
		return true;
	}

	// Each isSet method tells whether the optional element was read or assigned; null means
	// absent.
	public boolean isSetDescription() {
		return (this.description != null);
	}

	public boolean isSetPrimaryEnergyFactor() {
		return (this.primaryEnergyFactor != null);
	}

	public boolean isSetCo2EqEmissionFactor() {
		return (this.co2EqEmissionFactor != null);
	}

	public boolean isSetEnergyDensity() {
		return (this.energyDensity != null);
	}

	public boolean isSetEnergyDensityUnit() {
		return (this.energyDensityUnit != null);
	}
}
