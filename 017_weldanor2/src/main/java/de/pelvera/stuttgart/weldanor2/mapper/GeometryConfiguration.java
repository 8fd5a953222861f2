/*
 * Pairs a LOD value with a GeometryType; both are set once in the constructor and only read back,
 * since there are no setters.
 */
package de.pelvera.stuttgart.weldanor2.mapper;

import de.pelvera.stuttgart.weldanor2.datastructure.GeometryType;
import de.pelvera.stuttgart.weldanor2.datastructure.LOD;

public class GeometryConfiguration {

    private LOD lod;
    private GeometryType type;

    public GeometryConfiguration(LOD lod, GeometryType type) {
        this.lod = lod;
        this.type = type;
    }

    public LOD getLod() {
        return lod;
    }

    public GeometryType getType() {
        return type;
    }

}
