/*
 * Heated or not-heated flag, mapped to XML by constant name.
 */
package de.pelvera.stuttgart.weldanor2.preprocessing.usage.library.jaxb;

import javax.xml.bind.annotation.XmlEnum;

@XmlEnum
public enum HeatingType {
    HEATED, NOT_HEATED
}
