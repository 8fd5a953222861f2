/*
 * Assigns a quarter archetype to each building part of a model by running a Keras MLP over
 * per-part features, then fills gaps with a neighbourhood vote. process() first builds 2-D
 * footprints from ground surfaces and indexes them in an STRtree. It then uses that index to sum,
 * per top-level usage, areas around each part within a circle. Those sums, divided by fixed
 * constants, join attributes of the part's first zone in an 18-wide row, and selected columns are
 * min-max scaled over all rows of the current model before each row goes through the network.
 * Parts with geometry that still lack an archetype take the most frequent archetype among indexed
 * parts whose bounding boxes touch a square around them.
 */
package de.pelvera.stuttgart.sektorsim.quarterarchetypes.processing;

import de.pelvera.stuttgart.weldanor2.datastructure.LinearRing;
import de.pelvera.stuttgart.weldanor2.datastructure.RoofType;
import de.pelvera.stuttgart.weldanor2.datastructure.WeldaNorBuilding;
import de.pelvera.stuttgart.weldanor2.datastructure.WeldaNorBuildingPart;
import de.pelvera.stuttgart.weldanor2.datastructure.WeldaNorModel;
import de.pelvera.stuttgart.weldanor2.datastructure.Surface;
import de.pelvera.stuttgart.weldanor2.datastructure.SurfaceType;
import de.pelvera.stuttgart.weldanor2.datastructure.Vertex;
import de.pelvera.stuttgart.weldanor2.datastructure.Zone;
import de.pelvera.stuttgart.weldanor2.datastructure.attributes.BuildingPartAttribute;
import de.pelvera.stuttgart.weldanor2.math.Vector3d;
import de.pelvera.stuttgart.weldanor2.preprocessing.usage.library.UsageZone;
import de.pelvera.stuttgart.weldanor2.preprocessing.usage.library.UsageZoneName;
import de.pelvera.stuttgart.weldanor2.preprocessing.usage.library.UsageZones;
import de.pelvera.stuttgart.weldanor2.workflow.FunctionalWorkflowStep;
import de.pelvera.stuttgart.weldanor2.workflow.Requirements;
import de.pelvera.stuttgart.weldanor2.workflow.WorkflowStepException;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;

import org.locationtech.jts.geom.Coordinate;
import org.locationtech.jts.geom.Envelope;
import org.locationtech.jts.geom.Geometry;
import org.locationtech.jts.geom.GeometryFactory;
import org.locationtech.jts.geom.Point;
import org.locationtech.jts.geom.Polygon;
import org.locationtech.jts.index.strtree.STRtree;
import org.locationtech.jts.util.GeometricShapeFactory;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Quarter archetype assignment using a Keras MLP.
 * <p>
 * Feature vector (18 wide):
 * [measuredHeight, storeysAboveGround, roofFlat,
 * numberOfHouseholds, numberOfOccupants,
 * footprintArea, grossVolume,
 * residential_areas_scaled, industry_areas_scaled,
 * TYPE_EFH, TYPE_GMH, TYPE_HH, TYPE_MFH, TYPE_RH,
 * usage_commercial, usage_hospitality, usage_industry, usage_residential]
 * <p>
 * Scaled areas = surrounding area / maxResidentialArea (or maxIndustryArea) per building.
 * maxResidentialArea / maxIndustryArea are fixed constants; the values computed from the model are only logged.
 */
public class QuarterarchetypeAssignmentAI extends FunctionalWorkflowStep<WeldaNorModel> {

    private static final Logger logger = LoggerFactory.getLogger(QuarterarchetypeAssignmentAI.class);

    /**
     * Attribute under which the result is stored on each building part; the fallback vote also
     * reads it back from neighbouring parts.
     */
    public static final BuildingPartAttribute<Quarterarchetype> ARCHETYPE =
            new BuildingPartAttribute<>("Quarterarchetype", Quarterarchetype.class, true);

    /**
     * Shared JTS factory for every point, ring, polygon and circle built here, so all of them use
     * the same default precision model.
     */
    private static final GeometryFactory FACTORY = new GeometryFactory();
    /**
     * Radius of the neighbourhood circle in model coordinate units. Neighbour centres farther away
     * than this are dropped, and the circle is built with twice this value because
     * GeometricShapeFactory takes a size.
     */
    private static final double RADIUS = 100;
    /**
     * TYPE_* categories in alphabetical order.
     */
    static final String[] TYPE_CATEGORIES = {"EFH", "GMH", "HH", "MFH", "RH"};
    /**
     * This order fixes columns 14 to 17 of the row; 'agriculture and forestry' passes the usage
     * filter but has no entry here, so such parts get an all-zero usage block.
     */
    static final String[] USAGE_CATEGORIES = {"commercial", "hospitality", "industry", "residential"};

