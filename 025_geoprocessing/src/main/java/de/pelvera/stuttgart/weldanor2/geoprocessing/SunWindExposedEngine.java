/*
 * Estimates how much of each steep polygon of a building part is covered by neighbouring
 * buildings, and books the result on its surface as shared and sun/wind exposed area. For each
 * eligible polygon it drops neighbour polygons whose normals are neither near parallel nor near
 * opposite, and those beyond a small distance. It then projects the subject into its own plane,
 * intersects it there with each remaining neighbour polygon through JTS, and sums the area ratios,
 * clamped to 0..1. All members are static.
 */
package de.pelvera.stuttgart.weldanor2.geoprocessing;

import de.pelvera.stuttgart.weldanor2.datastructure.Geometry;
import de.pelvera.stuttgart.weldanor2.datastructure.Polygon;
import de.pelvera.stuttgart.weldanor2.datastructure.WeldaNorBuildingPart;
import de.pelvera.stuttgart.weldanor2.datastructure.Surface;
import de.pelvera.stuttgart.weldanor2.datastructure.SurfaceType;
import de.pelvera.stuttgart.weldanor2.datastructure.Vertex;
import de.pelvera.stuttgart.weldanor2.math.Vector3d;
import de.pelvera.stuttgart.weldanor2.utility.NeighborhoodProvider;

