/*
 * Declares the fixed set of attributes a building part can carry, each pairing a name with the
 * class of its value, for use as keys of an AttributeMap. Attributes compare equal by class, name
 * and type, so an attribute built elsewhere with the same name and class finds the same entry as
 * one of these constants, while a ModelAttribute with the same name does not.
 */
package de.pelvera.stuttgart.weldanor2.datastructure.attributes;

import de.pelvera.stuttgart.weldanor2.datastructure.RoofType;
import de.pelvera.stuttgart.weldanor2.math.Vector3d;

public class BuildingPartAttribute<T> extends WeldaNorAttribute<T> {

	/**
	 * The type argument binds put and get of AttributeMap to Integer here, so a year can only be
	 * stored as an Integer and is read back without a cast at the caller.
	 */
	public static final BuildingPartAttribute<Integer> YEAR_OF_CONSTRUCTION = new BuildingPartAttribute<>("yearOfConstruction", Integer.class, true);
	public static final BuildingPartAttribute<Integer> YEAR_OF_REFURBISHMENT = new BuildingPartAttribute<>("yearOfRefurbishment", Integer.class, true);
	public static final BuildingPartAttribute<String> BUILDING_FUNCTION = new BuildingPartAttribute<>("buildingFunction", String.class, true);
	public static final BuildingPartAttribute<String> BUILDING_USAGE = new BuildingPartAttribute<>("buildingUsage", String.class, true);
	public static final BuildingPartAttribute<String> BUILDING_TYPE = new BuildingPartAttribute<>("buildingType", String.class, true);
	public static final BuildingPartAttribute<String> PHYSICS_VARIANT = new BuildingPartAttribute<>("physicsVariant", String.class, true);
	/**
	 * Holds a RoofType object rather than a string, so reads through AttributeMap.get come back
	 * already typed.
	 */
	public static final BuildingPartAttribute<RoofType> ROOF_TYPE = new BuildingPartAttribute<>("roofType", RoofType.class, true);
	public static final BuildingPartAttribute<Double> MEASURED_HEIGHT = new BuildingPartAttribute<>("measuredHeight", Double.class, true);
	public static final BuildingPartAttribute<Integer> STOREYS_ABOVE_GROUND = new BuildingPartAttribute<>("storeysAboveGround", Integer.class, true);
	public static final BuildingPartAttribute<Integer> STOREYS_BELOW_GROUND = new BuildingPartAttribute<>("storeysBelowGround", Integer.class, true);
	public static final BuildingPartAttribute<Double> AVERAGE_STOREY_HEIGHT = new BuildingPartAttribute<>("averageStoreyHeight", Double.class, true);
	/**
	 * The value is a Vector3d, a single point in space rather than separate coordinate attributes.
	 */
	public static final BuildingPartAttribute<Vector3d> CENTER = new BuildingPartAttribute<>("center", Vector3d.class, true);
	/**
	 * The address attributes that follow are all plain strings, the number included, so a value
	 * such as "12a" fits.
	 */
	public static final BuildingPartAttribute<String> STREET = new BuildingPartAttribute<>("street", String.class, true);
	public static final BuildingPartAttribute<String> NUMBER = new BuildingPartAttribute<>("number", String.class, true);
	public static final BuildingPartAttribute<String> PLZ = new BuildingPartAttribute<>("plz", String.class, true);
	public static final BuildingPartAttribute<String> CITY = new BuildingPartAttribute<>("city", String.class, true);
	public static final BuildingPartAttribute<Double> EFFECTIVE_THERMAL_CAPACITY = new BuildingPartAttribute<>("effectiveThermalCapacity", Double.class, true);
	public static final BuildingPartAttribute<Double> INFILTRATION_RATE = new BuildingPartAttribute<>("infiltrationRate", Double.class, true);
	public static final BuildingPartAttribute<Double> INDIRECTLY_HEATED_AREA_RATIO = new BuildingPartAttribute<>("indirectlyHeatedAreaRatio", Double.class, true);
	public static final BuildingPartAttribute<Double> THERMAL_BRIDGE_VALUE = new BuildingPartAttribute<>("thermalBridgeValue", Double.class, true);
	public static final BuildingPartAttribute<Double> MODULE_AREA_TO_ROOF_AREA = new BuildingPartAttribute<>("moduleAreaToRoofArea", Double.class, true);

	/**
	 * Public, so a caller can build an attribute at run time; it matches a constant above whenever
	 * name and class agree, because hashCode uses only the name and equals adds class and type.
	 */
	public BuildingPartAttribute(String name, Class<T> type, boolean isNullable) {
		super(name, type, isNullable);
	}
}
