/*
 * Workflow step that fills in geometric attributes of a building part before later steps use them.
 * For each zone at LOD 1 it first wraps every polygon lacking a surface into a new surface. It
 * then sets area, orientation and base length of each surface, adds sun/wind exposed and shared
 * areas through the occlusion engine, sets opening attributes and hands over to the zone
 * processor. Afterwards the part gets its used LOD, its centre and, if unset, a measured height
 * summed over its zones.
 */
package de.pelvera.stuttgart.weldanor2.geoprocessing;

import de.pelvera.stuttgart.weldanor2.datastructure.Geometry;
import de.pelvera.stuttgart.weldanor2.datastructure.LOD;
import de.pelvera.stuttgart.weldanor2.datastructure.Opening;
import de.pelvera.stuttgart.weldanor2.datastructure.Polygon;
import de.pelvera.stuttgart.weldanor2.datastructure.WeldaNorBuildingPart;
import de.pelvera.stuttgart.weldanor2.datastructure.WeldaNorModel;
import de.pelvera.stuttgart.weldanor2.datastructure.Surface;
import de.pelvera.stuttgart.weldanor2.datastructure.SurfaceType;
import de.pelvera.stuttgart.weldanor2.datastructure.Zone;
import de.pelvera.stuttgart.weldanor2.datastructure.attributes.BuildingPartAttribute;
import de.pelvera.stuttgart.weldanor2.math.Vector3d;
import de.pelvera.stuttgart.weldanor2.utility.BoundingBox;
import de.pelvera.stuttgart.weldanor2.utility.NeighborhoodProvider;
import de.pelvera.stuttgart.weldanor2.workflow.FunctionalWorkflowStep;
import de.pelvera.stuttgart.weldanor2.workflow.Requirements;
import de.pelvera.stuttgart.weldanor2.workflow.WorkflowStepException;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * This class calculates some geometric features of the input building and ensures all necessary elements are present for
 * later steps.
 */
public class GeometricPreprocessor extends FunctionalWorkflowStep<WeldaNorBuildingPart> {
    /**
     * Shared by all instances and threads; it gives unique suffixes to generated surface ids when
     * a polygon has no GML id, so the first such surface becomes BoundarySurface_0.
     */
    private static final AtomicInteger ID_COUNTER = new AtomicInteger();

    /**
     * Creates a boundary (Surface) from a polygon. This should only be used, if a geometry has no prepared boundary surfaces.
     */
    private Surface createSurface(de.pelvera.stuttgart.weldanor2.datastructure.Geometry geometry, Polygon polygon, Zone zone) {
        Surface surface = new Surface(zone);
        surface.getPolygons().add(polygon);
        // Linking both ways means the polygon no longer counts as lacking a surface, and the
        // occlusion engine, which skips polygons without one, includes it.
        polygon.setPartOf(surface);
        if (polygon.getGmlId() == null) {
            surface.setGmlId("BoundarySurface_" + ID_COUNTER.getAndIncrement());
        } else {
            surface.setGmlId("BoundarySurface_" + polygon.getGmlId());
        }

        Vector3d n = polygon.getNormal(geometry);
        double tilt = n.getTilt();
        // The type comes from the normal's tilt: 30 gives ROOF, 90 gives WALL, 175 gives GROUND. A
        // tilt of exactly 75 or 170 matches no branch, and no type is set here.
        if (tilt < 75) {
            surface.setType(SurfaceType.ROOF);
        } else if (tilt > 75 && tilt < 170) {
            surface.setType(SurfaceType.WALL);
        } else if (tilt > 170) {
            surface.setType(SurfaceType.GROUND);
        }
        return surface;
    }

    @Override
    protected void process(WeldaNorBuildingPart part) throws WorkflowStepException {
        // get the neighborhood for later use
        WeldaNorModel model = part.getPartOf().getPartOf();
        NeighborhoodProvider provider = model.getNeighborhoodProvider();

        for (Zone zone : part.getZones()) {
            Geometry geometry = zone.getGeometry();

            // This must run before the attribute pass so that new surfaces get areas and
            // orientation and their polygons take part in the occlusion step.
            if (geometry.getLod() == LOD.LOD_1) {
                createMissingSurfaces(zone, geometry);
            }

            // This also runs the occlusion computation for the whole part against this zone's
            // geometry; its exposed and shared areas are added onto any values already on the
            // surfaces.
            calculateAttributesForSurfaces(zone.getSurfaces(), geometry, part, provider);

            // Calculate openings
            for (Surface surface : zone.getSurfaces()) {
                calculateAttributesForOpenings(surface.getOpenings(), geometry);
            }

            // Calculate the zone's attributes
            ZoneProcessor.calculateAttributesForZone(zone);
        }

        part.setUsedLod(part.getGeometry().getLod());
        part.setAttribute(BuildingPartAttribute.CENTER, part.getGeometry().getCenter());

        // An existing measured height is kept; only a missing one is replaced by the sum over
        // zones.
        if (part.getAttribute(BuildingPartAttribute.MEASURED_HEIGHT) == null) {
            double height = calculateHeight(part);
            part.setAttribute(BuildingPartAttribute.MEASURED_HEIGHT, height);
        }
    }

