package torvetor.eCL_0220;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.eclipse.emf.common.util.Enumerator;

/**
 * <!-- begin-user-doc -->
 * A representation of the literals of the enumeration '<em><b>Fuel</b></em>',
 * and utility methods for working with them.
 * <!-- end-user-doc -->
 * @see torvetor.eCL_0220.ECL_0220Package#getFuel()
 * @model
 * @generated
 */
public enum Fuel implements Enumerator {
	NATURAL_GAS(0, "naturalGas", "naturalGas"),

	BIOGAS(1, "biogas", "biogas");

	public static final int NATURAL_GAS_VALUE = 0;

	public static final int BIOGAS_VALUE = 1;

	private static final Fuel[] VALUES_ARRAY = new Fuel[] {NATURAL_GAS, BIOGAS};

	public static final List<Fuel> VALUES = Collections.unmodifiableList(Arrays.asList(VALUES_ARRAY));

	public static Fuel get(String literal) {
		for (int i = 0; i < VALUES_ARRAY.length; ++i) {
			Fuel result = VALUES_ARRAY[i];
			if (result.toString().equals(literal)) {
				return result;
			}
		}
		return null;
	}


	private final int value;

	private final String name;

	private final String literal;

	Fuel(int value, String name, String literal) {
		this.value = value;
		this.name = name;
		this.literal = literal;
	}

	public int getValue() {
		return this.value;
	}

	public String getName() {
		return this.name;
	}

	public String getLiteral() {
		return this.literal;
	}

	@Override
	public String toString() {
		return this.literal;
	}
}
