/*
 * Turns the named generic attributes of CityGML buildings, building parts and boundary surfaces
 * into typed attributes of the internal building part, its zones and its surfaces. Each public
 * entry point first flattens the source attributes into one map, keyed by the lower-cased
 * attribute name, with every value stored as a string. The private mappers then look up the names
 * they know and parse the values as double, integer, string or heating type. Unknown names are
 * ignored, and values that fail to parse are logged and skipped.
 */
package de.pelvera.stuttgart.weldanor2.mapper;

import de.pelvera.stuttgart.weldanor2.datastructure.ExtraRoomHeatingType;
import de.pelvera.stuttgart.weldanor2.datastructure.WeldaNorBuildingPart;
import de.pelvera.stuttgart.weldanor2.datastructure.Surface;
import de.pelvera.stuttgart.weldanor2.datastructure.Zone;
import de.pelvera.stuttgart.weldanor2.datastructure.attributes.BuildingPartAttribute;
import de.pelvera.stuttgart.weldanor2.datastructure.attributes.SurfaceAttribute;
import de.pelvera.stuttgart.weldanor2.datastructure.attributes.ZoneAttribute;

import java.util.HashMap;
import java.util.Map;

import org.citygml4j.model.citygml.building.AbstractBoundarySurface;
import org.citygml4j.model.citygml.building.AbstractBuilding;
import org.citygml4j.model.citygml.building.Building;
import org.citygml4j.model.citygml.generics.AbstractGenericAttribute;
import org.citygml4j.model.citygml.generics.DoubleAttribute;
import org.citygml4j.model.citygml.generics.IntAttribute;
import org.citygml4j.model.citygml.generics.StringAttribute;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Helper class that maps attributes according to synonyms used by different LoD2 datasets
 * to the standardized attributes of the internal WeldaNor2 data structure.
 *
 */
public class AttributeSynonyms {

	/** Logger for this class. */
	private static final Logger logger = LoggerFactory.getLogger(AttributeSynonyms.class.getName());

	/**
	 * Both names are lower-cased at lookup, so their mixed case here does not matter.
	 */
	private static final String ATTIC_HEATING = "atticHeating";
	private static final String BASEMENT_HEATING = "basementHeating";

	/**
	 * All members are static, so no instance is ever needed.
	 */
	private AttributeSynonyms() {
	}

	/**
	 * Maps supported LoD2+ Energy ADE attributes of the building and part, and zone
	 * from the CityGML GenericAttributes to the WeldanorBuildingPart and its zones.
	 *
	 * @param part          the internal WeldaNor data structure object
	 * @param cityGmlBuilding the original CityGML building element
	 * @param gmlPart       the part the building is attached to - can be null
	 */
	public static void mapBuildingEnergyADEAttributes(WeldaNorBuildingPart part, Building cityGmlBuilding,
													  AbstractBuilding gmlPart) {
		// The same map feeds the part and every zone, so each zone receives identical values for a
		// given key.
		final Map<String, String> attributeMap = createAttributeMap(cityGmlBuilding, gmlPart);
		mapPartAttributes(part, attributeMap);
		// The mapper lambdas always return the old value, so computeIfPresent leaves every entry
		// in place and later zones still find it; returning null would remove the key after the
		// first zone.
		for (final Zone zone : part.getZones()) {
			mapZoneAttributes(zone, attributeMap);
		}
	}

	/**
	 * Each call reads a different key and writes a different attribute, so the order of these
	 * calls does not change the result.
	 */
	private static void mapZoneAttributes(Zone zone, Map<String, String> attributeMap) {
		setZoneDoubleAttributeIfPresent("averageStoreyHeight", zone, ZoneAttribute.AVERAGE_STOREY_HEIGHT, attributeMap);
		setZoneDoubleAttributeIfPresent("basementCeilingHeight", zone, ZoneAttribute.BASEMENT_CEILING_HEIGHT_ABOVE_GROUND, attributeMap);
		setZoneDoubleAttributeIfPresent("eavesHeight", zone, ZoneAttribute.EAVES_HEIGHT, attributeMap);
		setZoneDoubleAttributeIfPresent("grossVolume", zone, ZoneAttribute.GROSS_VOLUME, attributeMap);
		setZoneDoubleAttributeIfPresent("footprintArea", zone, ZoneAttribute.FOOTPRINT_AREA, attributeMap);

		setZoneDoubleAttributeIfPresent("meanHeight", zone, ZoneAttribute.CALCULATED_HEIGHT, attributeMap);
		setZoneDoubleAttributeIfPresent("ridgeHeight", zone, ZoneAttribute.RIDGE_HEIGHT, attributeMap);
		mapAtticHeating(zone, attributeMap);
		mapBasementHeating(zone, attributeMap);

		setZoneDoubleAttributeIfPresent("heatedArea", zone, ZoneAttribute.HEATED_AREA, attributeMap);
		setZoneDoubleAttributeIfPresent("heatVolume", zone, ZoneAttribute.HEATED_VOLUME, attributeMap);
		setZoneDoubleAttributeIfPresent("meanU", zone, ZoneAttribute.MEAN_U_VALUE, attributeMap);
	}