    /**
     * Columns that get min-max scaled: [0,1,3,4,5,6]
     */
    static final int[] SCALED_COLUMNS = {0, 1, 3, 4, 5, 6};

    // Loaded on first use; reuse across process() calls.
    private KerasMlp mlp;

    // normalisation constants for the area features
    private double maxResidentialArea;
    /**
     * Both max fields are reset and raised per part during process(), then overwritten with fixed
     * values before the area features are divided by them, so the division always uses the fixed
     * values.
     */
    private double maxIndustryArea;


    /**
     * Scales the given columns in place, fitting min and max over all rows passed in; values 2, 5
     * and 8 become 0, 0.5 and 1. A column whose values are all equal becomes 0 rather than
     * dividing by zero. Because the fit covers only the rows of one call, the same part can get
     * different scaled values in different models.
     */
    static void minMaxFitTransform(float[][] rows, int[] columns) {
        for (int c : columns) {
            float min = Float.POSITIVE_INFINITY;
            float max = Float.NEGATIVE_INFINITY;
            for (float[] row : rows) {
                min = Math.min(min, row[c]);
                max = Math.max(max, row[c]);
            }
            float range = max - min;
            for (float[] row : rows) {
                row[c] = (range == 0) ? 0f : (row[c] - min) / range;
            }
        }
    }

    /**
     * One-hot encodes {@code value} against {@code categories}; zero-vector for unknown.
     */
    static float[] oneHot(String value, String[] categories) {
        float[] out = new float[categories.length];
        for (int i = 0; i < categories.length; i++) {
            // The break keeps the first match. A null value matches nothing because equals(null)
            // is false, so a missing building type gives five zeros.
            if (categories[i].equals(value)) {
                out[i] = 1f;
                break;
            }
        }
        return out;
    }

    /**
     * Builds the raw 18-element feature vector for one building part (no scaling yet).
     * Returns {@code null} if the part should be skipped (no geometry, no usage zones, garage, unsupported usage).
     */
    private float[] buildRawFeatures(WeldaNorBuildingPart part, double residentialArea, double industryArea) {
        // Parts without geometry are left out here, just as they are left out of the footprint
        // index.
        if (part.getGeometry() == null) {
            return null;
        }
        // Only the first zone and, below, its first usage zone are read; an empty list throws,
        // which the caller catches and logs.
        Zone zone = part.getZones().get(0);
        UsageZones usageZones = (UsageZones) zone.getAttribute(UsageZone.USAGE_ZONES);
        if (usageZones == null) {
            return null;
        }
        UsageZoneName usageType = usageZones.get(0).getUsageType();
        // The garage test runs on the leaf usage name before climbing to the root, so only a part
        // whose own usage is named garage is dropped.
        if ("garage".equals(usageType.getName())) {
            return null;
        }
        // Climbs to the top-level usage so that any subtype under residential, for example, is
        // treated as residential.
        while (usageType.hasParentName()) {
            usageType = usageType.getParentName();
        }
        String usage = usageType.getName();
        if (!"residential".equals(usage)
                && !"industry".equals(usage)
                && !"commercial".equals(usage)
                && !"agriculture and forestry".equals(usage)
                && !"hospitality".equals(usage)) {
            return null;
        }

        // The cast unboxes the value, so a missing height throws; process() catches that per part,
        // and the part gets no row.
        double measuredHeight = (double) part.getAttribute(BuildingPartAttribute.MEASURED_HEIGHT);
        String buildingType = (String) part.getAttribute(BuildingPartAttribute.BUILDING_TYPE);
        boolean isFlatRoof = zone.getRoofType() == RoofType.FLAT;

        int numberOfHouseholds = zone.getNumberOfHouseholds();
        int numberOfOccupants = zone.getNumberOfOccupants();
        // Household and occupant counts reach the network only for residential parts; every other
        // usage gets zeros in columns 3 and 4.
        if (!"residential".equals(usage)) {
            numberOfHouseholds = 0;
            numberOfOccupants = 0;
        }

        double footprintArea = zone.getFootprintArea();
        double grossVolume = zone.getGrossVolume();

        int storeysAboveGround = zone.getStoreysAboveGround();


        float[] typeHot = oneHot(buildingType, TYPE_CATEGORIES);
        float[] usageHot = oneHot(usage, USAGE_CATEGORIES);

        float[] row = new float[18];
        row[0] = (float) measuredHeight;
        row[1] = storeysAboveGround;
        row[2] = isFlatRoof ? 1f : 0f;
        row[3] = numberOfHouseholds;
        row[4] = numberOfOccupants;
        row[5] = (float) footprintArea;
        row[6] = (float) grossVolume;
        row[7] = (float) residentialArea;
        row[8] = (float) industryArea;
        // The fixed lengths 5 and 4 match TYPE_CATEGORIES and USAGE_CATEGORIES; changing either
        // array means changing these offsets, the row width of 18 and the trained network's input.
        System.arraycopy(typeHot, 0, row, 9, 5);
        System.arraycopy(usageHot, 0, row, 14, 4);
        return row;
    }

