package org.citygml4j.ade.energy.model.supportingClasses;

/** Stand-in of the Energy ADE code list (see org.citygml4j.ade.energy.model.core.EnergyElement). */
public enum AcquisitionMethodValue {
	SIMULATION("simulation");

	private final String value;

	AcquisitionMethodValue(String value) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}
}
