package de.pelvera.stuttgart.weldanor2.datastructure.attributes;

import java.util.ArrayList;
import java.util.Collection;

/** The monthly short-wave irradiance on a surface, one value for each month, in kWh/m². */
public class ShortWaveIrradiance extends ArrayList<Integer> {

	private static final long serialVersionUID = -1835020466512640218L;

	public ShortWaveIrradiance() {
	}

	public ShortWaveIrradiance(int months) {
		super(months);
	}

	public ShortWaveIrradiance(Collection<Integer> values) {
		super(values);
	}
}
