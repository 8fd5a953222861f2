/*
 * Builds a district heating network for a model area and writes it out as a gnuplot image and a
 * STANET CSV. generate() runs the steps in a fixed order over shared fields. Road segments from
 * OpenStreetMap fill districtGraph and pipeCosts. Buildings with heat demand are attached to their
 * closest road point, splitting roads with substations where needed, and a power plant node is
 * added. Prim's algorithm then links every node whose kW is zero using cost-weighted distances,
 * shortest paths from the plant size the pipes and decide which edges stay, and isolated nodes are
 * dropped. The bounds xMin to yMax, collected during building import, frame the plot.
 */
package eu.weldanor.districtgraph;

import de.pelvera.stuttgart.weldanor2.datastructure.CrsUnit;
import de.pelvera.stuttgart.weldanor2.datastructure.Location;
import de.pelvera.stuttgart.weldanor2.math.Vector3d;
import de.pelvera.stuttgart.weldanor2.simulation.plugins.gnuplot.GnuplotRunner;
import de.pelvera.stuttgart.weldanor2.simulation.plugins.stanet.CSVStanetModel;
import de.pelvera.stuttgart.weldanor2.simulation.plugins.stanet.StanetSimulationRunner;
import de.pelvera.stuttgart.weldanor2.utility.CoordinateTransformer;
import de.pelvera.stuttgart.weldanor2.utility.GeoUtils;

import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.time.Duration;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.jgrapht.Graphs;
import org.jgrapht.alg.DijkstraShortestPath;
import org.jgrapht.graph.SimpleDirectedWeightedGraph;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Single-use pipeline object: each step stores its output in fields that the next step reads, so
 * the private steps only make sense in the order generate() calls them.
 */
public class AutomaticDistrictHeating {
    private static final String DONE = "  Done";
    private static final Logger logger = LoggerFactory.getLogger(AutomaticDistrictHeating.class);

    /**
     * Holds road nodes, substations, buildings and the plant; edges are Pipe objects whose weight
     * is set when Graphs.addEdge adds them.
     */
    private SimpleDirectedWeightedGraph<Node, Pipe> districtGraph;
    /**
     * Created at the end of building import; it is the source of every shortest path when sizing
     * pipes, and it supplies the capacity and mass flow shown in the plot title.
     */
    private PowerPlantNode powerPlant;

    /**
     * Costfactor for a pipe running along an existing road (does not count road OSMs overlaid on buildings)
     */
    private float pipeCostAlongRoad;

    /**
     * Costfactor for a pipe not running along an existing road		
     * should be higher for pipe in undeveloped areas.
     */
    private float pipeCostNotAlongRoad;

    /**
     * Costfactor for a pipe crossing a building or longer than the maximum pipe length.
     */
    private float pipeCostCrossingBuilding;
	
    /**
     * A candidate pipe longer than this is charged pipeCostCrossingBuilding, just like one that
     * crosses a building.
     */
    private static final float MAX_PIPE_LENGTH = 200; //meters
    /**
     * These start at opposite extremes so the first tracked point replaces both bounds; only
     * candidate building connection points and the plant position update them.
     */
    private Double xMin = Double.MAX_VALUE, xMax = -Double.MAX_VALUE, yMin = Double.MAX_VALUE, yMax = -Double.MAX_VALUE;
    /**
     * osmCache holds the downloaded raw OSM files and the extracted street files; outputPath
     * receives the PNG and the STANET CSV.
     */
    private Path osmCache;
    private Path outputPath;
    private Integer supplyTemperature;
    private Float supplyPressure;
    private Float returnPressure;
    private Integer returnTemperature; //C
	
    /**
     * Heat demand per building id; buildings with no entry, or with 1.0 or less, get no node.
     */
    private Map<String, Double> nominalPowerById;
	
    private String results;
    private boolean withStanetSimulation;
    private String powerPlantLongitude;
    private String powerPlantLatitude;
    /**
     * Cost factor per road segment; filled from the street file and changed while buildings are
     * attached, when a split segment is replaced by its two halves.
     */
    private Map<Road, Float> pipeCosts;
    /**
     * Building outlines by id, used for connection points, for the building-crossing test in
     * weightedDistance and for drawing outlines in the plot.
     */
    private Map<String, List<Line2D>> buildingContours;
    private String modelName;
    private Location location;

    /**
     * Negative, so subtracting it raises a height by one and adding it lowers a height by one.
     */
    private static final double PIPE_DEPTH = -1.0; //m
    /**
     * Pixel size of the PNG written by gnuplot.
     */
    private static final int PNG_WIDTH = 6000;
    private static final int PNG_HEIGHT = 4000;

    /**
     * Only stores the parameters; nothing is computed until generate() or getResults() is called.
     * The three cost factors are unboxed into float fields, so passing null for any of them throws
     * NullPointerException here.
     */
    public AutomaticDistrictHeating(Map<String, List<Line2D>> buildingContours, Map<String, Double> nominalPowerById,
                                    String modelName, Location location,
                                    Path globalCachePath, Path outputPath, boolean withStanetSimulation,
                                    Integer supplyTemperature, Integer returnTemperature, Float supplyPressure, Float returnPressure,
                                    String powerPlantLongitude, String powerPlantLatitude,
                                    Float pipeCostAlongRoad, Float pipeCostNotAlongRoad, Float pipeCostCrossingBuilding) {
        // Spaces become underscores because the name is part of the PNG, CSV and STA file names,
        // and the PNG path is quoted inside the gnuplot script.
        this.modelName = modelName.replace(" ", "_");
        this.location = location;
        this.buildingContours = buildingContours;
        this.osmCache = globalCachePath;
        this.outputPath = outputPath;
        this.supplyPressure = supplyPressure;
        this.supplyTemperature = supplyTemperature;
        this.returnPressure = returnPressure;
        this.returnTemperature = returnTemperature;
        this.nominalPowerById = nominalPowerById;
        this.withStanetSimulation = withStanetSimulation;
        this.powerPlantLongitude = powerPlantLongitude;
        this.powerPlantLatitude = powerPlantLatitude;
        this.pipeCostAlongRoad = pipeCostAlongRoad;
        this.pipeCostNotAlongRoad = pipeCostNotAlongRoad;
        this.pipeCostCrossingBuilding = pipeCostCrossingBuilding;
    }

