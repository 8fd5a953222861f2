package org.citygml4j.ade.energy.model.supportingClasses;

/** Stand-in (see org.citygml4j.ade.energy.model.core.EnergyElement): the property holding a time series. */
public class AbstractTimeSeriesProperty {

	private final RegularTimeSeries timeSeries;

	public AbstractTimeSeriesProperty(RegularTimeSeries timeSeries) {
		this.timeSeries = timeSeries;
	}

	public RegularTimeSeries getTimeSeries() {
		return timeSeries;
	}
}
