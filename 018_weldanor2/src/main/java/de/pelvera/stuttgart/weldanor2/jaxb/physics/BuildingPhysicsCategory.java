/*
 * Holds the building-physics values shared by building types, year ranges and physics variants,
 * and JAXB maps them to XML through its fields. The three subclasses named in XmlSeeAlso inherit
 * these values, so a type, each of its year ranges and each variant below them can carry the same
 * set of optional numbers and shell descriptions. The getters and setters only read and write the
 * fields, with no checks. A null field means its element is absent.
 */
package de.pelvera.stuttgart.weldanor2.jaxb.physics;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlSeeAlso;
import javax.xml.bind.annotation.XmlType;

/**
 * With field access, JAXB binds the protected fields directly and ignores the accessors.
 * propOrder, not the order of the field declarations below, fixes the element order, so a new
 * field must also be added to that list or JAXB rejects the class when it builds the context.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "BuildingPhysicsCategory", propOrder = { "averageStoreyHeight", "buildingEffectiveThermalCapacity", "thermalBridgeUValue", "indirectlyHeatedAreaRatio",
		"infiltrationRate", "outWalls", "groundShell", "pitchedRoof", "topCeiling", "sharedWalls", "interiorWalls", "intermediaryFloors" })
@XmlSeeAlso({ BuildingType.class, BuildingYearRange.class, BuildingPhysicsVariant.class })
public abstract class BuildingPhysicsCategory {

	// Numbers use Double rather than double, so a missing element unmarshals to null instead of 0
	// and is left out again on marshalling.
	protected Double averageStoreyHeight;

	protected Double buildingEffectiveThermalCapacity;

	protected Double thermalBridgeUValue;

	public Double getAverageStoreyHeight() {
		return averageStoreyHeight;
	}

	public void setAverageStoreyHeight(final Double value) {
		this.averageStoreyHeight = value;
	}

	public Double getBuildingEffectiveThermalCapacity() {
		return buildingEffectiveThermalCapacity;
	}

	public void setBuildingEffectiveThermalCapacity(final Double value) {
		this.buildingEffectiveThermalCapacity = value;
	}

	public Double getThermalBridgeUValue() {
		return thermalBridgeUValue;
	}

	public void setThermalBridgeUValue(final Double value) {
		this.thermalBridgeUValue = value;
	}

	// This field is declared between accessors, but propOrder puts it fourth in the XML.
	protected Double indirectlyHeatedAreaRatio;

	public Double getIndirectlyHeatedAreaRatio() {
		return indirectlyHeatedAreaRatio;
	}

	public void setIndirectlyHeatedAreaRatio(final Double value) {
		this.indirectlyHeatedAreaRatio = value;
	}

	protected Double infiltrationRate;

	public Double getInfiltrationRate() {
		return infiltrationRate;
	}

	public void setInfiltrationRate(final Double value) {
		this.infiltrationRate = value;
	}

	// The seven ShellProperties fields from here on share one type. Each is an independent
	// optional child element, and null means it is absent.
	protected ShellProperties outWalls;

	public ShellProperties getOutWalls() {
		return outWalls;
	}

	public void setOutWalls(final ShellProperties value) {
		this.outWalls = value;
	}

	protected ShellProperties groundShell;

	public ShellProperties getGroundShell() {
		return groundShell;
	}

	public void setGroundShell(final ShellProperties value) {
		this.groundShell = value;
	}

	protected ShellProperties pitchedRoof;

	public ShellProperties getPitchedRoof() {
		return pitchedRoof;
	}

	public void setPitchedRoof(final ShellProperties value) {
		this.pitchedRoof = value;
	}

	protected ShellProperties topCeiling;

	public ShellProperties getTopCeiling() {
		return topCeiling;
	}

	public void setTopCeiling(final ShellProperties value) {
		this.topCeiling = value;
	}

	protected ShellProperties sharedWalls;

	public ShellProperties getSharedWalls() {
		return sharedWalls;
	}

	public void setSharedWalls(final ShellProperties value) {
		this.sharedWalls = value;
	}

	protected ShellProperties interiorWalls;

	public ShellProperties getInteriorWalls() {
		return interiorWalls;
	}

	public void setInteriorWalls(final ShellProperties value) {
		this.interiorWalls = value;
	}

	protected ShellProperties intermediaryFloors;

	public ShellProperties getIntermediaryFloors() {
		return intermediaryFloors;
	}

	public void setIntermediaryFloors(final ShellProperties value) {
		this.intermediaryFloors = value;
	}
}
