/*
 * Keeps a static registry, shared by all callers, that maps each attribute to a list of named
 * converters, each turning the attribute's value type K into a simpler result type T and recording
 * the result class. Converters are registered with addConverter and later read back, either all at
 * once or by name, so registration has to happen before lookup.
 */
package de.pelvera.stuttgart.weldanor.exporter.shape;

import de.pelvera.stuttgart.weldanor2.datastructure.attributes.WeldaNorAttribute;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

/**
 * Attribute converters make it possible to convert the values of complex
 * attributes into more simpler forms, so they can be exported in a shape file.
 *
 */
public class AttributeConverter<K, T> {

    private String name;

    private Function<K, T> converter;

    private Class<T> resultClass;

    /**
     * Lists keep registration order, and duplicate names are not rejected.
     */
    private static Map<WeldaNorAttribute<?>, List<AttributeConverter<?, ?>>> converterMap = new HashMap<>();

    public static <K> void addConverter(WeldaNorAttribute<K> attribute, AttributeConverter<K, ?> converter) {
        // On the first registration for an attribute, v is null, so a new list is created before
        // the converter is appended.
        converterMap.compute(attribute, (k, v) -> {
            if (v == null) {
                v = new ArrayList<>();
            }
            v.add(converter);
            return v;
        });
    }

    public static <K> List<AttributeConverter<K, ?>> getConverters(WeldaNorAttribute<K> attribute) {
        List<AttributeConverter<?, ?>> conveters = converterMap.get(attribute);
        if (conveters == null) {
            return Collections.emptyList();
        }
        // The unchecked cast holds because addConverter only accepts converters whose input type
        // matches the attribute's K. The result is a new list, so changing it leaves the registry
        // untouched.
        return conveters.stream().map(v -> (AttributeConverter<K, ?>) v).collect(Collectors.toList());
    }

    public static <K> AttributeConverter<K, ?> getConverterForName(WeldaNorAttribute<K> attribute, String name) {
        List<AttributeConverter<?, ?>> converters = converterMap.get(attribute);
        if (converters != null) {
            for (AttributeConverter<?, ?> converter : converters) {
                // Because the search stops at the first match, an earlier converter with the same
                // name hides later ones. The method returns null when the attribute is unknown or
                // no name matches.
                if (converter.name.equals(name)) {
                    return (AttributeConverter<K, ?>) converter;
                }
            }
        }
        return null;
    }

    public AttributeConverter(String name, Function<K, T> converter, Class<T> resultClass) {
        this.name = name;
        this.converter = converter;
        this.resultClass = resultClass;
    }

    public Function<K, T> getConverter() {
        return converter;
    }

    public String getName() {
        return name;
    }

    public Class<T> getResultClass() {
        return resultClass;
    }

}
