package torvetor.eCL_0220;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.eclipse.emf.common.util.Enumerator;

/**
 * <!-- begin-user-doc --> A representation of the literals of the enumeration
 * '<em><b>Heat Source</b></em>', and utility methods for working with them.
 * <!-- end-user-doc -->
 *
 * @see torvetor.eCL_0220.ECL_0220Package#getHeatSource()
 * @model
 * @generated
 */
public enum HeatSource implements Enumerator {
	/**
	 * The '<em><b>Ambient Air</b></em>' literal object. <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * 
	 * @see #AMBIENT_AIR_VALUE
	 * @generated
	 * @ordered
	 */
	AMBIENT_AIR(0, "ambientAir", "ambientAir"),

	/**
	 * The '<em><b>Exhaust Air</b></em>' literal object. <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * 
	 * @see #EXHAUST_AIR_VALUE
	 * @generated
	 * @ordered
	 */
	EXHAUST_AIR(1, "exhaustAir", "exhaustAir"),

	/**
	 * The '<em><b>Horizontal Ground Collector</b></em>' literal object.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @see #HORIZONTAL_GROUND_COLLECTOR_VALUE
	 * @generated
	 * @ordered
	 */
	HORIZONTAL_GROUND_COLLECTOR(2, "horizontalGroundCollector", "horizontalGroundCollector"),

	/**
	 * The '<em><b>Vertical Ground Collector</b></em>' literal object.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @see #VERTICAL_GROUND_COLLECTOR_VALUE
	 * @generated
	 * @ordered
	 */
	VERTICAL_GROUND_COLLECTOR(3, "verticalGroundCollector", "verticalGroundCollector"),

	/**
	 * The '<em><b>Water</b></em>' literal object. <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * 
	 * @see #WATER_VALUE
	 * @generated
	 * @ordered
	 */
	WATER(4, "water", "water");

	/**
	 * The '<em><b>Ambient Air</b></em>' literal value. <!-- begin-user-doc --> <!--
	 * end-user-doc -->
	 * 
	 * @see #AMBIENT_AIR
	 * @model
	 * @generated
	 * @ordered
	 */
	public static final int AMBIENT_AIR_VALUE = 0;

	/**
	 * The '<em><b>Exhaust Air</b></em>' literal value. <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * 
	 * @see #EXHAUST_AIR
	 * @model
	 * @generated
	 * @ordered
	 */
	public static final int EXHAUST_AIR_VALUE = 1;

	/**
	 * The '<em><b>Horizontal Ground Collector</b></em>' literal value.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @see #HORIZONTAL_GROUND_COLLECTOR
	 * @model
	 * @generated
	 * @ordered
	 */
	public static final int HORIZONTAL_GROUND_COLLECTOR_VALUE = 2;

	/**
	 * The '<em><b>Vertical Ground Collector</b></em>' literal value.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @see #VERTICAL_GROUND_COLLECTOR
	 * @model
	 * @generated
	 * @ordered
	 */
	public static final int VERTICAL_GROUND_COLLECTOR_VALUE = 3;

	/**
	 * The '<em><b>Water</b></em>' literal value. <!-- begin-user-doc --> <!--
	 * end-user-doc -->
	 * 
	 * @see #WATER
	 * @model
	 * @generated
	 * @ordered
	 */
	public static final int WATER_VALUE = 4;

	/**
	 * An array of all the '<em><b>Heat Source</b></em>' enumerators. <!--
	 * begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @generated
	 */
	private static final HeatSource[] VALUES_ARRAY = new HeatSource[] {AMBIENT_AIR, EXHAUST_AIR,
			HORIZONTAL_GROUND_COLLECTOR, VERTICAL_GROUND_COLLECTOR, WATER,};

	/**
	 * A public read-only list of all the '<em><b>Heat Source</b></em>' enumerators. <!--
	 * begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @generated
	 */
	public static final List<HeatSource> VALUES = Collections.unmodifiableList(Arrays.asList(VALUES_ARRAY));

	/**
	 * Returns the '<em><b>Heat Source</b></em>' literal with the specified literal value.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @param literal the literal.
	 * @return the matching enumerator or <code>null</code>.
	 * @generated
	 */
	public static HeatSource get(String literal) {
		for (int i = 0; i < VALUES_ARRAY.length; ++i) {
			HeatSource result = VALUES_ARRAY[i];
			if (result.toString().equals(literal)) {
				return result;
			}
		}
		return null;
	}

	/**
	 * Returns the '<em><b>Heat Source</b></em>' literal with the specified name.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @param name the name.
	 * @return the matching enumerator or <code>null</code>.
	 * @generated
	 */
	public static HeatSource getByName(String name) {
		for (int i = 0; i < VALUES_ARRAY.length; ++i) {
			HeatSource result = VALUES_ARRAY[i];
			if (result.getName().equals(name)) {
				return result;
			}
		}
		return null;
	}

	/**
	 * Returns the '<em><b>Heat Source</b></em>' literal with the specified integer value.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @param value the integer value.
	 * @return the matching enumerator or <code>null</code>.
	 * @generated
	 */
	public static HeatSource get(int value) {
		switch (value) {
			case AMBIENT_AIR_VALUE :
				return AMBIENT_AIR;
			case EXHAUST_AIR_VALUE :
				return EXHAUST_AIR;
			case HORIZONTAL_GROUND_COLLECTOR_VALUE :
				return HORIZONTAL_GROUND_COLLECTOR;
			case VERTICAL_GROUND_COLLECTOR_VALUE :
				return VERTICAL_GROUND_COLLECTOR;
			case WATER_VALUE :
				return WATER;
		}
		return null;
	}

	/**
	 * The matching instance data member. <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * 
	 * @generated
	 */
	private final int value;

	/**
	 * The matching instance data member. <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * 
	 * @generated
	 */
	private final String name;

	/**
	 * The matching instance data member. <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * 
	 * @generated
	 */
	private final String literal;

	/**
	 * Only this class can construct instances. <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * 
	 * @generated
	 */
	HeatSource(int value, String name, String literal) {
		this.value = value;
		this.name = name;
		this.literal = literal;
	}

	/**
	 * Returns the integer value of the enumerator. <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * 
	 * @generated
	 */
	public int getValue() {
		return this.value;
	}

	/**
	 * Returns the name of the enumerator. <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * 
	 * @generated
	 */
	public String getName() {
		return this.name;
	}

	/**
	 * Returns the literal value of the enumerator, which is its string representation. <!--
	 * begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @generated
	 */
	public String getLiteral() {
		return this.literal;
	}

	/**
	 * Returns the literal value of the enumerator, which is its string representation. <!--
	 * begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @generated
	 */
	@Override
	public String toString() {
		return this.literal;
	}
}
