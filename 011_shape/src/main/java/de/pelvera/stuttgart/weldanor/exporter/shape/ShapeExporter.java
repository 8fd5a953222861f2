/*
 * Exports a model's buildings (or single surfaces), vegetation, land use and transportation as
 * polygon features into one shapefile through GeoTools. process sorts the configured attributes by
 * kind. createShapeFiles then builds one feature type and a list of features. The list is written
 * in a single transaction. Every feature shares that schema: a MultiPolygon geometry, an id, a
 * type label and the chosen attribute columns, with names cut to 10 characters. Geometry is
 * flattened to 2-D by dropping z, and the parts are unioned or repaired before being wrapped as a
 * MultiPolygon.
 */
package de.pelvera.stuttgart.weldanor.exporter.shape;

import de.pelvera.stuttgart.weldanor2.datastructure.Geometry;
import de.pelvera.stuttgart.weldanor2.datastructure.WeldaNorBuilding;
import de.pelvera.stuttgart.weldanor2.datastructure.WeldaNorBuildingPart;
import de.pelvera.stuttgart.weldanor2.datastructure.WeldaNorLandUse;
import de.pelvera.stuttgart.weldanor2.datastructure.WeldaNorModel;
import de.pelvera.stuttgart.weldanor2.datastructure.WeldaNorTransportation;
import de.pelvera.stuttgart.weldanor2.datastructure.WeldaNorVegetation;
import de.pelvera.stuttgart.weldanor2.datastructure.Surface;
import de.pelvera.stuttgart.weldanor2.datastructure.Vertex;
import de.pelvera.stuttgart.weldanor2.datastructure.Zone;
import de.pelvera.stuttgart.weldanor2.datastructure.attributes.BuildingPartAttribute;
import de.pelvera.stuttgart.weldanor2.datastructure.attributes.SurfaceAttribute;
import de.pelvera.stuttgart.weldanor2.datastructure.attributes.VegetationAttribute;
import de.pelvera.stuttgart.weldanor2.datastructure.attributes.ZoneAttribute;
import de.pelvera.stuttgart.weldanor2.workflow.FunctionalWorkflowStep;
import de.pelvera.stuttgart.weldanor2.workflow.Requirements;
import de.pelvera.stuttgart.weldanor2.workflow.WorkflowStepException;

import java.io.IOException;
import java.io.Serializable;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import javafx.scene.control.Alert;
import javafx.stage.Modality;

import org.geotools.data.DataUtilities;
import org.geotools.data.DefaultTransaction;
import org.geotools.data.Transaction;
import org.geotools.data.shapefile.ShapefileDataStore;
import org.geotools.data.shapefile.ShapefileDataStoreFactory;
import org.geotools.data.simple.SimpleFeatureCollection;
import org.geotools.data.simple.SimpleFeatureSource;
import org.geotools.data.simple.SimpleFeatureStore;
import org.geotools.feature.simple.SimpleFeatureBuilder;
import org.geotools.feature.simple.SimpleFeatureTypeBuilder;
import org.geotools.geometry.jts.JTSFactoryFinder;
import org.geotools.referencing.CRS;
import org.locationtech.jts.geom.Coordinate;
import org.locationtech.jts.geom.GeometryFactory;
import org.locationtech.jts.geom.MultiPolygon;
import org.locationtech.jts.geom.Polygon;
import org.locationtech.jts.geom.util.GeometryFixer;
import org.locationtech.jts.operation.union.UnaryUnionOp;
import org.opengis.feature.simple.SimpleFeature;
import org.opengis.feature.simple.SimpleFeatureType;
import org.opengis.referencing.FactoryException;
import org.opengis.referencing.crs.CoordinateReferenceSystem;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A workflow step over the whole model. Each process call overwrites the three attribute lists and
 * may set fileName for the length of the call, so calls on one instance share this state.
 */
public class ShapeExporter extends FunctionalWorkflowStep<WeldaNorModel> {

    private static final Logger logger = LoggerFactory.getLogger(ShapeExporter.class);
    private Path outputFolder;
    /**
     * When null or empty, the model's city name is used for a single run and then cleared again.
     */
    private String fileName;
    private ShapeExporterConfiguration config;
    /**
     * Holds both BuildingPartAttribute and ZoneAttribute entries, in config order, which is also
     * their column order.
     */
    private List<AttributeName> buildingAttributes;
    private List<AttributeName> surfaceAttributes;
    private List<AttributeName> vegetationAttributes;

