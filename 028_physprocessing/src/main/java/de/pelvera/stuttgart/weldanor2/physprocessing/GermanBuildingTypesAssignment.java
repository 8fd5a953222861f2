/*
 * Classifies a building part by German building type and stores the chosen enum name as its
 * BUILDING_TYPE attribute. determineBuildingType takes the height from BuildingUtilites.getHeight
 * and picks a type by height band. Only parts of 11 or less go on to determineRHorEFH, which sums
 * wall and ground areas over all zones to choose between the two low-rise types.
 */
package de.pelvera.stuttgart.weldanor2.physprocessing;

import de.pelvera.stuttgart.weldanor2.datastructure.WeldaNorBuildingPart;
import de.pelvera.stuttgart.weldanor2.datastructure.Surface;
import de.pelvera.stuttgart.weldanor2.datastructure.SurfaceType;
import de.pelvera.stuttgart.weldanor2.datastructure.Zone;
import de.pelvera.stuttgart.weldanor2.datastructure.attributes.BuildingPartAttribute;

import java.util.Objects;

class GermanBuildingTypesAssignment extends BuildingTypeAssignment {
	public enum GermanBuildingType {
		HH, GMH, MFH, RH, EFH
	}

	@Override
	public String label() {
		return "BuildingTypesGermany";
	}

	@Override
	public String description() {
		return "Tries to guess building type according to building height, shared surfaces and number of households.";
	}

	@Override
	public void determineBuildingType(WeldaNorBuildingPart part) throws BuildingTypeDeterminationFailedException {
		double height = BuildingUtilites.getHeight(part);
		GermanBuildingType building_type;
		// Bounds are strict: exactly 23 gives GMH, exactly 16 gives MFH, and exactly 11 goes to
		// the area check.
		if (height > 23) {
			building_type = GermanBuildingType.HH;
		} else if (height > 16) {
			building_type = GermanBuildingType.GMH;
		} else if (height > 11) {
			building_type = GermanBuildingType.MFH;
		} else {
			building_type = determineRHorEFH(part);
		}
		part.setAttribute(BuildingPartAttribute.BUILDING_TYPE, building_type.name());
	}

	private GermanBuildingType determineRHorEFH(WeldaNorBuildingPart part) {
		double sumSharedWallArea = 0;
		double sumOutWallArea = 0;
		double groundArea = 0;
		for (Zone z : part.getZones()) {
			for (Surface s : z.getSurfaces()) {
				// Null exposed or shared areas count as zero, so surfaces without data lower the
				// sums instead of failing.
				double exteriorSurfaceArea = Objects.nonNull(s.getSunWindExposedArea())
						? s.getSunWindExposedArea() : 0;

				if (s.getType() == SurfaceType.WALL) {
					sumSharedWallArea += Objects.nonNull(s.getSharedArea()) ? s.getSharedArea() : 0;
					sumOutWallArea += exteriorSurfaceArea;
				} else if (s.getType() == SurfaceType.GROUND) {
					groundArea += exteriorSurfaceArea;
				}
			}
		}
		
		// Guards the division below; a part with no exposed wall area, including one with no
		// zones, ends in an unchecked IllegalStateException that determineBuildingType does not
		// catch.
		if (sumOutWallArea == 0) {
			throw new IllegalStateException();
		}
		
		GermanBuildingType building_type;
		// Example: 30 shared over 100 exposed wall area gives 0.3, so RH; 10 over 100 with 150
		// ground area gives EFH, while 250 ground area gives RH whatever the ratio.
		if (sumSharedWallArea / sumOutWallArea > 0.2 || groundArea > 200) {
			building_type = GermanBuildingType.RH;
		} else {
			building_type = GermanBuildingType.EFH;
		}
		return building_type;
	}

}
