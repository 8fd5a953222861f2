/*
 * Builds the findings of a library check: each method takes the elements involved and returns a
 * ReportUnit tied to one of them, with a message that names them.
 */
package de.pelvera.stuttgart.weldanor2.library.editor.physics;

import de.pelvera.stuttgart.weldanor2.library.editor.Report.ReportUnit;

/** The findings of the validation of a building physics library. */
public final class ReportsPhysics {

	private ReportsPhysics() {
	}

	public static ReportUnit<?> reportMissingBuildingTypeConflict(ItemPhysicsLibrary library) {
		return new ReportUnit<>(library, String.format("Library %s has no building type", library.getName()));
	}

	/**
	 * The finding is tied to the library, not to either building type.
	 */
	public static ReportUnit<?> rapportDuplicateIds(ItemPhysicsLibrary library, String id, ItemBuildingType first,
			ItemBuildingType second) {
		return new ReportUnit<>(library, String.format("Building types %s and %s of library %s have the same id %s",
				first.getName(), second.getName(), library.getName(), id));
	}

	public static ReportUnit<?> reportMissingYearRangeConflict(ItemBuildingType buildingType) {
		return new ReportUnit<>(buildingType,
				String.format("Building type %s has no building period", buildingType.getName()));
	}

	/**
	 * The finding is tied to the first period; the message names the building type through that
	 * period.
	 */
	public static ReportUnit<?> rapportYearRangeConflict(ItemBuildingYearRange first, ItemBuildingYearRange second) {
		return new ReportUnit<>(first, String.format("Building periods %s and %s of %s have years in common",
				first.getName(), second.getName(), first.getBtItem().getName()));
	}

	/**
	 * The message speaks of a property of 0 for whichever value the check flagged.
	 */
	public static ReportUnit<?> reportNullMaterialProperty(ItemConstructionType.ItemMaterial material) {
		return new ReportUnit<>(material, String.format("Material %s has a property of 0", material.getName()));
	}
}
