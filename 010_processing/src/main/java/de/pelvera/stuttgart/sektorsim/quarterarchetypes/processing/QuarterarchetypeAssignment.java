/*
 * Assigns a quarter archetype to building parts. The choice rests on each part's own usage,
 * building type and household count, and on how much footprint each top-level usage covers in
 * eight triangular slices of a 500-unit umbrella around the part. The same features are written as
 * one CSV row per part. process hands off to processModel, which indexes every part centre in a
 * KD-tree and calls handleBuildingPart for each part. handleBuildingPart gathers neighbour shares
 * through getNeighborhood and addSliceAreaByCenter, writes the row, then tries the QA predicates
 * in a fixed order. A second pass gives each part still without an archetype the most frequent
 * archetype among the parts near it.
 */
package de.pelvera.stuttgart.sektorsim.quarterarchetypes.processing;

import de.pelvera.stuttgart.weldanor2.datastructure.Geometry;
import de.pelvera.stuttgart.weldanor2.datastructure.LinearRing;
import de.pelvera.stuttgart.weldanor2.datastructure.RoofType;
import de.pelvera.stuttgart.weldanor2.datastructure.WeldaNorBuilding;
import de.pelvera.stuttgart.weldanor2.datastructure.WeldaNorBuildingPart;
import de.pelvera.stuttgart.weldanor2.datastructure.WeldaNorModel;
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

import java.io.BufferedWriter;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.stream.Collectors;

import org.locationtech.jts.geom.Coordinate;
import org.locationtech.jts.geom.Envelope;
import org.locationtech.jts.geom.GeometryFactory;
import org.locationtech.jts.geom.Point;
import org.locationtech.jts.geom.Polygon;
import org.locationtech.jts.index.kdtree.KdNode;
import org.locationtech.jts.index.kdtree.KdTree;

public class QuarterarchetypeAssignment extends FunctionalWorkflowStep<WeldaNorModel> {

    /**
     * Attribute key under which the chosen archetype is stored on each part; the second pass of
     * processModel treats a null value as not yet classified.
     */
    public static final BuildingPartAttribute<Quarterarchetype> ARCHETYPE = new BuildingPartAttribute<>("Quarterarchetype", Quarterarchetype.class, true);
    private static final char SEPARATOR = ';';
    private static final GeometryFactory FACTORY = new GeometryFactory();

    /**
     * Radius of the umbrella in model coordinate units; getEnvelopeForBuilding widens the search
     * square by 30 beyond it.
     */
    private static final double RADIUS = 500.0;

    /**
     * Thresholds that QA5 compares against the mean per-slice share of a usage, so 0.20 means
     * neighbours of that usage cover on average a fifth of the weighted slice area.
     */
    private static final double QA5_RESIDENTIAL_AVERAGE = .20;
    private static final double QA5_COMMERCIAL_AVERAGE = .20;
    private static final double QA5_MAX_INDUSTRY_AVERAGE = .05;

    /**
     * Folder that receives the per-city CSV written by processModel.
     */
    private Path tempFolder;

    public QuarterarchetypeAssignment(Path tempFolder) {
        this.tempFolder = tempFolder;
    }

