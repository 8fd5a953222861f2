package de.pelvera.stuttgart.weldanor.exporter.shape;

import de.pelvera.stuttgart.weldanor2.datastructure.attributes.WeldaNorAttribute;

import java.util.Objects;

/**
 * An attribute as a column of the shape file: the attribute itself, or one of its converted forms, which takes
 * the name of its {@link AttributeConverter}.
 */
public class AttributeName {

    private final WeldaNorAttribute<?> attribute;

    private final String name;

    public AttributeName(WeldaNorAttribute<?> attribute) {
        this(attribute, attribute.getName());
    }

    public AttributeName(WeldaNorAttribute<?> attribute, String converterName) {
        this.attribute = attribute;
        this.name = converterName;
    }

    public String getName() {
        return name;
    }

    @SuppressWarnings("unchecked")
    public WeldaNorAttribute<Object> getAttribute() {
        return (WeldaNorAttribute<Object>) attribute;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof AttributeName && ((AttributeName) other).attribute.equals(attribute)
                && ((AttributeName) other).name.equals(name);
    }

    @Override
    public int hashCode() {
        return Objects.hash(attribute, name);
    }
}
