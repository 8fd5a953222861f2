package de.pelvera.stuttgart.weldanor2.jaxb.energysystemandfuel;

import de.pelvera.stuttgart.weldanor2.datastructure.EndUseType;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.adapters.CollapsedStringAdapter;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

/**
 * <p>Java class for EnergySystem complex type.
 */

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "id",
		"name",
		"description",
		"fuelId",
		"nominalEfficiency",
		"efficiencyUnit",
		"operationModes" })
@XmlRootElement(name = "energySystem")
public class EnergySystem {

	protected Integer id;
	// The collapsing adapter trims the name and reduces inner whitespace runs to single spaces on
	// unmarshalling.
	@XmlElement(required = true)
	@XmlJavaTypeAdapter(CollapsedStringAdapter.class)
	@XmlSchemaType(name = "token")
	protected String							name;
	@XmlElement(required = true)
	protected String							description;
	protected Integer							fuelId;
	protected Double							nominalEfficiency;
	@XmlElement(required = true)
	protected String							efficiencyUnit;
	// Required by the schema, but still null on a fresh instance until getOperationModes creates
	// it.
	@XmlElement(required = true)
	protected List<OperationMode>	operationModes;

	/**
	 * Gets the value of the id property.
	 *
	 * @return
	 *         possible object is
	 *         {@link Integer }
	 *
	 */
	public Integer getId() {
		return this.id;
	}

	/**
	 * Sets the value of the id property.
	 *
	 * @param value
	 *          allowed object is
	 *          {@link Integer }
	 *
	 */
	public void setId(final Integer value) {
		this.id = value;
	}

	/**
	 * Gets the value of the name property.
	 *
	 * @return
	 *         possible object is
	 *         {@link String }
	 *
	 */
	public String getName() {
		return this.name;
	}

	/**
	 * Sets the value of the name property.
	 *
	 * @param value
	 *          allowed object is
	 *          {@link String }
	 *
	 */
	public void setName(final String value) {
		this.name = value;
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
	 * Gets the value of the fuelId property.
	 *
	 * @return
	 *         possible object is
	 *         {@link Integer }
	 *
	 */
	public Integer getFuelId() {
		return this.fuelId;
	}

	/**
	 * Sets the value of the fuelId property.
	 *
	 * @param value
	 *          allowed object is
	 *          {@link Integer }
	 *
	 */
	public void setFuelId(final Integer value) {
		this.fuelId = value;
	}

	/**
	 * Gets the value of the nominalEfficiency property.
	 *
	 * @return
	 *         possible object is
	 *         {@link Double }
	 *
	 */
	public Double getNominalEfficiency() {
		return this.nominalEfficiency;
	}

	/**
	 * Sets the value of the nominalEfficiency property.
	 *
	 * @param value
	 *          allowed object is
	 *          {@link Double }
	 *
	 */
	public void setNominalEfficiency(final Double value) {
		this.nominalEfficiency = value;
	}

	/**
	 * Gets the value of the efficiencyUnit property.
	 *
	 * @return
	 *         possible object is
	 *         {@link String }
	 *
	 */
	public String getEfficiencyUnit() {
		return this.efficiencyUnit;
	}

	/**
	 * Sets the value of the efficiencyUnit property.
	 *
	 * @param value
	 *          allowed object is
	 *          {@link String }
	 *
	 */
	public void setEfficiencyUnit(final String value) {
		this.efficiencyUnit = value;
	}

	/**
	 * Gets the value of the operationModes property.
	 *
	 * <p>
	 * This accessor method returns a reference to the live list,
	 * not a snapshot. Therefore any modification you make to the
	 * returned list will be present inside the JAXB object.
	 * This is why there is not a <CODE>set</CODE> method for the operationModes property.
	 *
	 * <p>
	 * For example, to add a new item, do as follows:
	 *
	 * <pre>
	 * getOperationModes().add(newItem);
	 * </pre>
	 *
	 *
	 * <p>
	 * Objects of the following type(s) are allowed in the list
	 * {@link OperationMode }
	 *
	 *
	 */
	public List<OperationMode> getOperationModes() {
		if(this.operationModes == null) {
			this.operationModes = new ArrayList<>();
		}
		return this.operationModes;
	}

	// Replaces every mode for this end use with one new mode appended at the end, so after the
	// call there is exactly one, though list order changes. Every stored mode must have a non-null
	// end use.
	public void setYearlyGlobalEfficiency(EndUseType endUse, double yearlyGlobalEfficiency) {
		// Called only so the field is non-null before the loop reads it directly.
		getOperationModes();
		// Removing through the iterator avoids a ConcurrentModificationException from the list.
		for(Iterator<OperationMode> iterator = operationModes.iterator(); iterator.hasNext(); ) {
			OperationMode operationMode = iterator.next();
			if(operationMode.getEndUse().equals(endUse)) {
				iterator.remove();
			}
		}
		OperationMode operationMode = new OperationMode();
		operationMode.setEndUse(endUse);
		operationMode.setYearlyGlobalEfficiency(yearlyGlobalEfficiency);

		operationModes.add(operationMode);
	}

	// Returns the first matching mode's efficiency, or 0.0 when none matches, which cannot be told
	// apart from a stored 0.0.
	public double getYearlyGlobalEfficiency(EndUseType endUse) {
		getOperationModes();
		double result = 0.0;
		for(OperationMode operationMode : this.operationModes) {
			if(operationMode.getEndUse().equals(endUse)) {
				result = operationMode.getYearlyGlobalEfficiency();
				break;
			}
		}
		return result;
	}

	// Distinct end uses in first-seen order; duplicates in the list appear once.
	public List<EndUseType> getProvidedEndUses() {
		List<EndUseType> endUses = new ArrayList<>();
		for(OperationMode om : getOperationModes()) {
			if(!endUses.contains(om.getEndUse())) {
				endUses.add(om.getEndUse());
			}
		}
		return endUses;
	}
}
