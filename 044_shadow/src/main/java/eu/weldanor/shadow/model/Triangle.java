/*
 * A triangle in 3D space tied to the SPPolygon it came from. The surface and building lookups go
 * through that polygon. It computes its area, its per-axis minimum corner and, on request, a
 * normal vector, which stays null until calculateNormalVector or setNormalVector runs.
 */
package eu.weldanor.shadow.model;

import de.pelvera.stuttgart.weldanor2.math.Vector3d;

public class Triangle {
    private final Vector3d[] vertices;

    public Vector3d getNormalVector() {
        return normalVector;
    }

    public void setNormalVector(Vector3d normalVector) {
        this.normalVector = normalVector;
    }

    private Vector3d normalVector;
    private SPPolygon polygon;

    public Triangle(Vector3d[] vertices, SPPolygon polygon) {
        // Only the array constructor needs this check, because the four-argument constructor
        // always builds exactly three entries.
        if(vertices.length != 3) {
            throw new IllegalArgumentException("A triangle always consists of 3 vertices" + "\nYou created one" +
                    " with " + vertices.length);
        }
        // The given array is kept, not copied, so later changes to the caller's array show up in
        // this triangle.
        this.vertices = vertices;
        this.polygon = polygon;
    }

    public Triangle(Vector3d v0, Vector3d v1, Vector3d v2, SPPolygon polygon) {
        this.vertices = new Vector3d[3];
        this.vertices[0] = v0;
        this.vertices[1] = v1;
        this.vertices[2] = v2;
        this.polygon = polygon;
    }

    public double getArea() {
        // Heron's formula from the three side lengths: for sides 3, 4 and 5, s = 6 and the area is
        // sqrt(6*3*2*1) = 6.
        double a = this.vertices[0].getDistance(this.vertices[1]);
        double b = this.vertices[1].getDistance(this.vertices[2]);
        double c = this.vertices[0].getDistance(this.vertices[2]);
        double s = 0.5 * (a+b+c);
        return Math.sqrt(s*(s-a)*(s-b)*(s-c));
    }

    public SPPolygon getPolygon() {
        return this.polygon;
    }

    public SPBoundarySurface getSurface() {
        return this.polygon.getSurface();
    }

    public SPCityObject getBuilding() {
        return this.polygon.getBuilding();
    }

    public Vector3d[] getVertices() {
        return this.vertices;
    }

    /**
     *
     * @return Vector3d where x, y and z are set to the minimum values of all vertices
     */
    public Vector3d getMinimumValues() {
        // Starting at Double.MAX_VALUE lets the first vertex set each minimum.
        double x = Double.MAX_VALUE;
        double y = Double.MAX_VALUE;
        double z = Double.MAX_VALUE;
        for (Vector3d v : this.vertices) {
            x = Math.min(x, v.getX());
            y = Math.min(y, v.getY());
            z = Math.min(z, v.getZ());
        }
        return new Vector3d(x, y, z);
    }

    /**
     * Calculates the normal vector of this triangle
     */
    public void calculateNormalVector() {
        // The cross product of the two edges from vertex 0 is not normalized, and its direction
        // follows the vertex order.
        Vector3d d0 = this.vertices[1].minus(this.vertices[0]);
        Vector3d d1 = this.vertices[2].minus(this.vertices[0]);
        this.normalVector = d0.cross(d1);
    }
}
