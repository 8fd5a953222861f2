/*
 * Gives the viewer one number per building part, its year of construction as a double keyed by the
 * part's gml:id, and ignores the requested time. Because it reports the building ID type, the base
 * converter colors each part's whole geometry by that number. It supplies the non-excluded
 * building parts as the objects to triangulate and draw.
 */
package de.brideza.weldanor.viewer.converter;

import de.pelvera.stuttgart.weldanor2.datastructure.WeldaNorBuilding;
import de.pelvera.stuttgart.weldanor2.datastructure.WeldaNorBuildingPart;
import de.pelvera.stuttgart.weldanor2.datastructure.WeldaNorModel;
import de.pelvera.stuttgart.weldanor2.datastructure.WeldaNorObject;
import de.pelvera.stuttgart.weldanor2.datastructure.attributes.BuildingPartAttribute;
import de.brideza.weldanor.viewer.IDType;

import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class BuiltDateConverter extends Converter<WeldaNorModel> {

    @Override
    public IDType getIDType() {
        return IDType.BUILDING;
    }

    @Override
    public HashMap<String, Double> getValueMap(ZonedDateTime cal) {
        WeldaNorModel model = getData();

        HashMap<String, Double> result = new HashMap<>();
        for (WeldaNorBuilding building : model.getWeldaNorBuildings()) {
            for (WeldaNorBuildingPart buildingPart : building.getWeldaNorBuildingParts()) {
                // The attribute comes back untyped and is cast to Integer, so a stored value of
                // another type throws ClassCastException.
                Integer yearOfConstruction = (Integer) buildingPart
                        .getAttribute(BuildingPartAttribute.YEAR_OF_CONSTRUCTION);
                if(yearOfConstruction == null) {
					// A part without a year still gets an entry, the fixed 12000.0, so it is not
					// treated as absent and given negative infinity by the base class.
					result.put( buildingPart.getGmlId(), 12000.0);
                } else {
                    Double year = (double) yearOfConstruction;
					result.put(buildingPart.getGmlId(), year);
                }
            }
        }
        return result;
    }

    @Override
    public List<WeldaNorObject> getCityObjects() {
        List<WeldaNorObject> buildings = new ArrayList<>();
        for (final WeldaNorBuilding building : getData().getWeldaNorBuildings()) {
            for(final WeldaNorBuildingPart buildingPart : building.getWeldaNorBuildingParts()) {
                // Skipping excluded parts keeps them out of triangulation and drawing, while
                // getValueMap still assigns them values.
                if(buildingPart.isExcluded()) { continue; }
                buildings.add(buildingPart);
            }
        }
        return buildings;
    }

}
