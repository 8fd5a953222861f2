/*
 * Models a building type as a category that adds a required name, an id attribute and two nested
 * lists, variants and year ranges, to the inherited physics values. When marshalling, JAXB writes
 * the inherited elements first, then the name, variant and year-range elements in propOrder
 * sequence.
 */
package de.pelvera.stuttgart.weldanor2.jaxb.physics;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.adapters.CollapsedStringAdapter;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "buildingType", propOrder = { "name", "buildingPhysicsVariant", "buildingYearRange" })
public class BuildingType extends BuildingPhysicsCategory {

	@XmlElement(required = true)
	protected String name;
	protected List<BuildingPhysicsVariant> buildingPhysicsVariant;
	protected List<BuildingYearRange> buildingYearRange;

	// The id is an attribute of token type. CollapsedStringAdapter trims the ends and folds inner
	// whitespace runs to one space on unmarshal, so " A  1 " arrives as "A 1".
	@XmlAttribute(name = "id")
	@XmlJavaTypeAdapter(CollapsedStringAdapter.class)
	@XmlSchemaType(name = "token")
	protected String id;

	public String getName() {
		return name;
	}

	public void setName(final String value) {
		this.name = value;
	}

	// A lazy live list, like the year-range list below. BuildingYearRange also holds
	// BuildingPhysicsVariant lists, so a variant can sit directly under a type or under one of its
	// year ranges.
	public List<BuildingPhysicsVariant> getBuildingPhysicsVariant() {
		if (buildingPhysicsVariant == null) {
			buildingPhysicsVariant = new ArrayList<BuildingPhysicsVariant>();
		}
		return this.buildingPhysicsVariant;
	}

	public List<BuildingYearRange> getBuildingYearRange() {
		if (buildingYearRange == null) {
			buildingYearRange = new ArrayList<BuildingYearRange>();
		}
		return this.buildingYearRange;
	}

	public String getId() {
		return id;
	}

	public void setId(final String value) {
		this.id = value;
	}
}
