/*
 * Sorts a building part into one of three classes by the height that BuildingUtilites gives for
 * it, then stores the chosen constant's name, such as "MID_RISE", as the part's building type
 * attribute.
 */
package de.pelvera.stuttgart.weldanor2.physprocessing;

import de.pelvera.stuttgart.weldanor2.datastructure.WeldaNorBuildingPart;
import de.pelvera.stuttgart.weldanor2.datastructure.attributes.BuildingPartAttribute;

class NYCBuildingTypesAssignment extends BuildingTypeAssignment {
	public enum NYCBuildingType {
		LOW_RISE, MID_RISE, HIGH_RISE
	}

	@Override
	public String label() {
		return "BuildingTypesNYC";
	}

	@Override
	public String description() {
		return "Guesses the building type of New York City's typology from the building height.";
	}

	@Override
	public void determineBuildingType(WeldaNorBuildingPart part) throws BuildingTypeDeterminationFailedException {
		double height = BuildingUtilites.getHeight(part);
		NYCBuildingType buildingType;
		// The checks run from the highest bound down, and both bounds are exclusive: exactly 30
		// gives MID_RISE, exactly 12 gives LOW_RISE, and 12.5 gives MID_RISE.
		if (height > 30) {
			buildingType = NYCBuildingType.HIGH_RISE;
		} else if (height > 12) {
			buildingType = NYCBuildingType.MID_RISE;
		} else {
			buildingType = NYCBuildingType.LOW_RISE;
		}
		part.setAttribute(BuildingPartAttribute.BUILDING_TYPE, buildingType.name());
	}

}