    private void handleBuildingPart(BufferedWriter writer, KdTree tree, double radius, int slices, WeldaNorBuildingPart part, Map<WeldaNorBuildingPart, Point> centers) throws IOException {
        // Only the first zone and, below, its first usage zone are read; an empty list throws
        // here, and processModel then logs the part and skips it.
        Zone zone = part.getZones().get(0);

        UsageZones usageZones = zone.getAttribute(UsageZone.USAGE_ZONES);
        UsageZone usageZone = usageZones.get(0);

        UsageZoneName usageType = usageZone.getUsageType();

        // Garages are dropped before the walk to the root category, so only a usage named exactly
        // garage, not its parent, ends the method early.
        if ("garage".equals(usageType.getName())) {
            return;
        }

        // walk up to the top-level usage category
        for (; usageType.hasParentName(); usageType = usageType.getParentName()) {
        }

        // Parts whose root usage is none of these five get no CSV row and no archetype here, but
        // the second pass in processModel may still give them one.
        if (!("residential".equals(usageType.getName()) || "industry".equals(usageType.getName()) || "commercial".equals(usageType.getName()) || "agriculture and forestry".equals(usageType.getName()) || "hospitality".equals(usageType.getName()))) {
            return;
        }

        // The umbrella is centred on the zone geometry, while the neighbour search square uses the
        // part geometry centre.
        Vector3d umbrellaCenter = zone.getGeometry().getCenter();
        List<Polygon> umbrellaPolygons = createUmbrellaPolygons(FACTORY, slices, radius, umbrellaCenter);
        // All slices are congruent triangles, so the first one gives the area of each; for radius
        // 500 and 8 slices that is 0.5 × 500² × sin(45°) ≈ 88,388.
        double sliceArea = umbrellaPolygons.get(0).getArea();

        Double measuredHeight = part.getAttribute(BuildingPartAttribute.MEASURED_HEIGHT);
        String buildingType = part.getAttribute(BuildingPartAttribute.BUILDING_TYPE);
        boolean isFlatRoof = zone.getRoofType() == RoofType.FLAT;

        int numberOfHouseholds = zone.getNumberOfHouseholds();
        int numberOfOccupants = zone.getNumberOfOccupants();

        // Households and occupants count only for residential parts, so the QA1 to QA4 household
        // tests never see non-zero values from other usages.
        if (!"residential".equals(usageType.getName())) {
            numberOfHouseholds = 0;
            numberOfOccupants = 0;
        }

        Double footprintArea = zone.getFootprintArea();
        Double grossVolume = zone.getGrossVolume();
        Integer storeysAboveGround = zone.getStoreysAboveGround();

        // Maps a root usage name to one share per slice; slices where that usage has no neighbour
        // keep the default 0.
        Map<String, double[]> usageToSliceAreasMap = new HashMap<>();

        List<WeldaNorBuildingPart> neighborhood = getNeighborhood(tree, part, radius);
        for (int i = 0; i < umbrellaPolygons.size(); i++) {
            Polygon slice = umbrellaPolygons.get(i);
            Map<UsageZoneName, Double> typeToAreaMap = new HashMap<>();
            for (WeldaNorBuildingPart neighbor : neighborhood) {
                // Each neighbour found in the search square adds its weighted footprint to at most
                // one slice, the slice whose triangle holds its centre.
                addSliceAreaByCenter(centers, sliceArea, slice, typeToAreaMap, neighbor);
            }

            // The loop index is copied to an effectively final local so the lambda below can use
            // it.
            int index = i;
            typeToAreaMap.forEach((n, a) -> {
                usageToSliceAreasMap.compute(n.getName(), (name, areas) -> {

                    if (areas == null) {
                        areas = new double[slices];
                    }
                    areas[index] = a;
                    return areas;
                });
            });
        }

        // Serialises the row so that calls from several threads could not interleave fields of
        // different parts in the shared writer.
        synchronized (this) {
            writer.write(part.getGmlId());
            writer.write(SEPARATOR);

            // String concatenation turns a missing height, storey count, type, footprint or volume
            // into the text null rather than throwing.
            writer.write("" + measuredHeight);
            writer.write(SEPARATOR);
            writer.write("" + storeysAboveGround);
            writer.write(SEPARATOR);
            writer.write("" + buildingType);
            writer.write(SEPARATOR);
            writer.write(usageType.getName());
            writer.write(SEPARATOR);
            if (isFlatRoof) {
                writer.write('1');
            } else {
                writer.write('0');
            }
            writer.write(SEPARATOR);

            writer.write("" + numberOfHouseholds);
            writer.write(SEPARATOR);
            writer.write("" + numberOfOccupants);
            writer.write(SEPARATOR);

            writer.write("" + footprintArea);
            writer.write(SEPARATOR);
            writer.write("" + grossVolume);

            // Rows are written before classification, so the in-place merge done by isIndustryQA6
            // does not change the slice values in the CSV.
            double[] residentialSlices = usageToSliceAreasMap.get("residential");
            writeSlices(slices, writer, residentialSlices);

            // Only the industry array is written here; when no industry neighbour exists, a fresh
            // zero array makes writeSlices print zeros.
            double[] industrySlices = usageToSliceAreasMap.getOrDefault("industry", new double[slices]);
            writeSlices(slices, writer, industrySlices);

            writer.write('\n');
        }

        // Order decides overlaps: an RH with 2 households fits QA1 and QA2 and gets QA1. An MFH
        // with 6 households that fails QA5 skips QA3, which needs GMH or RH, and gets QA4. An MFH
        // with exactly 5 households matches none and is left for the second pass.
        if ("residential".equals(usageType.getName())) {

            if (isBuildingQA1(part, buildingType, numberOfHouseholds)) {
                part.setAttribute(ARCHETYPE, Quarterarchetype.QA_1);
                return;
            }

            if (isBuildingQA2(part, buildingType, numberOfHouseholds)) {
                part.setAttribute(ARCHETYPE, Quarterarchetype.QA_2);
                return;
            }

            if (isBuildingQA5(part, buildingType, usageToSliceAreasMap)) {
                part.setAttribute(ARCHETYPE, Quarterarchetype.QA_5);
                return;
            }

            if (isBuildingQA3(part, buildingType, numberOfHouseholds, usageToSliceAreasMap)) {
                part.setAttribute(ARCHETYPE, Quarterarchetype.QA_3);
                return;
            }

            if (isBuildingQA4(part, buildingType, numberOfHouseholds)) {
                part.setAttribute(ARCHETYPE, Quarterarchetype.QA_4);
                return;
            }

        } else if ("industry".equals(usageType.getName()) || "commercial".equals(usageType.getName())) {
            // QA5 is tried first, so a part passing both it and the QA6 test gets QA5.
            if (isIndustryQA5(part, usageToSliceAreasMap)) {
                part.setAttribute(ARCHETYPE, Quarterarchetype.QA_5);
                return;
            }

            if (isIndustryQA6(part, usageToSliceAreasMap)) {
                part.setAttribute(ARCHETYPE, Quarterarchetype.QA_6);
                return;
            }

            if (isIndustryQA7(part, usageToSliceAreasMap)) {
                part.setAttribute(ARCHETYPE, Quarterarchetype.QA_7);
                return;
            }
        }
    }

