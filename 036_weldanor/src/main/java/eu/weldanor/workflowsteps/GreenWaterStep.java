/*
 * Runs a green-water computation on each model that passes through the workflow, then writes the
 * hourly results for solitary trees to a semicolon-separated CSV named after the city in the
 * step's location. processModel passes the model to a GreenWaterProcessor configured with
 * minStressFactor. It then builds the table as parallel row builders: six metadata rows and 8760
 * hourly rows. Every column appends exactly one cell to each of these rows, in the same order, so
 * the columns stay aligned. A header block with totals is written before the table. A separate
 * routine rasterises vegetation polygons onto a one-unit grid, weights each cell by an ETC
 * attribute and writes the grid as a GeoTIFF, using helpers that convert the model's polygons to
 * JTS geometry and union them.
 */
package eu.weldanor.workflowsteps;

import de.pelvera.stuttgart.weldanor2.datastructure.Geometry;
import de.pelvera.stuttgart.weldanor2.datastructure.WeldaNorModel;
import de.pelvera.stuttgart.weldanor2.datastructure.WeldaNorVegetation;
import de.pelvera.stuttgart.weldanor2.datastructure.VegetationType;
import de.pelvera.stuttgart.weldanor2.datastructure.Vertex;
import de.pelvera.stuttgart.weldanor2.datastructure.attributes.ModelAttribute;
import de.pelvera.stuttgart.weldanor2.datastructure.attributes.VegetationAttribute;
import de.pelvera.stuttgart.weldanor2.datastructure.weather.Precipitation;
import de.pelvera.stuttgart.weldanor2.datastructure.weather.WeatherDataSet;
import de.pelvera.stuttgart.weldanor2.greenwater.Et0List;
import de.pelvera.stuttgart.weldanor2.greenwater.EvapoTranspirationResultList;
import de.pelvera.stuttgart.weldanor2.greenwater.EvapoTranspirationValues;
import de.pelvera.stuttgart.weldanor2.greenwater.GreenWaterProcessor;
import de.pelvera.stuttgart.weldanor2.mapper.GeoCoordinatesAccessor;
import de.pelvera.stuttgart.weldanor2.math.Vector3d;
import de.pelvera.stuttgart.weldanor2.utils.UTF8WithBOM;
import de.brideza.hierarchicworkflow.WorkflowStep;

import eu.weldanor.regionchooser.fast_xml_parser.ConvexHullCalculator;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringJoiner;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.geotools.coverage.grid.GridCoverage2D;
import org.geotools.coverage.grid.GridCoverageFactory;
import org.geotools.gce.geotiff.GeoTiffFormat;
import org.geotools.gce.geotiff.GeoTiffWriter;
import org.geotools.geometry.jts.ReferencedEnvelope;
import org.geotools.referencing.CRS;
import org.locationtech.jts.geom.Coordinate;
import org.locationtech.jts.geom.Envelope;
import org.locationtech.jts.geom.GeometryFactory;
import org.locationtech.jts.geom.MultiPolygon;
import org.locationtech.jts.geom.Polygon;
import org.locationtech.jts.operation.union.UnaryUnionOp;
import org.locationtech.proj4j.ProjCoordinate;
import org.opengis.geometry.MismatchedDimensionException;
import org.opengis.parameter.GeneralParameterValue;
import org.opengis.parameter.ParameterValue;
import org.opengis.referencing.FactoryException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Takes WeldaNorModel items and emits the same instances after processing them.
 */
public class GreenWaterStep extends WorkflowStep<WeldaNorModel, WeldaNorModel, Void> {

    /**
     * Column separator for both the "# name;value" header lines and the table rows.
     */
    private static final String DELIMITER = ";";

    private static final Logger logger = LoggerFactory.getLogger(GreenWaterStep.class);

    /**
     * Prints day, month and time but no year, for example "01.01 00:00".
     */
    private static final DateTimeFormatter DATE_FORMAT = DateTimeFormatter.ofPattern("dd.MM HH:mm");

