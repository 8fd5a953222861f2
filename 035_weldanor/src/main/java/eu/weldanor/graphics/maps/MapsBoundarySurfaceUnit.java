/*
 * Maps a value for each roof and outer-floor surface of a zone, keyed by the surface's GML id.
 * Each building value is bound to the live average of its surface values, which is 0 when there
 * are none.
 */
package eu.weldanor.graphics.maps;

import de.pelvera.stuttgart.weldanor2.datastructure.Surface;
import de.pelvera.stuttgart.weldanor2.datastructure.SurfaceType;
import de.pelvera.stuttgart.weldanor2.datastructure.Zone;

import java.util.Collection;
import java.util.List;
import java.util.stream.Collectors;

import javafx.beans.Observable;
import javafx.beans.binding.Bindings;
import javafx.beans.property.ObjectProperty;

public class MapsBoundarySurfaceUnit extends Maps<Surface> {

	public MapsBoundarySurfaceUnit(String title) {
		super(title);
	}

	@Override
	protected List<Surface> fromBuilding(Zone zone) {
		return zone.getSurfaces().stream()
				.filter(s -> s.getType() == SurfaceType.ROOF || s.getType() == SurfaceType.OUTER_FLOOR)
				.collect(Collectors.toList());
	}

	@Override
	public String id(Surface c) {
		return c.getGmlId();
	}

	@Override
	public void completeValues(GeometricDataBuildingForMaps geomData) {
		final Collection<ObjectProperty<Double>> bsuProperties = geomData.getBoundarySurfaceValues().values();
		Observable[] array = new Observable[bsuProperties.size()];
		int i = 0;
		// Listing every surface property as a dependency makes the average recompute whenever any
		// one of them changes.
		for (ObjectProperty<Double> prop : geomData.getBoundarySurfaceValues().values()) {
			array[i] = prop;
			i++;
		}
		geomData.valueProperty().bind(Bindings.createObjectBinding(() -> {
			return	bsuProperties.stream().mapToDouble(ObjectProperty::get).average().orElse(0);
		}, array)); // Average
	}
}
