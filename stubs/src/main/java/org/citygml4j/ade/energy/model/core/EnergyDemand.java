package org.citygml4j.ade.energy.model.core;

import org.citygml4j.ade.energy.model.supportingClasses.AbstractTimeSeriesProperty;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/** Stand-in (see {@link EnergyElement}): an energy demand of a building, as energy:energyDemands. */
public class EnergyDemand extends EnergyElement {

	private EndUseTypeValue endUse;
	private AbstractTimeSeriesProperty energyAmount;

	public EndUseTypeValue getEndUse() {
		return endUse;
	}

	public void setEndUse(EndUseTypeValue endUse) {
		this.endUse = endUse;
		update();
	}

	public void setEnergyAmount(AbstractTimeSeriesProperty energyAmount) {
		this.energyAmount = energyAmount;
		update();
	}

	@Override
	protected Element toElement(Document document) {
		Element demand = element(document, "EnergyDemand", null);
		if (energyAmount != null) {
			demand.appendChild(wrap(document, "energyAmount", energyAmount.getTimeSeries().toElement(document)));
		}
		if (endUse != null) {
			demand.appendChild(element(document, "endUse", endUse.getValue()));
		}
		return wrap(document, "energyDemands", demand);
	}
}
