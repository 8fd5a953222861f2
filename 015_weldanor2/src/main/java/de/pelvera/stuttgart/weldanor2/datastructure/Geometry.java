/*
 * Holds one object's mesh as polygon and vertex tables keyed by integer id, tagged with a level of
 * detail and a solid-or-surface type, and serialized by JAXB. Polygons refer to vertices through
 * the shared vertex table, so insertIndependentPolygon merges a polygon's own vertices before
 * registering it. The bounding box and center are computed together on first request and cached,
 * and nothing resets them, so they reflect the tables as they were at that moment. Triangulation
 * hands each polygon this geometry so it can resolve its vertex ids.
 */
package de.pelvera.stuttgart.weldanor2.datastructure;

import de.pelvera.stuttgart.weldanor2.math.Vector3d;
import de.pelvera.stuttgart.weldanor2.meshgenerator.TriangulatedGeometry;
import de.pelvera.stuttgart.weldanor2.meshgenerator.TriangulatedPolygon;
import de.pelvera.stuttgart.weldanor2.utility.BoundingBox;

import java.util.HashMap;
import java.util.Map;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlTransient;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "Geometry", propOrder = {"polygonTable", "vertexTable"})
public class Geometry {

    
    @XmlElement(required = true)
    private Map<Integer, Polygon> polygonTable;
    @XmlElement(required = true)
    private Map<Integer, Vertex> vertexTable;
    @XmlAttribute(name = "lod", required = true)
    private LOD lod;
    @XmlAttribute(name = "type", required = true)
    private GeometryType type;

    // Transient caches and the back-reference stay out of XML; bbox and center start null and are
    // filled together.
    @XmlTransient
    private BoundingBox bbox = null;
    @XmlTransient
    private Vector3d center = null;
    @XmlTransient
    private WeldaNorObject parent;

    public Geometry() {
        polygonTable = new HashMap<>();
        vertexTable  = new HashMap<>();
    }
    
    public void setParent(WeldaNorObject parent) {
        this.parent = parent;
    }
    
    public WeldaNorObject getParent() {
        return parent;
    }
    
    public void insertIndependentPolygon(IndependentPolygon iPoly) {
        // Merging overwrites any existing vertex with the same id, and a polygon whose internal id
        // is already present replaces the earlier one.
        vertexTable.putAll(iPoly.getVertices());
        polygonTable.put(iPoly.getPolygon().getInternalId(), iPoly.getPolygon());
    }

    @Override
    public String toString() {
        return "Geometry [lod=" + lod + ", type=" + type + "]";
    }

    public Vector3d getCenter() {
        if (center == null) {
            calculateUtilityInformation();
        }
        return center;
    }

    // Both caches come from one BoundingBox pass, so a null bbox implies a null center and
    // checking either is enough.
    private void calculateUtilityInformation() {
        bbox = BoundingBox.of(this);
        center = bbox.getCenter();
    }

    public BoundingBox getBoundingBox() {
        if (bbox == null) {
            calculateUtilityInformation();
        }
        return bbox;
    }

    public double getMinZ() {
        if (bbox == null) {
            calculateUtilityInformation();
        }
        return bbox.getMinZ();
    }

    public double getMaxZ() {
        if (bbox == null) {
            calculateUtilityInformation();
        }
        return bbox.getMaxZ();
    }

    // Polygons are visited in HashMap iteration order, so the order of triangulated polygons in
    // the result is unspecified.
    public TriangulatedGeometry triangulate() {
        TriangulatedGeometry triGeom = new TriangulatedGeometry(this);
        
        for (Polygon p : polygonTable.values()) {
            TriangulatedPolygon polygon = p.triangulate(this);
            triGeom.addTriangulatedPolygon(polygon);
        }

        return triGeom;
    }

    public Map<Integer, Polygon> getPolygonTable() {
        return polygonTable;
    }

    public Map<Integer, Vertex> getVertexTable() {
        return vertexTable;
    }

    /**
     * Gets the value of the lod property.
     *
     * @return possible object is {@link LOD }
     *
     */
    public LOD getLod() {
        return lod;
    }

    /**
     * Sets the value of the lod property.
     *
     * @param value allowed object is {@link LOD }
     *
     */
    public void setLod(LOD value) {
        this.lod = value;
    }

    /**
     * Gets the value of the type property.
     *
     * @return possible object is {@link GeometryType }
     *
     */
    public GeometryType getType() {
        return type;
    }

    /**
     * Sets the value of the type property.
     *
     * @param value allowed object is {@link GeometryType }
     *
     */
    public void setType(GeometryType value) {
        this.type = value;
    }
}