    /**
     * Returns a map from top-level usage name to summed area for neighbours around the centre of
     * this part's first zone.
     */
    private Map<String, Double> createCircleAreaMapping(WeldaNorBuildingPart part, STRtree index, Geometry footprint) {
        Zone zone = part.getZones().get(0);
        Vector3d umbrellaCenter = zone.getGeometry().getCenter();
        double radiusSquared = RADIUS * RADIUS;
        GeometricShapeFactory shapeFactory = new GeometricShapeFactory(FACTORY);
        shapeFactory.setCentre(new Coordinate(umbrellaCenter.getX(), umbrellaCenter.getY()));
        // setSize takes the diameter, hence RADIUS * 2; the circle is approximated by a 32-point
        // polygon.
        shapeFactory.setSize(RADIUS * 2);
        shapeFactory.setNumPoints(32);

        Polygon circle = shapeFactory.createCircle();

        // The index query matches by envelope only, so the candidates include parts in the corners
        // of the circle's bounding square.
        List<WeldaNorBuildingPart> candidates = index.query(circle.getEnvelopeInternal());
        Map<String, Double> typeToAreaMap = new HashMap<>();
        for (WeldaNorBuildingPart neighbor : candidates) {
            // The centre-distance test narrows the candidates to the circle; comparing squared
            // values avoids a square root.
            if (neighbor.getGeometry().getCenter().getDistanceSquared(umbrellaCenter) > radiusSquared) {
                continue;
            }
            Zone neighborZone = neighbor.getZones().get(0);
            UsageZones neighborUsageZones = (UsageZones) neighborZone.getAttribute(UsageZone.USAGE_ZONES);
            // Neighbours without usage zones add nothing to the map.
            if (neighborUsageZones == null || !circle.intersects(footprint)) {
                continue;
            }

            double footprintArea = footprint.union(circle).getArea();
            UsageZone neighborPrimaryZone = neighborUsageZones.get(0);
            UsageZoneName neighborUsageType = neighborPrimaryZone.getUsageType();
            String neighborUsageTypeName;
            // As in buildRawFeatures, each neighbour is keyed by its top-level usage name, so all
            // sub-usages share one total.
            while (neighborUsageType.hasParentName()) {
                neighborUsageType = neighborUsageType.getParentName();
            }
            neighborUsageTypeName = neighborUsageType.getName();
            // The first area for a key starts its total and later areas add to it; two qualifying
            // residential neighbours adding 300 each give residential 600.
            typeToAreaMap.compute(neighborUsageTypeName, (key, area) -> {
                if (area == null) {
                    area = footprintArea;
                } else {
                    area += footprintArea;
                }
                return area;
            });
        }
        return typeToAreaMap;
    }

    /**
     * Returns the axis-aligned square of side 2 * radius around the part's geometry centre, using
     * only X and Y; radius 50 around (10, 20) spans (-40, -30) to (60, 70).
     */
    private Envelope getEnvelopeForBuilding(WeldaNorBuildingPart part, double radius) {
        Vector3d center = part.getGeometry().getCenter();

        Coordinate lowerPoint = new Coordinate(center.getX() - radius, center.getY() - radius);
        Coordinate higherPoint = new Coordinate(center.getX() + radius, center.getY() + radius);
        return new Envelope(lowerPoint, higherPoint);
    }