import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import org.locationtech.jts.operation.overlay.OverlayOp;
import org.locationtech.jts.operation.overlay.snap.SnapIfNeededOverlayOp;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SunWindExposedEngine {

    // TODO make this configurable
    private static final double FILTER_DISTANCE = 0.01;

    /**
     * Threshold used both for the vertical component of a normal and for the length of the cross
     * product of two normals.
     */
    private static final double ASIN_10_DEGREES = Math.asin(0.17453292519943295);
    private static final Logger logger = LoggerFactory.getLogger(SunWindExposedEngine.class);
    private static final double EPS = 0.001;

    private SunWindExposedEngine() { }

    public static void computeSunWindOcclusion(WeldaNorBuildingPart part, Geometry geom,
                                               NeighborhoodProvider provider) {
        // Get neighbours for the subject structure
        List<WeldaNorBuildingPart> neighbours = provider.getNeighborhoodFor(part);

        // TODO compute only for WeldaNorBuildingParts?
        for (Polygon p : geom.getPolygonTable().values()) {
            // Only polygons that belong to a non-closure surface and have at least four vertex ids
            // are measured; others add nothing to any surface.
            if (p.getPartOf() != null && p.getExteriorLinearRing().getVertexIds().size() >= 4 && p.getPartOf().getType() != SurfaceType.CLOSURE) {
                double res = sunWindExposedPolygon(p, geom, neighbours);
                logger.trace("Polygon {} of building {} is occluded by {} %", p, part, res * 100.0);

                Surface bsur = p.getPartOf();
                double area = p.getArea(geom);

                // Accumulates because several polygons can share one surface, and null counts as
                // 0. A polygon of area 10 with ratio 0.3 adds 7 exposed and 3 shared.
                double exteriorSurfaceArea = Objects.nonNull(bsur.getSunWindExposedArea()) ? bsur.getSunWindExposedArea() : 0.0d;
                bsur.setSunWindExposedArea(exteriorSurfaceArea + area * (1.0 - res));

                double sharedSurfaceArea = Objects.nonNull(bsur.getSharedArea()) ? bsur.getSharedArea() : 0.0d;
                bsur.setSharedArea(sharedSurfaceArea + area * res);
            }
        }
    }

    private static double sunWindExposedPolygon(Polygon subject, de.pelvera.stuttgart.weldanor2.datastructure.Geometry subjectGeometry,
                                                List<WeldaNorBuildingPart> neighbours) {

        // subject normal vector calculation
        Vector3d subjectNormal = subject.getNormal(subjectGeometry);

        // Polygons whose normal has a large vertical component, upward or downward, count as fully
        // exposed.
        if (Math.abs(subjectNormal.getZ()) > ASIN_10_DEGREES) {
            // Abort if facing the sky
            return 0.0;
        }

        // Store the polygons which are not relevant for the area occlusion calculation
        Set<Integer> removedPolygons = new HashSet<>();

        logger.trace("Inspect polygon {}", subject);

        // 1. Filter all polygons that are not coplanar
        filterNonCoplanarPolygons(subjectNormal, neighbours, removedPolygons);

        // 2. Filter all polygons that are apart from filterDistance
        filterDistantPolygons(subject, subjectGeometry, neighbours, removedPolygons);

        // The projection is built lazily, only once a neighbour polygon survives the filters, and
        // is then reused for every later clip.
        ProjectedPolygon projectedSubjectPolygon = null;
        double ratio = 0.0;

        for (WeldaNorBuildingPart otherCityObject : neighbours) {
            for (Polygon p : otherCityObject.getGeometry().getPolygonTable().values()) {
                // Neighbour polygons in closure surfaces never count as covering.
                if (p.getPartOf() != null && p.getPartOf().getType() == SurfaceType.CLOSURE) {
                    continue;
                }

                if (removedPolygons.contains(p.getInternalId())) {
                    continue;
                }

                projectedSubjectPolygon = getProjectedPolygon(subject, subjectGeometry, projectedSubjectPolygon);

                double occ = occlusion(projectedSubjectPolygon, p, otherCityObject.getGeometry());

                // The *occlusion* is 1 if the analyzed surface is completely covered by
                // the calculated intersection areas, and 0 if no areas
                // *intersect* (perfectly (of perfect non-intersection).
                // If the intersection is done with either subject or clip polygons
                // marked as invalid, occlusion is -1 and must be ignored
                if (occ > 0.0) {
                    // Negative results from failed clips are left out, and overlapping neighbours
                    // are simply added.
                    ratio += occ;
                }
            }
        }
        // Clamps the sum, since overlapping clip polygons can push it past 1: 0.7 plus 0.6 gives
        // 1.0.
        ratio = Math.max(0.0, ratio);
        ratio = Math.min(1.0, ratio);
        return ratio;
    }

    private static ProjectedPolygon getProjectedPolygon(Polygon subject, Geometry subjectGeometry,
                                                        ProjectedPolygon projectedSubjectPolygon) {
        if (projectedSubjectPolygon == null) {
            projectedSubjectPolygon = ProjectedPolygon.of(subject, subjectGeometry);
        }
        return projectedSubjectPolygon;
    }

    /**
     * With unit normals the cross product length is the sine of the angle between them. Parallel
     * and opposite normals, such as a neighbour wall facing back, give 0 and stay; anything above
     * the threshold is marked removed.
     */
    private static void filterNonCoplanarPolygons(Vector3d n0Subject, List<WeldaNorBuildingPart> others, Set<Integer> removedPolygons) {
        for (WeldaNorBuildingPart other : others) {
            Geometry geometry = other.getGeometry();
            for (Polygon p : geometry.getPolygonTable().values()) {
                Vector3d pNormal = p.getNormal(geometry);
                Vector3d cross = n0Subject.cross(pNormal);
                double lengthOfCrossProductVector = cross.getLength();

                if (lengthOfCrossProductVector > ASIN_10_DEGREES) {
                    removedPolygons.add(p.getInternalId());
                }
            }
        }
    }

    /**
     * Runs after the coplanarity filter and skips ids it already removed, so the distance test is
     * done only for near-parallel polygons; any with a distance over FILTER_DISTANCE is removed.
     */
    private static void filterDistantPolygons(Polygon subject, Geometry subjectGeometry, List<WeldaNorBuildingPart> neighbours, Set<Integer> removedPolygons) {
        double dst = 0.0;
        for (int i = 0; i < neighbours.size(); i++) {
            Geometry otherGeometry = neighbours.get(i).getGeometry();
            for (Polygon p : otherGeometry.getPolygonTable().values()) {
                if (removedPolygons.contains(p.getInternalId())) {
                    continue;
                }

                dst = minDistance(subject, subjectGeometry, p, otherGeometry);

                if (Math.abs(dst) > FILTER_DISTANCE) {
                    removedPolygons.add(p.getInternalId());
                }
            }
        }
    }

    /**
     * Gives the smallest absolute value of n·v − d over the other polygon's vertices, with d taken
     * from the subject's first vertex; this is a true length only for a unit normal. It starts at
     * 1.0, so the result never exceeds 1.0, and a ring with one id returns 1.0, which the filter
     * treats as distant.
     */
    private static double oneWayDistance(Polygon subject, Geometry subjectGeometry, Polygon other, Geometry otherGeometry) {
        Vector3d subjectNormal = subject.getNormal(subjectGeometry);
        Vertex v1 = subjectGeometry.getVertexTable().get(subject.getExteriorLinearRing().getVertexIds().get(0));
        double d = calculatePlaneConstant(subjectNormal, v1);

        double distance = 1.0;

        // FIXME imported Polygons may have duplicate vertices!!!
        // It is wrong to skip "the last"
        for (int i = 0; i < other.getExteriorLinearRing().getVertexIds().size() - 1; i++) {
            Vertex v = otherGeometry.getVertexTable().get(other.getExteriorLinearRing().getVertexIds().get(i));
            double result = (v.getX() * subjectNormal.getX() + v.getY() * subjectNormal.getY() + v.getZ() * subjectNormal.getZ());

            result = result - d;
            result = Math.abs(result);

            distance = Math.min(distance, result);
        }
        return distance;
    }

    // compute the minimum distance between two convex planar polygons
    private static double minDistance(Polygon p1, Geometry p1Geometry, Polygon p2, Geometry p2Geometry) {
        // Takes the smaller of both directions, so the pair passes the filter if either polygon
        // has a vertex close to the other's plane.
        return Math.min(oneWayDistance(p1, p1Geometry, p2, p2Geometry), oneWayDistance(p2, p2Geometry, p1, p1Geometry));
    }

    private static double calculatePlaneConstant(Vector3d subjectNormal, Vertex v) {
        return (v.getX() * subjectNormal.getX() + v.getY() * subjectNormal.getY() + v.getZ() * subjectNormal.getZ());
    }

    /**
     * Projects the clip polygon into the subject's local frame, intersects both in 2D and divides
     * the intersection area by the absolute area of the original subject, so 2.5 over 10 gives
     * 0.25. An intersection of at most EPS, or a null result, gives 0; an IllegalArgumentException
     * gives -1, which the caller ignores.
     */
    private static double occlusion(ProjectedPolygon projectedSubjectPolygon, Polygon clipPolygon, Geometry clipGeometry) {
        // Stage intersection
        try {
            ProjectedPolygon projectedClipPolygon = ProjectedPolygon.of(projectedSubjectPolygon, clipPolygon, clipGeometry);

            org.locationtech.jts.geom.Polygon subjectJTS = projectedSubjectPolygon.getPolygon();
            org.locationtech.jts.geom.Polygon clipJTS = projectedClipPolygon.getPolygon();

            org.locationtech.jts.geom.Geometry resultJTS = executeIntersectionCalculation(subjectJTS, clipJTS);

            double ratio = 0.0;

            if (resultJTS != null) {
                logger.trace("Intersection with polygon {}\nresultJTS {}", clipPolygon, resultJTS);
                double occludedArea = resultJTS.getArea();

                if (Math.abs(occludedArea) > EPS) {
                    // map with original Polygon
                    Polygon subject = projectedSubjectPolygon.getOriginalPolygon();
                    logger.trace("area of {} occluded by {}={}", subject, clipPolygon, resultJTS.getArea());
                    // TODO is it possible to extract area from resultJTS?
                    de.pelvera.stuttgart.weldanor2.datastructure.Geometry subjectGeometry = projectedSubjectPolygon.getGeometry();
                    double subjectArea = Math.abs(subject.getArea(subjectGeometry));
                    ratio = resultJTS.getArea() / subjectArea;
                    logger.trace("ratio is:  {}", ratio);
                }
            }

            return ratio;
        } catch (IllegalArgumentException ex) {
            Polygon subject = projectedSubjectPolygon.getOriginalPolygon();
            logger.warn("Error in occlusion calculation - Polygon ({}) clip failed ({})", subject.getGmlId(), ex.getMessage());
            return -1.0;
        }
    }

    private static org.locationtech.jts.geom.Geometry executeIntersectionCalculation(org.locationtech.jts.geom.Polygon subjectJTS,
                                                           org.locationtech.jts.geom.Polygon clipJTS) {
        try {
            // SnapIfNeededOverlayOp first tries a plain overlay and retries with snapping on a
            // robustness failure. Any exception still thrown yields null, which counts as no
            // occlusion.
            return SnapIfNeededOverlayOp.overlayOp(subjectJTS, clipJTS, OverlayOp.INTERSECTION);
        } catch (Exception ex) {
            logger.warn("Exception in JTS - problem with polygon clip {}", ex.getMessage());
            logger.trace("Stacktrace:\n", ex);
            return null;
        }
    }
}