    /**
     * The steps depend on each other in this order: roads must exist before buildings can be
     * attached, the plant must exist before pipe sizing, and the graph is pruned before it is
     * plotted and exported. If any step throws, results stays unset.
     */
    public void generate() throws IOException, SAXException, ParserConfigurationException {
        Instant start = Instant.now();
        // Passing the edge class lets the graph create Pipe edges itself when Graphs.addEdge is
        // given only a weight.
        districtGraph = new SimpleDirectedWeightedGraph<>(Pipe.class);

        // Maps longitude and latitude into the model's coordinate system; importOSMNodes uses its
        // inverse to turn the model corners into a WGS84 bounding box.
        CoordinateTransformer fromWgsTransformer = CoordinateTransformer
                .from(GeoUtils.WGS84)
                .to(GeoUtils.crsFromSrsName(location.getCoordinateReferenceSystemName()));

        // Must run first, because building import projects every building onto the roads in
        // pipeCosts.
        pipeCosts = importOSMNodes(fromWgsTransformer);
        importBuildingsAndConnectToSubstations(fromWgsTransformer);
        findOptimumTree();
        calculatePipeDimensions();
        removeUnusedNodes();
        displayGraph();
        Path stanetCSV = exportSTANETcsv();
        // Without simulation the CSV is still written, and results only reports that no simulation
        // ran.
        if (withStanetSimulation) {
            results = launchSTANET(stanetCSV);
        } else {
            results = "Network has been created witouth STANET simulation.";
        }
        logger.info("Duration : {}", Duration.between(start, Instant.now()));
    }
	
    /**
     * Attaches each building with demand to the nearest road point and creates the plant. For
     * every building, each candidate point on its outline is projected onto every road segment,
     * and the closest pair decides both the building node position and where it joins the network.
     * The plant goes to the given coordinates when both parse as plain decimals, otherwise to the
     * demand-weighted centroid of the building nodes. Throws IllegalArgumentException when no
     * building qualifies.
     */
    private void importBuildingsAndConnectToSubstations(CoordinateTransformer fromWgsTransformer) {
        logger.info("Import buildings");
        // Running sums of coordinates weighted by kW and of kW itself, used for the centroid and
        // the plant's total demand.
        double xSum = 0, ySum = 0, zSum = 0, kWSum = 0;
        int id = 1;
        Double xCoords = null;
        Double yCoords = null;
        
        //Force Center to GPS poistion of P. plant if defined
        if (this.powerPlantLatitude != null && this.powerPlantLatitude.trim().matches("[+-]?\\d+(\\.\\d+)?")
                && this.powerPlantLongitude != null && this.powerPlantLongitude.trim().matches("[+-]?\\d+(\\.\\d+)?")) {
            // The regex accepts an optional sign, digits and an optional fraction, so inputs such
            // as "1e3", ".5" or blank fall back to the centroid.
            Float lat = Float.valueOf(this.powerPlantLatitude);
            Float lon = Float.valueOf(this.powerPlantLongitude);
            Vector3d src = new Vector3d(lon.floatValue(), lat.floatValue(), 0.0);
            Vector3d dst = fromWgsTransformer.transform(src);
            xCoords = dst.getX();
            yCoords = dst.getY();
            // Resetting the bounds to the plant keeps it inside the plotted area even when all
            // buildings lie to one side.
            xMin = xCoords;
            xMax = xCoords;
            yMin = yCoords;
            yMax = yCoords;
        }
        
        // Buildings are handled in the map's iteration order, which decides the building ids and
        // which substations already exist when later buildings search for the closest road.
        for (Map.Entry<String, List<Line2D>> buildingIdAndContour : buildingContours.entrySet()) {
            String buildingId = buildingIdAndContour.getKey();
            List<Line2D> buildingContour = buildingIdAndContour.getValue();
            Double kW = nominalPowerById.get(buildingId); //Nennleistung
            
            // Ignore buildings with small heat demand.
            if (kW != null && kW > 1.0 && !buildingContour.isEmpty()) {
                // nbx and nby receive the chosen connection point and cx and cy the matching point
                // on the road; minDist stays a squared distance until the edge is added.
                double nbx = 0, nby = 0;
                double minDist = Double.MAX_VALUE;
                double nbz = 0;
                // With nbz at zero this gives 1.0, so the substation height computed below works
                // out to 0.0.
                double bz = nbz - PIPE_DEPTH;
                double cx = 0, cy = 0;
                Road nearestRoad = null;
                double nearestU = 0;

                // Candidate points lie at 20%, 50% and 80% along each outline edge, so a building
                // with 4 edges is tested at 12 points against every road.
                for (Point2D possibleConnection : getPossibleConnectionPoints(buildingContour)) {
                    double bx = possibleConnection.getX(), by = possibleConnection.getY();

                    //Track max coordinates for infographic
                    if (bx < xMin) xMin = bx;
                    if (bx > xMax) xMax = bx;
                    if (by < yMin) yMin = by;
                    if (by > yMax) yMax = by;

                    // This includes the half-segments that substations created for buildings
                    // handled earlier, because pipeCosts is updated after each building.
                    for (Road road : pipeCosts.keySet()) {
                        RoadNode n1 = (RoadNode) road.n1;
                        RoadNode n2 = (RoadNode) road.n2;
                        double x1 = n1.x;
                        double x2 = n2.x;
                        double y1 = n1.y;
                        double y2 = n2.y;
                        double px = x2 - x1;
                        double py = y2 - y1;
                        double something = px * px + py * py;
                        // Projection parameter of the point on the line through n1 and n2, divided
                        // by the squared segment length held in something. For example, n1 at
                        // (0,0), n2 at (10,0) and a point at (4,3) give px 10, py 0, something 100
                        // and u 0.4. If n1 and n2 coincide, something and the numerator are both
                        // zero, so u is NaN, dist2 is NaN and that segment is never chosen.
                        double u = ((bx - x1) * (px) + (by - y1) * (py)) / something;
                        // Clamping to [0,1] keeps the closest point on the segment itself; a u of
                        // 1.4 would fall beyond n2, so n2 is used instead.
                        if (u > 1) {
                            u = 1;
                        } else if (u < 0) {
                            u = 0;
                        }

                        double x = x1 + u * px;
                        double y = y1 + u * py;
                        // The squared distance is enough for comparing candidates; the example
                        // above gives the closest point (4,0) and a dist2 of 9.
                        double dist2 = (x - bx) * (x - bx) + (y - by) * (y - by);

                        // The strict less-than keeps the first of several equally close
                        // candidates.
                        if (dist2 < minDist) {
                            //Closest point and nearest road found
                            nearestU = u;
                            nearestRoad = road;
                            minDist = dist2;
                            cx = x;
                            cy = y;
                            //This point is the best connection of it's corner ground point.
                            //This will be the coordinates of the building node:
                            nbx = bx;
                            nby = by;
                        }
                    }
                }

                //Create building node and connect to ground
                BuildingNode buildingNode = new BuildingNode(buildingId, id++, nbx, nby, bz, kW, supplyTemperature, returnTemperature);
                districtGraph.addVertex(buildingNode);
                // This check only runs when assertions are enabled; with an empty pipeCosts,
                // nearestRoad stays null and the next line throws NullPointerException.
                assert nearestRoad != null;
                RoadNode n1 = (RoadNode) nearestRoad.n1;
                RoadNode n2 = (RoadNode) nearestRoad.n2;

                // if we are close to an extremity, directly connect the building node to this extremity
                if (nearestU < 0.01) {
                    // A connection within 1% of either end reuses that road node instead of
                    // creating a substation almost on top of it. The edge weight is the straight
                    // distance sqrt(minDist), with no cost factor.
                    Graphs.addEdge(districtGraph, n1, buildingNode, Math.sqrt(minDist));
                } else if (nearestU > 0.99) {
                    Graphs.addEdge(districtGraph, n2, buildingNode, Math.sqrt(minDist));
                } else {
                    // we are in the middle of the road, we need to create a new substation intersection
                    SubStation subStation = new SubStation("sub_" + buildingNode.name, 500000 + buildingNode.id, cx, cy, bz + PIPE_DEPTH);
                    //Recycle pipe costs
                    pipeCosts.put(new Road(n1, subStation), pipeCosts.get(nearestRoad));
                    // Both halves inherit the cost factor of the split segment. The original
                    // segment is removed, so later buildings and weightedDistance see only the
                    // halves. No edges to n1 or n2 are added here.
                    pipeCosts.put(new Road(subStation, n2), pipeCosts.get(nearestRoad));
                    pipeCosts.remove(nearestRoad);
                    // The substation id is 500000 plus the building's id, so building 7 gives
                    // 500007. This keeps substation ids apart from building ids, which count from
                    // 1, and from road ids, which start at 1000001, as long as there are fewer
                    // than 500000 buildings.
                    districtGraph.addVertex(subStation);
                    // Directed from the substation to the building, like the end-node connections
                    // above.
                    Graphs.addEdge(districtGraph, subStation, buildingNode, Math.sqrt(minDist));
                }
                
                // Only buildings that got a node add to these sums, so the centroid and the
                // plant's demand cover exactly the connected buildings.
                kWSum += kW;
                xSum += nbx * kW;
                ySum += nby * kW;
                zSum += bz * kW;
            }
        }

        // Also reached when every building has a kW of 1.0 or less, no kW entry, or an empty
        // outline.
        if (kWSum < 0.00001) {
            logger.error("No building with heat demand has been found.");
            throw new IllegalArgumentException("No building with heat demand has been found.");
        }
        
        // For example, buildings at x 0 with 10 kW and at x 30 with 20 kW give (0·10 + 30·20) / 30
        // = 20.
        if(xCoords == null) {
            //No user defined coords, center is set to weigthed average (ie center of gravity)
            xCoords = (double) xSum / kWSum;
            yCoords = (double) ySum / kWSum;
        }

        // The plant's z is always the demand-weighted mean of the building z values, even when its
        // x and y come from user coordinates; kWSum is passed as its demand figure.
        powerPlant = new PowerPlantNode("Powerplant", 0, xCoords, yCoords, zSum / kWSum,
                kWSum, supplyTemperature, returnTemperature, supplyPressure, returnPressure);
        districtGraph.addVertex(powerPlant);
        logger.info(DONE);
    }

