package org.citygml4j.ade.energy.model.supportingClasses;

/** Stand-in (see org.citygml4j.ade.energy.model.core.EnergyElement): the length of a time interval. */
public class TimeIntervalLength {

	private String unit;
	private double value;

	public String getUnit() {
		return unit;
	}

	public void setUnit(String unit) {
		this.unit = unit;
	}

	public double getValue() {
		return value;
	}

	public void setValue(double value) {
		this.value = value;
	}
}