    /**
     * Passes a null file name, so each export is named after the model's city.
     */
    public ShapeExporter(Path outputFolder, ShapeExporterConfiguration config) throws WorkflowStepException {
        this(outputFolder, null, config);
    }

    /**
     * The folder must already exist when the step is built; it is not checked again at export
     * time. A null config fails at once with NullPointerException.
     */
    public ShapeExporter(Path outputFolder, String fileName,
                         ShapeExporterConfiguration config) throws WorkflowStepException {
        if (!Files.isDirectory(outputFolder)) {
            throw new WorkflowStepException("File: " + outputFolder + " is not a folder");
        }
        this.outputFolder = outputFolder;
        this.fileName = fileName;
        this.config = Objects.requireNonNull(config);
    }

    @Override
    protected void process(WeldaNorModel model) throws WorkflowStepException {
        // Marks that fileName was borrowed from the model, so the finally block can reset it and
        // the next model gets its own city name.
        boolean removeFileName = false;
        if (fileName == null || fileName.isEmpty()) {
            fileName = model.getCityName();
            removeFileName = true;
        }
        // An attribute of none of the four kinds ends up in no list and is never exported.
        buildingAttributes = config.getAttributes().stream()
                .filter(attribute -> attribute.getAttribute() instanceof BuildingPartAttribute ||
                        attribute.getAttribute() instanceof ZoneAttribute).collect(Collectors.toList());
        surfaceAttributes = config.getAttributes().stream()
                .filter(attribute -> attribute.getAttribute() instanceof SurfaceAttribute).collect(Collectors.toList());
        vegetationAttributes = config.getAttributes().stream()
                .filter(attribute -> attribute.getAttribute() instanceof VegetationAttribute).collect(Collectors.toList());
        try {
            SimpleFeatureCollection collection = createShapeFiles(model);
            // An empty result only logs a warning: no file is created and no exception is thrown.
            if (collection.isEmpty()) {
                logger.warn("No data could be exported");
                return;
            }
            // For example, fileName "Stuttgart" gives "Stuttgart.shp" inside outputFolder.
            Path outputFile = outputFolder.resolve(fileName + ".shp");
            ShapefileDataStoreFactory dataStoreFactory = new ShapefileDataStoreFactory();

            Map<String, Serializable> params = new HashMap<>();
            params.put("url", outputFile.toUri().toURL());
            params.put("charset", "utf-8");
            params.put("create spatial index", Boolean.TRUE);

            // The schema must be created before getTypeNames is read, since the type exists only
            // after createSchema.
            ShapefileDataStore newDataStore =
                    (ShapefileDataStore) dataStoreFactory.createNewDataStore(params);
            newDataStore.createSchema(collection.getSchema());

            // A shapefile store holds a single feature type, so the first name is the one just
            // created.
            String typeName = newDataStore.getTypeNames()[0];
            SimpleFeatureSource featureSource = newDataStore.getFeatureSource(typeName);
            if (featureSource instanceof SimpleFeatureStore) {
                addCollectionsToFile(collection, (SimpleFeatureStore) featureSource);
            } else {
                throw new WorkflowStepException(typeName + " does not support read/write access");
            }
        } catch (FactoryException | IOException ex) {
            throw new WorkflowStepException(ex);
        } finally {
            // Runs on every exit, including the early return for an empty collection and on
            // exceptions.
            if (removeFileName) {
                fileName = null;
            }
        }
    }

    /**
     * Writes all features in one transaction. On IOException the transaction is rolled back and
     * the exception is rethrown to process. The transaction is closed in every case.
     */
    private void addCollectionsToFile(SimpleFeatureCollection collection,
                                      SimpleFeatureStore featureStore) throws IOException {
        Transaction transaction = new DefaultTransaction("create");
        try {
            featureStore.setTransaction(transaction);
            featureStore.addFeatures(collection);
            transaction.commit();
        } catch (IOException ex) {
            logger.error("Could not store shape features in file", ex);
            transaction.rollback();
            throw ex;
        } finally {
            transaction.close();
        }
    }