    /**
     * True when neighbours are almost without residential use, for example when residential shares
     * average below 0.02 or there is no residential neighbour at all.
     */
    private boolean isIndustryQA7(WeldaNorBuildingPart part, Map<String, double[]> usageToSliceAreasMap) {
        double[] residentialSlices = usageToSliceAreasMap.get("residential");

        double residentialAverage = getAverage(residentialSlices);

        return residentialAverage < 0.02;
    }

    /**
     * Commercial shares are added into the industry array held in the caller's map, so the array
     * changes in place. Without industry neighbours the commercial array is used as it is, and
     * with neither both averages are 0.
     */
    private boolean isIndustryQA6(WeldaNorBuildingPart part, Map<String, double[]> usageToSliceAreasMap) {
        double[] residentialSlices = usageToSliceAreasMap.get("residential");
        double[] commercialSlices = usageToSliceAreasMap.get("commercial");
        double[] industrySlices = usageToSliceAreasMap.get("industry");

        // All arrays in the map have the slice count as their length, so mergeSum's length check
        // holds here.
        if (industrySlices == null) {
            industrySlices = commercialSlices;
        } else {
            mergeSum(industrySlices, commercialSlices);
        }

        double residentialAverage = getAverage(residentialSlices);
        double industryAverage = getAverage(industrySlices);

        return residentialAverage > 0.1 && industryAverage > 0.1;
    }

    /**
     * Same share test as isBuildingQA5 but without a building type condition, for industry and
     * commercial parts.
     */
    private boolean isIndustryQA5(WeldaNorBuildingPart part, Map<String, double[]> usageToSliceAreasMap) {
        double[] residentialSlices = usageToSliceAreasMap.get("residential");
        double[] commercialSlices = usageToSliceAreasMap.get("commercial");
        double[] industrySlices = usageToSliceAreasMap.get("industry");

        double residentialAverage = getAverage(residentialSlices);
        double commercialAverage = getAverage(commercialSlices);
        double industryAverage = getAverage(industrySlices);

        return residentialAverage > QA5_RESIDENTIAL_AVERAGE && commercialAverage > QA5_COMMERCIAL_AVERAGE && industryAverage < QA5_MAX_INDUSTRY_AVERAGE;
    }

