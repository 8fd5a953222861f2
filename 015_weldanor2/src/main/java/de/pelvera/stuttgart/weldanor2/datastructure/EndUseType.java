/*
 * Enumerates end-use categories, each paired with the exact string used for it in XML. JAXB maps
 * constants through the XmlEnumValue annotations, while value and fromValue convert by hand using
 * the same strings.
 */
package de.pelvera.stuttgart.weldanor2.datastructure;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

@XmlType(name = "EndUseType")
@XmlEnum
public enum EndUseType {

    @XmlEnumValue("SpaceHeating")
    SPACE_HEATING("SpaceHeating"),
    @XmlEnumValue("SpaceCooling")
    SPACE_COOLING("SpaceCooling"),
    @XmlEnumValue("DomesticHotWater")
    DOMESTIC_HOT_WATER("DomesticHotWater"),
    @XmlEnumValue("Ventilation")
    VENTILATION("Ventilation"),
    @XmlEnumValue("Cooking")
    COOKING("Cooking"),
    @XmlEnumValue("Lighting")
    LIGHTING("Lighting"),
    @XmlEnumValue("SpecificElectricalAppliances")
    SPECIFIC_ELECTRICAL_APPLIANCES("SpecificElectricalAppliances"),
    @XmlEnumValue("Process")
    PROCESS("Process"),
    @XmlEnumValue("OtherOrCombination")
    OTHER_OR_COMBINATION("OtherOrCombination");
    private final String value;

    EndUseType(String v) {
        value = v;
    }

    public String value() {
        return value;
    }

    /**
     * Linear, case-sensitive search over all constants: "spaceheating" matches nothing and throws
     * IllegalArgumentException carrying the input, and null also throws because equals(null) is
     * false.
     */
    public static EndUseType fromValue(String v) {
        for (EndUseType c : EndUseType.values()) {
            if (c.value.equals(v)) {
                return c;
            }
        }
        throw new IllegalArgumentException(v);
    }
}
