package org.citygml4j.ade.energy.model.supportingClasses;

import static org.citygml4j.ade.energy.model.core.EnergyElement.element;
import static org.citygml4j.ade.energy.model.core.EnergyElement.wrap;

import java.util.StringJoiner;

import org.citygml4j.model.gml.basicTypes.MeasureList;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/** Stand-in (see org.citygml4j.ade.energy.model.core.EnergyElement): values at a regular time interval. */
public class RegularTimeSeries {

	private TimeValuesPropertiesProperty variableProperties;
	private TimeIntervalLength timeInterval;
	private MeasureList values;

	public void setVariableProperties(TimeValuesPropertiesProperty variableProperties) {
		this.variableProperties = variableProperties;
	}

	public void setTimeInterval(TimeIntervalLength timeInterval) {
		this.timeInterval = timeInterval;
	}

	public void setValues(MeasureList values) {
		this.values = values;
	}

	public Element toElement(Document document) {
		Element series = element(document, "RegularTimeSeries", null);
		TimeValuesProperties properties = variableProperties.getTimeValuesProperties();
		Element propertiesElement = element(document, "TimeValuesProperties", null);
		propertiesElement.appendChild(element(document, "acquisitionMethod", properties.getAcquisitionMethod().getValue()));
		propertiesElement.appendChild(element(document, "source", properties.getSource()));
		series.appendChild(wrap(document, "variableProperties", propertiesElement));
		Element interval = element(document, "timeInterval", timeInterval.getValue());
		interval.setAttribute("unit", timeInterval.getUnit());
		series.appendChild(interval);
		StringJoiner list = new StringJoiner(" ");
		values.getValue().forEach(v -> list.add(String.valueOf(v)));
		Element valuesElement = element(document, "values", list);
		valuesElement.setAttribute("uom", values.getUom());
		series.appendChild(valuesElement);
		return series;
	}
}
