/*
 * Root element of a building-physics library document. It binds the library's name, description,
 * source and two flags, the window, construction and shading libraries it embeds, and lists of
 * variant ids and building types. Unmarshalling a buildingPhysicsLibrary element yields this
 * object as the entry point, and the nested libraries and building types are reached through its
 * getters.
 */
package de.pelvera.stuttgart.weldanor2.jaxb.physics;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;

/**
 * The empty type name makes this an anonymous XML type, reachable through the root element
 * declared below.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "name", "description", "source", "valid", "_protected", "windowLib", "constructionLib", "shadingLib", "buildingPhysicsVariantId",
		"buildingType" })
@XmlRootElement(name = "buildingPhysicsLibrary")
public class BuildingPhysicsLibrary {

	@XmlElement(required = true)
	protected String name;
	protected String description;

	// anyURI only shapes the schema type; the value stays an ordinary String.
	@XmlSchemaType(name = "anyURI")
	protected String source;
	// Primitive boolean, so an absent element reads as false, the same as an explicit false.
	protected boolean valid;

	// The underscore avoids the Java keyword, while the XML element keeps the name protected.
	@XmlElement(name = "protected")
	protected boolean _protected;

	// required marks these three library elements as mandatory in the schema.
	@XmlElement(required = true)
	protected WindowLib windowLib;

	@XmlElement(required = true)
	protected ConstructionLib constructionLib;

	@XmlElement(required = true)
	protected ShadingLib shadingLib;
	protected List<BuildingPhysicsVariantId> buildingPhysicsVariantId;

	protected List<BuildingType> buildingType;

	public String getName() {
		return name;
	}

	public void setName(final String value) {
		this.name = value;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(final String value) {
		this.description = value;
	}

	public String getSource() {
		return source;
	}

	public void setSource(final String value) {
		this.source = value;
	}

	public boolean isValid() {
		return valid;
	}

	public void setValid(final boolean value) {
		this.valid = value;
	}

	public boolean isProtected() {
		return _protected;
	}

	public void setProtected(final boolean value) {
		this._protected = value;
	}

	public WindowLib getWindowLib() {
		return windowLib;
	}

	public void setWindowLib(final WindowLib value) {
		this.windowLib = value;
	}

	public ConstructionLib getConstructionLib() {
		return constructionLib;
	}

	public void setConstructionLib(final ConstructionLib value) {
		this.constructionLib = value;
	}

	public ShadingLib getShadingLib() {
		return shadingLib;
	}

	public void setShadingLib(final ShadingLib value) {
		this.shadingLib = value;
	}

	// Returns the live list and creates an empty one on the first call. There is no setter, so
	// callers add or remove entries on the returned list itself, and those changes are what gets
	// marshalled.
	public List<BuildingPhysicsVariantId> getBuildingPhysicsVariantId() {
		if (buildingPhysicsVariantId == null) {
			buildingPhysicsVariantId = new ArrayList<BuildingPhysicsVariantId>();
		}
		return this.buildingPhysicsVariantId;
	}

	public List<BuildingType> getBuildingType() {
		if (buildingType == null) {
			buildingType = new ArrayList<BuildingType>();
		}
		return this.buildingType;
	}
}