    /**
     * Passed to the GreenWaterProcessor and echoed in the header as "Irrigation threshold". It
     * stays 0.0 unless setMinStressFactor is called.
     */
    private double minStressFactor = 0.0d;

    @Override
    protected Stream<WeldaNorModel> stream(Stream<WeldaNorModel> inputs) throws Exception {
        // Stream.map is lazy, so each model is processed only when the downstream stream is
        // consumed, and the current minStressFactor is read at that moment.
        return inputs.map(this::processModel);
    }

    private WeldaNorModel processModel(WeldaNorModel model) {
        // Progress stays at -1 while the model is processed and is set to 1 afterwards.
        setProgress(-1.0f);

        GreenWaterProcessor processor = new GreenWaterProcessor(minStressFactor);

        processor.executeFor(model);

        // Used below to convert each representative tree's centre to WGS84 for the X and Y
        // coordinate rows.
        GeoCoordinatesAccessor accessor = GeoCoordinatesAccessor.coordinatesComputedFromBuildingsIfNeeded(model);

        // For a city named "Foo" this resolves to "Foo_greenwater.csv" in the step's location.
        Path csvPath = getLocation().resolve(model.getCityName() + "_greenwater.csv");

        // try-with-resources closes the writer. An IOException is only logged, so the model is
        // still returned and the file may be incomplete. An IllegalArgumentException from
        // writeHeader is not caught here and leaves processModel.
        try (PrintWriter writer = new UTF8WithBOM(csvPath)) {
            // The header is written straight to the writer, while the table rows are buffered in
            // joiners and written only at the end.
            writeHeader(model, writer);

            // Each metadata joiner starts with its own label cell. Any column added later must add
            // one cell to all six joiners and to every hour line, or the columns shift.
            StringJoiner gmlIDLine = new StringJoiner(DELIMITER, "# GML ID;", "\n");
            StringJoiner headerLine = new StringJoiner(DELIMITER, "#;", "\n");
            StringJoiner species = new StringJoiner(DELIMITER, "# Species;", "\n");
            StringJoiner area = new StringJoiner(DELIMITER, "# Area [m²];", "\n");

            StringJoiner xLocation = new StringJoiner(DELIMITER, "# X coordinate;", "\n");
            StringJoiner yLocation = new StringJoiner(DELIMITER, "# Y coordinate;", "\n");

            // 8760 is 365 × 24, one row per hour of a non-leap year.
            List<StringJoiner> hourLines = new ArrayList<>(8760);
            for (int i = 0; i < 8760; i++) {
                StringJoiner hourLine = new StringJoiner(DELIMITER, "", "\n");
                hourLines.add(hourLine);
            }

            // The call order fixes the first two columns: timestamp, then et0.
            addTimeColumn(hourLines);
            addEt0Column(model, headerLine, species, xLocation, yLocation, hourLines, area, gmlIDLine);

            WeatherDataSet weatherData = (WeatherDataSet) model.getAttribute(WeatherDataSet.WEATHER_DATA);
            // No null check is needed here because writeHeader has already thrown if precipitation
            // was missing.
            Precipitation precipitations = weatherData.getPrecipitation();

            // These four aggregate columns cover all solitary trees, so their metadata cells are
            // left blank.
            headerLine.add("Sum ETc [L]");
            gmlIDLine.add("");
            species.add("");
            xLocation.add("");
            yLocation.add("");
            area.add("");

            headerLine.add("Sum runoff [L]");
            gmlIDLine.add("");
            species.add("");
            xLocation.add("");
            yLocation.add("");
            area.add("");

            headerLine.add("Sum rain over trees [L]");
            gmlIDLine.add("");
            species.add("");
            xLocation.add("");
            yLocation.add("");
            area.add("");

            headerLine.add("Sum irrigation [L]");
            gmlIDLine.add("");
            species.add("");
            xLocation.add("");
            yLocation.add("");
            area.add("");

            // For each hour, the loop sums over every SOLITARY vegetation item and skips other
            // types. Both the result list and the precipitation array are indexed by hour, from 0
            // to 8759.
            for (int i = 0; i < 8760; i++) {
                double sumEtc = 0.0d;
                double sumRunoff = 0.0d;
                double sumRainOverTrees = 0.0d;
                double sumIrrigation = 0.0d;

                for (WeldaNorVegetation vegetation : model.getVegetation()) {
                    if (vegetation.getType() != VegetationType.SOLITARY)
                        continue;

                    EvapoTranspirationResultList results = (EvapoTranspirationResultList) vegetation.getAttribute(GreenWaterProcessor.EVAPO_TRANSPIRATION_RESULTS);

                    // Crown area is computed as a circle. For example, a diameter of 4 gives
                    // radius 2 and an area of about 12.566.
                    double radius = (double) vegetation.getAttribute(VegetationAttribute.CROWN_DIAMETER) / 2.0d;
                    double treeArea = radius * radius * Math.PI;

                    //multiply by area to get amount of water
                    sumEtc += results.get(i).getEtc() * treeArea;
                    // If per-area values are in mm, multiplying by m² gives litres, since 1 mm
                    // over 1 m² is 1 L. For example, 0.5 over 12.566 m² gives about 6.28 L.
                    sumRunoff += results.get(i).getRunoff() * treeArea;
                    // Every tree gets the same hourly precipitation value, so this sum scales only
                    // with total crown area.
                    sumRainOverTrees += precipitations.getValues()[i] * treeArea;
                    sumIrrigation += results.get(i).getIrrigation() * treeArea;
                }

                // String concatenation uses Double.toString, so the cells use a decimal point and
                // may switch to exponent notation, for example "1.0E-4".
                hourLines.get(i).add("" + sumEtc);
                hourLines.get(i).add("" + sumRunoff);
                hourLines.get(i).add("" + sumRainOverTrees);
                hourLines.get(i).add("" + sumIrrigation);
            }


            // Only one representative tree per species gets its own detail columns.
            Set<String> describedSpecies = new HashSet<>();
            List<WeldaNorVegetation> solitaryTrees = model.getVegetation().stream()
                    .filter(v -> v.getType() == VegetationType.SOLITARY)
                    .collect(Collectors.toList());

            // The trees are sorted by descending crown diameter, so the first tree met for each
            // species is its largest. List.sort is stable, so equal diameters keep their original
            // order.
            solitaryTrees.sort(Comparator.comparing(v -> (Double) v
                            .getAttribute(VegetationAttribute.CROWN_DIAMETER),
                    Comparator.reverseOrder()));

            for (WeldaNorVegetation vegetation : solitaryTrees) {
                String currentSpecies = (String) vegetation.getAttribute(VegetationAttribute.SPECIES);

                // The first occurrence of a species wins, and later trees of that species are
                // skipped.
                if (describedSpecies.contains(currentSpecies)) {
                    continue;
                }
                describedSpecies.add(currentSpecies);

                // The centre's x and y are taken in model coordinates and converted to WGS84. The
                // converted x goes to the X row and y to the Y row.
                Vector3d centerVector = vegetation.getGeometry().getCenter();
                ProjCoordinate center = new ProjCoordinate(centerVector.getX(), centerVector.getY());
                ProjCoordinate wgs84 = accessor.toWGS84(center);

                EvapoTranspirationResultList results = (EvapoTranspirationResultList) vegetation.getAttribute(GreenWaterProcessor.EVAPO_TRANSPIRATION_RESULTS);

                // Each species takes three columns. The GML id, species, coordinates and area fill
                // only the first of the three metadata cells, and the other two stay blank.
                gmlIDLine.add(vegetation.getGmlId());
                gmlIDLine.add("");
                gmlIDLine.add("");
                headerLine.add("ETc [L]");
                headerLine.add("Missing water [L]");
                headerLine.add("Stress factor");

                species.add((String) vegetation.getAttribute(VegetationAttribute.SPECIES));
                species.add("");
                species.add("");

                xLocation.add("" + wgs84.x);
                xLocation.add("");
                xLocation.add("");
                yLocation.add("" + wgs84.y);
                yLocation.add("");
                yLocation.add("");

                double radius = (double) vegetation.getAttribute(VegetationAttribute.CROWN_DIAMETER) / 2.0d;

                double treeArea = radius * radius * Math.PI;
                area.add("" + treeArea);
                area.add("");
                area.add("");

                // ETc and missing water are scaled to litres by crown area, but the stress factor
                // is written unscaled.
                for (int i = 0; i < 8760; i++) {
                    EvapoTranspirationValues values = results.get(i);

                    //multiply by area to get amount of water
                    hourLines.get(i).add("" + values.getEtc() * treeArea);
                    hourLines.get(i).add("" + values.getMissingWater() * treeArea);
                    hourLines.get(i).add("" + values.getStressFactor());
                }

                vegetation.getGeometry().getCenter();
            }

            // Rows are written in this order: GML id, column headings, species, area, X, Y, then
            // the 8760 hour rows.
            writer.write(gmlIDLine.toString());
            writer.write(headerLine.toString());
            writer.write(species.toString());
            writer.write(area.toString());
            writer.write(xLocation.toString());
            writer.write(yLocation.toString());

            for (int i = 0; i < 8760; i++) {
                StringJoiner hourLine = hourLines.get(i);
                writer.write(hourLine.toString());
            }

        } catch (IOException ex) {
            logger.error("Writing result files for {} failed!", csvPath, ex);
        }

        // Progress is set to 1 even when writing the CSV failed.
        setProgress(1.0f);

        return model;
    }