    /**
     * Converts one polygon of the model into a JTS polygon, resolving vertex IDs through the given
     * geometry's vertex table; holes are carried over only when interior rings exist.
     */
    private Polygon createJtsPoly(de.pelvera.stuttgart.weldanor2.datastructure.Polygon poly, de.pelvera.stuttgart.weldanor2.datastructure.Geometry geometry) {
        LinearRing exteriorRing = poly.getExteriorLinearRing();
        org.locationtech.jts.geom.LinearRing exteriorRingJts = createJtsRing(exteriorRing, geometry);
        List<LinearRing> interiorRings = poly.getInteriorRings();
        if (interiorRings.isEmpty()) {
            return FACTORY.createPolygon(exteriorRingJts);
        } else {
            org.locationtech.jts.geom.LinearRing[] interiorRingsJts = new org.locationtech.jts.geom.LinearRing[interiorRings.size()];
            for (int i = 0; i < interiorRingsJts.length; i++) {
                LinearRing interiorRing = interiorRings.get(i);
                interiorRingsJts[i] = createJtsRing(interiorRing, geometry);
            }
            return FACTORY.createPolygon(exteriorRingJts, interiorRingsJts);
        }
    }

    /**
     * Builds a 2-D ring, dropping Z. Coordinates are filled for every ID except the last, and the
     * last slot gets the first coordinate, so IDs [1, 2, 3, 4, 1] give five points with the fifth
     * equal to the first.
     */
    private org.locationtech.jts.geom.LinearRing createJtsRing(LinearRing ring, de.pelvera.stuttgart.weldanor2.datastructure.Geometry geometry) {
        List<Integer> vertexIds = ring.getVertexIds();
        Coordinate[] coordinates = new Coordinate[vertexIds.size()];
        Map<Integer, Vertex> vertexTable = geometry.getVertexTable();
        for (int i = 0; i < ring.getVertexIds().size() - 1; i++) {
            Integer vertexId = vertexIds.get(i);
            Vertex vertex = vertexTable.get(vertexId);
            double[] coordinatesArray = vertex.getCoordinatesArray();
            coordinates[i] = new Coordinate(coordinatesArray[0], coordinatesArray[1]);
        }
        // JTS requires a ring's first and last coordinates to be equal, which this assignment
        // ensures whatever the last ID holds; JTS also rejects rings with fewer than four points.
        coordinates[coordinates.length - 1] = coordinates[0];
        return FACTORY.createLinearRing(coordinates);
    }

    @Override
    public Requirements getRequirementsFor(WeldaNorModel entity) {
        return Requirements.none();
    }

