package de.pelvera.stuttgart.weldanor2.datastructure;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for LinearRingType.
 *
 * <p>
 * The following schema fragment specifies the expected content contained within
 * this class.
 * <pre>
 * &lt;simpleType name="LinearRingType"&gt;
 *   &lt;restriction base="{http://www.w3.org/2001/XMLSchema}string"&gt;
 *     &lt;enumeration value="EXTERIOR"/&gt;
 *     &lt;enumeration value="INTERIOR"/&gt;
 *   &lt;/restriction&gt;
 * &lt;/simpleType&gt;
 * </pre>
 *
 */
@XmlType(name = "LinearRingType")
@XmlEnum
public enum LinearRingType {

    EXTERIOR,
    INTERIOR;

    public String value() {
        return name();
    }

    /**
     * Expects the exact uppercase name EXTERIOR or INTERIOR; other strings throw
     * IllegalArgumentException, and null throws NullPointerException.
     */
    public static LinearRingType fromValue(String v) {
        return valueOf(v);
    }

}
