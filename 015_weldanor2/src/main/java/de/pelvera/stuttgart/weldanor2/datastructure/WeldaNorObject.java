package de.pelvera.stuttgart.weldanor2.datastructure;

/**
 * A city object of the model: it has a GML id, an id unique within its model, and a geometry.
 */
public abstract class WeldaNorObject {

    private String gmlId;
    private String uniqueId;
    private Geometry geometry;

    public String getGmlId() {
        return gmlId;
    }

    public void setGmlId(String gmlId) {
        this.gmlId = gmlId;
    }

    /** @return the id unique within the model; the GML id unless that stands more than once */
    public String getUniqueId() {
        return uniqueId != null ? uniqueId : gmlId;
    }

    public void setUniqueId(String uniqueId) {
        this.uniqueId = uniqueId;
    }

    public Geometry getGeometry() {
        return geometry;
    }

    public void setGeometry(Geometry geometry) {
        this.geometry = geometry;
        if (geometry != null) {
            geometry.setParent(this);
        }
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + " [gmlId=" + gmlId + "]";
    }
}