	/**
	 * The value is matched case-insensitively, so "NotHeated", "notheated" and "NOTHEATED" all
	 * give NOT_HEATED.
	 */
	private static void mapBasementHeating(Zone zone, Map<String, String> attributeMap) {
		attributeMap.computeIfPresent(BASEMENT_HEATING.toLowerCase(), (k, v) -> {
			switch (v.toLowerCase()) {
				case "heated":
					zone.setBasementHeatingType(ExtraRoomHeatingType.HEATED);
					break;
				case "notheated":
					zone.setBasementHeatingType(ExtraRoomHeatingType.NOT_HEATED);
					break;
				case "noroom":
					zone.setBasementHeatingType(ExtraRoomHeatingType.NO_ROOM);
					break;
				// Any other text, for example "partly", leaves the basement heating type
				// unchanged; the log line needs zone.getPartOf() to be non-null.
				default:
					logger.warn("Ignoring {} attribute '{}' for building {}", k, v, zone.getPartOf().getGmlId());
			}
			return v;
		});
	}

	/**
	 * Same three accepted values as the basement, but stored as a zone attribute instead of
	 * through a dedicated setter.
	 */
	private static void mapAtticHeating(Zone zone, Map<String, String> attributeMap) {
		attributeMap.computeIfPresent(ATTIC_HEATING.toLowerCase(), (k, v) -> {
			switch (v.toLowerCase()) {
				case "heated":
					zone.setAttribute(ZoneAttribute.ATTIC_HEATING_TYPE, ExtraRoomHeatingType.HEATED);
					break;
				case "notheated":
					zone.setAttribute(ZoneAttribute.ATTIC_HEATING_TYPE, ExtraRoomHeatingType.NOT_HEATED);
					break;
				case "noroom":
					zone.setAttribute(ZoneAttribute.ATTIC_HEATING_TYPE, ExtraRoomHeatingType.NO_ROOM);
					break;
				default:
					logger.warn("Ignoring {} attribute '{}' for building {}", k, v, zone.getPartOf().getGmlId());
			}
			return v;
		});
	}

	/**
	 * Double.parseDouble accepts forms like "3", "2.5" or "1e3", so values that came from
	 * IntAttribute or DoubleAttribute both parse here; "abc" only logs a warning.
	 */
	private static void setZoneDoubleAttributeIfPresent(String attributeName, Zone zone,
															   ZoneAttribute<Double> doubleAttribute,
															   Map<String, String> attributeMap) {
		attributeMap.computeIfPresent(attributeName.toLowerCase(), (k, v) -> {
			try {
				final Double doubleValue = Double.parseDouble(v);
				zone.setAttribute(doubleAttribute, doubleValue);
			} catch (final NumberFormatException ex) {
				logger.warn("Invalid value for {}: {}", k, v);
			}
			return v;
		});
	}

	/**
	 * Years, function and variant have their own mappers because they use synonyms, a plausibility
	 * check or fixed key spellings.
	 */
	private static void mapPartAttributes(WeldaNorBuildingPart part, Map<String, String> attributeMap) {
		mapYearOfConstruction(part, attributeMap);
		mapYearOfRefurbishment(part, attributeMap);
		mapBuildingFunction(part, attributeMap);
		mapVariant(part, attributeMap);
		setPartStringAttributeIfPresent("buildingType", part, BuildingPartAttribute.BUILDING_TYPE, attributeMap);
		setPartDoubleAttributeIfPresent("infiltrationRate", part, BuildingPartAttribute.INFILTRATION_RATE, attributeMap);
		setPartDoubleAttributeIfPresent("indirectlyHeatedAreaRatio", part, BuildingPartAttribute.INDIRECTLY_HEATED_AREA_RATIO, attributeMap);
		setPartDoubleAttributeIfPresent("thermalBridge", part, BuildingPartAttribute.THERMAL_BRIDGE_VALUE, attributeMap);
		setPartDoubleAttributeIfPresent("thermalCapacity", part, BuildingPartAttribute.EFFECTIVE_THERMAL_CAPACITY, attributeMap);
	}

