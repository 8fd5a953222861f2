package de.pelvera.stuttgart.weldanor2.datastructure;

/** A land use area. */
public class WeldaNorLandUse extends WeldaNorObject {
}
