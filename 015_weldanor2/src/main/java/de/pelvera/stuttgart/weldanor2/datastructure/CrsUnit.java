/*
 * Lists the two units a coordinate system's values may be in.
 */
package de.pelvera.stuttgart.weldanor2.datastructure;

public enum CrsUnit {

    METERS,
    DEGREES
}
