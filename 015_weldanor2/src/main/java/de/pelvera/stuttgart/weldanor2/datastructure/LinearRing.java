package de.pelvera.stuttgart.weldanor2.datastructure;

import de.pelvera.stuttgart.weldanor2.math.Vector3d;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Linear ring for exterior/interior polygons.<br>
 * <br>
 * Java class for LinearRing complex type.
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "LinearRing", propOrder = {
        "vertexIds",
        "normal",
        "area"
})
public class LinearRing {

    @XmlElement(type = Integer.class)
    private List<Integer> vertexIds;

    @XmlAttribute(name = "type", required = true)
    private LinearRingType type;

    private Vector3d normal;
    // NEGATIVE_INFINITY marks the area as not yet computed, since a computed area is never
    // negative; the cache is never cleared.
    private double area = Double.NEGATIVE_INFINITY;

    public double getArea(Geometry geom) {
        if (area == Double.NEGATIVE_INFINITY) {
            area = calculateArea(geom);
        }

        return area;
    }
    
    /**
     * Computes the area by projecting the ring onto the coordinate plane
     * with the largest normal component and scaling the projected area back.
     * @param geom containing vertices
     * @return the area of this linear ring
     */
    private double calculateArea(Geometry geom) {
        
        // Treats the last id as the closing repeat of the first, so n counts corners; fewer than
        // three give area 0.
        int n = vertexIds.size() - 1;
        if (n < 3) {
            return 0.0;

        }

        Map<Integer, Vertex> vertices = geom.getVertexTable();

        // Two extra slots repeat the first two corners so j and k can run past the end without
        // wrapping; four corners use indices 0 to 5.
        Vertex[] vertexArray = new Vertex[n + 2];

        for (int i = 0; i < n; i++) {
            vertexArray[i] = vertices.get(vertexIds.get(i));
        }

        vertexArray[n] = vertices.get(vertexIds.get(0));
        vertexArray[n + 1] = vertices.get(vertexIds.get(1));

        // The field doubles as the accumulator, and getArea then overwrites it with the returned
        // absolute value.
        area = 0.0;
        int coord;
        int i, j, k;

        // Fills this.normal, which the projection choice below reads.
        getNormal(geom);

        double ax = Math.abs(this.normal.getX());
        double ay = Math.abs(this.normal.getY());
        double az = Math.abs(this.normal.getZ());

        // Drops the axis with the largest normal component so the projection keeps the most area;
        // a tie with z keeps z, and an x-y tie above z picks y.
        coord = 3;
        if (ax > ay) {
            if (ax > az) {
                coord = 1;
            }
        } else {
            if (ay > az) {
                coord = 2;
            }
        }

        // compute area of the 2D projection
        i = 1;
        j = 2;
        k = 0;
        // Each step adds x_i times (y_next minus y_prev) in the kept plane, which sums to twice
        // the signed projected area.
        while (i <= vertexArray.length - 2) {
            switch (coord) {
                case 1:
                    area += (vertexArray[i].getY() * (vertexArray[j].getZ() - vertexArray[k].getZ()));
                    break;
                case 2:
                    area += (vertexArray[i].getX() * (vertexArray[j].getZ() - vertexArray[k].getZ()));
                    break;
                case 3:
                    area += (vertexArray[i].getX() * (vertexArray[j].getY() - vertexArray[k].getY()));
                    break;
                default:
                    throw new IllegalStateException();
            }

            i++;
            j++;
            k++;
        }

        // Halving the sum gives the area, and an over the kept component undoes the projection; a
        // unit square in the x-y plane has sum 2 and az = an = 1, giving area 1.
        double an = Math.sqrt(ax * ax + ay * ay + az * az); // length of normal vector
        switch (coord) {
            case 1:
                area *= (an / (2.0 * ax));
                break;
            case 2:
                area *= (an / (2.0 * ay));
                break;
            case 3:
                area *= (an / (2.0 * az));
                break;
            default:
                throw new IllegalStateException();
        }

        // The absolute value makes the result independent of winding direction.
        return Math.abs(area);
    }

    // Lazily created live list; editing it does not clear the cached area or normal.
    public List<Integer> getVertexIds() {
        if (vertexIds == null) {
            vertexIds = new ArrayList<>();
        }
        return vertexIds;
    }

