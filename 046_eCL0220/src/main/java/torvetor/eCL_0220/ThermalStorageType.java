package torvetor.eCL_0220;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.eclipse.emf.common.util.Enumerator;

/**
 * <!-- begin-user-doc -->
 * A representation of the literals of the enumeration '<em><b>ThermalStorageType</b></em>',
 * and utility methods for working with them.
 * <!-- end-user-doc -->
 * @see torvetor.eCL_0220.ECL_0220Package#getThermalStorageType()
 * @model
 * @generated
 */
public enum ThermalStorageType implements Enumerator {
	SEASONAL_STORAGE(0, "seasonalStorage", "seasonalStorage"),

	MIDTERM_STORAGE(1, "midtermStorage", "midtermStorage"),

	SHORTTERM_STORAGE(2, "shorttermStorage", "shorttermStorage");

	public static final int SEASONAL_STORAGE_VALUE = 0;

	public static final int MIDTERM_STORAGE_VALUE = 1;

	public static final int SHORTTERM_STORAGE_VALUE = 2;

	private static final ThermalStorageType[] VALUES_ARRAY = new ThermalStorageType[] {SEASONAL_STORAGE, MIDTERM_STORAGE, SHORTTERM_STORAGE};

	public static final List<ThermalStorageType> VALUES = Collections.unmodifiableList(Arrays.asList(VALUES_ARRAY));

	public static ThermalStorageType get(String literal) {
		for (int i = 0; i < VALUES_ARRAY.length; ++i) {
			ThermalStorageType result = VALUES_ARRAY[i];
			if (result.toString().equals(literal)) {
				return result;
			}
		}
		return null;
	}


	private final int value;

	private final String name;

	private final String literal;

	ThermalStorageType(int value, String name, String literal) {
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
