/*
 * JAXB binding of a shading library, a list of shading types, each with an id, a name, solar and
 * visible transmittance and an external flag.
 */
package de.pelvera.stuttgart.weldanor2.jaxb.physics;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.adapters.CollapsedStringAdapter;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "shadingType" })
public class ShadingLib {

	// JAXB fills this field directly; it stays null until the getter or unmarshalling creates it.
	protected List<ShadingLib.ShadingType> shadingType;

	// Never returns null and hands out the live list, so callers add or remove shading types
	// through it instead of through a setter.
	public List<ShadingLib.ShadingType> getShadingType() {
		if (shadingType == null) {
			shadingType = new ArrayList<ShadingLib.ShadingType>();
		}
		return this.shadingType;
	}

	// One shading entry; its elements follow the propOrder sequence.
	@XmlAccessorType(XmlAccessType.FIELD)
	@XmlType(name = "", propOrder = { "id", "name", "solarTransmittance", "visibleTransmittance", "external" })
	public static class ShadingType {

		@XmlElement(required = true)
		@XmlJavaTypeAdapter(CollapsedStringAdapter.class)
		@XmlSchemaType(name = "token")
		protected String id;

		@XmlElement(required = true)
		protected String name;
		// Primitive fields, so a transmittance that was never set reads as 0.0 and an unset flag
		// reads as false.
		protected double solarTransmittance;
		protected double visibleTransmittance;
		protected boolean external;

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

		public double getSolarTransmittance() {
			return solarTransmittance;
		}

		public void setSolarTransmittance(final double value) {
			this.solarTransmittance = value;
		}

		public double getVisibleTransmittance() {
			return visibleTransmittance;
		}

		public void setVisibleTransmittance(final double value) {
			this.visibleTransmittance = value;
		}

		public boolean isExternal() {
			return external;
		}

		public void setExternal(final boolean value) {
			this.external = value;
		}

	}

}
