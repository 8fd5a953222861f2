package org.citygml4j.ade.energy.model.core;

import org.citygml4j.model.gml.measures.Volume;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/** Stand-in (see {@link EnergyElement}): a volume of a building. */
public class VolumeType {

	private VolumeTypeValue type;
	private Volume value;

	public void setType(VolumeTypeValue type) {
		this.type = type;
	}

	public void setValue(Volume value) {
		this.value = value;
	}

	Element toElement(Document document) {
		Element volume = EnergyElement.element(document, "VolumeType", null);
		volume.appendChild(EnergyElement.element(document, "type", type.getValue()));
		Element measure = EnergyElement.element(document, "value", value.getValue());
		measure.setAttribute("uom", value.getUom());
		volume.appendChild(measure);
		return volume;
	}
}
