/*
 * Merged, read-only view of a building physics category. The constructor installs one fresh
 * ShellPropertiesResolved per shell part and applies the building type; further layers arrive
 * through overrideWith, which copies each non-null scalar via the superclass setters and hands
 * each shell part to that part's own overrideWith. Public setters are overridden to throw
 * UnsupportedOperationException, so only this class can write values. Scalar getters throw
 * WeldaNorLibraryAccessException when no layer supplied a value, so a missing library entry
 * surfaces at first read rather than as a null.
 */
package de.pelvera.stuttgart.weldanor2.library;

import de.pelvera.stuttgart.weldanor2.jaxb.physics.BuildingPhysicsCategory;
import de.pelvera.stuttgart.weldanor2.jaxb.physics.BuildingType;
import de.pelvera.stuttgart.weldanor2.jaxb.physics.BuildingYearRange;
import de.pelvera.stuttgart.weldanor2.jaxb.physics.ShellProperties;

public class BuildingPhysicsCategoryResolved extends BuildingPhysicsCategory {

	private final BuildingPhysics buildingPhysics;
	private final BuildingType	buildingType;

	/**
	 * Shell objects must exist before overrideWith(buildingType), since overrideWith calls each
	 * shell getter and merges into the result. super setters are used because this class's own
	 * setters throw.
	 */
	BuildingPhysicsCategoryResolved(BuildingPhysics buildingPhysics, BuildingType buildingType) {
		this.buildingPhysics = buildingPhysics;
		this.buildingType = buildingType;

		super.setTopCeiling(new ShellPropertiesResolved(this));
		super.setGroundShell(new ShellPropertiesResolved(this));
		super.setOutWalls(new ShellPropertiesResolved(this));
		super.setPitchedRoof(new ShellPropertiesResolved(this));
		super.setSharedWalls(new ShellPropertiesResolved(this));
		super.setInteriorWalls(new ShellPropertiesResolved(this));
		super.setIntermediaryFloors(new ShellPropertiesResolved(this));

		overrideWith(buildingType);
	}

	public BuildingPhysics getBuildingPhysics() {
		return buildingPhysics;
	}

	public String getBuildingTypeName() {
		return buildingType.getName();
	}

	/**
	 * The cast holds because the constructor installs ShellPropertiesResolved for every part and
	 * the overriding setters refuse any replacement.
	 */
	@Override
	public ShellPropertiesResolved getOutWalls() {
		return (ShellPropertiesResolved) super.getOutWalls();
	}

	@Override
	public ShellPropertiesResolved getGroundShell() {
		return (ShellPropertiesResolved) super.getGroundShell();
	}

	@Override
	public ShellPropertiesResolved getPitchedRoof() {
		return (ShellPropertiesResolved) super.getPitchedRoof();
	}

	@Override
	public ShellPropertiesResolved getTopCeiling() {
		return (ShellPropertiesResolved) super.getTopCeiling();
	}

	@Override
	public ShellPropertiesResolved getSharedWalls() {
		return (ShellPropertiesResolved) super.getSharedWalls();
	}

	@Override
	public ShellPropertiesResolved getInteriorWalls() {
		return (ShellPropertiesResolved) super.getInteriorWalls();
	}

	@Override
	public ShellPropertiesResolved getIntermediaryFloors() {
		return (ShellPropertiesResolved) super.getIntermediaryFloors();
	}

	/**
	 * The message names the building type, its id and the name of its first year range.
	 */
	@Override
	public Double getAverageStoreyHeight() {
		return BuildingPhysics.requireNonNull(super.getAverageStoreyHeight(), "AverageStoreyHeight missing in physics library for "
				+ buildingType.getName() + " [" + buildingType.getId() + " - " + buildingType.getBuildingYearRange().get(0).getName() + "] !");
	}

	/**
	 * Throws if neither the type, the range nor the variant set this value.
	 */
	@Override
	public Double getBuildingEffectiveThermalCapacity() {
		return BuildingPhysics.requireNonNull(super.getBuildingEffectiveThermalCapacity(), "BuildingEffectiveThermalCapacity missing in physics library!");
	}

	@Override
	public Double getThermalBridgeUValue() {
		return BuildingPhysics.requireNonNull(super.getThermalBridgeUValue(), "ThermalBridgeUValue missing in physics library!");
	}

	@Override
	public Double getIndirectlyHeatedAreaRatio() {
		return BuildingPhysics.requireNonNull(super.getIndirectlyHeatedAreaRatio(), "IndirectlyHeatedAreaRatio missing in physics library!");
	}

	@Override
	public Double getInfiltrationRate() {
		return BuildingPhysics.requireNonNull(super.getInfiltrationRate(), "InfiltrationRate missing in physics library!");
	}