    /**
     * Gives three points per outline edge; an empty outline yields an empty list, and the caller
     * already skips such buildings.
     */
    private List<Point2D> getPossibleConnectionPoints(List<Line2D> buildingContour) {
        List<Point2D> possibleConnections = new ArrayList<>();
        for (Line2D line : buildingContour) {
            possibleConnections.add(xyMiddlePoint(line.getP1(), line.getP2(), 0.2));
            possibleConnections.add(xyMiddlePoint(line.getP1(), line.getP2(), 0.5));
            possibleConnections.add(xyMiddlePoint(line.getP1(), line.getP2(), 0.8));
        }
        return possibleConnections;
    }

    // weight = 0 implies this is p2, weigth = 1 implies this is p1
    private Point2D.Double xyMiddlePoint(Point2D p1, Point2D p2, double weight) {
        // Linear interpolation: a weight of 0.2 between (0,0) and (10,0) gives (8,0), which is 80%
        // of the way from p1 to p2.
        return new Point2D.Double(p1.getX() * weight + p2.getX() * (1 - weight),
                        p1.getY() * weight + p2.getY() * (1 - weight));
    }

    /**
     * Encodes a coordinate pair as a token for cache file names. For example, 12.5 and -3.25
     * format as "+12.5" and "-3.25", become "N12.5" and "W3.25", and finally "N12_5__W3_25".
     */
    private static String coordinatesForFilename(double latitude, double longitude) {
        DecimalFormatSymbols symbols = DecimalFormatSymbols.getInstance();
        // A fixed '.' separator keeps the file name independent of the default locale.
        symbols.setDecimalSeparator('.');
        // Separate positive and negative subpatterns force an explicit sign, which the next lines
        // turn into hemisphere letters; at most six fraction digits are kept.
        DecimalFormat df = new DecimalFormat("+#.######;-#.######", symbols);
        String lat = df.format(latitude).replace('-', 'S').replace('+', 'N');
        String lon = df.format(longitude).replace('-', 'W').replace('+', 'E');
        return (lat + "__" + lon).replace('.', '_');
    }

