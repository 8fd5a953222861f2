/*
 * Levels of detail 0 to 4, each pairing its XML string with a numeric level. Comparisons use that
 * level rather than declaration order, which places LOD_0 last.
 */
package de.pelvera.stuttgart.weldanor2.datastructure;

import de.pelvera.stuttgart.weldanor2.utility.LodRange;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

@XmlType(name = "LOD")
@XmlEnum
public enum LOD {

    @XmlEnumValue("LOD1")
    LOD_1("LOD1", 1),
    @XmlEnumValue("LOD2")
    LOD_2("LOD2", 2),
    @XmlEnumValue("LOD3")
    LOD_3("LOD3", 3),
    @XmlEnumValue("LOD4")
    LOD_4("LOD4", 4),
    @XmlEnumValue("LOD0")
    LOD_0("LOD0", 0);
    private final String value;

    private final int level;

    LOD(String v, int level) {
        value = v;
        this.level = level;
    }

    public boolean isInRange(LodRange range) {
        return range.isLodInRange(this);
    }

    /**
     * Strict comparison: LOD_2 is higher than LOD_1 but not higher than LOD_2, while
     * isHigherOrEqualThan accepts both.
     */
    public boolean isHigherThan(LOD lod) {
        return this.level > lod.level;
    }
    
    public boolean isHigherOrEqualThan(LOD lod) {
        return this.level >= lod.level;
    }
    
    public boolean isLowerOrEqualsThan(LOD lod) {
        return this.level <= lod.level;
    }
    
    public int getLevel() {
        return this.level;
    }

    public String value() {
        return value;
    }

    /**
     * Case-sensitive lookup, so "lod1" throws IllegalArgumentException.
     */
    public static LOD fromValue(String v) {
        for (LOD c : LOD.values()) {
            if (c.value.equals(v)) {
                return c;
            }
        }
        throw new IllegalArgumentException(v);
    }
}
