/*
 * Turns library objects into display strings for view converters. Strings pass through unchanged,
 * building types show their name, variants show their id, and year ranges show a bounded, open or
 * global description.
 */
package de.pelvera.stuttgart.weldanor2.library.utils;

import de.pelvera.stuttgart.weldanor2.jaxb.physics.BuildingPhysicsVariant;
import de.pelvera.stuttgart.weldanor2.jaxb.physics.BuildingType;
import de.pelvera.stuttgart.weldanor2.jaxb.physics.BuildingYearRange;

public class DisplayUtils {
	/**
	 * utility class does not have to be instantiated
	 */
	private DisplayUtils() {

	}

	/**
	 * translates object to displayable string.
	 * View-Utility for use in 'converter'
	 *
	 * @param o
	 *            the object
	 * @return String representation of the object
	 */
	public static String displayer(Object o) {

		if (o instanceof String) {
			return (String) o;

		} else if (o instanceof BuildingType) {
			return ((BuildingType) o).getName();

		} else if (o instanceof BuildingYearRange) {
			// The four cases cover each combination of present and missing bounds. For example,
			// 1950 to 1970 gives "1950-1970", and only a lower bound of 1950 gives "after 1950".
			if (((BuildingYearRange) o).getFromInclusive() != null
					&& ((BuildingYearRange) o).getToInclusive() != null) {
				return ((BuildingYearRange) o).getFromInclusive().toString()
						+ "-"
						+ ((BuildingYearRange) o).getToInclusive().toString();

			} else if (((BuildingYearRange) o).getFromInclusive() == null
					&& ((BuildingYearRange) o).getToInclusive() == null) {
				return "global time range";

			} else if (((BuildingYearRange) o).getFromInclusive() != null && ((BuildingYearRange) o).getToInclusive() == null) {
				return "after " + ((BuildingYearRange) o).getFromInclusive();

			} else {
				return "before " + ((BuildingYearRange) o).getToInclusive();
			}

		} else if (o instanceof BuildingPhysicsVariant) {
			return ((BuildingPhysicsVariant) o).getId();

		} else if (o == null) {
			return "";

		}
		// Any other type gets a fixed placeholder string instead of an exception.
		return "no type match";
	}
}
