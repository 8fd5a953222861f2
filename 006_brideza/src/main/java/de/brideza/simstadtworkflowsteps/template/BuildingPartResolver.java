/*
 * Exposes a building part's defined attributes, together with those of its first zone, to
 * Handlebars by attribute name. The constructor copies both sets into one map once. resolve and
 * propertySet use that map only when the context is this same part instance, and otherwise answer
 * unresolved or an empty set.
 */
package de.brideza.simstadtworkflowsteps.template;

import com.github.jknack.handlebars.ValueResolver;

import de.pelvera.stuttgart.weldanor2.datastructure.WeldaNorBuildingPart;
import de.pelvera.stuttgart.weldanor2.datastructure.Zone;
import de.pelvera.stuttgart.weldanor2.datastructure.attributes.BuildingPartAttribute;
import de.pelvera.stuttgart.weldanor2.datastructure.attributes.ZoneAttribute;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class BuildingPartResolver implements ValueResolver {
	
	private Map<String, Object> values;
	private WeldaNorBuildingPart part;

	public BuildingPartResolver(WeldaNorBuildingPart part) {
		values = new HashMap<>();
		this.part = part;
		part.getAttributes().getDefinedAttributes().forEach(entry -> {
			values.put(((BuildingPartAttribute)entry.getKey()).getName(), entry.getValue());
		});
		
		// A part without zones makes get(0) throw. Zone values are put last, so a name shared with
		// a part attribute keeps the zone value.
		Zone zone = part.getZones().get(0);
		zone.getAttributes().getDefinedAttributes().forEach(entry -> {
			values.put(((ZoneAttribute)entry.getKey()).getName(), entry.getValue());
		});
	}

	@Override
	public Object resolve(Object context, String name) {
		if (context == part) {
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
		if (context == part)
			return values.entrySet();
		return Collections.emptySet();
	}

}
