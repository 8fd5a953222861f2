/*
 * JAXB-bound building physics variant that adds an id, read from and written to the XML attribute
 * "id", to its category.
 */
package de.pelvera.stuttgart.weldanor2.jaxb.physics;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.adapters.CollapsedStringAdapter;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "BuildingPhysicsVariant")
public class BuildingPhysicsVariant extends BuildingPhysicsCategory {

	/**
	 * The id is a token, so surrounding whitespace is trimmed and inner runs of whitespace are
	 * collapsed: " a  b " becomes "a b".
	 */
	@XmlAttribute(name = "id")
	@XmlJavaTypeAdapter(CollapsedStringAdapter.class)
	@XmlSchemaType(name = "token")
	protected String id;

	public String getId() {
		return id;
	}

	public void setId(final String value) {
		this.id = value;
	}

}
