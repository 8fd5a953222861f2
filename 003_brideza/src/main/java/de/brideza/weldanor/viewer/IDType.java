package de.brideza.weldanor.viewer;

/**
 * One of the available ID types.
 *
 */
public enum IDType {
    /**
     * ID of a building (lod)-level. This is the ID of the lod-level and not the object or feature containing the lod-level.
     * It should not be used to identify a single feature as a feature can have multiple lod-levels.
     */
    BUILDING, 
    
    /**
     * ID of a boundary surface. 
     */
    BOUNDARY_SURFACE,
    
    /**
     * ID of a polygon from a boundary surface.
     */
    POLYGON;
}
