package eu.weldanor.shadow.model;

import de.pelvera.stuttgart.weldanor2.math.Vector3d;

/** A sphere enclosing a city object, for a quick test whether a ray can hit the object at all. */
public class SPSphere {

    private final Vector3d center;
    private final double radius;

    public SPSphere(Vector3d center, double radius) {
        this.center = center;
        this.radius = radius;
    }

    public Vector3d getCenter() {
        return center;
    }

    public double getRadius() {
        return radius;
    }

    /** @return whether the ray from the origin in the direction meets the sphere ahead of the origin */
    public boolean intersectsWithRay(Vector3d origin, Vector3d direction) {
        Vector3d d = direction.mult(1 / direction.getLength());
        Vector3d toCenter = center.minus(origin);
        double along = toCenter.dot(d);
        double distanceSquared = toCenter.getLengthSquared() - along * along;
        if (distanceSquared > radius * radius) {
            return false;
        }
        // the ray starts inside the sphere, or the sphere lies ahead
        return along >= 0 || toCenter.getLengthSquared() <= radius * radius;
    }
}
