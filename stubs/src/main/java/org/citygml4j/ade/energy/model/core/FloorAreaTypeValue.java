package org.citygml4j.ade.energy.model.core;

/** Stand-in of the Energy ADE code list (see {@link EnergyElement}): the values the writer uses. */
public enum FloorAreaTypeValue {
	ENERGY_REFERENCE_AREA("energyReferenceArea");

	private final String value;

	FloorAreaTypeValue(String value) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}
}
