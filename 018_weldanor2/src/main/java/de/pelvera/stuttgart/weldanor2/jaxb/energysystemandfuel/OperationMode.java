package de.pelvera.stuttgart.weldanor2.jaxb.energysystemandfuel;

import de.pelvera.stuttgart.weldanor2.datastructure.EndUseType;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for OperationMode complex type.
 */

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "OperationMode", propOrder = { "endUse", "yearlyGlobalEfficiency" })
public class OperationMode {

	// Required, and written as a schema string holding the enum's XML value.
	@XmlElement(required = true)
	@XmlSchemaType(name = "string")
	protected EndUseType	endUse;
	// A primitive, so an absent element reads as 0.0, the same value EnergySystem returns for an
	// unknown end use.
	protected double	yearlyGlobalEfficiency;

	/**
	 * Gets the value of the endUse property.
	 *
	 * @return
	 *         possible object is
	 *         {@link EndUseType }
	 *
	 */
	public EndUseType getEndUse() {
		return this.endUse;
	}

	/**
	 * Sets the value of the endUse property.
	 *
	 * @param value
	 *          allowed object is
	 *          {@link EndUseType }
	 *
	 */
	public void setEndUse(final EndUseType value) {
		this.endUse = value;
	}

	/**
	 * Gets the value of the yearlyGlobalEfficiency property.
	 *
	 */
	public double getYearlyGlobalEfficiency() {
		return this.yearlyGlobalEfficiency;
	}

	/**
	 * Sets the value of the yearlyGlobalEfficiency property.
	 *
	 */
	public void setYearlyGlobalEfficiency(final double value) {
		this.yearlyGlobalEfficiency = value;
	}
}