    @Override
    protected void process(WeldaNorModel model) throws WorkflowStepException {
        // A missing classpath resource and an IOException while reading both end the step with
        // WorkflowStepException; mlp then stays null, so a later call tries again.
        if (mlp == null) {
            try (InputStream keras = getClass()
                    .getResourceAsStream("/archetype_per_building_model.keras")) {
                if (keras == null) {
                    throw new WorkflowStepException("Model resource /archetype_per_building_model.keras not found");
                }
                mlp = KerasMlp.load(keras);
            } catch (IOException ex) {
                throw new WorkflowStepException("Failed to load Keras model", ex);
            }
        }
        Map<WeldaNorBuildingPart, Point> centers = new HashMap<>();
        STRtree tree = new STRtree();
        Map<WeldaNorBuildingPart, Geometry> footprints = new HashMap<>();
        for (WeldaNorBuilding b : model.getWeldaNorBuildings()) {
            for (WeldaNorBuildingPart part : b.getWeldaNorBuildingParts()) {
                Zone zone = part.getZones().get(0);
                List<Surface> surfaces = zone.getSurfaces();
                de.pelvera.stuttgart.weldanor2.datastructure.Geometry geometry = part.getGeometry();
                // Parts without geometry get no footprint and are not indexed, so they cannot turn
                // up as neighbours in either search.
                if (geometry == null) {
                    continue;
                }
                Vector3d center = geometry.getCenter();
                Point centerPoint = FACTORY.createPoint(new Coordinate(center.getX(), center.getY()));
                centers.put(part, centerPoint);

                // The footprint starts as an empty 2-D geometry, and each ground polygon of the
                // first zone is unioned into it; a polygon whose union throws is left out of the
                // footprint.
                Geometry footprintPoly = FACTORY.createEmpty(2);
                for (Surface s : surfaces) {
                    if (s.getType() != SurfaceType.GROUND) {
                        continue;
                    }
                    for (de.pelvera.stuttgart.weldanor2.datastructure.Polygon poly : s.getPolygons()) {
                        if (footprintPoly == null) {
                            footprintPoly = createJtsPoly(poly, zone.getGeometry());
                        } else {
                            try {
                                footprintPoly = footprintPoly.union(createJtsPoly(poly, zone.getGeometry()));
                            } catch (Exception e) {
                                // ignore polygons that cannot be unioned
                            }
                        }
                    }
                }
                // The part is indexed by its footprint's bounding box, so both neighbour searches
                // compare boxes first.
                footprints.put(part, footprintPoly);
                tree.insert(footprintPoly.getEnvelopeInternal(), part);
            }
        }
        // build() fixes the STRtree, and JTS allows no inserts after it, so every part is indexed
        // before any query runs.
        tree.build();
        // Reset so the logged maxima reflect only this model when the instance is reused.
        maxResidentialArea = 0.0;
        maxIndustryArea = 0.0;
        Map<WeldaNorBuildingPart, Map<String, Double>> allBuildingAreas = new HashMap<>();
        model.getWeldaNorBuildings().stream().forEach(building -> {
            for (WeldaNorBuildingPart part : building.getWeldaNorBuildingParts()) {
                try {
                    Geometry footprint = footprints.get(part);
                    // A null result means the part failed the usage filter; it gets no entry in
                    // allBuildingAreas, which later reads as zero area.
                    Map<String, Double> buildingAreas = handleBuildingPartForArea(tree, part, footprint);
                    if (buildingAreas == null) {
                        continue;
                    }
                    allBuildingAreas.put(part, buildingAreas);
                    double residentialArea = getResidentialArea(buildingAreas);
                    maxResidentialArea = Math.max(maxResidentialArea, residentialArea);
                    double industryArea = getIndustryArea(buildingAreas);
                    maxIndustryArea = Math.max(maxIndustryArea, industryArea);
                } catch (Exception e) {
                    logger.error("Failed: {}, Message: {}", part.getGmlId(), e.getMessage());
                }
            }
        });
        logger.info("Max residential area: {}", maxResidentialArea);
        logger.info("Max industry area: {}", maxIndustryArea);
        maxResidentialArea = 4245165.407056043;
        maxIndustryArea = 2746871.7339774393;

        List<float[]> rows = new ArrayList<>();
        List<WeldaNorBuildingPart> rowParts = new ArrayList<>();
        for (WeldaNorBuilding b : model.getWeldaNorBuildings()) {
            for (WeldaNorBuildingPart part : b.getWeldaNorBuildingParts()) {
                try {
                    // Dividing by the fixed maxima puts ratios into columns 7 and 8, which min-max
                    // scaling leaves alone; a residential total of 424516.5407 gives about 0.1.
                    double residentialArea = getResidentialArea(allBuildingAreas.get(part)) / maxResidentialArea;
                    double industryArea = getIndustryArea(allBuildingAreas.get(part)) / maxIndustryArea;
                    // Rows and parts are added together, so index i in rows and in rowParts refers
                    // to the same part.
                    float[] raw = buildRawFeatures(part, residentialArea, industryArea);
                    if (raw != null) {
                        rows.add(raw);
                        rowParts.add(part);
                    }
                } catch (Exception e) {
                    logger.error("Failed: {}, Message: {}", part.getGmlId(), e.getMessage());
                }
            }
        }

        float[][] matrix = rows.toArray(new float[0][]);
        // Scaling runs only after every row of the model is collected, since min and max are
        // fitted over all of them.
        minMaxFitTransform(matrix, SCALED_COLUMNS);

        Quarterarchetype[] archetypes = Quarterarchetype.values();
        for (int i = 0; i < matrix.length; i++) {
            // The class index is used as an ordinal into Quarterarchetype, so the enum's
            // declaration order must follow the network's output order.
            int classIndex = mlp.argmax(matrix[i]);
            rowParts.get(i).setAttribute(ARCHETYPE, archetypes[classIndex]);
        }

        Map<String, AtomicInteger> missedFunctionCounts = new HashMap<>();
        int assignedBuildings = 0;

        for (WeldaNorBuilding b : model.getWeldaNorBuildings()) {
            for (WeldaNorBuildingPart part : b.getWeldaNorBuildingParts()) {
                // Parts that already have an archetype, and parts without geometry, which the
                // index cannot locate, are only counted.
                if (part.getAttribute(ARCHETYPE) != null || part.getGeometry() == null) {
                    assignedBuildings++;
                } else {
                    // Neighbours are parts whose footprint box meets a 100-by-100 square around
                    // this part's centre, with no distance test; the part itself has no archetype,
                    // so it casts no vote.
                    List<WeldaNorBuildingPart> candidates = tree.query(getEnvelopeForBuilding(part, 50));
                    Map<Quarterarchetype, Long> counts = candidates.stream()
                            .filter(p -> p.getAttribute(ARCHETYPE) != null)
                            .collect(Collectors.groupingBy(p -> (Quarterarchetype) p.getAttribute(ARCHETYPE), Collectors.counting()));
                    // The most frequent archetype wins, and on a tie the result follows the
                    // HashMap's iteration order. With no voting neighbour the part stays without
                    // an archetype and is not counted.
                    Quarterarchetype mostUsedArchetype = counts.entrySet().stream()
                            .max(Map.Entry.comparingByValue())
                            .map(Map.Entry::getKey)
                            .orElse(null);

                    if (mostUsedArchetype == null) {
                        continue;
                    }
                    // Set at once, so a part filled this way can vote for parts visited later in
                    // the loop.
                    part.setAttribute(ARCHETYPE, mostUsedArchetype);

                    // Tallies the parts filled by vote per building function; a missing function
                    // is counted under a null key, which HashMap accepts.
                    missedFunctionCounts.compute((String) part.getAttribute(BuildingPartAttribute.BUILDING_FUNCTION), (key, counter) -> {
                        if (counter == null) {
                            return new AtomicInteger(1);
                        }
                        counter.incrementAndGet();
                        return counter;
                    });
                }
            }
        }

        // Totals go to standard output rather than the logger: one line per building function,
        // then the count of parts that needed no vote.
        missedFunctionCounts.forEach((function, counter) -> System.out.println(function + ": " + counter.get()));
        System.out.println(assignedBuildings);
    }

