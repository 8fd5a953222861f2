package org.citygml4j.ade.energy.model.core;

/** Stand-in of the Energy ADE code list (see {@link EnergyElement}): the values the writer uses. */
public enum EndUseTypeValue {
	SPACE_HEATING("spaceHeating"), DOMESTIC_HOT_WATER("domesticHotWater");

	private final String value;

	EndUseTypeValue(String value) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}
}