    /**
     * Adds a single model-level et0 value per hour, unscaled, with blank cells in all metadata
     * rows.
     */
    private void addEt0Column(WeldaNorModel model, StringJoiner headerLine, StringJoiner species, StringJoiner xLocation, StringJoiner yLocation, List<StringJoiner> hourLines, StringJoiner area, StringJoiner gmlIDLine) {

        Et0List et0List = (Et0List) model.getAttribute(GreenWaterProcessor.ET0);

        headerLine.add("et0 [mm]");
        gmlIDLine.add("");
        xLocation.add("");
        yLocation.add("");
        species.add("");
        area.add("");


        for (int i = 0; i < 8760; i++) {
            hourLines.get(i).add("" + et0List.get(i));
        }
    }

    private void addTimeColumn(List<StringJoiner> hourLines) {
        // The fixed non-leap year 2005 yields 8760 hourly stamps from "01.01 00:00" to "31.12
        // 23:00". The year itself is never printed.
        LocalDateTime time = LocalDateTime.of(2005, 1, 1, 0, 0);
        for (int i = 0; i < 8760; i++) {
            hourLines.get(i).add(time.format(DATE_FORMAT));
            time = time.plusHours(1);
        }
    }

    /**
     * Writes "# name;value[;unit]" lines and ends with a lone "#" line. It throws
     * IllegalArgumentException when the weather data has no precipitation.
     */
    private void writeHeader(WeldaNorModel model, PrintWriter writer) throws IOException {
        writeHeaderLine(writer, "Model", model.getCityName());
        writeHeaderLine(writer, "Irrigation threshold", "" + minStressFactor);

        WeatherDataSet weatherData = (WeatherDataSet) model.getAttribute(WeatherDataSet.WEATHER_DATA);

        Precipitation precipitations = weatherData.getPrecipitation();

        if (precipitations == null) {
            throw new IllegalArgumentException("Weatherdata contains no precipitation data");
        }

        // The hourly values are summed over the year and reported as mm/a.
        double rainSum = Arrays.stream(precipitations.getValues()).sum();

        writeHeaderLine(writer, "Rain", "" + rainSum, "mm/a");

        int numTrees = 0;
        double treeArea = 0.0d;
        Map<String, AtomicInteger> treeStatistics = new HashMap<>();
        for (WeldaNorVegetation vegetation : model.getVegetation()) {
            if (vegetation.getType() != VegetationType.SOLITARY) {
                continue;
            }

            // Only SOLITARY vegetation counts towards the tree number, the projected area and the
            // species tally.
            numTrees++;

            double radius = (double) vegetation.getAttribute(VegetationAttribute.CROWN_DIAMETER) / 2.0d;

            treeArea += radius * radius * Math.PI;

            String species = (String) vegetation.getAttribute(VegetationAttribute.SPECIES);

            // The counter is created the first time a species is seen and then incremented, so
            // three trees of one species give "species: 3".
            treeStatistics.compute(species, (k, v) -> {
                if (v == null) {
                    v = new AtomicInteger();
                }
                v.incrementAndGet();
                return v;
            });
        }

        StringJoiner treeStatisticsString = new StringJoiner("|");
        // HashMap iteration order is unspecified, so the order of species in the "|"-separated
        // line may vary.
        treeStatistics.forEach((k, v) -> treeStatisticsString.add(k + ": " + v.get()));

        writeHeaderLine(writer, "Number of trees", "" + numTrees);
        writeHeaderLine(writer, "Projected tree area", "" + treeArea, "m²");

        writeHeaderLine(writer, "Tree species", treeStatisticsString.toString());

        try {
            // Any exception from looking up the file or computing the hull is caught below and
            // replaced by a placeholder value.
            double squareMeters = ConvexHullCalculator.calculateArea(lookupFileNamed((String) model.getAttribute(ModelAttribute.FILE_NAME)));
            // Converts m² to hectares rounded to one decimal. For example, 123456 m² becomes
            // 123.456, rounds to 123 and yields 12.3 ha.
            double hectares = Math.round(squareMeters / 1000.0d) / 10.0d;

            writeHeaderLine(writer, "Quarters area", String.valueOf(hectares), "ha");
        }
        catch (Exception ex) {
            writeHeaderLine(writer, "Quarters area", "Not yet implemented");
            logger.error("Could not read cityGML area", ex);
        }


        // The lone "#" line separates the header block from the table rows.
        writer.write("#\n");
    }

