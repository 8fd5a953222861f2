package org.citygml4j.ade.energy.model.supportingClasses;

/** Stand-in (see org.citygml4j.ade.energy.model.core.EnergyElement): the property holding {@link TimeValuesProperties}. */
public class TimeValuesPropertiesProperty {

	private final TimeValuesProperties timeValuesProperties;

	public TimeValuesPropertiesProperty(TimeValuesProperties timeValuesProperties) {
		this.timeValuesProperties = timeValuesProperties;
	}

	public TimeValuesProperties getTimeValuesProperties() {
		return timeValuesProperties;
	}
}
