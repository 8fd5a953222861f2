/*
 * Supplies time-dependent values for roof surfaces, keyed by their GML IDs, and the zones of all
 * non-excluded building parts.
 */
package de.brideza.weldanor.viewer.converter;

import de.pelvera.stuttgart.weldanor2.datastructure.WeldaNorBuilding;
import de.pelvera.stuttgart.weldanor2.datastructure.WeldaNorBuildingPart;
import de.pelvera.stuttgart.weldanor2.datastructure.WeldaNorModel;
import de.pelvera.stuttgart.weldanor2.datastructure.WeldaNorObject;
import de.pelvera.stuttgart.weldanor2.datastructure.Surface;
import de.pelvera.stuttgart.weldanor2.datastructure.SurfaceType;
import de.pelvera.stuttgart.weldanor2.datastructure.Zone;
import de.brideza.weldanor.viewer.IDType;

import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SurfaceConverter extends Converter<WeldaNorModel> {

	@Override
	public IDType getIDType() {
		return IDType.BOUNDARY_SURFACE;
	}

	@Override
	public HashMap<String, Double> getValueMap(ZonedDateTime cal) {
		HashMap<String, Double> valueMap = new HashMap<>();

		for (WeldaNorBuilding b : getData().getWeldaNorBuildings()) {
			for (WeldaNorBuildingPart bp : b.getWeldaNorBuildingParts()) {
				if (bp.isExcluded()) {
					continue;
				}
				Zone zone = bp.getZones().get(0);
				for (Surface bs : zone.getSurfaces()) {
					if (bs.getType() == SurfaceType.ROOF) {

						// Only roofs in the first zone of each non-excluded part get a value. May
						// through October gives 5.0; in other months hours after 14 give 15.0 and
						// earlier hours give 25.0, so 15:00 in December yields 15.0 and 14:59
						// yields 25.0.
						if (cal.getMonthValue() >= 5 && cal.getMonthValue() <= 10) {
							valueMap.put(bs.getGmlId(), 5.0);
						} else {
							if (cal.getHour() > 14) {
								valueMap.put(bs.getGmlId(), 15.0);
							} else {
								valueMap.put(bs.getGmlId(), 25.0);
							}
						}
					}
				}
			}
		}
		return valueMap;
	}

	@Override
	public List<WeldaNorObject> getCityObjects() {
		// Collects every zone of each non-excluded part, not just the first zone that getValueMap
		// uses.
		List<WeldaNorObject> buildings = new ArrayList<>();
		for (WeldaNorBuilding b : getData().getWeldaNorBuildings()) {
			for (WeldaNorBuildingPart bp : b.getWeldaNorBuildingParts()) {
				if (bp.isExcluded()) {
					continue;
				}
				buildings.addAll(bp.getZones());
			}
		}
		return buildings;
	}

}
