package de.pelvera.stuttgart.weldanor2.mapper;

import de.pelvera.stuttgart.weldanor2.datastructure.WeldaNorBuilding;
import de.pelvera.stuttgart.weldanor2.datastructure.WeldaNorBuildingPart;
import de.pelvera.stuttgart.weldanor2.datastructure.WeldaNorLandUse;
import de.pelvera.stuttgart.weldanor2.datastructure.WeldaNorObject;
import de.pelvera.stuttgart.weldanor2.datastructure.WeldaNorTransportation;
import de.pelvera.stuttgart.weldanor2.datastructure.WeldaNorVegetation;
import de.pelvera.stuttgart.weldanor2.datastructure.TransportationType;
import de.pelvera.stuttgart.weldanor2.datastructure.VegetationType;
import de.pelvera.stuttgart.weldanor2.datastructure.Wgs84Coordinates;
import de.pelvera.stuttgart.weldanor2.math.Vector2d;
import de.pelvera.stuttgart.weldanor2.math.Vector3d;
import de.pelvera.stuttgart.weldanor2.parsers.BuildingPartHandling;
import de.pelvera.stuttgart.weldanor2.parsers.CityGMLParser;
import de.pelvera.stuttgart.weldanor2.utility.LodRange;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.function.Function;

import org.citygml4j.model.citygml.building.Building;
import org.citygml4j.model.citygml.landuse.LandUse;
import org.citygml4j.model.citygml.transportation.Road;
import org.citygml4j.model.citygml.vegetation.PlantCover;
import org.citygml4j.model.citygml.vegetation.SolitaryVegetationObject;
import org.citygml4j.util.walker.FeatureWalker;
import org.locationtech.proj4j.ProjCoordinate;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Walks through the structure of a CityGML document and maps the features in the document to features of the internal
 * WeldaNor data model. The features identified in the CityGML document will be stored in maps, which can be
 * accessed after parsing the document.
 *
 */
public class CityGmlFeatureWalker extends FeatureWalker {

	/** Logger for this class. */
	private static final Logger logger = LoggerFactory.getLogger(CityGmlFeatureWalker.class);

	private Function<String, String> uniqueIdTransformer;

	private Map<String, WeldaNorBuilding> buildingMap;
	private Map<String, WeldaNorBuildingPart> buildingPartMap;

	private Map<String, WeldaNorVegetation> vegetationMap;
	private Map<String, WeldaNorLandUse> landMap;
	private Map<String, WeldaNorTransportation> transportationMap;

	private LodRange range;
	private CityGMLParser parser;
	private double epsilon;
	private GeoCoordinatesAccessor accessor;

	private BuildingPartHandling partHandling;

	/**
	 * Creates a {@link CityGmlFeatureWalker}.
	 *
	 * @param range       the {@link LodRange} that holds the desired level of detail of the resulting data model
	 * @param epsilon     the epsilon value passed on to the feature mapping
	 * @param parser      the {@link CityGMLParser} whose processed building counter is incremented
	 * @param accessor    accessor used to determine the geographic location of a building part - can be null
	 * @param partHandling flag indicating how building parts should be handled
	 */
	public CityGmlFeatureWalker(LodRange range, double epsilon, CityGMLParser parser, GeoCoordinatesAccessor accessor, BuildingPartHandling partHandling) {
		// Range and parser are mandatory and fail fast with a NullPointerException. The accessor
		// and part handling may be null.
		Objects.requireNonNull(range);
		Objects.requireNonNull(parser);

		this.range = range;
		this.parser = parser;
		this.epsilon = epsilon;

		// IDs are compared case-insensitively on Windows
		boolean isWindows = System.getProperty("os.name").toLowerCase().contains("win");
		// On Windows, map keys are lowercased, so "B1" and "b1" collide and the second one
		// receives a suffix. Elsewhere they stay distinct keys.
		if (isWindows) {
			uniqueIdTransformer = String::toLowerCase;
		} else {
			uniqueIdTransformer = s -> s;
		}

		// Insertion-ordered maps keep the getters in document order.
		buildingPartMap = new LinkedHashMap<>();
		buildingMap = new LinkedHashMap<>();
		vegetationMap = new LinkedHashMap<>();
		landMap = new LinkedHashMap<>();
		transportationMap = new LinkedHashMap<>();
		this.accessor = accessor;
		this.partHandling = partHandling;
	}

	/**
	 * Maps a {@link Building} to a {@link WeldaNorBuilding} feature and stores the building and its parts.
	 * If a coordinate accessor is present, the WGS84 location of each part is set from the center of its geometry.
	 * {@link #getBuildings()} returns all building features mapped from the CityGML document.
	 */
	public void visit(Building building) {

		WeldaNorBuilding cdBuilding = new WeldaNorBuilding();
		// Parts are created by the mapping call, so they can only be registered and located
		// afterwards.
		FeatureMapper.mapBuilding(cdBuilding, building, range, epsilon, this.partHandling);

		addFeatureToMap(buildingMap, cdBuilding);

		for (final WeldaNorBuildingPart part : cdBuilding.getWeldaNorBuildingParts()) {
			addFeatureToMap(buildingPartMap, part);
		}
		if (accessor != null) {
			for (WeldaNorBuildingPart part : cdBuilding.getWeldaNorBuildingParts()) {
				// Parts without geometry get no location. The center's z is dropped and only x and
				// y are transformed.
				if (part.getGeometry() != null) {
					Vector3d center = part.getGeometry().getCenter();
					ProjCoordinate coords = new ProjCoordinate(center.getX(), center.getY());
					ProjCoordinate wgsCenter = accessor.toWGS84(coords);
					Vector2d location = new Vector2d(wgsCenter.x, wgsCenter.y);

					part.setLocation(new Wgs84Coordinates(location));
				}
			}
		}
		// This counts once per building element, regardless of how many parts it has or whether
		// they were located.
		parser.incrementProcessedBuildingCounter();
	}

