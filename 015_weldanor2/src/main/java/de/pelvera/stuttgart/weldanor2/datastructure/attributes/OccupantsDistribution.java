package de.pelvera.stuttgart.weldanor2.datastructure.attributes;

import java.util.ArrayList;

/** The number of occupants of each household of a zone. */
public class OccupantsDistribution extends ArrayList<Integer> {

	private static final long serialVersionUID = -4118950431237618374L;
}
