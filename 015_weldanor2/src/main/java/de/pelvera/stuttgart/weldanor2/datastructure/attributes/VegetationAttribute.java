/*
 * Declares the typed attribute keys for vegetation: a species name as String and three size
 * measures as Double, each declared nullable.
 */
package de.pelvera.stuttgart.weldanor2.datastructure.attributes;

public class VegetationAttribute<T> extends WeldaNorAttribute<T> {

	public static final VegetationAttribute<String> SPECIES = new VegetationAttribute<>("species", String.class, true);

	public static final VegetationAttribute<Double> HEIGHT = new VegetationAttribute<>("height", Double.class, true);
	public static final VegetationAttribute<Double> TRUNK_DIAMETER = new VegetationAttribute<>("trunkDiameter", Double.class, true);
	public static final VegetationAttribute<Double> CROWN_DIAMETER = new VegetationAttribute<>("crownDiameter", Double.class, true);

	public VegetationAttribute(String id, Class<T> dataTypeClass, boolean isNullable) {
		super(id, dataTypeClass, isNullable);
	}

	/**
	 * Leaves the nullable flag to the two-argument WeldaNorAttribute constructor; none of the keys
	 * here use it.
	 */
	public VegetationAttribute(String id, Class<T> dataTypeClass) {
		super(id, dataTypeClass);
	}
}
