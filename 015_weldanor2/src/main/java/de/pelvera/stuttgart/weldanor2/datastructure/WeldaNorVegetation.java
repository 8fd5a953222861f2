/*
 * Holds one vegetation object: a type fixed at construction and a map of typed vegetation
 * attributes, read and written through the generic getAttribute and setAttribute.
 */
package de.pelvera.stuttgart.weldanor2.datastructure;

import de.pelvera.stuttgart.weldanor2.datastructure.attributes.AttributeMap;
import de.pelvera.stuttgart.weldanor2.datastructure.attributes.VegetationAttribute;

/** A solitary vegetation object or a plant cover. */
public class WeldaNorVegetation extends WeldaNorObject {

    private final VegetationType type;
    private final AttributeMap<VegetationAttribute<?>> attributes = new AttributeMap<>();

    public WeldaNorVegetation(VegetationType type) {
        this.type = type;
    }

    public VegetationType getType() {
        return type;
    }

    /**
     * The key's type parameter ties the value to it, so a mismatched value type fails to compile;
     * getAttributes returns the live map.
     */
    public <T> void setAttribute(VegetationAttribute<T> attribute, T value) {
        attributes.put(attribute, value);
    }

    public <T> T getAttribute(VegetationAttribute<T> attribute) {
        return attributes.get(attribute);
    }

    public AttributeMap<VegetationAttribute<?>> getAttributes() {
        return attributes;
    }
}
