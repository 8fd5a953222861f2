/*
 * Two geometry kinds whose XML string is the constant name itself; fromValue throws for any
 * unknown name.
 */
package de.pelvera.stuttgart.weldanor2.datastructure;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlType;

@XmlType(name = "GeometryType")
@XmlEnum
public enum GeometryType {

    SOLID,
    MULTISURFACE;

    public String value() {
        return name();
    }

    public static GeometryType fromValue(String v) {
        return valueOf(v);
    }
}
