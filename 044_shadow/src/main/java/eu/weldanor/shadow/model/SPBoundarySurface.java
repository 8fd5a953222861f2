package eu.weldanor.shadow.model;

import de.pelvera.stuttgart.weldanor2.math.Vector3d;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

// boundary surface of a city object, made up of polygons
public class SPBoundarySurface {

    // container enum handling 4 different types
    public enum SurfaceType {
        WALL,
        ROOF,
        GROUND,
        OTHER;
    }

    /**
     * Shared by all surfaces and counted up by every constructor, including ones given an explicit
     * id.
     */
    private static AtomicLong surfaceCounter = new AtomicLong();

    private SurfaceType type = SurfaceType.OTHER;
    private List<SPPolygon> polygons = new ArrayList<SPPolygon>(); // save all polygons for further work with them

    private String id; // object id
    private float percentShadow[]; // shadow fractions, each between 0 and 1

    private SPCityObject building; // every surface belongs to a building

    public SPBoundarySurface(String id, SPCityObject building) {
        if (id == null) {
            throw new IllegalArgumentException("id may not be null");
        }
        if (building == null) {
            throw new IllegalArgumentException(
                    "b may not be null. Boundary surface always belongs to a building");
        }
        this.building = building;
        this.id = id;
        surfaceCounter.getAndIncrement();
    }

    /** Create a generated Surface */
    public SPBoundarySurface(SPCityObject building) {
        // Uses the counter before the delegated constructor increments it. Example: after five
        // surfaces, this one gets "generatedSurface5" and the counter becomes 6.
        this(String.format("generatedSurface%d", surfaceCounter.get()), building);
    }

    protected void triangulate(ShadowTesselator shadowTess) {
        for (SPPolygon p : polygons) {
            p.triangulate(shadowTess);
        }
    }

    public SPCityObject getBuilding() {
        return building;
    }

    public String getId() {
        return id;
    }

    // set the percentShadow to a new calculated set
    // if the values in the array are not correct an exception is thrown to prevent unspecified
    // component behavior
    public void setPercentShadow(float percent[]) {
        if (percent == null) {
            throw new IllegalArgumentException("array may not be null");
        }
        for (float d : percent) {
            if (d < 0 || d > 1) {
                throw new IllegalArgumentException(
                        String.format("values must be in range from 0.0 to 1.0 but was %f", d));
            }
        }
        // The array is stored, not copied, so later changes by the caller show through. An empty
        // array is accepted.
        this.percentShadow = percent;
    }

    public float[] getPercentShadow() {
        return percentShadow;
    }

    // setter to set the type
    public void setType(SurfaceType type) {
        this.type = type;
    }

    public SurfaceType getType() {
        return type;
    }

    public List<SPPolygon> getPolygons() {
        // Returns the live list, so changes by callers affect this surface.
        return polygons;
    }

    public void addPolygon(SPPolygon p) {
        polygons.add(p);
    }

    @Override
    public String toString() {
        return "[SPBoundarySurface; id=" + id + "]";
    }

    public Vector3d getMinimumValues() {
        // Without polygons every coordinate stays Float.MAX_VALUE.
        double x = Float.MAX_VALUE;
        double y = Float.MAX_VALUE;
        double z = Float.MAX_VALUE;

        for (SPPolygon p : polygons) {
            Vector3d v = p.getMinimumValues();
            x = Math.min(x, v.getX());
            y = Math.min(y, v.getY());
            z = Math.min(z, v.getZ());
        }

        return new Vector3d(x, y, z);
    }

    public void calculateNormalVectors() {
        for (SPPolygon p : polygons) {
            p.calculateNormalVectors();
        }
    }
}
