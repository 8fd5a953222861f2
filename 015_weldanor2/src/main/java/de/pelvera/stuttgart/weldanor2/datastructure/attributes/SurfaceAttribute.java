/*
 * Declares the typed attribute keys that describe a surface, each a shared constant built once
 * when the class loads. Every key pairs an id string with the Java class of its value, and the
 * generic parameter of the constant has to match that class, so a key typed as Double can only be
 * declared with Double.class. All keys here pass true for the nullable flag. What the id, class
 * and flag are then used for is left to the WeldaNorAttribute superclass.
 */
package de.pelvera.stuttgart.weldanor2.datastructure.attributes;

import de.pelvera.stuttgart.weldanor2.datastructure.CardinalDirection;
import de.pelvera.stuttgart.weldanor2.datastructure.SurfaceType;

/**
 * A new key is added as another public static final constant, and its type argument must agree
 * with the Class argument or the code will not compile.
 */
public class SurfaceAttribute<T> extends WeldaNorAttribute<T> {

	/**
	 * The ids "Azimuth" and "Shared Area" are spelled differently from the camel-case ids of the
	 * other keys, so a lookup by id string has to use them exactly as written here.
	 */
	public static final SurfaceAttribute<Double> AZIMUTH = new SurfaceAttribute<>("Azimuth", Double.class, true);
	
	public static final SurfaceAttribute<CardinalDirection> CARD_DIRECTION = new SurfaceAttribute<>("cardinalDirection", CardinalDirection.class, true);
	
	public static final SurfaceAttribute<Double> SHARED_AREA = new SurfaceAttribute<>("Shared Area", Double.class, true);
	
	public static final SurfaceAttribute<Double> SUN_WIND_EXPOSED_AREA = new SurfaceAttribute<>("sunWindExposedArea", Double.class, true);
	
	public static final SurfaceAttribute<Double> SURFACE_BASE_LENGTH = new SurfaceAttribute<>("surfaceBaselength", Double.class, true);
	
	public static final SurfaceAttribute<Double> TILT = new SurfaceAttribute<>("tilt", Double.class, true);
	
	public static final SurfaceAttribute<Double> TOTAL_AREA = new SurfaceAttribute<>("totalArea", Double.class, true);
	
	public static final SurfaceAttribute<SurfaceType> TYPE = new SurfaceAttribute<>("type", SurfaceType.class, true);
	
	public static final SurfaceAttribute<Double> WINDOW_OPENABLE_RATIO = new SurfaceAttribute<>("windowOpenableRatio", Double.class, true);
	
	public static final SurfaceAttribute<Double> WINDOW_RATIO = new SurfaceAttribute<>("windowRatio", Double.class, true);
	
	public static final SurfaceAttribute<Double> THERMAL_BOUNDARY_AREA_ABOVE_GROUND = new SurfaceAttribute<>("thermalBoundaryAreaAboveGround", Double.class, true);
	
	public static final SurfaceAttribute<Double> THERMAL_BOUNDARY_AREA_BELOW_GROUND = new SurfaceAttribute<>("thermalBoundaryAreaBelowGround", Double.class, true);
	
	public static final SurfaceAttribute<Double> U_VALUE = new SurfaceAttribute<>("uValue", Double.class, true);

	public static final SurfaceAttribute<Double> SHORT_WAVE_REFLECTANCE = new SurfaceAttribute<>("shortWaveReflectance", Double.class, true);
	
	public static final SurfaceAttribute<Double> WINDOW_FRAME_RATIO = new SurfaceAttribute<>("windowFrameRatio", Double.class, true);

	public static final SurfaceAttribute<Double> G_VALUE = new SurfaceAttribute<>("gValue", Double.class, true);

	/**
	 * Besides Double and String, some keys carry composite value classes such as
	 * ShortWaveIrradiance and ConstructionLayers; the key records only the class, not how such
	 * values are built.
	 */
	public static final SurfaceAttribute<ShortWaveIrradiance> SHORT_WAVE_IRRADIANCE = new SurfaceAttribute<>("shortWaveIrradiance", ShortWaveIrradiance.class, true);

	public static final SurfaceAttribute<String> WINDOW_TYPE_ID = new SurfaceAttribute<>("windowTypeId", String.class, true);

	public static final SurfaceAttribute<Double> WINDOW_U_VALUE = new SurfaceAttribute<>("windowUValue", Double.class, true);

	public static final SurfaceAttribute<String> CONSTRUCTION_TYPE_ID = new SurfaceAttribute<>("constructionTypeId", String.class, true);

	public static final SurfaceAttribute<ConstructionLayers> CONSTRUCTION_LAYERS = new SurfaceAttribute<>("constructionLayers", ConstructionLayers.class, true);

	public static final SurfaceAttribute<Double> WINDOW_EMBODIED_ENERGY = new SurfaceAttribute<>("windowEmbodiedEnergy", Double.class, true);

	public static final SurfaceAttribute<String> WINDOW_NAME = new SurfaceAttribute<>("windowName", String.class, true);

	public static final SurfaceAttribute<Double> WINDOW_EMBODIED_CARBON = new SurfaceAttribute<>("windowEmbodiedCarbon", Double.class, true);

	public static final SurfaceAttribute<Double> WINDOW_DISPOSAL_ENERGY = new SurfaceAttribute<>("windowDisposalEnergy", Double.class, true);

	public static final SurfaceAttribute<Double> WINDOW_DISPOSAL_CARBON = new SurfaceAttribute<>("windowDisposalCarbon", Double.class, true);

	public static final SurfaceAttribute<Double> MODULE_AREA_TO_ROOF_AREA = new SurfaceAttribute<>("moduleAreaToRoofArea", Double.class, true);

	/**
	 * Public, so code outside this class can define further surface keys; unlike the vegetation
	 * and zone key classes, there is no constructor here that leaves nullability to the
	 * superclass.
	 */
	public SurfaceAttribute(String id, Class<T> dataTypeClass, boolean isNullable) {
		super(id, dataTypeClass, isNullable);
	}

}
