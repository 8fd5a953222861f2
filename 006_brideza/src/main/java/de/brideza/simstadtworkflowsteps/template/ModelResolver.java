/*
 * Exposes a model's defined attributes to Handlebars by attribute name, using a map built once in
 * the constructor. Lookups answer only when the context is this exact model instance; other
 * contexts get unresolved or an empty property set.
 */
package de.brideza.simstadtworkflowsteps.template;

import com.github.jknack.handlebars.ValueResolver;

import de.pelvera.stuttgart.weldanor2.datastructure.WeldaNorModel;
import de.pelvera.stuttgart.weldanor2.datastructure.attributes.ModelAttribute;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class ModelResolver implements ValueResolver {
	
	private Map<String, Object> values;
	private WeldaNorModel model;

	public ModelResolver(WeldaNorModel model) {
		values = new HashMap<>();
		this.model = model;
		model.getAttributes().getDefinedAttributes().forEach(entry -> {
			values.put(((ModelAttribute)entry.getKey()).getName(), entry.getValue());
		});
	}

	@Override
	public Object resolve(Object context, String name) {
		// Identity check: a different object, even an equal one, is not resolved here, so other
		// resolvers on the context can answer.
		if (context == model) {
			Object result = values.get(name);
			if (result == null)
				return ValueResolver.UNRESOLVED;
			else
				return result;
		} 
		return ValueResolver.UNRESOLVED;
	}

	@Override
	public Object resolve(Object context) {
		return ValueResolver.UNRESOLVED;
	}

	@Override
	public Set<Map.Entry<String, Object>> propertySet(Object context) {
		if (context == model)
			return values.entrySet();
		return Collections.emptySet();
	}

}
