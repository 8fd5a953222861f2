/*
 * An immutable value holding a model's longitude and latitude, the lower and upper corners of its
 * extent, a unit and the name of its coordinate reference system. It only stores what the
 * constructor receives.
 */
package de.pelvera.stuttgart.weldanor2.datastructure;

import de.pelvera.stuttgart.weldanor2.math.Vector3d;

/** Where a model lies: its WGS84 position, its bounding corners and its coordinate reference system. */
public class Location {

    private final double longitude;
    private final double latitude;
    private final Vector3d lowerCorner;
    private final Vector3d upperCorner;
    private final CrsUnit unit;
    private final String coordinateReferenceSystemName;

    /**
     * No argument is checked or copied: nulls and any numbers are kept as passed, and the corner
     * vectors are the caller's own objects.
     */
    public Location(double longitude, double latitude, Vector3d lowerCorner, Vector3d upperCorner, CrsUnit unit,
            String coordinateReferenceSystemName) {
        this.longitude = longitude;
        this.latitude = latitude;
        this.lowerCorner = lowerCorner;
        this.upperCorner = upperCorner;
        this.unit = unit;
        this.coordinateReferenceSystemName = coordinateReferenceSystemName;
    }

    public double getLongitude() {
        return longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public Vector3d getLowerCorner() {
        return lowerCorner;
    }

    public Vector3d getUpperCorner() {
        return upperCorner;
    }

    public CrsUnit getUnit() {
        return unit;
    }

    public String getCoordinateReferenceSystemName() {
        return coordinateReferenceSystemName;
    }

    @Override
    public String toString() {
        // %f prints six decimals in the default locale, so 9.18 may appear as 9,180000; corners
        // and unit are left out.
        return String.format("Location [longitude=%f, latitude=%f, crs=%s]", longitude, latitude,
                coordinateReferenceSystemName);
    }
}