    /**
     * Adds one height per zone, so zones of 3 and 4 give 7; a part with no zones gives 0.
     */
    private double calculateHeight(WeldaNorBuildingPart part) {
        double height = 0;
        for (Zone zone : part.getZones()) {
            // prefer the calculated height, fall back to the ridge height
            if (zone.getCalculatedHeight() != null){
                height += zone.getCalculatedHeight();
            }else{
                height += zone.getRidgeHeight();
            }
        }
        return height;
    }

    // Calculate the geometric attributes for each surface
    private void calculateAttributesForSurfaces(List<Surface> surfaces, Geometry geometry, WeldaNorBuildingPart part,
                                                NeighborhoodProvider provider) {
        for (Surface surface : surfaces) {
            List<Polygon> surfacePolygons = surface.getPolygons();
            surface.setTotalArea(calculateSurfaceArea(geometry, surfacePolygons));
            if (!surfacePolygons.isEmpty()) {
                // Azimuth and tilt come from the first polygon alone; a surface with no polygons
                // keeps them unset.
                Vector3d n = surfacePolygons.get(0).getNormal(geometry);
                surface.setAzimuth(n.getAzimuth());
                surface.setTilt(n.getTilt());
            }
            surface.setSurfaceBaselength(calculateBaseLength(geometry, surface));
        }
        SunWindExposedEngine.computeSunWindOcclusion(part, geometry, provider);
    }

    /**
     * Returns null rather than 0 for a surface without polygons, so "no area" can be told apart
     * from zero area.
     */
    private static Double calculateSurfaceArea(Geometry geometry, List<Polygon> surfacePolygons) {
        if (surfacePolygons.isEmpty()) {
            return null;
        }
        double surfaceArea = 0.0;
        for (Polygon polygon : surfacePolygons) {
            surfaceArea += polygon.getArea(geometry);
        }

        return surfaceArea;
    }

    /**
     * Only walls get a base length: the horizontal diagonal of their polygons' bounding box, so
     * width 3 and depth 4 give 5. Other types get null, which depends on the type being set
     * beforehand.
     */
    private static Double calculateBaseLength(Geometry geometry, Surface surface) {
        if (surface.getType() == SurfaceType.WALL) {
            BoundingBox bb = BoundingBox.of(geometry, surface.getPolygons());
            return Math.sqrt(bb.getWidth() * bb.getWidth() + bb.getDepth() * bb.getDepth());
        }
        return null;
    }

    // Calculate the geometric attributes for each opening
    private void calculateAttributesForOpenings(List<Opening> openings, Geometry geometry) {
        for (Opening opening : openings) {
            if (!opening.getPolygons().isEmpty()) {
                // TODO this is not correct: the first polygon might be not the
                // biggest one; an opening might consist of more than one polygon
                Polygon polygon = geometry.getPolygonTable().get(opening.getPolygons().get(0));
                Vector3d n = polygon.getNormal(geometry);
                opening.setAzimuth(n.getAzimuth());
                opening.setTilt(n.getTilt());
            }
            // The area sums all polygons, looked up by id in the zone geometry's polygon table; an
            // opening without polygons gets 0.0 and no azimuth or tilt.
            double openingArea = 0.0;
            for (Integer polyId : opening.getPolygons()) {
                Polygon polygon = geometry.getPolygonTable().get(polyId);
                openingArea += polygon.getArea(geometry);
            }
            opening.setTotalArea(openingArea);
        }
    }

    // create boundary surfaces for polygons without a partOf (=no boundary surface)
    private void createMissingSurfaces(Zone zone, de.pelvera.stuttgart.weldanor2.datastructure.Geometry geometry) {
        // Scans the zone geometry's whole polygon table and leaves polygons already in a surface
        // alone, so a second run adds no further surfaces.
        for (Polygon polygon : geometry.getPolygonTable().values()) {
            if (polygon.getPartOf() == null) {
                zone.getSurfaces().add(createSurface(geometry, polygon, zone));
            }
        }
    }

    @Override
    public Requirements getRequirementsFor(WeldaNorBuildingPart part) {
        // Requires the part geometry and every zone geometry to be present before process runs.
        Requirements req = Requirements.require("Geometry", part.getGeometry());
        for (Zone zone : part.getZones()) {
            req.and("Zone geometry", zone.getGeometry());
        }

        return req;
    }
}
