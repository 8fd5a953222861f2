package org.citygml4j.ade.energy.model.core;

import org.citygml4j.model.gml.measures.Area;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/** Stand-in (see {@link EnergyElement}): a floor area of a building, as energy:floorArea. */
public class FloorArea extends EnergyElement {

	private FloorAreaTypeValue type;
	private Area value;

	public void setType(FloorAreaTypeValue type) {
		this.type = type;
		update();
	}

	public void setValue(Area value) {
		this.value = value;
		update();
	}

	@Override
	protected Element toElement(Document document) {
		Element area = element(document, "FloorArea", null);
		if (type != null) {
			area.appendChild(element(document, "type", type.getValue()));
		}
		if (value != null) {
			Element measure = element(document, "value", value.getValue());
			measure.setAttribute("uom", value.getUom());
			area.appendChild(measure);
		}
		return wrap(document, "floorArea", area);
	}
}