	/**
	 * Adds a new object to the known map of weldanor objects. If an object with the same id already exists it will be assigned
	 * a unique ID composed of the GML ID and a counter.
	 *
	 * @param map the map / type of weldanor object
	 * @param weldaNorObject the weldanor object itself
	 * @param <X> the type of the weldanor object
	 */
	private <X extends WeldaNorObject> void addFeatureToMap(Map<String, X> map, X weldaNorObject) {
		// Duplicates get the first free suffix. For a third "B1", "B1__01" is taken, so the key
		// becomes "B1__02". %02d is a minimum width, so counter 100 gives "__100".
		String id = uniqueIdTransformer.apply(weldaNorObject.getGmlId());
		if (map.containsKey(id)) {
			int uniqueCounter = 1;
			String uniqueId = id + String.format("__%02d", uniqueCounter);
			while (map.containsKey(uniqueId)) {
				uniqueCounter++;
				uniqueId = id + String.format("__%02d", uniqueCounter);
			}
			map.put(uniqueId, weldaNorObject);
			// The unique id uses the untransformed GML id, so on Windows the key "b1__01" may
			// belong to the unique id "B1__01". Only duplicates receive a unique id here.
			weldaNorObject.setUniqueId(weldaNorObject.getGmlId() + String.format("__%02d", uniqueCounter));
			logger.info("Unique ID for {} is {}", id, uniqueId);
		} else {
			map.put(id, weldaNorObject);
		}
	}

	/**
	 * This more specific overload is chosen for buildings instead of the generic one. It applies
	 * the same suffix rule but does not log the new id.
	 */
	private void addFeatureToMap(Map<String, WeldaNorBuilding> map, WeldaNorBuilding building) {
		String id = uniqueIdTransformer.apply(building.getGmlId());
		if (map.containsKey(id)) {
			int uniqueCounter = 1;
			String uniqueId = id + String.format("__%02d", uniqueCounter);
			while (map.containsKey(uniqueId)) {
				uniqueCounter++;
				uniqueId = id + String.format("__%02d", uniqueCounter);
			}
			map.put(uniqueId, building);
			building.setUniqueId(building.getGmlId() + String.format("__%02d", uniqueCounter));
		} else {
			map.put(id, building);
		}
	}

	/**
	 * Maps a {@link SolitaryVegetationObject} to a {@link WeldaNorVegetation} feature, storing the internal
	 * vegetation features. After parsing a CityGML document and mapping the features,
	 * {@link #getVegetation()} returns all vegetation features mapped from the CityGML document.
	 */
	public void visit(SolitaryVegetationObject solitaryVegetationObject) {

		WeldaNorVegetation veg = new WeldaNorVegetation(VegetationType.SOLITARY);
		FeatureMapper.mapVegetation(veg, solitaryVegetationObject, range, epsilon);

		addFeatureToMap(vegetationMap, veg);
	}

	/**
	 * Maps a {@link PlantCover} to a {@link WeldaNorVegetation} feature, storing the internal
	 * vegetation features. After parsing a CityGML document and mapping the features,
	 * {@link #getVegetation()} returns all vegetation features mapped from the CityGML document.
	 */
	public void visit(PlantCover plantCover) {

		WeldaNorVegetation veg = new WeldaNorVegetation(VegetationType.PLANT_COVER);
		FeatureMapper.mapVegetation(veg, plantCover, range, epsilon);

		addFeatureToMap(vegetationMap, veg);
	}

	/**
	 * Maps a {@link LandUse} to a {@link WeldaNorLandUse} feature, storing the internal land features.
	 * After parsing a CityGML document and mapping the features, {@link #getLandObjects()} returns all land features
	 * mapped from the CityGML document.
	 */
	public void visit(LandUse landUse) {

		WeldaNorLandUse l = new WeldaNorLandUse();
		FeatureMapper.mapLand(l, landUse, range, epsilon);

		addFeatureToMap(landMap, l);
	}

	/**
	 * Maps a {@link Road} to a {@link WeldaNorTransportation} feature, storing the internal transportation features.
	 * After parsing a CityGML document and mapping the features, {@link #getTransportationObjects()} returns all
	 * transportation features mapped from the CityGML document.
	 */
	public void visit(Road road) {
		WeldaNorTransportation trans = new WeldaNorTransportation(TransportationType.ROAD);
		FeatureMapper.mapRoad(trans, road, range, epsilon);

		addFeatureToMap(transportationMap, trans);
	}


	/**
	 * These getters return live views of the map values, so buildings visited later also appear in
	 * an already obtained collection.
	 */
	public Collection<WeldaNorBuilding> getBuildings() {
		return buildingMap.values();
	}

	public Collection<WeldaNorVegetation> getVegetation() {
		return vegetationMap.values();
	}

	public Collection<WeldaNorLandUse> getLandObjects() {
		return landMap.values();
	}

	public Collection<WeldaNorTransportation> getTransportationObjects() {
		return transportationMap.values();
	}
}
