package de.pelvera.stuttgart.weldanor2.datastructure.attributes;

import java.util.ArrayList;

/** The heated area of each household of a zone, in m². */
public class HeatedAreaPerHouseholdDistribution extends ArrayList<Double> {

	private static final long serialVersionUID = 2356873612390451117L;
}