    private boolean isBuildingQA5(WeldaNorBuildingPart part, String buildingType, Map<String, double[]> usageToSliceAreasMap) {
        double[] residentialSlices = usageToSliceAreasMap.get("residential");
        double[] commercialSlices = usageToSliceAreasMap.get("commercial");
        double[] industrySlices = usageToSliceAreasMap.get("industry");

        double residentialAverage = getAverage(residentialSlices);
        double commercialAverage = getAverage(commercialSlices);
        double industryAverage = getAverage(industrySlices);

        // Requires a multi-unit type, both residential and commercial shares averaging above 0.20,
        // and industry shares averaging below 0.05.
        return ("GMH".equals(buildingType) || "RH".equals(buildingType) || "MFH".equals(buildingType)) && residentialAverage > QA5_RESIDENTIAL_AVERAGE && commercialAverage > QA5_COMMERCIAL_AVERAGE && industryAverage < QA5_MAX_INDUSTRY_AVERAGE;
    }

    private boolean isBuildingQA4(WeldaNorBuildingPart part, String buildingType, int numberOfHouseholds) {
        // Reached only after QA1, QA2, QA5 and QA3 failed, so an RH here already has more than 4
        // households.
        return ("GMH".equals(buildingType) || "RH".equals(buildingType) || "MFH".equals(buildingType)) && numberOfHouseholds > 5;
    }

    private boolean isBuildingQA3(WeldaNorBuildingPart part, String buildingType, int numberOfHouseholds, Map<String, double[]> usageToSliceAreasMap) {
        double[] residentialSlices = usageToSliceAreasMap.get("residential");

        double residentialAverage = getAverage(residentialSlices);
        // The household count and the part are passed in but not read; only type and mean
        // residential share decide.
        return ("GMH".equals(buildingType) || "RH".equals(buildingType)) && residentialAverage > 0.15;
    }

    /**
     * Mean over all slices, empty ones included; for example, shares of 0.4 in one slice and 0 in
     * seven give 0.05.
     */
    private double getAverage(double[] residentialSlices) {
        // no slice data means no area of this usage in the neighborhood
        if (residentialSlices == null || residentialSlices.length == 0) {
            return 0.0;
        }
        double sum = 0.0;
        for (int i = 0; i < residentialSlices.length; i++) {
            sum += residentialSlices[i];
        }

        return sum / residentialSlices.length;
    }

    private boolean isBuildingQA2(WeldaNorBuildingPart part, String buildingType, int numberOfHouseholds) {
        // RH with at most 2 households is caught earlier by QA1, so in practice this matches RH
        // with 3 or 4 and MFH with up to 4.
        return ("MFH".equals(buildingType) || "RH".equals(buildingType)) && numberOfHouseholds <= 4;
    }

    private boolean isBuildingQA1(WeldaNorBuildingPart part, String buildingType, int numberOfHouseholds) {

        // A detached type is QA1 whatever its household count.
        if ("EFH".equals(buildingType)) {
            return true;
        }
        if ("RH".equals(buildingType) && numberOfHouseholds <= 2) {
            return true;
        }
        return false;
    }

