package org.citygml4j.ade.energy.model.core;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/** Stand-in (see {@link EnergyElement}): the volume of a building, as energy:volume. */
public class VolumeTypePropertyElement extends EnergyElement {

	private final VolumeTypeProperty property;

	public VolumeTypePropertyElement(VolumeTypeProperty property) {
		this.property = property;
		update();
	}

	@Override
	protected Element toElement(Document document) {
		return wrap(document, "volume", property.volumeType.toElement(document));
	}
}