    /**
     * The feature type must exist before the builder is made. The same builder is reused for every
     * feature, and each buildFeature call clears its values for the next one.
     */
    private SimpleFeatureCollection createShapeFiles(WeldaNorModel model) throws FactoryException {
        SimpleFeatureType featureType = createFeatureType(model);
        SimpleFeatureBuilder featureBuilder = new SimpleFeatureBuilder(featureType);
        List<SimpleFeature> features = new ArrayList<>();

        exportFeatures(model, featureBuilder, features);

        return DataUtilities.collection(features);
    }

    /**
     * If any surface attribute is configured, buildings are exported as one feature per surface
     * instead of one per building part. Categories are appended in a fixed order: buildings,
     * vegetation, land use, transportation.
     */
    private void exportFeatures(WeldaNorModel model, SimpleFeatureBuilder featureBuilder,
                                List<SimpleFeature> features) {
        GeometryFactory geometryFactory = JTSFactoryFinder.getGeometryFactory();
        if (config.exportBuildings()) {
            if (surfaceAttributes.isEmpty()) {
                addBuildings(model, featureBuilder, geometryFactory, features);
            } else {
                addSurfaces(model, featureBuilder, geometryFactory, features);
            }
        }
        if (config.exportVegetation()) {
            addVegetation(model, featureBuilder, geometryFactory, features);
        }

        if (config.exportLandUse()) {
            addLandUse(model, featureBuilder, geometryFactory, features);
        }
        if (config.exportTransportation()) {
            addTransportation(model, featureBuilder, geometryFactory, features);
        }
    }

    /**
     * The field order set here matters. The add methods fill the_geom, id and type by position
     * with featureBuilder.add, then fill the attribute columns by their cut names with set.
     */
    private SimpleFeatureType createFeatureType(WeldaNorModel model) throws FactoryException {
        SimpleFeatureTypeBuilder builder = new SimpleFeatureTypeBuilder();

        builder.setDefaultGeometry("the_geom");
        builder.setName("feature");
        String coordinateReferenceSystemName = model.getLocation().getCoordinateReferenceSystemName();
        logger.info("Using crs name: {}", coordinateReferenceSystemName);
        // An unknown CRS code throws FactoryException, which process wraps in a
        // WorkflowStepException.
        CoordinateReferenceSystem crs = CRS.decode(model.getLocation().getCoordinateReferenceSystemName());
        builder.setCRS(crs);
        builder.add("the_geom", MultiPolygon.class);
        builder.add("id", String.class);
        builder.add("type", String.class);
        // Columns exist only for enabled categories, with building columns before surface columns.
        // Land use and transportation have no attribute columns, so their features leave the
        // others null.
        if (config.exportBuildings()) {
            addAttributeNames(builder, buildingAttributes);
            addAttributeNames(builder, surfaceAttributes);
        }
        if (config.exportVegetation()) {
            addAttributeNames(builder, vegetationAttributes);
        }
        return builder.buildFeatureType();
    }

    /**
     * For example, a name "buildingHeight" (14 characters) becomes the column "buildingHe". Every
     * set call cuts names the same way so they match.
     */
    private void addAttributeNames(SimpleFeatureTypeBuilder builder, List<AttributeName> names) {
        for (AttributeName attribute : names) {
            String name = attribute.getName();
            Class<?> resultClass = determineClassFromName(attribute);
            // shapefile attribute names are limited to 10 characters
            builder.add(name.substring(0, Math.min(name.length(), 10)), resultClass);
        }
    }

    /**
     * The column type is the converter's result class when a converter exists for this attribute
     * and name, otherwise the attribute's own type. It must match what determineValueFromAttribute
     * returns for that column.
     */
    private Class<?> determineClassFromName(AttributeName attribute) {
        AttributeConverter<?, ?> converter =
                AttributeConverter.getConverterForName(attribute.getAttribute(), attribute.getName());
        Class<?> resultClass = attribute.getAttribute().getType();
        if (converter != null) {
            resultClass = converter.getResultClass();
        }
        return resultClass;
    }