    /**
     * Reads OSM data from the openstreetmap.org API and stores the relevant
     * street data in the local cache directory (if not found locally).
     * 
     * @return Pipecosts for each road
     */
    private Map<Road, Float> importOSMNodes(CoordinateTransformer fromWgsTransformer) throws IOException, SAXException, ParserConfigurationException {
        // Returns a cost factor for every road segment and adds the end nodes of each segment to
        // the graph. The model's bounding box is rounded outward to 0.001 degree. The extracted
        // street file for that box and CRS is built once and then reused from osmCache. Throws
        // IllegalArgumentException when the box is more than 0.5 degree across.
        logger.info("Import roads");
        Map<Road, Float> pipeCosts = new HashMap<>();
        Map<String, Float> pipeCostsByRoadType = new HashMap<>();
        // Calculating area of bounding box for filtering road segments
        Vector3d lowerCorner = fromWgsTransformer.transformInverse(location.getLowerCorner());
        Vector3d upperCorner = fromWgsTransformer.transformInverse(location.getUpperCorner());
        // Rounding outward to 0.001 degree means a lower y of 10.12345 becomes 10.123 and an upper
        // y of 10.12801 becomes 10.129. The box therefore always contains the model, and nearby
        // models share cache files.
        double minLat = Math.floor(lowerCorner.getY() * 1000) / 1000;
        double maxLat = Math.ceil(upperCorner.getY() * 1000) / 1000;
        double minLon = Math.floor(lowerCorner.getX() * 1000) / 1000;
        double maxLon = Math.ceil(upperCorner.getX() * 1000) / 1000;

        // Do not handle areas larger than 0.5° in latitude or longitude
        if (maxLat - minLat > 0.5 || maxLon - minLon > 0.5) {
            logger.error("Area is too large: more than 0.5° in latitude or longitude.");
            throw new IllegalArgumentException("Area is too large: more than 0.5° in latitude or longitude.");
        }

        // build roadFile path and read roads from database if they already exist in cache
        String suffix = coordinatesForFilename(minLat, minLon) + "__" + coordinatesForFilename(maxLat, maxLon);
        // The CRS name is part of the key because the file stores projected coordinates; ':' is
        // replaced because it is not allowed in file names on some systems.
        Path osmDat = osmCache.resolve("streets_" + suffix + "_" + location.getCoordinateReferenceSystemName().replace(":", "_") + ".dat");
        if (!Files.exists(osmDat)) {
            Path osmRaw = osmCache.resolve("raw_region_" + suffix + ".osm");
            // A raw file under 400 bytes is treated like a missing one and downloaded again.
            if(!Files.exists(osmRaw) || Files.size(osmRaw) < 400) {
                downloadOSMRaw(minLat, maxLat, minLon, maxLon, osmRaw);
            }
            extractStreetsFromOSM(osmDat, osmRaw);
        }

        //Read the extracted file and add all road-road connections to graph
        try (BufferedReader br = Files.newBufferedReader(osmDat)) {
            String sCurrentLine;
            String[] values = null;
            // Road node ids start above one million and grow by two per line, so each endpoint
            // gets a new id even when the same OSM node appears on several lines.
            int id = 1000001;
            while ((sCurrentLine = br.readLine()) != null) {
                // Each line holds nine ';'-separated fields, as written by extractStreetsFromOSM:
                // id, x, y and z for each end, then the highway type.
                values = sCurrentLine.trim().split(";");

                String roadType = values[8];

                // Names carry the OSM node id after an "osm" prefix. Whether two lines sharing an
                // OSM node produce one vertex depends on Node equality, since addVertex ignores a
                // vertex that is already present.
                Node rn1 = new RoadNode("osm"+values[0], id++, Double.valueOf(values[1]), Double.valueOf(values[2]), Double.valueOf(values[3]));
                districtGraph.addVertex(rn1);//adding Nodes to Graph
                Node rn2 = new RoadNode("osm"+values[4], id++, Double.valueOf(values[5]), Double.valueOf(values[6]), Double.valueOf(values[7]));
                districtGraph.addVertex(rn2);//adding Nodes to Graph
                float pipeCost;
                // Road types without an entry fall back to pipeCostAlongRoad.
                if (pipeCostsByRoadType.containsKey(roadType)) {
                        pipeCost = pipeCostsByRoadType.get(roadType);
                } else {
                        pipeCost = pipeCostAlongRoad;
                }
                pipeCosts.put(new Road(rn1, rn2), pipeCost);
            }
        }
        logger.info(DONE);
        return pipeCosts;
    }

    /**
     * Read the raw OSM file and extract all streets for {@link BuildingNode}
     * connections. Transform from WGS84 to the model CRS and write the
     * resulting {@link RoadNode}s to the output file.
     *
     * @param osmDat the output path for the extracted street data
     * @param osmRaw the raw OSM file that we read
     */
    private void extractStreetsFromOSM(Path osmDat, Path osmRaw) throws ParserConfigurationException, SAXException, IOException, UnsupportedEncodingException, FileNotFoundException {

        // Parses the whole raw file into a DOM. It first collects all nodes, then turns each way
        // that has a highway tag into segments between consecutive nodes. Nodes must be read first
        // because ways refer to them only by id.
        CoordinateTransformer transformToModelCRS = CoordinateTransformer.from("EPSG:4326").to(location.getCoordinateReferenceSystemName());
        Map<Long, Vector3d> osmNodes = new HashMap<>();

        //generate road list
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        // downloaded data: do not resolve external entities
        dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
        // Together with the line above and the next two, stops the parser from loading external
        // entities or XInclude content from the downloaded file.
        dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        dbf.setXIncludeAware(false);
        dbf.setExpandEntityReferences(false);
        DocumentBuilder db = dbf.newDocumentBuilder();

        // The file is read explicitly as UTF-8 rather than in the platform default encoding.
        try (Reader reader = new InputStreamReader(Files.newInputStream(osmRaw), StandardCharsets.UTF_8)) {
            Document doc = db.parse(new InputSource(reader));
            doc.getDocumentElement().normalize();
            /* ***** reading OSM Nodes ****** */
            NodeList nList = doc.getElementsByTagName("node");
            for (int i = 0; i < nList.getLength(); i++) {
                org.w3c.dom.Node nNode = nList.item(i);
                if (nNode.getNodeType() == org.w3c.dom.Node.ELEMENT_NODE) {
                    Element osmNode = (Element) nNode;

                    // Ids are parsed as long because OSM node ids exceed the int range.
                    long id = Long.parseLong(osmNode.getAttribute("id"));
                    double lat = Double.parseDouble(osmNode.getAttribute("lat"));
                    double lon = Double.parseDouble(osmNode.getAttribute("lon"));
                    Vector3d wgs84Coordinates = new Vector3d(lon, lat, 0.0);
                    Vector3d modelCoordinates = transformToModelCRS.transform(wgs84Coordinates);
                    // z is replaced by the model's lower corner minus PIPE_DEPTH, which is one
                    // above it, so all road nodes share one height.
                    modelCoordinates = new Vector3d(modelCoordinates.getX(), modelCoordinates.getY(), location.getLowerCorner().getZ() - PIPE_DEPTH);
                    osmNodes.put(id, modelCoordinates);
                }
            }
            /* ******* reading OSM ways and writing Roads to File *********** */
            nList = doc.getElementsByTagName("way");
            // Overwrites any existing file; lines end with CRLF, which readLine in importOSMNodes
            // accepts.
            try (BufferedWriter writer = Files.newBufferedWriter(osmDat, Charset.forName("UTF-8"))) {
                for (int i = 0; i < nList.getLength(); i++) {
                    org.w3c.dom.Node nNode = nList.item(i);
                    if (nNode.getNodeType() == org.w3c.dom.Node.ELEMENT_NODE) {
                        Element osmWay = (Element) nNode; //way description

                        /* ***** checking tags of way ****** */
                        NodeList tList = osmWay.getElementsByTagName("tag");
                        // getElementsByTagName searches all descendants, and only the first tag
                        // with key "highway" is used.
                        String highwayType = null;
                        for (int j = 0; j < tList.getLength(); j++) {
                            Element tag = (Element) tList.item(j);
                            if (tag.getAttribute("k").equals("highway")) {
                                highwayType = tag.getAttribute("v");
                                break;
                            }
                        }
                        if (highwayType == null) { //not a "real" road, bus station, traffic island, shape marking..
                            continue; //do nothing
                        }

                        /* ***** resolve OSM nodes ****** */
                        NodeList nodeIds = osmWay.getElementsByTagName("nd");
                        // A way with n nd references yields n-1 segments; a way with fewer than
                        // two yields none.
                        for (int j = 0; j < nodeIds.getLength() - 1; j++) {
                            // we read segments starting one point, and ending at the next point
                            long nodeId1 = Long.parseLong(((Element) nodeIds.item(j)).getAttribute("ref"));
                            long nodeId2 = Long.parseLong(((Element) nodeIds.item(j + 1)).getAttribute("ref"));
                            // retrieve node with that id
                            Vector3d osmNode1 = osmNodes.get(nodeId1);
                            Vector3d osmNode2 = osmNodes.get(nodeId2);
                            // Segments that touch a node outside the downloaded data are skipped.
                            if (osmNode1 != null && osmNode2 != null) {
                                writer.write(nodeId1 + ";" + osmNode1.getX() + ";" + osmNode1.getY() + ";" + osmNode1.getZ()
                                        + ";" + nodeId2 + ";" + osmNode2.getX() + ";" + osmNode2.getY() + ";" + osmNode2.getZ() + ";" + highwayType + "\r\n");
                            }
                        }
                    }
                }
            }
        }
        logger.info("    Done");
    }