    /**
     * Returns the residential total, or 0 when the part has no map or no residential key.
     */
    private double getResidentialArea(Map<String, Double> buildingAreas) {
        if (buildingAreas == null) {
            return 0.0;
        }
        Double resAreas = buildingAreas.get("residential");
        if (resAreas == null) {
            return 0.0;
        }
        return resAreas;
    }

    /**
     * Every non-residential usage that passes the filter counts as industry here; {industry: 100,
     * commercial: 50} gives 150, and an absent map gives 0.
     */
    private double getIndustryArea(Map<String, Double> buildingAreas) {
        if (buildingAreas == null) {
            return 0.0;
        }
        Double industryAreas = buildingAreas.getOrDefault("industry", 0.0);
        Double comAreas = buildingAreas.get("commercial");
        if (comAreas != null) {
            industryAreas += comAreas;
        }
        Double agriAreas = buildingAreas.get("agriculture and forestry");
        if (agriAreas != null) {
            industryAreas += agriAreas;
        }
        Double hospAreas = buildingAreas.get("hospitality");
        if (hospAreas != null) {
            industryAreas += hospAreas;
        }
        return industryAreas;
    }

    /**
     * Applies the same usage checks as buildRawFeatures before computing area sums; a null return
     * means the part is skipped.
     */
    private Map<String, Double> handleBuildingPartForArea(STRtree index, WeldaNorBuildingPart part, Geometry footprint) {
        Zone zone = part.getZones().get(0);
        UsageZones usageZones = (UsageZones) zone.getAttribute(UsageZone.USAGE_ZONES);
        if (usageZones == null) {
            return null;
        }
        UsageZone usageZone = usageZones.get(0);
        // skip garages
        UsageZoneName usageType = usageZone.getUsageType();
        if ("garage".equals(usageType.getName())) {
            return null;
        }
        while (usageType.hasParentName()) {
            usageType = usageType.getParentName();
        }
        if (!("residential".equals(usageType.getName())
                || "industry".equals(usageType.getName())
                || "commercial".equals(usageType.getName())
                || "agriculture and forestry".equals(usageType.getName())
                || "hospitality".equals(usageType.getName())
        )) {
            return null;
        }

        return createCircleAreaMapping(part, index, footprint);
    }
}
