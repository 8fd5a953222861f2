package org.citygml4j.ade.energy.model.core;

/** Stand-in of the Energy ADE code list (see {@link EnergyElement}): the values the writer uses. */
public enum VolumeTypeValue {
	GROSS_VOLUME("grossVolume");

	private final String value;

	VolumeTypeValue(String value) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}
}
