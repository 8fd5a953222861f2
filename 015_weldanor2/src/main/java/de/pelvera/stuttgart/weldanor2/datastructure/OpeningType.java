/*
 * The two kinds an Opening can have: window or door.
 */
package de.pelvera.stuttgart.weldanor2.datastructure;

public enum OpeningType {
    WINDOW, DOOR
}