    /**
     * Gets the value of the type property.
     *
     * @return possible object is {@link LinearRingType }
     *
     */
    public LinearRingType getType() {
        return type;
    }

    /**
     * Sets the value of the type property.
     *
     * @param value allowed object is {@link LinearRingType }
     *
     */
    public void setType(LinearRingType value) {
        this.type = value;
    }

    /**
     * Returns the normal of this ring, computed with Newell's method.
     * 
     * @param geom contains the vertices
     * @return the normalized normal of this ring
     */
    public Vector3d getNormal(Geometry geom) {
        // Computed once and cached; calculateArea also fills it as a side effect.
        if (normal == null) {
            // Counts distinct ids, not distinct coordinates, so two ids at the same position still
            // count as two.
            Set<Integer> uniqueIds = new HashSet<>();
            uniqueIds.addAll(vertexIds);

            int nrOfUniqueVertices = uniqueIds.size();

            if (nrOfUniqueVertices == 1) {
                // not enough unique points to calculate a normal, use arbitrary direction
                normal = new Vector3d(1, 0, 0);
                return normal;
            }

            else if (nrOfUniqueVertices == 2) {
                normal = calculateLineNormal(geom);

                return normal;
            }

            double[] coords = new double[3];

            // Newell's sums run over consecutive pairs; the closing edge comes from the repeated
            // first id at the end of the list.
            for (int i = 0; i < vertexIds.size() - 1; i++) {
                Vertex current = geom.getVertexTable().get(vertexIds.get(i + 0));
                Vertex next = geom.getVertexTable().get(vertexIds.get(i + 1));

                coords[0] += (current.getZ() + next.getZ()) * (current.getY() - next.getY());
                coords[1] += (current.getX() + next.getX()) * (current.getZ() - next.getZ());
                coords[2] += (current.getY() + next.getY()) * (current.getX() - next.getX());
            }

            // Only an exact zero triggers the fallback; a tiny nonzero sum is normalized as it is.
            if (coords[0] == 0 && coords[1] == 0 && coords[2] == 0) {

                /*
                 * For collinear points this results in a zero magnitude vector, so the
                 * cross product of the first three vertices is used instead.
                 */

                Vertex v1 = geom.getVertexTable().get(vertexIds.get(0));
                Vertex v2 = geom.getVertexTable().get(vertexIds.get(1));
                Vertex v3 = geom.getVertexTable().get(vertexIds.get(2));

                normal = calculateNormalWithCross(v1, v2, v3);

                return normal;
            }

            Vector3d v = new Vector3d(coords);
            v.normalize();

            normal = v;
        }

        return normal;
    }

    private Vector3d calculateLineNormal(Geometry geom) {
        Integer firstIndex = vertexIds.get(0);
        Integer lastIndex  = findDifferentLastPoint(firstIndex);
        
        if (lastIndex == null) {
            throw new IllegalStateException("Guarantee at least two unique points for line normal calculation");
        }
        
        // found last different point in vertex chain
        Vertex first = geom.getVertexTable().get(vertexIds.get(0));
        Vertex last  = geom.getVertexTable().get(lastIndex);

        Vector3d lineDir = last.minus(first);

        // For a line along x, crossing with the x axis would give a zero vector, so y is used; the
        // result is just one of many perpendiculars.
        if (lineDir.getY() == 0 && lineDir.getZ() == 0) {
            // aligned on x-axis
            Vector3d yAxis = new Vector3d(0, 1, 0);
            return yAxis.cross(lineDir).normalize();
        }
        else {
            // anything else
            Vector3d xAxis = new Vector3d(1, 0, 0);
            return xAxis.cross(lineDir).normalize();
        }
    }
    
    // Scans from the end, so the closing repeat of the first id is skipped and the last distinct
    // id is used.
    private Integer findDifferentLastPoint(Integer firstIndex) {
        for (int i = vertexIds.size() - 1; i >= 0; i--) {
            if (!firstIndex.equals(vertexIds.get(i))) {
                return vertexIds.get(i);
            }
        }
        
        // only one unique point
        return null;
    }

    // Right-hand rule: the sign of the normal follows the order v1, v2, v3.
    private Vector3d calculateNormalWithCross(Vertex v1, Vertex v2, Vertex v3) {
        Vector3d dir1 = v2.minus(v1);
        Vector3d dir2 = v3.minus(v1);

        Vector3d cross = dir1.cross(dir2);

        return cross.normalize();
    }
}