    /**
     * One feature per surface of the configured type, labelled "Surface" and identified by the
     * surface's gml id. Only the first zone of each part is read, so a part with no zones throws
     * IndexOutOfBoundsException.
     */
    private void addSurfaces(WeldaNorModel model, SimpleFeatureBuilder featureBuilder,
                             GeometryFactory geometryFactory, List<SimpleFeature> features) {
        for (WeldaNorBuilding building : model.getWeldaNorBuildings()) {
            for (WeldaNorBuildingPart part : building.getWeldaNorBuildingParts()) {
                Zone zone = part.getZones().get(0);
                zone.getSurfaces().stream().filter(s -> s.getType() == config.getExportSurfaceType()).forEach(s -> {
                    // The zone geometry holds the vertex table that the surface's polygons refer
                    // to by id.
                    MultiPolygon poly = convertToMultiPolygon(zone.getGeometry(), Collections.singletonList(s),
                            geometryFactory);
                    featureBuilder.add(poly);
                    featureBuilder.add(s.getGmlId());
                    featureBuilder.add("Surface");
                    // The part and zone attributes are repeated on every surface feature of the
                    // same part.
                    addBuildingAttributes(featureBuilder, part, zone);
                    for (AttributeName attribute : surfaceAttributes) {
                        String name = attribute.getName();
                        // The surface value is read without a definedness check; a null result is
                        // written as null.
                        Object value = determineValueFromAttribute(attribute,
                                s.getAttribute((SurfaceAttribute<?>) attribute.getAttribute()));
                        featureBuilder.set(name.substring(0, Math.min(name.length(), 10)), value);
                    }
                    // A null id lets GeoTools generate the feature id.
                    SimpleFeature simpleFeature = featureBuilder.buildFeature(null);
                    features.add(simpleFeature);
                });
            }
        }
    }

    /**
     * Fills each building column from the part or the zone, depending on the attribute's kind. An
     * attribute that is not defined on its owner is set to null, so the column is always written.
     */
    private void addBuildingAttributes(SimpleFeatureBuilder featureBuilder,
                                       WeldaNorBuildingPart part, Zone zone) {
        for (AttributeName attribute : buildingAttributes) {
            String name = attribute.getName();
            Object value = null;
            if (attribute.getAttribute() instanceof BuildingPartAttribute) {
                BuildingPartAttribute<?> partAttribute = (BuildingPartAttribute<?>) attribute.getAttribute();
                if (part.getAttributes().isAttributeDefined(partAttribute)) {
                    value = determineValueFromAttribute(attribute, part.getAttribute(partAttribute));
                }
            } else {
                ZoneAttribute<?> zoneAttribute = (ZoneAttribute<?>) attribute.getAttribute();
                if (zone.getAttributes().isAttributeDefined(zoneAttribute)) {
                    value = determineValueFromAttribute(attribute, zone.getAttribute(zoneAttribute));
                }
            }
            featureBuilder.set(name.substring(0, Math.min(name.length(), 10)), value);
        }
    }

    /**
     * One feature per transportation object labelled "Transportation". Objects with no polygons
     * are skipped, and attribute columns stay empty.
     */
    private void addTransportation(WeldaNorModel model, SimpleFeatureBuilder featureBuilder,
                                   GeometryFactory geometryFactory, List<SimpleFeature> features) {
        for (WeldaNorTransportation transportation : model.getTransportation()) {
            Geometry geometry = transportation.getGeometry();
            if (geometry.getPolygonTable().isEmpty()) {
                continue;
            }

            List<Polygon> polys = convertWeldaNorPolygons(geometryFactory, geometry);
            // Adjoining faces are merged, so an object made of many faces becomes one or a few
            // polygons.
            MultiPolygon multiPoly = unionizeListOfPolygons(polys, geometryFactory);
            featureBuilder.add(multiPoly);
            featureBuilder.add(transportation.getGmlId());
            featureBuilder.add("Transportation");
            SimpleFeature simpleFeature = featureBuilder.buildFeature(null);
            features.add(simpleFeature);

        }
    }

    /**
     * Same flow as transportation, but it also skips objects whose geometry is null.
     */
    private void addLandUse(WeldaNorModel model, SimpleFeatureBuilder featureBuilder,
                            GeometryFactory geometryFactory, List<SimpleFeature> features) {
        for (WeldaNorLandUse landUse : model.getLandUse()) {
            Geometry geometry = landUse.getGeometry();
            // Checks geometry for null first so that getPolygonTable is never called on null.
            if (geometry == null || geometry.getPolygonTable().isEmpty()) {
                continue;
            }

            List<Polygon> polys = convertWeldaNorPolygons(geometryFactory, geometry);
            MultiPolygon multiPoly = unionizeListOfPolygons(polys, geometryFactory);
            featureBuilder.add(multiPoly);
            featureBuilder.add(landUse.getGmlId());
            featureBuilder.add("LandUse");
            SimpleFeature simpleFeature = featureBuilder.buildFeature(null);
            features.add(simpleFeature);

        }
    }

