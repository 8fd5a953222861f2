package de.pelvera.stuttgart.weldanor2.mapper;

import de.pelvera.stuttgart.weldanor2.datastructure.CrsUnit;
import de.pelvera.stuttgart.weldanor2.datastructure.Location;
import de.pelvera.stuttgart.weldanor2.datastructure.WeldaNorBuilding;
import de.pelvera.stuttgart.weldanor2.datastructure.WeldaNorModel;
import de.pelvera.stuttgart.weldanor2.datastructure.attributes.ModelAttribute;
import de.pelvera.stuttgart.weldanor2.math.Vector3d;
import de.pelvera.stuttgart.weldanor2.parsers.BuildingPartHandling;
import de.pelvera.stuttgart.weldanor2.parsers.CityGMLParser;
import de.pelvera.stuttgart.weldanor2.utility.LodRange;

import java.util.List;

import org.citygml4j.model.citygml.core.CityModel;
import org.locationtech.proj4j.ProjCoordinate;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Converts data model of the citygml4j library to our own data model. Currently
 * only a subset of the citygml model is converted.
 */
public class WeldaNorModelMapper {
	private static final Logger logger = LoggerFactory.getLogger(WeldaNorModelMapper.class);

	/**
	 * Static utility; no instances.
	 */
	private WeldaNorModelMapper() {
	}

	/**
	 * Converts a citygml model to a WeldaNorModel
	 * 
	 * @param cityModel        citygml model
	 * @param epsilon          epsilon to snap points together (precision)
	 * @param range            only LOD within this range are of interest
	 * @param parser           the parser object that initiated this call
	 * @param fileName         name of the model/city
	 * @param fileSize         size of the file
	 * @param partHandling     How to handle bldg:BuildingParts, either
	 *                         {@link BuildingPartHandling#BUILDING_PART_AS_BUILDINGS}
	 *                         or
	 *                         {@link BuildingPartHandling#COMBINE_PARTS_TO_ONE_BUILDING}.
	 * @return a {@link WeldaNorModel}
	 * @see {@link CityModel}
	 */
	public static WeldaNorModel mapCityModelToWeldaNorModel(CityModel cityModel, double epsilon, LodRange range,
			CityGMLParser parser, String fileName, long fileSize, BuildingPartHandling partHandling) {
		WeldaNorModel weldaNorModel = new WeldaNorModel(cityModel);
		weldaNorModel.setAttribute(ModelAttribute.FILE_NAME, fileName);
		weldaNorModel.setAttribute(ModelAttribute.FILE_SIZE, fileSize);

		// The city name is the file name without its last extension: "stuttgart.gml" gives
		// "stuttgart", "a.b.gml" gives "a.b", and a name without a dot is kept whole. fileName
		// must not be null.
		int idx = fileName.lastIndexOf('.');
		String cityName = idx < 0 ? fileName : fileName.substring(0, idx);
		weldaNorModel.setCityName(cityName);

		// Try to set the location of the model and perform some checks if possible:
		GeoCoordinatesAccessor accessor = null;
		// A failed location lookup is logged, and mapping continues without a location. Other
		// exception types propagate.
		try {
			// If this call throws, accessor stays null. If a later getter throws, accessor is set,
			// but no location is stored.
			accessor = GeoCoordinatesAccessor.coordinatesComputedFromBuildingsIfNeeded(weldaNorModel);

			ProjCoordinate projLowerCorner = accessor.getLowerCorner();
			Vector3d lowerCorner = new Vector3d(projLowerCorner.x, projLowerCorner.y, projLowerCorner.z);

			ProjCoordinate projUpperCorner = accessor.getUpperCorner();
			Vector3d upperCorner = new Vector3d(projUpperCorner.x, projUpperCorner.y, projUpperCorner.z);

			CrsUnit crsUnit = accessor.getCrsUnit();

			Location location = new Location(accessor.getLongitude(), accessor.getLatitude(), lowerCorner, upperCorner,
					crsUnit, accessor.getCoordinateReferenceSystem().getName());

			logger.info("Model is at {}", location);
			weldaNorModel.setLocation(location);
		} catch (UnsupportedOperationException | IllegalArgumentException e) {
			logger.warn("Could not find location of city gml model. {}", e.getMessage());
		}

		// The walker receives the accessor even when locating failed, so it may be null here.
		CityGmlFeatureWalker cityModelWalker = new CityGmlFeatureWalker(range, epsilon, parser, accessor, partHandling);
		// The walk must finish before its collected buildings and objects are read below.
		cityModel.accept(cityModelWalker);

		List<WeldaNorBuilding> weldaNorBuildings = weldaNorModel.getWeldaNorBuildings();
		// The buildings are appended to the model's own list, so the following forEach marks every
		// building in that list.
		weldaNorBuildings.addAll(cityModelWalker.getBuildings());
		// Mark each building as part of this model
		weldaNorBuildings.forEach(b -> b.setPartOf(weldaNorModel));

		weldaNorModel.getVegetation().addAll(cityModelWalker.getVegetation());
		weldaNorModel.getLandUse().addAll(cityModelWalker.getLandObjects());
		weldaNorModel.getTransportation().addAll(cityModelWalker.getTransportationObjects());

		return weldaNorModel;
	}
}