    /**
     * Download the street data from the openstreetmap.org API. Since huge
     * datasets cannot be downloaded, two APIs are used.
     *
     * @param osmRaw the place to store the raw OSM file
     */
    private void downloadOSMRaw(double minLat, double maxLat, double minLon, double maxLon, Path osmRaw) throws IOException {
        // Tries the main OSM API first; if opening the connection or its stream throws an
        // IOException, it retries with the Overpass XAPI endpoint. When both fail, the IOException
        // thrown carries the second error as its cause and the first as a suppressed exception.
        // Only the opening is guarded, so errors while copying propagate unchanged.
        logger.info("    Downloading");
        URL osmURL = null;
        BufferedReader in = null;
        try {
            // The API's bbox order is west, south, east, north, hence longitude before latitude.
            osmURL = new URL("https://openstreetmap.org/api/0.6/map?bbox=" + minLon + "," + minLat + "," + maxLon + "," + maxLat);
            logger.info("    " + osmURL+"->"+osmRaw);
            URLConnection yc = osmURL.openConnection();
            in = new BufferedReader(new InputStreamReader(yc.getInputStream()));
		
        } catch (IOException ex) {
            try {
                logger.warn("    {} is too big. Trying alternate server", osmURL);
                osmURL = new URL("http://www.overpass-api.de/api/xapi_meta?*[bbox=" + minLon + "," + minLat + "," + maxLon + "," + maxLat + "]");
                logger.info("    " + osmURL+"->"+osmRaw);
                URLConnection yc = osmURL.openConnection();
                in = new BufferedReader(new InputStreamReader(yc.getInputStream()));
            } catch (Exception e1) {
                IOException failure = new IOException("OSM data could not be downloaded", e1);
                failure.addSuppressed(ex);
                throw failure;
            }
        }

        // Copies the response line by line, replacing its line endings with the platform
        // separator; an existing file is truncated.
        try (BufferedWriter bw = Files.newBufferedWriter(osmRaw)) {
            String inputLine;
            while ((inputLine = in.readLine()) != null) {
                bw.write(inputLine);
                bw.newLine();
            }
        }

        in.close();
    }

    //Prim Algorithm to compute the MST (Minimum Spanning Tree)
    private void findOptimumTree() {
        // Runs Prim's algorithm over every node whose kW is zero; nodes with nonzero kW are left
        // out and keep only their connection edges. Each round adds the remaining node with the
        // cheapest weighted link to the tree, then rechecks every remaining node against the new
        // one, so weightedDistance runs roughly n²/2 times. If no node has zero kW,
        // iterator().next() throws NoSuchElementException.
        logger.info("Prim");
        Set<Node> roadsAndSubstations = districtGraph.vertexSet().stream().filter(n -> n.kW == 0).collect(Collectors.toSet());
        //Algorithm start here -> Prim("start node")
        Node first = roadsAndSubstations.iterator().next();
        //Index all nodes except the first one
        Set<Node> others = new HashSet<>(roadsAndSubstations);
        // The start node is arbitrary, since HashSet iteration order is unspecified; a different
        // start can only change the tree when costs tie.
        others.remove(first);
        // distances holds each outside node's cheapest known link into the tree, and neighbors
        // holds the tree node at the other end of that link.
        Map<Node, Double> distances = new HashMap<>();
        Map<Node, Node> neighbors = new HashMap<>();
        for (Node otherNode : others) {
            distances.put(otherNode, weightedDistance(first, otherNode, pipeCosts, buildingContours));
            neighbors.put(otherNode, first);
        }
        //while q not empty do
        while (!others.isEmpty()) {
            // A linear scan finds the minimum instead of a priority queue; among ties, the first
            // node met wins.
            double minDistance = Double.POSITIVE_INFINITY;
            Node u = null;
            //remove u for q
            for (Node otherNode : others) {
                if (distances.get(otherNode) < minDistance) {
                    minDistance = distances.get(otherNode);
                    u = otherNode;
                }
            }
            others.remove(u);
            // neighbors holds the tree node that gave u its minimum, so the edges added below have
            // exactly the weight minDistance.
            Node v = neighbors.get(u);
            //add edge {u,neighbor[u]} to T
            Graphs.addEdge(districtGraph, u, v, minDistance);
            // Edges in both directions let the later shortest-path search from the plant walk the
            // tree either way; any edge that no path uses is dropped in calculatePipeDimensions.
            Graphs.addEdge(districtGraph, v, u, minDistance);
            //for all v adjacent to u in q do
            for (Node otherNode : others) {	
                // Only links to the newly added node u can improve, so comparing against u alone
                // keeps distances current.
                double d = weightedDistance(otherNode, u, pipeCosts, buildingContours);
                if (d < distances.get(otherNode)) {
                    distances.put(otherNode, d);
                    neighbors.put(otherNode, u);
                }
            }
        }
        logger.info(DONE);
    }

    /**
     * Returns 2D cost*distance weighted distance between two nodes.
     *
     * @return weighted distance between two nodes
     */
    private double weightedDistance(Node node1, Node node2, Map<Road, Float> pipeCosts, Map<String, List<Line2D>> buildingContours) {
        // The cost is the plain xy distance times a factor. A pair farther apart than
        // MAX_PIPE_LENGTH, or one crossing any building outline, gets pipeCostCrossingBuilding; a
        // pair stored in pipeCosts gets its road factor; anything else gets pipeCostNotAlongRoad.
        // With factors 1, 2 and 10, for example, 150 along a road costs 150, 150 off-road costs
        // 300, and 250 anywhere costs 2500.
        double d = node1.xyDistanceTo(node2);
        // The lookup below finds a stored segment only if Road's equals and hashCode treat this
        // new instance as equal to the stored key.
        Road road = new Road(node1, node2);
        Float w;
        // The length test comes first, so the building test is skipped for pairs that are too far
        // apart.
        if (d > MAX_PIPE_LENGTH || road.crossesBuilding(buildingContours.values())) {
            w = this.pipeCostCrossingBuilding; //avoid to cross buildings whenever possible
        } else {
            if (pipeCosts.containsKey(road)) {
                // Weight for road segments
                w = pipeCosts.get(road);
            } else {
                // Weight for non-road segments
                w = pipeCostNotAlongRoad;
            }
        }

        // the cost factor favours use of already paved roads
        return w * d;
    }

