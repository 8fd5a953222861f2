package de.pelvera.stuttgart.weldanor2.datastructure.attributes;

/**
 * A named, typed attribute of a model object, the key of an {@link AttributeMap}.
 *
 * @param <T> the type of the attribute's value
 */
public class WeldaNorAttribute<T> {

	private final String name;
	private final Class<T> type;
	private final boolean isNullable;

	public WeldaNorAttribute(String name, Class<T> type, boolean isNullable) {
		this.name = name;
		this.type = type;
		this.isNullable = isNullable;
	}

	public WeldaNorAttribute(String name, Class<T> type) {
		this(name, type, false);
	}

	public String getName() {
		return name;
	}

	public Class<T> getType() {
		return type;
	}

	public boolean isNullable() {
		return isNullable;
	}

	@Override
	public String toString() {
		return name;
	}
}
