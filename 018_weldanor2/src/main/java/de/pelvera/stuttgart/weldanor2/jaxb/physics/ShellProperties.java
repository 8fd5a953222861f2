/*
 * Describes one shell element of a category by reference and by value: token ids for a
 * construction type, a window type and a shading type, plus an optional window ratio, short-wave
 * reflectance and U-value. All six values are optional. The references are plain strings, and
 * nothing here checks that they match an id in the construction, window or shading libraries.
 */
package de.pelvera.stuttgart.weldanor2.jaxb.physics;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.adapters.CollapsedStringAdapter;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ShellProperties", propOrder = { "constructionTypeId", "windowTypeId", "windowRatio", "shortWaveReflectance", "uValue", "shadingTypeId" })
public class ShellProperties {

	// Token ids are whitespace-collapsed on unmarshal, like ConstructionType.id and WindowType.id,
	// so " w1 " becomes "w1" and still matches.
	@XmlJavaTypeAdapter(CollapsedStringAdapter.class)
	@XmlSchemaType(name = "token")
	protected String constructionTypeId;

	@XmlJavaTypeAdapter(CollapsedStringAdapter.class)
	@XmlSchemaType(name = "token")
	protected String windowTypeId;
	// The three numbers are Double. null means the element was absent, which callers can tell
	// apart from an explicit 0.
	protected Double windowRatio;
	protected Double shortWaveReflectance;
	protected Double uValue;

	@XmlJavaTypeAdapter(CollapsedStringAdapter.class)
	@XmlSchemaType(name = "token")
	protected String shadingTypeId;

	public String getConstructionTypeId() {
		return constructionTypeId;
	}

	public void setConstructionTypeId(final String value) {
		this.constructionTypeId = value;
	}

	public String getWindowTypeId() {
		return windowTypeId;
	}

	public void setWindowTypeId(final String value) {
		this.windowTypeId = value;
	}

	public Double getWindowRatio() {
		return windowRatio;
	}

	public void setWindowRatio(final Double value) {
		this.windowRatio = value;
	}

	public Double getShortWaveReflectance() {
		return shortWaveReflectance;
	}

	public void setShortWaveReflectance(final Double value) {
		this.shortWaveReflectance = value;
	}

	// With field access, JAXB takes the element name from the field uValue, not from this
	// accessor's name.
	public Double getUValue() {
		return uValue;
	}

	public void setUValue(final Double value) {
		this.uValue = value;
	}

	public String getShadingTypeId() {
		return shadingTypeId;
	}

	public void setShadingTypeId(final String value) {
		this.shadingTypeId = value;
	}

}
