package org.citygml4j.ade.energy.model.core;

/** Stand-in (see {@link EnergyElement}): the property holding a {@link VolumeType}. */
public class VolumeTypeProperty {

	final VolumeType volumeType;

	public VolumeTypeProperty(VolumeType volumeType) {
		this.volumeType = volumeType;
	}
}