    private void addSliceAreaByCenter( Map<WeldaNorBuildingPart, Point> centers,  double sliceArea, Polygon slice, Map<UsageZoneName, Double> typeToAreaMap, WeldaNorBuildingPart neighbor) {
        Point center = centers.get(neighbor);

        // JTS contains is false for a point on the polygon boundary, so a centre lying exactly on
        // a shared slice edge or at the apex counts in no slice.
        if (slice.contains(center)) {
            try {
                Zone neighborZone = neighbor.getZones().get(0);
                double footprint = neighborZone.getFootprintArea();

                UsageZones neighborUsageZones = neighborZone.getAttribute(UsageZone.USAGE_ZONES);
                UsageZone neighborPrimaryZone = neighborUsageZones.get(0);

                UsageZoneName neighborUsageType = neighborPrimaryZone.getUsageType();
                // Neighbours are grouped by root usage, the same level at which handleBuildingPart
                // chooses the part's own category.
                for (; neighborUsageType.hasParentName(); neighborUsageType = neighborUsageType.getParentName()) {
                }

                typeToAreaMap.compute(neighborUsageType, (n, a) -> {
                    if (a == null) {
                        // The share is the footprint divided by three quarters of the slice area;
                        // a 663 m² footprint in an 88,388 m² slice gives 663 / 66,291 ≈ 0.01, and
                        // shares in one slice can sum above 1.
                        a = footprint / (sliceArea * .75);
                    } else {
                        a += footprint / (sliceArea * .75);
                    }
                    return a;
                });
            } catch (Exception e) {
            }
        }
    }

    private boolean doesSliceContainCenter(int i, Point center, Vector3d umbrellaCenter) {
        double centerX = umbrellaCenter.getX();
        double centerY = umbrellaCenter.getY();

        double pointX = center.getX();
        double pointY = center.getY();

        double dx = pointX - centerX;
        double dy = pointY - centerY;

        double angle = Math.atan2(dy, dx);

        if (angle < 0) {
            angle += 2 * Math.PI; // Ensure the angle is in [0, 2*pi)
        }

        double sliceAngle = Math.PI / 4; // (360 degrees / 8)
        int sliceIndex = (int) (angle / sliceAngle);

        return i == sliceIndex;
    }

    private List<WeldaNorBuildingPart> getNeighborhood(KdTree tree, WeldaNorBuildingPart part, double radius) {
        Envelope env = getEnvelopeForBuilding(part, radius);

        // The query is a square, not a circle, so it also returns parts in the corners that lie
        // outside every slice; addSliceAreaByCenter filters those by slice containment.
        List<KdNode> query = tree.query(env);

        return query.stream().map(node -> (WeldaNorBuildingPart) node.getData()).toList();
    }

    private Envelope getEnvelopeForBuilding(WeldaNorBuildingPart part, double radius) {
        Vector3d center = part.getGeometry().getCenter();

        // Radius 500 gives a square 1,060 units wide; radius 100 in the second pass gives 260.
        radius += 30.0;

        Coordinate lowerPoint = new Coordinate(center.getX() - radius, center.getY() - radius);
        Coordinate higherPoint = new Coordinate(center.getX() + radius, center.getY() + radius);

        return new Envelope(lowerPoint, higherPoint);
    }

    private void writeSlices(int numberOfSlices, BufferedWriter writer, double[] slices) throws IOException {
        // A missing array is written as zeros so every row keeps the same number of columns as the
        // header.
        if (slices == null) {
            for (int i = 0; i < numberOfSlices; i++) {
                writer.write(SEPARATOR);
                writer.write('0');
            }
        } else {
            for (int i = 0; i < numberOfSlices; i++) {
                // Locale.US forces a decimal point whatever the default locale; %f prints six
                // decimals, so 0.05 becomes ;0.050000.
                writer.write(String.format(Locale.US, "%s%f", SEPARATOR, slices[i]));
            }
        }
    }

    /**
     * Adds source into target element by element in place; a null source leaves target as it is.
     */
    private void mergeSum(double[] target, double[] source) {
        if (source == null) {
            return;
        }
        // Ensure both arrays are of the same length
        if (target.length != source.length) {
            throw new IllegalArgumentException("Arrays must be of equal length.");
        }

        for (int i = 0; i < target.length; i++) {
            target[i] += source[i];
        }
    }

