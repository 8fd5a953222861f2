/*
 * Looks up the usage assignment for a building function code in a BuildingUsageLibrary and turns a
 * missing entry into WeldaNorLibraryAccessException.
 */
package de.pelvera.stuttgart.weldanor2.preprocessing.usage.library;

import de.pelvera.stuttgart.weldanor2.preprocessing.usage.library.jaxb.BuildingUsageLibrary;

public class UsageAssignmentAccessor {
	private BuildingUsageLibrary library;

	public UsageAssignmentAccessor(BuildingUsageLibrary buildingUsages) {
		library = buildingUsages;
	}

	public BuildingUsageLibrary getBuildingUsages() {
		return library;
	}
	
	public UsageAssignment resolveBuildingFunction(String buildingFunction) throws WeldaNorLibraryAccessException {
		UsageAssignment alkMap = library.getAssignmentFor(buildingFunction);
		
		// A null result means the code has no entry; the message then reads, for example, "Unknown
		// function code: 1234."
		if (alkMap == null) {
			throw new WeldaNorLibraryAccessException(String.format("Unknown function code: %s.", buildingFunction));
		}

		return alkMap;
	}
}
