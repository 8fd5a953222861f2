/*
 * Binds one window type: a token id and name, thermal and glazing values, and optional embodied
 * and disposal figures with descriptions. It is a top-level class, and ObjectFactory creates it
 * through createWindowLibWindowType. The core values are primitives and read as 0 when their
 * element is missing, while the life-cycle values are Double and stay null.
 */
package de.pelvera.stuttgart.weldanor2.jaxb.physics;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.adapters.CollapsedStringAdapter;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "id", "name", "uValue", "gValue", "glazingNumber", "frameRatio", "embodiedEnergy", "embodiedCarbon", "constructionDescription",
		"disposalEnergy", "disposalCarbon", "disposalDescription" })
public class WindowType {

	@XmlElement(required = true)
	@XmlJavaTypeAdapter(CollapsedStringAdapter.class)
	@XmlSchemaType(name = "token")
	protected String id;

	@XmlElement(required = true)
	protected String name;
	// uValue, gValue and frameRatio are primitives, so a window missing one of them reads 0.0 for
	// it. The element names come from these field names, not from getUValue or getGValue.
	protected double uValue;
	protected double gValue;

	// unsignedInt is held in a long because its range reaches 4294967295, so a value such as
	// 3000000000, which is above the int maximum of 2147483647, still fits.
	@XmlSchemaType(name = "unsignedInt")
	protected long glazingNumber;
	protected double frameRatio;
	// The life-cycle figures from here on are Double and may each be null; the descriptions are
	// free text.
	protected Double embodiedEnergy;
	protected Double embodiedCarbon;
	protected String constructionDescription;
	protected Double disposalEnergy;
	protected Double disposalCarbon;
	protected String disposalDescription;

	public String getId() {
		return id;
	}

	public void setId(final String value) {
		this.id = value;
	}

	public String getName() {
		return name;
	}

	public void setName(final String value) {
		this.name = value;
	}

	public double getUValue() {
		return uValue;
	}

	public void setUValue(final double value) {
		this.uValue = value;
	}

	public double getGValue() {
		return gValue;
	}

	public void setGValue(final double value) {
		this.gValue = value;
	}

	public long getGlazingNumber() {
		return glazingNumber;
	}

	public void setGlazingNumber(final long value) {
		this.glazingNumber = value;
	}

	public double getFrameRatio() {
		return frameRatio;
	}

	public void setFrameRatio(final double value) {
		this.frameRatio = value;
	}

	public Double getEmbodiedEnergy() {
		return embodiedEnergy;
	}

	public void setEmbodiedEnergy(final Double value) {
		this.embodiedEnergy = value;
	}

	public Double getEmbodiedCarbon() {
		return embodiedCarbon;
	}

	public void setEmbodiedCarbon(final Double value) {
		this.embodiedCarbon = value;
	}

	public String getConstructionDescription() {
		return constructionDescription;
	}

	public void setConstructionDescription(final String value) {
		this.constructionDescription = value;
	}

	public Double getDisposalEnergy() {
		return disposalEnergy;
	}

	public void setDisposalEnergy(final Double value) {
		this.disposalEnergy = value;
	}

	public Double getDisposalCarbon() {
		return disposalCarbon;
	}

	public void setDisposalCarbon(final Double value) {
		this.disposalCarbon = value;
	}

	public String getDisposalDescription() {
		return disposalDescription;
	}

	public void setDisposalDescription(final String value) {
		this.disposalDescription = value;
	}

}
