package de.pelvera.stuttgart.weldanor2.physprocessing;

import de.pelvera.stuttgart.weldanor2.datastructure.WeldaNorBuildingPart;
import de.pelvera.stuttgart.weldanor2.datastructure.TerrainIntersectionCurve;
import de.pelvera.stuttgart.weldanor2.datastructure.Zone;

public class BuildingUtilites {
	
	private BuildingUtilites() {}

	/**
	 *
	 * Returns the total building height relative to ground/terrain intersection
	 * curve where a TIC exists or relative to the lowest point of the geometry otherwise.
	 */
	public static double getHeight(WeldaNorBuildingPart part) {
		TerrainIntersectionCurve tic;
		if ((tic = part.getTerrainIntersectionCurve()) != null) {
			// Height is measured from the lowest terrain contact, so geometry below ground is
			// excluded; e.g. max Z 30 and TIC min Z 2 give 28.
			return part.getGeometry().getMaxZ() - tic.getMinZ();
		}
		return part.getGeometry().getMaxZ() - part.getGeometry().getMinZ();
	}

	public static double getVolume(WeldaNorBuildingPart part) {
		// A part without zones yields 0.
		double volume = 0;
		for (Zone z : part.getZones()) {
			volume += z.getGrossVolume();
		}
		return volume;
	}

}
