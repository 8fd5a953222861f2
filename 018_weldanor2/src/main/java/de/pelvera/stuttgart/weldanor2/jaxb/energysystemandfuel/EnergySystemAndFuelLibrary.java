package de.pelvera.stuttgart.weldanor2.jaxb.energysystemandfuel;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;

/**
 * Root element of a fuel and energy system library; propOrder fixes the element order when
 * marshalling.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {"name",
		"description",
		"source",
		"fuel",
		"energySystem" })
@XmlRootElement(name = "energySystemAndFuelLibrary")
public class EnergySystemAndFuelLibrary {

	@XmlElement(required = true)
	protected String					name;
	protected String					description;
	// Typed anyURI in the schema but kept as a plain String, so no URI check happens here.
	@XmlSchemaType(name = "anyURI")
	protected String					source;
	@XmlElement(required = true)
	protected List<Fuel>				fuel;
	@XmlElement(required = true)
	protected List<EnergySystem>		energySystem;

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
	 * Gets the value of the source property.
	 *
	 * @return
	 *         possible object is
	 *         {@link String }
	 *
	 */
	public String getSource() {
		return this.source;
	}

	/**
	 * Sets the value of the source property.
	 *
	 * @param value
	 *          allowed object is
	 *          {@link String }
	 *
	 */
	public void setSource(final String value) {
		this.source = value;
	}

	/**
	 * Gets the value of the fuel property.
	 *
	 * <p>
	 * This accessor method returns a reference to the live list,
	 * not a snapshot. Therefore any modification you make to the
	 * returned list will be present inside the JAXB object.
	 * This is why there is not a <CODE>set</CODE> method for the fuel property.
	 *
	 * <p>
	 * For example, to add a new item, do as follows:
	 *
	 * <pre>
	 * getFuel().add(newItem);
	 * </pre>
	 *
	 *
	 * <p>
	 * Objects of the following type(s) are allowed in the list
	 * {@link Fuel }
	 *
	 *
	 */
	public List<Fuel> getFuel() {
		if(this.fuel == null) {
			this.fuel = new ArrayList<>();
		}
		return this.fuel;
	}

	/**
	 * Gets the value of the energySystem property.
	 *
	 * <p>
	 * This accessor method returns a reference to the live list,
	 * not a snapshot. Therefore any modification you make to the
	 * returned list will be present inside the JAXB object.
	 * This is why there is not a <CODE>set</CODE> method for the energySystem property.
	 *
	 * <p>
	 * For example, to add a new item, do as follows:
	 *
	 * <pre>
	 * getEnergySystem().add(newItem);
	 * </pre>
	 *
	 *
	 * <p>
	 * Objects of the following type(s) are allowed in the list
	 * {@link EnergySystem }
	 *
	 *
	 */
	public List<EnergySystem> getEnergySystem() {
		if(this.energySystem == null) {
			this.energySystem = new ArrayList<>();
		}
		return this.energySystem;
	}

	// Reads the field directly rather than getFuel(), so the list must already exist, and fuelId
	// must be non-null. Returns the first fuel with that id, or null.
	public Fuel getFuelById(Integer fuelId) {
		Fuel result = null;
		for(Fuel f : fuel) {
			if(fuelId.equals(f.getId())) {
				result = f;
				break;
			}
		}
		return result;
	}

	// Same preconditions as getFuelById; systems with a null id never match. Returns the first
	// hit, or null.
	public EnergySystem getEnergySystemById(Integer energySystemId) {
		EnergySystem result = null;
		for(EnergySystem es : energySystem) {
			if(energySystemId.equals(es.getId())) {
				result = es;
				break;
			}
		}
		return result;
	}

	// The energy system must carry a fuel id, since getFuelById calls equals on it.
	public Fuel getFuel(EnergySystem energySystem) {
		return this.getFuelById(energySystem.getFuelId());
	}
}