    private void writeHeaderLine(Writer writer, String name, String value) throws IOException {
        writeHeaderLine(writer, name, value, null);
    }

    /**
     * Produces a line such as "# Rain;650.0;mm/a". When unit is null, the unit field and its
     * separator are omitted.
     */
    private void writeHeaderLine(Writer writer, String name, String value, String unit) throws IOException {
        writer.write("# ");
        writer.write(name);
        writer.write(DELIMITER);
        writer.write(value);
        if (unit != null) {
            writer.write(DELIMITER);
            writer.write(unit);
        }
        writer.write('\n');
    }

    /**
     * Builds a grid of one-unit cells over the model's location bounds. Every vegetation item
     * except PLANT_COVER is unioned into one multipolygon, and each cell inside its envelope gains
     * the intersection area times the item's ETC attribute. The grid is then drawn and written as
     * a georeferenced GeoTIFF.
     */
    private void writeGeotiff(WeldaNorModel model) {
        GridCoverageFactory gridCoverageFactory = new GridCoverageFactory();

        Vector3d lowerCorner = model.getLocation().getLowerCorner();
        Vector3d upperCorner = model.getLocation().getUpperCorner();

        // The extents are truncated to whole cells, so an extent of 100.7 gives 100 columns.
        int width = (int) (upperCorner.getX() - lowerCorner.getX());
        int height = (int) (upperCorner.getY() - lowerCorner.getY());

        try {
            ReferencedEnvelope envelope = new ReferencedEnvelope(
                    lowerCorner.getX(),
                    upperCorner.getX(),
                    lowerCorner.getY(),
                    upperCorner.getY(),
                    CRS.decode(model.getLocation().getCoordinateReferenceSystemName())
            );


            // Indexed as data[row][column]. Row 0 is the top edge at upper y, and rows count
            // downward.
            float[][] data = new float[height][width];

            float maxValue = 0.0f;

            GeometryFactory geometryFactory = new GeometryFactory();
            for (WeldaNorVegetation veg : model.getVegetation()) {
                if (veg.getType() == VegetationType.PLANT_COVER) {
                    continue;
                }

                MultiPolygon vegPoly = unionizeListOfPolygons(convertWeldaNorPolygons(geometryFactory, veg.getGeometry()), geometryFactory);

                Envelope env = vegPoly.getEnvelopeInternal();

                // Because rows are measured down from upper y, minY maps to the larger row index.
                // For example, with upper y 1000, minY 950.5 gives 49 and maxY 980 gives 20, so
                // rows 20 to 49 are visited.
                int leftIndex = (int) (env.getMinX() - lowerCorner.getX());
                int rightIndex = (int) (env.getMaxX() - lowerCorner.getX());

                int topIndex = (int) (upperCorner.getY() - env.getMinY());
                int bottomIndex = (int) (upperCorner.getY() - env.getMaxY());

                for(int rowIndex = bottomIndex; rowIndex <= topIndex; rowIndex++) {
                    for(int columnIndex = leftIndex; columnIndex <= rightIndex; columnIndex++) {
                        Polygon cellPoly = createPolygon(rowIndex, columnIndex, lowerCorner, upperCorner, geometryFactory);

                        double intersectionArea = vegPoly.intersection(cellPoly).getArea();

                        // Cells outside the grid are skipped, so envelopes that reach past the
                        // model bounds are clipped.
                        if (rowIndex < 0 || columnIndex < 0 || rowIndex >= data.length || columnIndex >= data[rowIndex].length) {
                            continue;
                        }

                        // Overlapping vegetation items add to the same cell. The running maximum
                        // is tracked for colour scaling.
                        data[rowIndex][columnIndex] += intersectionArea * (double) veg.getAttribute(GreenWaterProcessor.ETC);

                        if (data[rowIndex][columnIndex] > maxValue) {
                            maxValue = data[rowIndex][columnIndex];
                        }
                    }
                }
            }

            BufferedImage bi = new BufferedImage(width, height, BufferedImage.TYPE_4BYTE_ABGR);

            drawImage(bi, data, maxValue);

            // WRITE_TFW asks the GeoTIFF writer to also produce a world file.
            ParameterValue<Boolean> tfw = GeoTiffFormat.WRITE_TFW.createValue();
            tfw.setValue(true);


            // The coverage is georeferenced by the envelope in the model's decoded CRS.
            GridCoverage2D coverage = gridCoverageFactory.create("potential ETIa", bi, envelope);


            Path filePath = getLocation().resolve(model.getCityName() + "_pot-ETIa.geotiff");
            GeoTiffWriter writer = new GeoTiffWriter(Files.newOutputStream(filePath));
            writer.write(coverage, new GeneralParameterValue[]{tfw});

            writer.dispose();
            coverage.dispose(true);
        } catch (IOException | MismatchedDimensionException | FactoryException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Builds the unit-square cell whose top-left corner is (lower x + column, upper y − row). The
     * ring repeats its first coordinate because JTS requires closed rings.
     */
    private Polygon createPolygon(int rowIndex, int columnIndex, Vector3d lowerCorner, Vector3d upperCorner, GeometryFactory geometryFactory) {
        double left = lowerCorner.getX() + columnIndex;
        double up = upperCorner.getY() - rowIndex;

        Coordinate[] polyCoordinates = new Coordinate[5];
        polyCoordinates[0] = new Coordinate(left, up);
        polyCoordinates[1] = new Coordinate(left, up-1.0d);
        polyCoordinates[2] = new Coordinate(left+1.0d, up-1.0d);
        polyCoordinates[3] = new Coordinate(left+1.0d, up);
        polyCoordinates[4] = polyCoordinates[0];

        return geometryFactory.createPolygon(polyCoordinates);
    }

    /**
     * Colours range from white, where value/maxValue is 0 and RGB is (1,1,1), to pure blue, where
     * the ratio is 1 and RGB is (0,0,1).
     */
    private void drawImage(BufferedImage bi, float[][] data, float maxValue) {
        for(int rowIndex = 0; rowIndex < data.length; rowIndex++) {
            float[] row = data[rowIndex];

            for(int columnIndex = 0; columnIndex < row.length; columnIndex++) {
                float value = row[columnIndex];
                float percentage = value / maxValue;

                Color color = new Color(1.0f-percentage, 1.0f-percentage, 1.0f);
                // BufferedImage uses x then y, so the column is x and the row is y, which keeps
                // row 0 at the top of the image.
                bi.setRGB(columnIndex, rowIndex, color.getRGB());
            }
        }
    }

    /**
     * The step keeps no in-memory results, so there is nothing to reset or display.
     */
    @Override
    protected void resetResults() {
    }

    @Override
    protected void displayResults(WeldaNorModel processedUnit) {
    }

    /**
     * Converts a simplified polygon list (WeldaNorVegetation) to a polygon list usable by LocationTech
     *
     * @param geometryFactory LocationTech Geometry Factory
     * @param geometry        WeldaNorVegetation geometry
     * @return LocationTech polygon list
     */
    private List<Polygon> convertWeldaNorPolygons(GeometryFactory geometryFactory, Geometry geometry) {
        // Produces one JTS polygon per entry in the polygon table. Only exterior rings are
        // converted.
        List<Polygon> polys = new ArrayList<>();

        for (de.pelvera.stuttgart.weldanor2.datastructure.Polygon p : geometry.getPolygonTable().values()) {
            Polygon jtsPoly = convertToJTSPolygon2D(geometry, geometryFactory, p);
            polys.add(jtsPoly);
        }
        return polys;
    }

    /**
     * Converts the exterior ring of a WeldaNor polygon to a 2D LocationTech JTS polygon
     *
     * @param geom           WeldaNorVegetation geometry for helper function
     * @param factory        JTS Geometry factory
     * @param p              WeldaNorVegetation Polygon
     * @return JTS Polygon
     */
    private Polygon convertToJTSPolygon2D(Geometry geom, GeometryFactory factory, de.pelvera.stuttgart.weldanor2.datastructure.Polygon p) {
        // Z values are dropped, giving 2D coordinates. JTS createPolygon needs a closed ring of at
        // least four points, so the vertex id list must end with its first id, or JTS throws.
        Coordinate[] coords = new Coordinate[p.getExteriorLinearRing().getVertexIds().size()];
        int counter = 0;
        for (Integer id : p.getExteriorLinearRing().getVertexIds()) {
            Vertex v = geom.getVertexTable().get(id);
            coords[counter] = new Coordinate(v.getX(), v.getY());
            counter++;
        }
        return factory.createPolygon(coords);
    }

    /**
     * Converts a given list of JTS polygons into a unionized JTS MultiPolygon feature
     *
     * @param inputPolygons   list of JTS Polygon
     * @param geometryFactory LocationTech Geometry Factory
     * @return unionized MultiPolygon
     */
    private MultiPolygon unionizeListOfPolygons(List<Polygon> inputPolygons, GeometryFactory geometryFactory) {
        //use JTS UnaryUnionOp class to unionize the list of polygon.
        UnaryUnionOp op = new UnaryUnionOp(inputPolygons);
        org.locationtech.jts.geom.Geometry union = op.union();

        //union of the input list may produce Polygon or a MultiPolygon, handle different result here
        List<Polygon> outputPolygons = new ArrayList<>();
        // A single Polygon reports one geometry, so it becomes a one-element MultiPolygon. Lines
        // or points in the union result are dropped.
        for (int i = 0; i < union.getNumGeometries(); ++i) {
            org.locationtech.jts.geom.Geometry jtsGeom = union.getGeometryN(i);
            if (jtsGeom instanceof Polygon) {
                outputPolygons.add((Polygon) jtsGeom);
            }
        }

        //create and return the multipolygon.
        Polygon[] outputArray = new Polygon[outputPolygons.size()];
        return geometryFactory.createMultiPolygon(outputPolygons.toArray(outputArray));
    }


    /**
     * Must be called before the output stream is consumed to affect both processing and the header
     * value.
     */
    public void setMinStressFactor(double minStressFactor) {
        this.minStressFactor = minStressFactor;
    }

    public double getMinStressFactor() {
        return minStressFactor;
    }
}