	/**
	 * The string value is copied as is, with no trimming or case change.
	 */
	private static void setPartStringAttributeIfPresent(String attributeName, WeldaNorBuildingPart part,
															   BuildingPartAttribute<String> stringAttribute,
															   Map<String, String> attributeMap) {
		attributeMap.computeIfPresent(attributeName.toLowerCase(), (k, v) -> {
			part.setAttribute(stringAttribute, v);
			return v;
		});
	}

	private static void setPartDoubleAttributeIfPresent(String attributeName, WeldaNorBuildingPart part,
															   BuildingPartAttribute<Double> doubleAttribute,
															   Map<String, String> attributeMap) {
		attributeMap.computeIfPresent(attributeName.toLowerCase(), (k, v) -> {
			try {
				final Double doubleValue = Double.parseDouble(v);
				part.setAttribute(doubleAttribute, doubleValue);
			} catch (final NumberFormatException ex) {
				logger.warn("Invalid value for {}: {}", k, v);
			}
			return v;
		});
	}

	/**
	 * The key "variant" is already lower case, so it is used directly.
	 */
	private static void mapVariant(WeldaNorBuildingPart part, Map<String, String> attributeMap) {
		attributeMap.computeIfPresent("variant", (k, v) -> {
			part.setAttribute(BuildingPartAttribute.PHYSICS_VARIANT, v);
			return v;
		});
	}

	/**
	 * The building's attributes are loaded first; those of a distinct part object are put
	 * afterwards and replace any value with the same lower-cased name. For example, a building
	 * with meanU=1.2 and a part with meanU=0.8 yields 0.8.
	 */
	private static Map<String, String> createAttributeMap(Building cityGmlBuilding, AbstractBuilding gmlPart) {
		final Map<String, String> attributeMap = new HashMap<>();

		fillMapWithAttributes(attributeMap, cityGmlBuilding);
		// When the part is the building itself, loading it twice would add nothing.
		if (gmlPart != null && gmlPart != cityGmlBuilding) { // reference comparison is intentional
			fillMapWithAttributes(attributeMap, gmlPart);
		}
		return attributeMap;
	}

	/**
	 * Only int, string and double generic attributes are copied; other kinds and attributes
	 * without a name are skipped.
	 */
	private static void fillMapWithAttributes(Map<String, String> attributeMap,
																							AbstractBuilding gmlBuilding) {
		for (final AbstractGenericAttribute gen : gmlBuilding.getGenericAttribute()) {
			// Names differing only in case collapse to one key, and the later attribute in list
			// order wins.
			if (gen.isSetName()) {
				final String name = gen.getName();

				if (gen instanceof IntAttribute) {
					addIntegerAttribute(attributeMap, gen, name);
				} else if (gen instanceof StringAttribute) {
					addStringAttribute(attributeMap, gen, name);
				} else if (gen instanceof DoubleAttribute) {
					addDoubleAttribute(attributeMap, gen, name);
				}
			}
		}
	}

	/**
	 * Integers are stored as decimal text, so 1950 becomes "1950" and can be read by both the
	 * integer and the double parsers.
	 */
	private static void addIntegerAttribute(Map<String, String> attributeMap, AbstractGenericAttribute gen,
																					String name) {
		final IntAttribute intAttribute = (IntAttribute) gen;
		if (intAttribute.isSetValue()) {
			// Attributes without a value are skipped, so an earlier entry with the same name stays
			// in the map.
			attributeMap.put(name.toLowerCase(), intAttribute.getValue().toString());
		}
	}

	private static void addStringAttribute(Map<String, String> attributeMap, AbstractGenericAttribute gen,
																				 String name) {
		final StringAttribute stringAttribute = (StringAttribute) gen;
		if (stringAttribute.isSetValue()) {
			attributeMap.put(name.toLowerCase(), stringAttribute.getValue());
		}
	}

	/**
	 * Doubles are stored through Double.toString, so 1950 becomes "1950.0", which Integer.parseInt
	 * in the year mappers rejects with a warning.
	 */
	private static void addDoubleAttribute(Map<String, String> attributeMap, AbstractGenericAttribute gen,
																				 String name) {
		final DoubleAttribute doubleAttr = (DoubleAttribute) gen;
		if (doubleAttr.isSetValue()) {
			attributeMap.put(name.toLowerCase(), doubleAttr.getValue().toString());
		}
	}

	/**
	 * Maps PLUTO_building_class to the building part.
	 *
	 * @param part          the part of the building
	 * @param attributeMap  the attribute map from the CityGML generic attributes
	 */
	private static void mapBuildingFunction(WeldaNorBuildingPart part, Map<String, String> attributeMap) {
		// Lower-casing gives the key "pluto_building_class", matching how createAttributeMap
		// stored it.
		attributeMap.computeIfPresent("PLUTO_building_class".toLowerCase(), (k, v) -> {
			part.setAttribute(BuildingPartAttribute.BUILDING_FUNCTION, v);
			return v;
		});
	}

