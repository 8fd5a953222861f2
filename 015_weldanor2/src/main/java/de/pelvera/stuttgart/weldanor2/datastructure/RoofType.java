package de.pelvera.stuttgart.weldanor2.datastructure;

/** The roof types of CityGML's code list for bldg:roofType (codes 1000 to 3500). */
public enum RoofType {
    FLAT, MONOPITCH, DUAL_PENT, GABLED, HIPPED, HALF_HIPPED, MANSARD, PAVILION, CONE, COPULA, SAWTOOTH, ARCH,
    PYRAMIDAL_BROACH, COMBINATION, UNKNOWN
}