    /**
     * for each segment, enlarge using demand value
     */
    private void calculatePipeDimensions() {
        logger.info("Pipe dimensions");
        // Sum of the demand routed through each pipe; a pipe on the paths to buildings of 10 kW
        // and 30 kW ends at 40.
        Map<Pipe, Double> delivery = new HashMap<>();
        for (Node node : districtGraph.vertexSet()) {
            if (node.kW > 0) {
                // Shortest path by edge weight from the plant. Every pipe on it gets this
                // building's demand added and is enlarged once for each building path it lies on.
                List<Pipe> path = DijkstraShortestPath.findPathBetween(districtGraph, powerPlant, node);
                for (Pipe pipe : path) {
                    double tmpkW = 0;
                    if (delivery.containsKey(pipe)) {
                        tmpkW = delivery.get(pipe);
                    }
                    delivery.put(pipe, tmpkW + node.kW);
                    pipe.enlargePipeForHotWaterDelivery(node.kW);
                }
            }
        }
        logger.info(DONE);

        //identify unused pipes
        logger.info("Remove empty pipes");
        Set<Pipe> allPipes = new HashSet<>(districtGraph.edgeSet());
        // Every pipe recorded in delivery holds a positive sum, since only nodes with kW above
        // zero add to it, so this keeps every pipe used by at least one path.
        Set<Pipe> nonEmptyPipes = delivery.keySet().stream().filter(e -> delivery.get(e) > 0).collect(Collectors.toSet());
        allPipes.removeAll(nonEmptyPipes);
        // Removes every edge that lies on no path, including the copy of a tree edge that no path
        // walks in that direction.
        districtGraph.removeAllEdges(allPipes);
        logger.info(DONE);
    }

    /**
     * Remove nodes with no connections
     */
    private void removeUnusedNodes() {
        logger.info("Remove unused nodes");
        // Nodes left without any pipe after the edge removal, such as road nodes that no building
        // path reaches, are dropped so they appear neither in the plot nor in the CSV.
        Set<Node> disconnectedNodes = districtGraph.vertexSet().stream().filter(vertex ->
                districtGraph.inDegreeOf(vertex) + districtGraph.outDegreeOf(vertex) == 0).collect(Collectors.toSet());
        districtGraph.removeAllVertices(disconnectedNodes);
        logger.info(DONE);
    }

    /**
     * Generate gnuplot map using gnuplot tool
     */
    private void displayGraph() throws IOException {
        // Writes a gnuplot script to a temporary file and runs it to produce
        // modelName_district_heating.png in outputPath, then deletes the script. The summary
        // figures go into the plot title and the log.
        logger.info("Gnuplot");
        String basename = modelName + "_district_heating";
        Path pngMap = outputPath.resolve(basename + ".png").toAbsolutePath().normalize();
        // The temporary script lives apart from the output; the PNG path inside it is absolute, so
        // the script does not depend on the working directory.
        Path tmpGnuplotPath = Files.createTempFile(basename, ".gnuplot");

        try (BufferedWriter gnuplot = Files.newBufferedWriter(tmpGnuplotPath)) {
            //Write Gnuplot header
            gnuplot.write("set terminal pngcairo size " + PNG_WIDTH + "," + PNG_HEIGHT + " font 'Calibri, 50'\r\n"
                    + "set encoding utf8\r\n"
                    + "set output '" + pngMap.toAbsolutePath() + "'\r\n"
                    + "unset border\r\n"
                    + "unset xtics\r\n"
                    + "unset ytics\r\n"
                    + "set style arrow 1 ls 7 nohead\r\n"
                    + "set size ratio -1\r\n"
                    + "set cbrange [0:200]\r\n"
                    + "set view equal xyz\r\n"
                    + "set view 60,30,1.2\r\n");

            gnuplot.write("set style fill transparent solid 1.0 \r\n");
            double total_cost = 0;
            double total_length = 0;

            // Each remaining edge becomes one headless 3D arrow; its weight adds to the cost total
            // and its length to the length total.
            for (Pipe pipe : districtGraph.edgeSet()) {
                // The weight is the cost-weighted length from the tree step, or the plain distance
                // for building connections.
                total_cost += districtGraph.getEdgeWeight(pipe);
                total_length += pipe.length();
                Node node1 = districtGraph.getEdgeSource(pipe);
                Node node2 = districtGraph.getEdgeTarget(pipe);
                //Prepare linewidth (Real thickness would render line invisible)
                Double linewidth = pipe.drawingThickness() * 2;
                //Gnuplot arrow for the pipe
                gnuplot.write("set arrow from " + node1.x + "," + node1.y + "," + node1.z + " to " + node2.x + ", " + node2.y + ", " + node2.z + " arrowstyle 1 lw " + linewidth + "\r\n");
            }
            //Write pipe cost, lenght, temperatures, etc..
            String costAsString = "Cost : " + Math.round(total_cost);
            // Converts to kilometres with one decimal: 12345 gives round(123.45) = 123, shown as
            // 12.3km.
            String lengthAsString = "Length : " + Math.round(total_length / 100) / 10.0 + "km";
            // Divides the capacity by 1000 and keeps one decimal: 2450 gives round(24.5) = 25,
            // shown as 2.5MW.
            String heatTransferRateAsString = "Heat transfer rate : " + Math.round(powerPlant.getCapacity() / 100.0) / 10.0 + "MW";
            String temperaturesAsString = "Temperature levels : " + supplyTemperature + "°C -> " + returnTemperature + "°C";
            // Keeps one decimal: 12.34 gives round(123.4) = 123, shown as 12.3kg/s.
            String massFlowAsString = "Mass flow : " + Math.round(powerPlant.getMassFlow() * 10) / 10.0 + "kg/s";
            // The doubled backslashes write a literal \r\n into the double-quoted gnuplot string,
            // where gnuplot turns it into a line break, so the title spans five lines.
            gnuplot.write("set title \"" + lengthAsString + "\\r\\n" + costAsString + "\\r\\n" + heatTransferRateAsString + "\\r\\n"
                    + temperaturesAsString + "\\r\\n"
                    + massFlowAsString + "\"\r\n");

            // the border depends on the CRS unit: meters or, otherwise, a very approximated value in degrees
            double border = location.getUnit() == CrsUnit.METERS ? 10.0 : 0.0001;
            // The border keeps the outermost points off the image edge.
            gnuplot.write("set xrange [" + (xMin - border) + ":" + (xMax + border) + "]\r\n");
            gnuplot.write("set yrange [" + (yMin - border) + ":" + (yMax + border) + "]\r\n");
            // The z range comes from the model corners rather than from the plotted points.
            gnuplot.write("set zrange [" + location.getLowerCorner().getZ() + ":" + location.getUpperCorner().getZ() + "]\r\n");

            //Add plant marker
            gnuplot.write("set label 'X' at " + powerPlant.x + "," + powerPlant.y + "," + powerPlant.z + " center front textcolor ls 6\r\n");

            // plot the building contour lines
            for (List<Line2D> contour : buildingContours.values()) {
                // Outlines are drawn as headless 2D arrows in front of the other elements.
                for (Line2D line : contour) {
                    gnuplot.write("set arrow from "
                            + line.getX1() + ", " + line.getY1()
                            + " to " + line.getX2() + ", " + line.getY2()
                            + " nohead lw 2 lc rgb \"black\" front \r\n");
                }
            }
            // No data is plotted; this command only renders the arrows and labels defined above.
            gnuplot.write("plot NaN notitle\r\n");
            logger.info(costAsString);
            logger.info(lengthAsString);
        }

        // Runs after the writer is closed, so the script is complete on disk.
        GnuplotRunner.launch(tmpGnuplotPath);
        Files.delete(tmpGnuplotPath);
        logger.info(DONE);
    }

