/*
 * Declares the typed attribute keys that describe a zone, each a constant pairing an id string
 * with the class of its value. The values range from Double, Integer and String measures to types
 * such as RoofType, ExtraRoomHeatingType and the distribution classes, plus per-month double
 * arrays. Every key except VOLUME_APPROXIMATED is built with the nullable flag set to true.
 */
package de.pelvera.stuttgart.weldanor2.datastructure.attributes;

import de.pelvera.stuttgart.weldanor2.datastructure.ExtraRoomHeatingType;
import de.pelvera.stuttgart.weldanor2.datastructure.RoofType;

public class ZoneAttribute<T> extends WeldaNorAttribute<T> {

	/**
	 * Three separate height keys sit side by side; nothing in this class links them or derives one
	 * from another.
	 */
	public static final ZoneAttribute<Double> CALCULATED_HEIGHT = new ZoneAttribute<>("calculatedHeight", Double.class, true);
	public static final ZoneAttribute<Double> EAVES_HEIGHT = new ZoneAttribute<>("eavesHeight", Double.class, true);
	public static final ZoneAttribute<Double> RIDGE_HEIGHT = new ZoneAttribute<>("ridgeHeight", Double.class, true);

	public static final ZoneAttribute<Double> FOOTPRINT_AREA = new ZoneAttribute<>("footprintArea", Double.class, true);

	public static final ZoneAttribute<String> FORM_FACTOR_PARAMETERS = new ZoneAttribute<>("formFactorParameters", String.class, true);

	public static final ZoneAttribute<Double> GROSS_VOLUME = new ZoneAttribute<>("grossVolume", Double.class, true);

	public static final ZoneAttribute<Double> HEATED_VOLUME = new ZoneAttribute<>("heatedVolume", Double.class, true);

	public static final ZoneAttribute<Double> SURFACE_AREA_TO_VOLUME_RATIO = new ZoneAttribute<>("surfaceAreaToVolumeRatio", Double.class, true);

	public static final ZoneAttribute<String> USAGE_KEY = new ZoneAttribute<>("usageKey", String.class, true);

	public static final ZoneAttribute<RoofType> ROOF_TYPE = new ZoneAttribute<>("roofType", RoofType.class, true);

	public static final ZoneAttribute<Double> AVERAGE_STOREY_HEIGHT = new ZoneAttribute<>("averageStoreyHeight", Double.class, true);

	public static final ZoneAttribute<ExtraRoomHeatingType> ATTIC_HEATING_TYPE = new ZoneAttribute<>("atticHeatingType", ExtraRoomHeatingType.class, true);

	/**
	 * Counts such as storeys, households and occupants are keyed with Integer.class, unlike the
	 * Double measures around them.
	 */
	public static final ZoneAttribute<Integer> STOREYS_ABOVE_GROUND = new ZoneAttribute<>("storeysAboveGround", Integer.class, true);

	public static final ZoneAttribute<Double> BASEMENT_CEILING_HEIGHT_ABOVE_GROUND = new ZoneAttribute<>("basementCeilingHeightAboveGround",
			Double.class, true);

	public static final ZoneAttribute<ExtraRoomHeatingType> BASEMENT_HEATING_TYPE = new ZoneAttribute<>("basementHeatingType", ExtraRoomHeatingType.class, true);

	public static final ZoneAttribute<Double> HEATED_AREA = new ZoneAttribute<>("heatedArea", Double.class, true);

	public static final ZoneAttribute<Double> MEAN_U_VALUE = new ZoneAttribute<>("meanUValue", Double.class, true);

	public static final ZoneAttribute<Integer> NUMBER_OF_HOUSEHOLDS = new ZoneAttribute<>("numberOfHouseholds", Integer.class, true);

	public static final ZoneAttribute<Integer> NUMBER_OF_OCCUPANTS = new ZoneAttribute<>("numberOfOccupants", Integer.class, true);

	public static final ZoneAttribute<HeatedAreaPerHouseholdDistribution> HEATED_AREA_PER_HOUSEHOLD_DISTRIBUTION = new ZoneAttribute<>(
			"heatedAreaPerHouseholdDistribution", HeatedAreaPerHouseholdDistribution.class, true);

	public static final ZoneAttribute<OccupantsDistribution> OCCUPANTS_DISTRIBUTION = new ZoneAttribute<>(
			"occupantsDistribution", OccupantsDistribution.class, true);

	/**
	 * Monthly values, one array entry per month.
	 */
	public static final ZoneAttribute<double[]> MONTHLY_SPACE_HEATING = new ZoneAttribute<>("monthlySpaceHeating", double[].class, true);

	/**
	 * Shares the array type of the heating key above; the key fixes only the class double[], so
	 * nothing here checks that an array has one entry per month.
	 */
	public static final ZoneAttribute<double[]> MONTHLY_SPACE_COOLING = new ZoneAttribute<>("monthlySpaceCooling", double[].class, true);

	/**
	 * The only key in this class built with the two-argument constructor, so its nullability is
	 * whatever WeldaNorAttribute sets by default rather than an explicit true.
	 */
	public static final ZoneAttribute<Boolean> VOLUME_APPROXIMATED = new ZoneAttribute<>("volumeApproximated", Boolean.class);

	/**
	 * Both constructors are public and only forward to WeldaNorAttribute, so other code may define
	 * more zone keys.
	 */
	public ZoneAttribute(String name, Class<T> type, boolean isNullable) {
		super(name, type, isNullable);
	}

	public ZoneAttribute(String name, Class<T> type) {
		super(name, type);
	}
}
