package torvetor.eCL_0220;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.eclipse.emf.common.util.Enumerator;

/**
 * <!-- begin-user-doc -->
 * A representation of the literals of the enumeration '<em><b>CollectorType</b></em>',
 * and utility methods for working with them.
 * <!-- end-user-doc -->
 * @see torvetor.eCL_0220.ECL_0220Package#getCollectorType()
 * @model
 * @generated
 */
public enum CollectorType implements Enumerator {
	FLAT_PLANE_COLLECTOR(0, "flatPlaneCollector", "flatPlaneCollector"),

	EVACUATED_TUBE_COLLECTOR(1, "evacuatedTubeCollector", "evacuatedTubeCollector");

	public static final int FLAT_PLANE_COLLECTOR_VALUE = 0;

	public static final int EVACUATED_TUBE_COLLECTOR_VALUE = 1;

	private static final CollectorType[] VALUES_ARRAY = new CollectorType[] {FLAT_PLANE_COLLECTOR, EVACUATED_TUBE_COLLECTOR};

	public static final List<CollectorType> VALUES = Collections.unmodifiableList(Arrays.asList(VALUES_ARRAY));

	public static CollectorType get(String literal) {
		for (int i = 0; i < VALUES_ARRAY.length; ++i) {
			CollectorType result = VALUES_ARRAY[i];
			if (result.toString().equals(literal)) {
				return result;
			}
		}
		return null;
	}


	private final int value;

	private final String name;

	private final String literal;

	CollectorType(int value, String name, String literal) {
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
