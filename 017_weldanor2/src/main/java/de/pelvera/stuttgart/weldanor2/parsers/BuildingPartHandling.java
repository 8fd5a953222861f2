package de.pelvera.stuttgart.weldanor2.parsers;

/**
 * How to handle building parts when parsing citygml files.
 */
public enum BuildingPartHandling {
	/**
	 * Building parts are treated as separate buildings.
	 */
	BUILDING_PART_AS_BUILDINGS,
	/**
	 * Building parts are combined into one building.
	 */
	COMBINE_PARTS_TO_ONE_BUILDING;

}