    /**
     * Unions the polygons and keeps only Polygon parts. Other parts, such as lines, are dropped
     * with a warning. The result is always a MultiPolygon, even for a single part. If the input
     * list is empty, the loop finds no parts and an empty MultiPolygon is returned.
     */
    private MultiPolygon unionizeListOfPolygons(List<Polygon> inputPolygons, GeometryFactory geometryFactory) {
        UnaryUnionOp op = new UnaryUnionOp(inputPolygons, geometryFactory);
        org.locationtech.jts.geom.Geometry union = op.union();
        List<Polygon> outputPolygons = new ArrayList<>();
        for (int i = 0; i < union.getNumGeometries(); i++) {
            org.locationtech.jts.geom.Geometry jtsGeom = union.getGeometryN(i);
            if (jtsGeom instanceof Polygon) {
                outputPolygons.add((Polygon) jtsGeom);
            } else {
                logger.warn("Union did not produce a Polygon but: {}",
                        jtsGeom.getClass());
            }
        }
        Polygon[] outputArray = new Polygon[outputPolygons.size()];
        return geometryFactory.createMultiPolygon(outputPolygons.toArray(outputArray));
    }

    /**
     * Converts every polygon in the table and keeps only those with positive 2-D area. For
     * example, a wall with corners (0,0,0), (1,0,0), (1,0,3), (0,0,3) projects to (0,0), (1,0),
     * (1,0), (0,0), which has area 0, so it is dropped.
     */
    private List<Polygon> convertWeldaNorPolygons(GeometryFactory geometryFactory, Geometry geometry) {
        List<Polygon> polys = new ArrayList<>();
        for (de.pelvera.stuttgart.weldanor2.datastructure.Polygon p : geometry.getPolygonTable().values()) {
            Polygon jtsPoly = convertToJTSPolygon2D(geometry, geometryFactory, p);
            // a vertical face has no area in 2-D; such invalid polygons would spoil the union
            if (jtsPoly.getArea() > 0)
                polys.add(jtsPoly);
        }
        return polys;
    }

    /**
     * One feature per vegetation object labelled "Vegetation", with its vegetation attributes set.
     * Objects with an empty polygon table are skipped.
     */
    private void addVegetation(WeldaNorModel model, SimpleFeatureBuilder featureBuilder,
                               GeometryFactory geometryFactory, List<SimpleFeature> features) {
        for (WeldaNorVegetation veg : model.getVegetation()) {
            Geometry geometry = veg.getGeometry();
            if (geometry.getPolygonTable().isEmpty()) {
                continue;

            }
            List<Polygon> polys = convertWeldaNorPolygons(geometryFactory, geometry);
            MultiPolygon multiPoly = unionizeListOfPolygons(polys, geometryFactory);
            featureBuilder.add(multiPoly);
            featureBuilder.add(veg.getGmlId());
            featureBuilder.add("Vegetation");
            addVegetationAttributes(featureBuilder, veg);
            SimpleFeature simpleFeature = featureBuilder.buildFeature(null);
            features.add(simpleFeature);
        }
    }

    /**
     * Values are read directly from the object; a null value stays null in the column.
     */
    private void addVegetationAttributes(SimpleFeatureBuilder featureBuilder, WeldaNorVegetation veg) {
        for (AttributeName attribute : vegetationAttributes) {
            String name = attribute.getName();
            Object value = determineValueFromAttribute(attribute,
                    veg.getAttribute((VegetationAttribute<?>) attribute.getAttribute()));
            featureBuilder.set(name.substring(0, Math.min(name.length(), 10)), value);
        }
    }

