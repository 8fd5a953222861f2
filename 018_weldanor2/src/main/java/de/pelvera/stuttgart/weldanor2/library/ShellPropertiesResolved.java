/*
 * Presents a shell properties record whose referenced construction type and window type are looked
 * up in the building physics library of the parent category. Values are merged in through
 * overrideWith, which writes through the superclass setters. All public setters throw, so callers
 * see the merged result as read-only. Required attributes are checked through
 * BuildingPhysics.requireNonNull when read. The U-value comes from the library when given;
 * otherwise it is computed from the construction's layers and cached.
 */
package de.pelvera.stuttgart.weldanor2.library;

import de.pelvera.stuttgart.weldanor2.jaxb.physics.ConstructionLib;
import de.pelvera.stuttgart.weldanor2.jaxb.physics.ShellProperties;
import de.pelvera.stuttgart.weldanor2.jaxb.physics.WindowType;

import java.util.Optional;

/**
 * Resolves the referenced types from a specific shell properties object and
 * keeps the data immutable.
 */
public class ShellPropertiesResolved extends ShellProperties {

	private static final double H_EXT = 8.0; // outside heat transfer coefficient
	private static final double H_INT = 25.0; // inside heat transfer coefficient

	private final BuildingPhysicsCategoryResolved parentCategory;
	/**
	 * Cached on the first call to getConstructionType.
	 */
	private ConstructionLib.ConstructionCategory.ConstructionType constructionType = null;
	/**
	 * Cached result of calculateUValue, used only when no U-value is stored.
	 */
	private Double uValueCalculated = null;

	ShellPropertiesResolved(BuildingPhysicsCategoryResolved parentCategory) {
		this.parentCategory = parentCategory;
	}

	public ConstructionLib.ConstructionCategory.ConstructionType getConstructionType() {
		if (constructionType == null)
			constructionType = parentCategory.getBuildingPhysics().constructionTypeById(getConstructionTypeId());

		return constructionType;
	}

	public Optional<WindowType> getWindowType() {
		return getWindowTypeId() == null ? Optional.empty()
				: Optional.of(parentCategory.getBuildingPhysics().windowTypeById(getWindowTypeId()));
	}

	/**
	 * Adds the thermal resistance thickness/conductivity of each layer to the inside and outside
	 * surface resistances and returns the inverse. Example: one layer 0.24 thick with conductivity
	 * 0.8 gives 0.3; 0.04 + 0.3 + 0.125 = 0.465, so U is about 2.15.
	 */
	public double calculateUValue() {

		double sumLayersResistances = 0.0;
		BuildingPhysics physicsLib = parentCategory.getBuildingPhysics();

		for (ConstructionLib.ConstructionCategory.ConstructionType.Layer l : getConstructionType().getLayer()) {
			ConstructionLib.MaterialCategory.Material m = physicsLib.materialById(l.getMaterialId());
			sumLayersResistances += l.getThickness() / m.getConductivity(); // d/lambda
		}

		return 1.0 / (1.0 / H_INT + sumLayersResistances + 1.0 / H_EXT);
	}

	@Override
	public String getConstructionTypeId() {
		// Passes the stored id through BuildingPhysics.requireNonNull, with a message naming the
		// missing attribute.
		return BuildingPhysics.requireNonNull(super.getConstructionTypeId(),
				"ConstructionTypeId missing in physics library!");
	}

	@Override
	public Double getWindowRatio() {
		return BuildingPhysics.requireNonNull(super.getWindowRatio(), "WindowRatio missing in physics library!");
	}

	@Override
	public Double getShortWaveReflectance() {
		return BuildingPhysics.requireNonNull(super.getShortWaveReflectance(),
				"ShortWaveReflectance missing in physics library!");
	}

	@Override
	public Double getUValue() {

		// A U-value given in the library takes precedence over the calculated one.
		Double uv = super.getUValue();

		if (uv == null) {

			if (uValueCalculated == null) // lazy calculation
				uValueCalculated = calculateUValue();

			uv = uValueCalculated;
		}

		return uv;
	}

	/**
	 * Each public setter throws. Only overrideWith can change values, through the superclass
	 * setters.
	 */
	@Override
	public void setConstructionTypeId(String value) throws UnsupportedOperationException {
		throwReadOnly();
	}

	@Override
	public void setWindowTypeId(String value) throws UnsupportedOperationException {
		throwReadOnly();
	}

	@Override
	public void setWindowRatio(Double value) throws UnsupportedOperationException {
		throwReadOnly();
	}

	@Override
	public void setShortWaveReflectance(Double value) throws UnsupportedOperationException {
		throwReadOnly();
	}

	@Override
	public void setUValue(Double value) throws UnsupportedOperationException {
		throwReadOnly();
	}

	private void throwReadOnly() throws UnsupportedOperationException {
		throw new UnsupportedOperationException("Attributes and references of resolved ShellProperties are read-only!");
	}

	/**
	 * Copies each non-null attribute of subprops over the current value, so later calls take
	 * precedence field by field. A null argument leaves everything unchanged.
	 */
	void overrideWith(ShellProperties subprops) {

		if (subprops == null)
			return;

		if (subprops.getConstructionTypeId() != null)
			super.setConstructionTypeId(subprops.getConstructionTypeId());

		if (subprops.getShortWaveReflectance() != null)
			super.setShortWaveReflectance(subprops.getShortWaveReflectance());

		if (subprops.getUValue() != null)
			super.setUValue(subprops.getUValue());

		if (subprops.getWindowRatio() != null)
			super.setWindowRatio(subprops.getWindowRatio());

		if (subprops.getWindowTypeId() != null)
			super.setWindowTypeId(subprops.getWindowTypeId());

	}

	@Override
	public String toString() {
		// Reads the raw fields instead of the getters, so printing triggers no lookup, check or
		// calculation. A missing U-value shows as null.
		return String.format(
				"ShellPropertiesResolved [constructionTypeId=%s, windowTypeId=%s, windowRatio=%s, shortWaveReflectance=%s, uValue=%s]",
				constructionTypeId, windowTypeId, windowRatio, shortWaveReflectance, uValue);
	}
}