	/**
	 * Each public setter refuses writes; internal writes go through super setters in the
	 * constructor and overrideWith.
	 */
	@Override
	public void setAverageStoreyHeight(Double value) throws UnsupportedOperationException {
		throwReadOnly();
	}

	@Override
	public void setBuildingEffectiveThermalCapacity(Double value) throws UnsupportedOperationException {
		throwReadOnly();
	}

	@Override
	public void setThermalBridgeUValue(Double value) throws UnsupportedOperationException {
		throwReadOnly();
	}

	@Override
	public void setIndirectlyHeatedAreaRatio(Double value) throws UnsupportedOperationException {
		throwReadOnly();
	}

	@Override
	public void setInfiltrationRate(Double value) throws UnsupportedOperationException {
		throwReadOnly();
	}

	@Override
	public void setOutWalls(ShellProperties value) throws UnsupportedOperationException {
		throwReadOnly();
	}

	@Override
	public void setGroundShell(ShellProperties value) throws UnsupportedOperationException {
		throwReadOnly();
	}

	@Override
	public void setPitchedRoof(ShellProperties value) throws UnsupportedOperationException {
		throwReadOnly();
	}

	@Override
	public void setTopCeiling(ShellProperties value) throws UnsupportedOperationException {
		throwReadOnly();
	}

	@Override
	public void setSharedWalls(ShellProperties value) throws UnsupportedOperationException {
		throwReadOnly();
	}

	@Override
	public void setInteriorWalls(ShellProperties value) throws UnsupportedOperationException {
		throwReadOnly();
	}

	@Override
	public void setIntermediaryFloors(ShellProperties value) throws UnsupportedOperationException {
		throwReadOnly();
	}

	private void throwReadOnly() throws UnsupportedOperationException {
		throw new UnsupportedOperationException("Attributes and references of a resolved BuildingPhysicsCategory are read-only!");
	}

	/**
	 * Later layers win field by field, but only with non-null values. Example: type sets
	 * InfiltrationRate 0.6, range leaves it null, variant sets 0.4, giving 0.4; if the variant
	 * also left it null the result stays 0.6. A null subcat, as returned when no variant matched,
	 * changes nothing.
	 */
	void overrideWith(BuildingPhysicsCategory subcat) {
		if (subcat == null) {
			return;
		}

		if (subcat.getAverageStoreyHeight() != null) {
			super.setAverageStoreyHeight(subcat.getAverageStoreyHeight());
		}

		if (subcat.getBuildingEffectiveThermalCapacity() != null) {
			super.setBuildingEffectiveThermalCapacity(subcat.getBuildingEffectiveThermalCapacity());
		}

		if (subcat.getThermalBridgeUValue() != null) {
			super.setThermalBridgeUValue(subcat.getThermalBridgeUValue());
		}

		if (subcat.getIndirectlyHeatedAreaRatio() != null) {
			super.setIndirectlyHeatedAreaRatio(subcat.getIndirectlyHeatedAreaRatio());
		}

		if (subcat.getInfiltrationRate() != null) {
			super.setInfiltrationRate(subcat.getInfiltrationRate());
		}

		// Each shell part receives the matching part of subcat and merges it itself.
		getTopCeiling().overrideWith(subcat.getTopCeiling());
		getGroundShell().overrideWith(subcat.getGroundShell());
		getOutWalls().overrideWith(subcat.getOutWalls());
		getPitchedRoof().overrideWith(subcat.getPitchedRoof());
		getSharedWalls().overrideWith(subcat.getSharedWalls());
		getInteriorWalls().overrideWith(subcat.getInteriorWalls());
		getIntermediaryFloors().overrideWith(subcat.getIntermediaryFloors());
	}

	/**
	 * Reads the fields directly rather than through the throwing getters, so printing works even
	 * when values are missing.
	 */
	@Override
	public String toString() {
		return String.format("BuildingPhysicsCategoryResolved [averageStoreysHeight=%s, buildingEffectiveThermalCapacity=%s, thermalBridgeUValue=%s, undirectHeatedArea=%s,"
				+ "infiltrationRate=%s,\n"
				+ "outWalls=%s,\n"
				+ "groundShell=%s,\n"
				+ "pitchedRoof=%s,\n"
				+ "topCeiling=%s]",
				averageStoreyHeight, buildingEffectiveThermalCapacity, thermalBridgeUValue, indirectlyHeatedAreaRatio,
				infiltrationRate, outWalls, groundShell, pitchedRoof, topCeiling, sharedWalls, interiorWalls, intermediaryFloors);
	}

}