	/**
	 * Synonyms are tried in array order and each valid hit overwrites the previous one. With
	 * yearofconstruction=1950 and baujahr=1962 the part ends with 1962.
	 */
	private static void mapYearOfConstruction(WeldaNorBuildingPart part, Map<String, String> attributeMap) {
		final String[] yearOfConstructionSynonyms = new String[] { "yearOfConstruction", "PLUTO_year_built", "baujahr" };
		for (final String yearOfConstruction : yearOfConstructionSynonyms) {
			attributeMap.computeIfPresent(yearOfConstruction.toLowerCase(), (k, v) -> {
				try {
					final Integer value = Integer.parseInt(v);
					// Values of 1000 or below, such as "0" or "99", are dropped silently without a
					// warning.
					if (value > 1000) {
						part.setAttribute(BuildingPartAttribute.YEAR_OF_CONSTRUCTION, value);
					}
				} catch (final NumberFormatException ex) {
					logger.warn("Invalid value for {} in building {}", k, part.getGmlId());
				}
				return v;
			});
		}
	}

	private static void mapYearOfRefurbishment(WeldaNorBuildingPart part, Map<String, String> attributeMap) {
		// As with construction year, the last valid synonym wins, so PLUTO_year_altered_2
		// overrides PLUTO_year_altered_1 when both exceed 1000.
		final String[] yearOfRefurbishmentSynonyms = new String[] { "yearOfRefurbishment", "PLUTO_year_altered_1", "PLUTO_year_altered_2" };
		for (final String yearOfRefurbishment : yearOfRefurbishmentSynonyms) {
			attributeMap.computeIfPresent(yearOfRefurbishment.toLowerCase(), (k, v) -> {
				try {
					final Integer value = Integer.parseInt(v);
					if (value > 1000) {
						part.setAttribute(BuildingPartAttribute.YEAR_OF_REFURBISHMENT, value);
					}
				} catch (final NumberFormatException ex) {
					logger.warn("Invalid value for {} in building {}", k, part.getGmlId());
				}
				return v;
			});
		}
	}

	/**
	 * Only the surface's own generic attributes are read; nothing is inherited from its building.
	 */
	public static void mapSurfaceAttributes(Surface bs, AbstractBoundarySurface gmlSurface) {
		final Map<String, String> attributeMap = createAttributeMap(gmlSurface);
		mapSurfaceAttributes(bs, attributeMap);
	}

	/**
	 * Each of the four keys is optional; a missing key leaves that surface attribute untouched.
	 */
	private static void mapSurfaceAttributes(Surface bs, Map<String, String> attributeMap) {
		setSurfaceDoubleAttributeIfPresent("uValue", SurfaceAttribute.U_VALUE, bs, attributeMap);
		setSurfaceDoubleAttributeIfPresent("windowRatio", SurfaceAttribute.WINDOW_RATIO, bs, attributeMap);
		setSurfaceDoubleAttributeIfPresent("windowFrameRatio", SurfaceAttribute.WINDOW_FRAME_RATIO, bs, attributeMap);
		setSurfaceDoubleAttributeIfPresent("gValue", SurfaceAttribute.G_VALUE, bs, attributeMap);
	}

	/**
	 * Same parse-or-warn pattern as the zone and part double setters, applied to a surface.
	 */
	private static void setSurfaceDoubleAttributeIfPresent(String attributeName,
																	SurfaceAttribute<Double> doubleAttribute, Surface bs,
																	Map<String, String> attributeMap) {
		attributeMap.computeIfPresent(attributeName.toLowerCase(), (k, v) -> {
			try {
				final Double doubleValue = Double.parseDouble(v);
				bs.setAttribute(doubleAttribute, doubleValue);
			} catch (final NumberFormatException ex) {
				logger.warn("Invalid value for {}: {}", k, v);
			}
			return v;
		});
	}

	/**
	 * The surface has a single source, so no merge step is needed, but the type dispatch and
	 * lower-casing match fillMapWithAttributes.
	 */
	private static Map<String, String> createAttributeMap(AbstractBoundarySurface gmlSurface) {
		final Map<String, String> attributeMap = new HashMap<>();
		for (final AbstractGenericAttribute gen : gmlSurface.getGenericAttribute()) {
			if (gen.isSetName()) {
				final String name = gen.getName();
				if (gen instanceof IntAttribute) {
					addIntegerAttribute(attributeMap, gen, name);
				} else if (gen instanceof StringAttribute) {
					addStringAttribute(attributeMap, gen, name);
				} else if (gen instanceof DoubleAttribute) {
					addDoubleAttribute(attributeMap, gen, name);
				}
			}
		}
		return attributeMap;
	}

}