    private Polygon createJtsPoly(de.pelvera.stuttgart.weldanor2.datastructure.Polygon poly, Geometry geometry) {
        LinearRing exteriorRing = poly.getExteriorLinearRing();
        org.locationtech.jts.geom.LinearRing exteriorRingJts = createJtsRing(exteriorRing, geometry);

        List<LinearRing> interiorRings = poly.getInteriorRings();

        if (interiorRings.isEmpty()) {
            return FACTORY.createPolygon(exteriorRingJts);
        }

        org.locationtech.jts.geom.LinearRing[] interiorRingsJts = new org.locationtech.jts.geom.LinearRing[interiorRings.size()];

        for (int i = 0; i < interiorRingsJts.length; i++) {
            LinearRing interiorRing = interiorRings.get(i);
            interiorRingsJts[i] = createJtsRing(interiorRing, geometry);
        }

        return FACTORY.createPolygon(exteriorRingJts, interiorRingsJts);
    }

    private org.locationtech.jts.geom.LinearRing createJtsRing(LinearRing ring, Geometry geometry) {
        List<Integer> vertexIds = ring.getVertexIds();
        Coordinate[] coordinates = new Coordinate[vertexIds.size()];

        Map<Integer, Vertex> vertexTable = geometry.getVertexTable();

        for (int i = 0; i < ring.getVertexIds().size() - 1; i++) {
            Integer vertexId = vertexIds.get(i);
            Vertex vertex = vertexTable.get(vertexId);
            double[] coordinatesArray = vertex.getCoordinatesArray();

            coordinates[i] = new Coordinate(coordinatesArray[0], coordinatesArray[1]);
        }

        coordinates[coordinates.length - 1] = coordinates[0];

        return FACTORY.createLinearRing(coordinates);
    }

    /**
     * Slice i runs counter-clockwise from angle i·2π/n to (i+1)·2π/n measured from the positive x
     * axis. Each slice is a triangle with its apex at the centre, so the circular segment beyond
     * each chord lies in no slice; with n = 8, slice 0 covers 0° to 45°.
     */
    private List<org.locationtech.jts.geom.Polygon> createUmbrellaPolygons(GeometryFactory factory, int slices, double radius, Vector3d center) {
        List<org.locationtech.jts.geom.Polygon> polygons = new ArrayList<>();
        double angleIncrement = 2 * Math.PI / slices;

        for (int i = 0; i < slices; i++) {
            double angle1 = i * angleIncrement;
            double angle2 = (i + 1) * angleIncrement;

            Coordinate centerCoord = new Coordinate(center.getX(), center.getY());
            Coordinate edge1 = new Coordinate(center.getX() + radius * Math.cos(angle1), center.getY() + radius * Math.sin(angle1));
            Coordinate edge2 = new Coordinate(center.getX() + radius * Math.cos(angle2), center.getY() + radius * Math.sin(angle2));

            // The first coordinate is repeated at the end because JTS requires a closed ring.
            Coordinate[] coords = new Coordinate[]{centerCoord, edge1, edge2, centerCoord}; // Closing ring
            org.locationtech.jts.geom.LinearRing ring = factory.createLinearRing(coords);
            org.locationtech.jts.geom.Polygon triangle = factory.createPolygon(ring, null);
            polygons.add(triangle);
        }
        return polygons;
    }

    @Override
    public Requirements getRequirementsFor(WeldaNorModel entity) {
        // The step declares no prerequisites, yet handleBuildingPart reads usage zones, footprints
        // and households that must already be on the zones.
        return Requirements.none();
    }

