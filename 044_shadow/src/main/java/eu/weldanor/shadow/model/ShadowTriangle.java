package eu.weldanor.shadow.model;

import de.pelvera.stuttgart.weldanor2.math.Vector3d;

import java.util.BitSet;

/**
 * A triangle small enough to be taken as shaded or not as a whole: for each sun direction, a bit tells whether
 * buildings, and another whether vegetation, shade its center.
 */
public class ShadowTriangle extends Triangle {

    private final BitSet shadowSet = new BitSet();
    private final BitSet vegetationShadowSet = new BitSet();
    private Vector3d center;

    public ShadowTriangle(Vector3d[] vertices, SPPolygon polygon) {
        super(vertices.clone(), polygon);
        center = vertices[0].plus(vertices[1]).plus(vertices[2]).mult(1.0 / 3);
    }

    public Vector3d getCenter() {
        return center;
    }

    public void setCenter(Vector3d center) {
        this.center = center;
    }

    public BitSet getShadowSet() {
        return shadowSet;
    }

    public BitSet getVegetationShadowSet() {
        return vegetationShadowSet;
    }

    public synchronized void orShadowSet(BitSet set) {
        shadowSet.or(set);
    }

    public synchronized void orVegetationShadowSet(BitSet set) {
        vegetationShadowSet.or(set);
    }
}
