/*
 * Maps one value per zone, keyed by the GML id of the element the zone is part of, and binds every
 * boundary-surface value to that single building value so all surfaces show it.
 */
package eu.weldanor.graphics.maps;

import de.pelvera.stuttgart.weldanor2.datastructure.Zone;

import java.util.Collections;
import java.util.List;

import javafx.beans.property.ObjectProperty;

public class MapsWeldaNorBuilding extends Maps<Zone> {

	public MapsWeldaNorBuilding(String title) {
		super(title);
	}

	@Override
	protected List<Zone> fromBuilding(Zone zone) {
		return Collections.singletonList(zone);
	}

	@Override
	public String id(Zone zone) {
		return zone.getPartOf().getGmlId();
	}

	@Override
	public void completeValues(GeometricDataBuildingForMaps geomData) {

		for (ObjectProperty<Double> property : geomData.getBoundarySurfaceValues().values())
			property.bind(geomData.valueProperty());
	}
}
