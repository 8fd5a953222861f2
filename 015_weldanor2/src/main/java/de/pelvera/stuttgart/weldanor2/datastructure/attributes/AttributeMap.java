package de.pelvera.stuttgart.weldanor2.datastructure.attributes;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * The attributes of a model object, each value typed by its attribute.
 *
 * @param <K> the kind of attribute
 */
public class AttributeMap<K extends WeldaNorAttribute<?>> {

	private final Map<K, Object> values = new LinkedHashMap<>();

	public <T> void put(WeldaNorAttribute<T> attribute, T value) {
		@SuppressWarnings("unchecked")
		K key = (K) attribute;
		values.put(key, value);
	}

	@SuppressWarnings("unchecked")
	public <T> T get(WeldaNorAttribute<T> attribute) {
		return (T) values.get(attribute);
	}

	public boolean isAttributeDefined(K attribute) {
		return values.get(attribute) != null;
	}

	/** @return the attributes with a value, and their values */
	public Set<Map.Entry<K, Object>> getDefinedAttributes() {
		return values.entrySet();
	}

	public Collection<K> getAvailableAttributes() {
		return values.keySet();
	}
}