    private void processModel(WeldaNorModel model) throws IOException, WorkflowStepException, InterruptedException {
        KdTree tree = createKdTree(model);

        // Centres are precomputed once as JTS points, because every slice test for every part
        // looks them up again.
        Map<WeldaNorBuildingPart, Point> centers = new HashMap<>();
        for (WeldaNorBuilding b : model.getWeldaNorBuildings()) {
            for (WeldaNorBuildingPart part : b.getWeldaNorBuildingParts()) {
                Geometry geometry = part.getGeometry();

                Vector3d center = geometry.getCenter();
                Point centerPoint = FACTORY.createPoint(new Coordinate(center.getX(), center.getY()));
                centers.put(part, centerPoint);
            }
        }

        // The file is named after the model's city and is created or truncated, so a rerun for the
        // same city replaces the earlier output.
        Path outputFile = tempFolder.resolve(model.getCityName() + "_data.csv");

        Map<String, WeldaNorBuildingPart> partMap = new HashMap<>();

        try (BufferedWriter writer = Files.newBufferedWriter(outputFile, StandardOpenOption.CREATE, StandardOpenOption.TRUNCATE_EXISTING)) {

            // Ten attribute columns followed by eight residential and eight industry slice
            // columns, matching the fields and the two writeSlices calls per row.
            writer.write("gmlId;height;storeys;type;usage;flat roof;households;occupants;footprint;volume;");
            writer.write("residential_slice1;residential_slice2;residential_slice3;residential_slice4;residential_slice5;residential_slice6;residential_slice7;residential_slice8;");
            writer.write("industry_commercial_slice1;industry_commercial_slice2;industry_commercial_slice3;industry_commercial_slice4;industry_commercial_slice5;industry_commercial_slice6;industry_commercial_slice7;industry_commercial_slice8");
            writer.write('\n');

            // Must match the header's eight slice columns per usage; writeSlices and the array
            // sizes follow this value.
            int slices = 8;
            model.getWeldaNorBuildings().stream().forEach(b -> {

                for (WeldaNorBuildingPart part : b.getWeldaNorBuildingParts()) {
                    // The lambda cannot throw checked exceptions, so writer I/O errors are caught
                    // here too; a failing part is logged and the loop continues. A row may already
                    // be written when classification throws.
                    try {
                        handleBuildingPart(writer, tree, RADIUS, slices, part, centers);

                        partMap.put(part.getGmlId(), part);
                    } catch (Exception e) {
                        System.out.println("Failed: " + part.getGmlId() + ", Reason: " + e.getMessage());
                    }
                }
            });
            writer.flush();
        } catch (IOException ex) {
            throw new WorkflowStepException(ex);
        }

        // parts without an archetype take the most frequent one of their neighborhood
        for (WeldaNorBuilding b : model.getWeldaNorBuildings()) {
            for (WeldaNorBuildingPart part : b.getWeldaNorBuildingParts()) {
                if (part.getAttribute(ARCHETYPE) != null) {
                    continue;
                }

                // Parts assigned earlier in this same pass count for later ones, so the result
                // depends on the order of buildings and parts.
                List<WeldaNorBuildingPart> neighborhood = getNeighborhood(tree, part, 100.0);
                Map<Quarterarchetype, Long> counts = neighborhood.stream()
                        .filter(p -> p.getAttribute(ARCHETYPE) != null)
                        .collect(Collectors.groupingBy(p -> p.getAttribute(ARCHETYPE),
                                Collectors.counting()));

                // Ties are broken by the iteration order of the HashMap counts, which is not
                // fixed, so tied neighbourhoods can give different archetypes between runs.
                Quarterarchetype mostUsedArchetype = counts.entrySet().stream()
                        .max(Map.Entry.comparingByValue())
                        .map(Map.Entry::getKey)
                        .orElse(null);

                // A part with no classified part in its 260-wide square keeps no archetype.
                if (mostUsedArchetype == null) {
                    continue;
                }
                part.setAttribute(ARCHETYPE, mostUsedArchetype);
            }
        }
    }

    private KdTree createKdTree(WeldaNorModel model) {
        KdTree tree = new KdTree();

        for (WeldaNorBuilding b : model.getWeldaNorBuildings()) {
            for (WeldaNorBuildingPart part : b.getWeldaNorBuildingParts()) {
                Vector3d center = part.getGeometry().getCenter();
                Coordinate c = new Coordinate(center.getX(), center.getY());

                // With the default zero tolerance, JTS merges an exactly repeated coordinate into
                // the existing node and keeps that node's data, so a part sharing its centre with
                // an earlier part is not returned by queries.
                tree.insert(c, part);
            }
        }
        return tree;
    }

    @Override
    protected void process(WeldaNorModel model) throws WorkflowStepException {
        try {
            // IOException and InterruptedException are wrapped so the workflow receives only
            // WorkflowStepException.
            processModel(model);
        } catch (IOException | InterruptedException ex) {
            throw new WorkflowStepException(ex);
        }
    }

}
