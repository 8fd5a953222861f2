/*
 * A mutable holder for a window or door of a surface: its type, the internal ids of the polygons
 * that form it, azimuth, tilt and total area.
 */
package de.pelvera.stuttgart.weldanor2.datastructure;

import java.util.ArrayList;
import java.util.List;

/** A window or door of a surface, with the internal ids of its polygons. */
public class Opening {

    private OpeningType type;
    private final List<Integer> polygons = new ArrayList<>();
    private double azimuth;
    private double tilt;
    private double totalArea;

    public void setType(OpeningType type) {
        this.type = type;
    }

    /**
     * Returns the live list, so polygon ids are added by calling add on it.
     */
    public List<Integer> getPolygons() {
        return polygons;
    }

    public double getAzimuth() {
        return azimuth;
    }

    public void setAzimuth(double azimuth) {
        this.azimuth = azimuth;
    }

    public double getTilt() {
        return tilt;
    }

    public void setTilt(double tilt) {
        this.tilt = tilt;
    }

    public void setTotalArea(double totalArea) {
        this.totalArea = totalArea;
    }
}