    /**
     * Export the calculation results to an csv file for input of the STANET
     * simulation software.
     */
    private Path exportSTANETcsv() throws IOException {
        logger.info("Export to STANET CSV");
        // The offset is handed to every node line in CRS units: one in metric CRSs, 1e-05 degree
        // otherwise, which is roughly a metre of latitude.
        double returnOffset = location.getUnit() == CrsUnit.METERS ? 1.0 : 1e-05;
        //datetime
        LocalDateTime now = LocalDateTime.now();
        DateTimeFormatter dateFormatter = DateTimeFormatter.ofPattern("dd.MM.yyyy");
        // Pattern letter k is the clock hour from 1 to 24, so midnight prints as 24.
        DateTimeFormatter timeFormatter = DateTimeFormatter.ofPattern("kk:mm:ss");
        DateTimeFormatter dateTimeFormatter = DateTimeFormatter.ofPattern("yyyyMMddkkmmss");
        LocalDateTime coldTime = LocalDateTime.of(now.getYear(), 1, 1, 3, 0); //1st January - 3 o clock, lowest temperature
		
        String basename = modelName + "_STANET";
        // Uses the same base name as launchSTANET uses for the STA file, so both end up side by
        // side in outputPath.
        Path stanetCSV = outputPath.resolve(basename + ".csv");
        // if the file already exists, it is overwritten
        try (BufferedWriter bw = Files.newBufferedWriter(stanetCSV)) {
            // Fixed header: format markers and the export date and time, then the field
            // descriptions for node (KNO), pipe (LEI), consumer (ABN), heat exchanger (WAE),
            // feed-in (HEA) and net (NET) records. The data sections below must supply their cells
            // in these column orders.
            bw.write("DAKTEXNET\r\n"
                    + "VERV1.0.0\r\n"
                    + "FMTDELI\r\n"
                    + "ZWEDatenexport aus STANET\r\n"
                    + "NUT\r\n"
                    + "QUESTANET 9.0.41 Sep 12 2013\r\n"
                    + "MEDF\r\n"
                    + "DAT" + now.format(dateFormatter) + "\r\n"
                    + "ZEI" + now.format(timeFormatter) + "\r\n"
                    + "TTR;\r\n"
                    + "DTR,\r\n"
                    + "NEB\r\n"
                    + "NEN" + basename + "\r\n"
                    + "\r\n"
                    + "REM Feldbeschreibungen Knoten\r\n"
                    + "FEL;KNO;KNO;KNAM;C; 10;  0;Knotenname;\r\n"
                    + "FEL;KNO;KNO;FSTATUS;C;  1;  0;Fluss-Status;?\r\n"
                    + "FEL;KNO;KNO;DSTATUS;C;  1;  0;Druck-Status;!\r\n"
                    + "FEL;KNO;KNO;TEMP;N;  6;  1;Temperatur;C\r\n"
                    + "FEL;KNO;KNO;GEOH;N;  7;  2;Höhe;mNN\r\n"
                    + "FEL;KNO;KNO;XRECHTS;N; 14;  5;Koordinate x;m\r\n"
                    + "FEL;KNO;KNO;YHOCH;N; 14;  5;Koordinate y;m\r\n"
                    + "FEL;KNO;KNO;NETZNR;N;  4;  0;Teilnetz;\r\n"
                    + "FEL;KNO;KNO;SUPPLY;C;  1;  0;Vorlauf;[J/N]\r\n"
                    + "FEL;KNO;KNO;!RECNO;N;  8;  0;Satz No*;\r\n"
                    + "\r\n"
                    + "REM Feldbeschreibungen Leitungen\r\n"
                    + "REM Lighter variant for testing purposes. Are those enough?\r\n"
                    + "FEL;LEI;LEI;ANFNAM;C; 10;  0;Anfang;\r\n"
                    + "FEL;LEI;LEI;ENDNAM;C; 10;  0;Ende;\r\n"
                    + "FEL;LEI;LEI;ANFNR;N;  7;  0;Anf.Nr.;\r\n"
                    + "FEL;LEI;LEI;ENDNR;N;  7;  0;End.Nr.;\r\n"
                    + "FEL;LEI;LEI;RORL;N;  8;  1;Länge;m\r\n"
                    + "FEL;LEI;LEI;DM;N;  6;  1;Innendurchm.;mm\r\n"
                    + "FEL;LEI;LEI;RAU;N;  7;  3;Rauhigkeit;mm\r\n"
                    + "FEL;LEI;LEI;NETZNR;N;  4;  0;Teilnetz;\r\n"
                    + "FEL;LEI;LEI;WDZAHL;N;  7;  2;WD-Zahl;W/K*m2\r\n"
                    + "FEL;LEI;LEI;MATERIAL;C;  6;  0;Material;\r\n"
                    + "FEL;LEI;LEI;DN;C; 10;  0;Nennweite;mm\r\n"
                    + "FEL;LEI;LEI;LAYER;C;  5;  0;Layer;\r\n"
                    + "\r\n"
                    + "REM Feldbeschreibungen Abnehmer\t\t\t\t\t\t\t\r\n"
                    + "FEL;ABN;ABN;KNAM;C; 10;  0;Knotenname;\r\n"
                    + "FEL;ABN;ABN;NAME;C; 24;  0;Name;\r\n"
                    + "FEL;ABN;ABN;VERBRAUCH;N; 12;  4;Verbrauch Norm;\r\n"
                    + "FEL;ABN;ABN;ISKW;C;  1;  0;Einheit kW;\r\n"
                    + "FEL;ABN;ABN;LAYER;C;  5;  0;Layer;\r\n"
                    + "FEL;ABN;ABN;KNONUM;N;  7;  0;Knoten-Nr.;\r\n"
                    + "\r\n"
                    + "REM Feldbeschreibungen Wärmetauscher\r\n"
                    + "FEL;WAE;WAE;ANFNAM;C; 10;  0;Anfang;\r\n"
                    + "FEL;WAE;WAE;ENDNAM;C; 10;  0;Ende;\r\n"
                    + "FEL;WAE;WAE;ANFNR;N;  7;  0;Anf.Nr.;\r\n"
                    + "FEL;WAE;WAE;ENDNR;N;  7;  0;End.Nr.;\r\n"
                    + "FEL;WAE;WAE;ISKW;C;  1;  0;Einheit kW;\r\n"
                    + "FEL;WAE;WAE;WAERMEMENG;N; 11;  3;Wärmeleistung;kW\r\n"
                    + "FEL;WAE;WAE;LAYER;C;  5;  0;Layer;\r\n"
                    + "\r\n"
                    + "REM Feldbeschreibungen Einspeisewerke\r\n"
                    + "FEL;HEA;HEA;ANFNAM;C; 10;  0;Anfang;\r\n"
                    + "FEL;HEA;HEA;ENDNAM;C; 10;  0;Ende;\r\n"
                    + "FEL;HEA;HEA;ANFNR;N;  7;  0;Anf.Nr.;\r\n"
                    + "FEL;HEA;HEA;ENDNR;N;  7;  0;End.Nr.;\r\n"
                    + "FEL;HEA;HEA;PMAINTEN;C;  1;  0;Druckhaltung;[J/N]\r\n"
                    + "FEL;HEA;HEA;UNKNOWHEAT;C;  1;  0;Wärmeleist.unbek;[J/N]\r\n"
                    + "FEL;HEA;HEA;PSETSUPPLY;N;  8;  4;Solldruck Vorl.;bar\r\n"
                    + "FEL;HEA;HEA;PSETRETURN;N;  8;  4;Solldruck Rückl.;bar\r\n"
                    + "FEL;HEA;HEA;TEMPSUPPLY;N;  6;  1;Solltemp. Vorl.;C\r\n"
                    + "FEL;HEA;HEA;LAYER;C;  5;  0;Layer;\r\n"
                    + "\r\n"
                    + "REM Simulation\r\n"
                    + "FEL;NET;NET;NETZNAME;C;  40;  0;Netz-Kurzname;\r\n"
                    + "FEL;NET;NET;TEMPR;N;  5;  1;Rücklauftemperatur;Celsius\r\n"
                    + "FEL;NET;NET;CALCDATE;C; 30;  0;Datum;\r\n");

            bw.write("REM Knotendaten");
            bw.newLine();
            Set<Node> nodes = districtGraph.vertexSet();
            for (Node node : nodes) {
                // Each node is written twice, once for the supply side (true) and once for the
                // return side (false).
                bw.write(node.toStanetCSVNodeLine(true, returnOffset));
                bw.write(node.toStanetCSVNodeLine(false, returnOffset));
            }
            bw.newLine();

            bw.write("REM Leitungen");
            bw.newLine();
            // Passed to both diameter methods for every pipe.
            double baseDiameter = 25; //Minimal diam for Stanet COnverter, in original pipe unit
            for (Pipe pipe : districtGraph.edgeSet()) {
                Node node1 = districtGraph.getEdgeSource(pipe);
                Node node2 = districtGraph.getEdgeTarget(pipe);
                //csv does not allow string defined pipes, only material?
                String[] cells = {"LEI", "K" + node1.getShortName(), "K" + node2.getShortName(), String.valueOf(node1.id), String.valueOf(node2.id),
                        String.valueOf(pipe.length()), String.valueOf(pipe.innerDiameter(baseDiameter)), "0.07", "1", "0.4", "AZ", String.valueOf(pipe.outerDiameter(baseDiameter)), "$PIPE_0"};
                // Supply pipe, with cells in the LEI field order: start and end names with prefix
                // K, their ids, length, inner diameter, roughness 0.07, subnet 1, heat transfer
                // value 0.4, material AZ, the outer diameter in the DN column, then the layer.
                bw.write(Node.toCSVline(cells));
                //Return pipes
                cells = new String[]{"LEI", "R" + node2.getShortName(), "R" + node1.getShortName(), String.valueOf(node2.id + 100000), String.valueOf(node1.id + 100000),
                        String.valueOf(pipe.length()), String.valueOf(pipe.innerDiameter(baseDiameter)), "0.07", "1", "0.4", "AZ", String.valueOf(pipe.outerDiameter(baseDiameter)), "$PIPE_0"};
                // The return pipe runs the opposite way, with prefix R and ids raised by 100000: a
                // supply pipe 42→57 gets a return pipe 100057→100042.
                bw.write(Node.toCSVline(cells));
            }
            bw.newLine();

            bw.write("REM Abnehmer");
            bw.newLine();
            // This section and the two after it ask every node for its own line, in the same
            // vertexSet order as the node section.
            for (Node node : nodes) {
                bw.write(node.toStanetCSVAbnehmerLine());
            }
            bw.newLine();

            bw.write("REM Waermetauscher");
            bw.newLine();
            for (Node node : nodes) {
                bw.write(node.toStanetCSVWaermetauscherLine());
            }
            bw.newLine();

            bw.write("REM Einspeisewerke");
            bw.newLine();
            for (Node node : nodes) {
                bw.write(node.toStanetCSVEinspeisewerkLine());
            }
            bw.newLine();

            bw.write("REM Simulation");
            bw.newLine();
            // Net name, return temperature and the cold-time date, matching the three NET field
            // descriptions.
            String[] cells = new String[]{"NET", basename, String.valueOf(returnTemperature), coldTime.format(dateTimeFormatter)};
            bw.write(Node.toCSVline(cells));
        }
        logger.info(DONE);
        return stanetCSV;
    }

