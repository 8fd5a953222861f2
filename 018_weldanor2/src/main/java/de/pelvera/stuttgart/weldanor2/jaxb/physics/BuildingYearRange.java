/*
 * Models a span of years as a category with an inclusive start and end year, an optional name and
 * its own list of physics variants. Every value except the variant list is an XML attribute.
 */
package de.pelvera.stuttgart.weldanor2.jaxb.physics;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;
import javax.xml.datatype.XMLGregorianCalendar;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "BuildingYearRange", propOrder = { "buildingPhysicsVariant" })
public class BuildingYearRange extends BuildingPhysicsCategory {

	protected List<BuildingPhysicsVariant> buildingPhysicsVariant;

	// gYear values are held in XMLGregorianCalendar with only the year set. A range with
	// fromInclusive 1949 and toInclusive 1957 counts both 1949 and 1957 as inside it.
	@XmlAttribute(name = "fromInclusive")
	@XmlSchemaType(name = "gYear")
	protected XMLGregorianCalendar fromInclusive;

	@XmlAttribute(name = "toInclusive")
	@XmlSchemaType(name = "gYear")
	protected XMLGregorianCalendar toInclusive;

	// Unlike BuildingType, the name here is an optional attribute, not a required element.
	@XmlAttribute(name = "name")
	protected String name;

	// A lazy live list; callers fill it through the returned reference because there is no setter.
	public List<BuildingPhysicsVariant> getBuildingPhysicsVariant() {
		if (buildingPhysicsVariant == null) {
			buildingPhysicsVariant = new ArrayList<BuildingPhysicsVariant>();
		}
		return this.buildingPhysicsVariant;
	}

	public XMLGregorianCalendar getFromInclusive() {
		return fromInclusive;
	}

	public void setFromInclusive(final XMLGregorianCalendar value) {
		this.fromInclusive = value;
	}

	public XMLGregorianCalendar getToInclusive() {
		return toInclusive;
	}

	public void setToInclusive(final XMLGregorianCalendar value) {
		this.toInclusive = value;
	}

	public String getName() {
		return name;
	}

	public void setName(final String value) {
		this.name = value;
	}

}
