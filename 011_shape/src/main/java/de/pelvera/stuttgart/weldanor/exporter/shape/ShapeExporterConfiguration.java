/*
 * Holds the exporter settings: four feature-category flags, all on by default, a list of attribute
 * names to export, and a surface type that defaults to ROOF. Each flag is read and set through one
 * overloaded method name.
 */
package de.pelvera.stuttgart.weldanor.exporter.shape;

import de.pelvera.stuttgart.weldanor2.datastructure.SurfaceType;

import java.util.ArrayList;
import java.util.List;

/**
 * Configures which features, attributes and surface type the shape exporter
 * writes.
 *
 */
public class ShapeExporterConfiguration {

    private boolean exportBuildings = true;

    private boolean exportVegetation = true;

    private boolean exportTransportation = true;

    private boolean exportLandUse = true;

    /**
     * Stays null until it is set by the constructor or created by the first getAttributes call.
     */
    private List<AttributeName> attributes;

    private SurfaceType exportSurfaceType = SurfaceType.ROOF;

    public ShapeExporterConfiguration() {

    }

    public ShapeExporterConfiguration(List<AttributeName> attributes) {
        // The caller's list is stored as the same object, so later changes to it show up here.
        this.attributes = attributes;
    }

    public SurfaceType getExportSurfaceType() {
        return exportSurfaceType;
    }

    public void setExportSurfaceType(SurfaceType exportSurfaceType) {
        this.exportSurfaceType = exportSurfaceType;
    }

    /**
     * Lazily creates an empty list and returns the stored list itself, so callers can add
     * attributes by changing the returned list.
     */
    public List<AttributeName> getAttributes() {
        if (attributes == null) {
            attributes = new ArrayList<>();
        }
        return attributes;
    }

    /**
     * Called with an argument it sets the flag; the overload without an argument returns the flag.
     */
    public void exportBuildings(boolean export) {
        this.exportBuildings = export;
    }

    public void exportVegetation(boolean export) {
        this.exportVegetation = export;
    }

    public void exportTransportation(boolean export) {
        exportTransportation = export;
    }

    public void exportLandUse(boolean export) {
        exportLandUse = export;
    }

    public boolean exportBuildings() {
        return exportBuildings;
    }

    public boolean exportVegetation() {
        return exportVegetation;
    }

    public boolean exportTransportation() {
        return exportTransportation;
    }

    public boolean exportLandUse() {
        return exportLandUse;
    }

}