    /**
     * One feature per building part that joins every surface of the configured type from its first
     * zone. The building's gml id is used, so parts of one building share an id. Parts with no
     * matching surface are skipped.
     */
    private void addBuildings(WeldaNorModel model, SimpleFeatureBuilder featureBuilder,
                              GeometryFactory geometryFactory, List<SimpleFeature> features) {
        for (WeldaNorBuilding building : model.getWeldaNorBuildings()) {
            for (WeldaNorBuildingPart part : building.getWeldaNorBuildingParts()) {
                Zone zone = part.getZones().get(0);
                List<Surface> roofSurfaces = zone.getSurfaces().stream()
                        .filter(s -> s.getType() == config.getExportSurfaceType())
                        .collect(Collectors.toList());
                if (roofSurfaces.isEmpty()) {
                    continue;
                }
                // Surfaces are not unioned here, so polygons that overlap stay separate parts of
                // the MultiPolygon.
                MultiPolygon poly = convertToMultiPolygon(zone.getGeometry(), roofSurfaces, geometryFactory);
                featureBuilder.add(poly);
                featureBuilder.add(building.getGmlId());
                featureBuilder.add("Building");
                addBuildingAttributes(featureBuilder, part, zone);
                SimpleFeature simpleFeature = featureBuilder.buildFeature(null);
                features.add(simpleFeature);
            }
        }
    }

    /**
     * Null passes straight through, and the converter is applied only when one exists for the
     * attribute and name. A Double NaN result, such as an unknown height, becomes null so the
     * column is left empty.
     */
    private Object determineValueFromAttribute(AttributeName attribute, Object originValue) {
        if (originValue == null) {
            return originValue;
        }
        AttributeConverter<Object, ?> converter =
                AttributeConverter.getConverterForName(attribute.getAttribute(), attribute.getName());
        Object result = originValue;
        if (converter != null) {
            result = converter.getConverter().apply(originValue);
        }
        if (result instanceof Double && ((Double) result).isNaN()) {
            return null;
        }
        return result;
    }

    /**
     * Converts each polygon of the given surfaces. A polygon that is not simple, such as one whose
     * ring crosses itself, is repaired with GeometryFixer. A Polygon result is kept and a
     * MultiPolygon result is split into its parts. Any other result shows a modal error alert and
     * throws IllegalStateException, which is unchecked, so process does not wrap it and the whole
     * export stops.
     */
    private MultiPolygon convertToMultiPolygon(Geometry geom, List<Surface> surfaces,
                                               GeometryFactory factory) {
        List<Polygon> polys = new ArrayList<>();
        for (Surface s : surfaces) {
            for (de.pelvera.stuttgart.weldanor2.datastructure.Polygon p : s.getPolygons()) {
                Polygon newPoly = convertToJTSPolygon2D(geom, factory, p);
                if (!newPoly.isSimple()) {
                    org.locationtech.jts.geom.Geometry fixedGeometry = GeometryFixer.fix(newPoly);
                    if (fixedGeometry instanceof Polygon) {
                        polys.add((Polygon) fixedGeometry);
                    } else if (fixedGeometry instanceof MultiPolygon) {
                        MultiPolygon mp = (MultiPolygon) fixedGeometry;
                        for (int i = 0; i < mp.getNumGeometries(); ++i) {
                            polys.add((Polygon) mp.getGeometryN(i));
                        }
                    } else {
                        Alert alert = new Alert(Alert.AlertType.ERROR);
                        alert.setTitle("Shape Export failed");
                        alert.setContentText("A surface was repaired but the result is not a polygon but is: " +
                                fixedGeometry.getClass().getSimpleName());
                        alert.initModality(Modality.APPLICATION_MODAL);
                        alert.show();
                        throw new IllegalStateException("failed to export shape file");
                    }
                } else {
                    polys.add(newPoly);
                }
            }
        }
        return factory.createMultiPolygon(polys.toArray(new Polygon[polys.size()]));
    }

    /**
     * Builds a 2-D polygon from the exterior ring only, keeping x and y of each vertex looked up
     * by id in the geometry's vertex table. Interior rings are not read. createPolygon expects a
     * closed ring of at least four coordinates, with the last equal to the first.
     */
    private Polygon convertToJTSPolygon2D(Geometry geom, GeometryFactory factory,
                                          de.pelvera.stuttgart.weldanor2.datastructure.Polygon p) {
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
     * This step states no requirements on the model before it runs.
     */
    @Override
    public Requirements getRequirementsFor(WeldaNorModel entity) {
        return Requirements.none();
    }
}