    /**
     * Launch STANET to simulate the created hydraulic models.
     */
    private String launchSTANET(Path stanetCSV) throws IOException {
        // The simulation runs only when the simulator is found; otherwise the CSV written earlier
        // is the only output and a notice becomes the result. The STA model file is placed next to
        // the CSV with the same base name.
        logger.info("Launching STANET");
        //Run STANET - Not a plugin
        if (StanetSimulationRunner.findSimulator() != null) {
            String basename = modelName + "_STANET";
            Path stanetFolder = stanetCSV.getParent();
            Files.createDirectories(stanetFolder);
            final Path stanetSTA = stanetFolder.resolve(basename + ".STA");
            CSVStanetModel stanetModel = new CSVStanetModel(stanetCSV.toAbsolutePath(), stanetSTA);
            // results is set in the field as well as returned, so generate() assigns the same
            // value again.
            stanetModel.simulate();
            results = stanetModel.results();
            logger.info(DONE);
        } else {
            results = "Model has been created, STANET not found";
            logger.info("  STANET not found");
        }
        return results;
    }

    /**
     * Return the results, generating the network first if this has not been done yet.
     */
    public String getResults() throws IOException, SAXException, ParserConfigurationException {
        // generate() always sets results before it returns normally, so the network is built at
        // most once per successful run; after an exception results stays null and the next call
        // tries again.
        if (results == null) {
            generate();
        }
        return results;
    }
}
