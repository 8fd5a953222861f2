package de.pelvera.stuttgart.weldanor2.datastructure.attributes;

/**
 * A named, typed attribute of a model object, the key of an {@link AttributeMap}. Attributes of the same
 * kind, name and type are the same attribute, wherever they are declared.
 *
 * @param <T> the type of the attribute's value
 */
public class WeldaNorAttribute<T> {

	private final String name;
	private final Class<T> type;

	public WeldaNorAttribute(String name, Class<T> type, boolean isNullable) {
		this.name = name;
		this.type = type;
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

	@Override
	public boolean equals(Object other) {
		return other != null && other.getClass() == getClass() && name.equals(((WeldaNorAttribute<?>) other).name)
				&& type == ((WeldaNorAttribute<?>) other).type;
	}

	@Override
	public int hashCode() {
		return name.hashCode();
	}

	@Override
	public String toString() {
		return name;
	}
}
