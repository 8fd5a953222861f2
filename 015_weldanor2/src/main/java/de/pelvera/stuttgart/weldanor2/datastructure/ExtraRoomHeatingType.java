/*
 * Three states for an extra room (absent, unheated or heated), each tied to its XML string.
 */
package de.pelvera.stuttgart.weldanor2.datastructure;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

@XmlType(name = "extraRoomHeatingType")
@XmlEnum
public enum ExtraRoomHeatingType {

    @XmlEnumValue("noRoom")
    NO_ROOM("noRoom"),
    @XmlEnumValue("notHeated")
    NOT_HEATED("notHeated"),
    @XmlEnumValue("heated")
    HEATED("heated");
    private final String value;

    ExtraRoomHeatingType(String v) {
        value = v;
    }

    public String value() {
        return value;
    }

    /**
     * Matching is exact and case-sensitive: "Heated" or null throws IllegalArgumentException.
     */
    public static ExtraRoomHeatingType fromValue(String v) {
        for (ExtraRoomHeatingType c : ExtraRoomHeatingType.values()) {
            if (c.value.equals(v)) {
                return c;
            }
        }
        throw new IllegalArgumentException(v);
    }
}
