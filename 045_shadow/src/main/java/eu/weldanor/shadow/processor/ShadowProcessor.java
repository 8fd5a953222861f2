/*
 * Runs as a workflow step that attaches per-surface shadow arrays to a WeldaNorModel, either read
 * from a CSV cache or computed afresh. process picks the path: the cache is read only when no
 * SPCity has to be kept and the file exists. Otherwise calculateShadow copies building parts and
 * vegetation into an SPCity, meshes it, runs four ShadowCalculator passes and writes the results
 * back as attributes, after which createCache saves them. Both paths set SUN_DIRECTIONS on the
 * model. The fields city and map hold the results of the last calculation on this instance and are
 * left as they were when values come from the cache.
 */
package eu.weldanor.shadow.processor;

import de.pelvera.stuttgart.weldanor2.datastructure.ExclusionReason;
import de.pelvera.stuttgart.weldanor2.datastructure.Geometry;
import de.pelvera.stuttgart.weldanor2.datastructure.LinearRing;
import de.pelvera.stuttgart.weldanor2.datastructure.Polygon;
import de.pelvera.stuttgart.weldanor2.datastructure.WeldaNorBuilding;
import de.pelvera.stuttgart.weldanor2.datastructure.WeldaNorBuildingPart;
import de.pelvera.stuttgart.weldanor2.datastructure.WeldaNorModel;
import de.pelvera.stuttgart.weldanor2.datastructure.WeldaNorObject;
import de.pelvera.stuttgart.weldanor2.datastructure.WeldaNorVegetation;
import de.pelvera.stuttgart.weldanor2.datastructure.Surface;
import de.pelvera.stuttgart.weldanor2.datastructure.Vertex;
import de.pelvera.stuttgart.weldanor2.datastructure.Zone;
import de.pelvera.stuttgart.weldanor2.datastructure.attributes.ModelAttribute;
import de.pelvera.stuttgart.weldanor2.datastructure.attributes.SurfaceAttribute;
import de.pelvera.stuttgart.weldanor2.datastructure.attributes.VegetationAttribute;
import de.pelvera.stuttgart.weldanor2.math.Vector3d;
import de.pelvera.stuttgart.weldanor2.utility.ProgressListener;
import de.pelvera.stuttgart.weldanor2.workflow.FunctionalWorkflowStep;
import de.pelvera.stuttgart.weldanor2.workflow.Requirements;
import de.pelvera.stuttgart.weldanor2.workflow.WorkflowStepException;

import eu.weldanor.shadow.model.SPBoundarySurface;
import eu.weldanor.shadow.model.SPBuilding;
import eu.weldanor.shadow.model.SPCity;
import eu.weldanor.shadow.model.SPCityObject;
import eu.weldanor.shadow.model.SPPolygon;
import eu.weldanor.shadow.model.SPVegetationObject;
import eu.weldanor.shadow.model.SunDirections;
import eu.weldanor.shadow.opencl.ShadowCalculator;
import eu.weldanor.shadow.opencl.ShadowCalculatorInterface;
import eu.weldanor.shadow.opencl.SunPosition;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.StringJoiner;
import java.util.concurrent.atomic.AtomicInteger;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Shadow Processor workflow step. Uses the
 * {@link de.pelvera.stuttgart.weldanor2.datastructure.WeldaNorModel} and processes
 * it into {@link eu.weldanor.shadow.model.SPCity} and calculates all shadow
 * information into this {@link eu.weldanor.shadow.model.SPCity} which is used
 * for further calculation.
 */
public class ShadowProcessor extends FunctionalWorkflowStep<WeldaNorModel> {

  /**
   * Separates the id from the values, and the values from each other, in a cache line, so a line
   * reads id;v1;v2;... and an id containing it would be split apart on reading.
   */
  private static final String DELIMITER = ";";
  /**
   * Shadow array set on building Surface objects, taken either from the matching SPBoundarySurface
   * or from the cache.
   */
  public static final SurfaceAttribute<float[]> SHADOW_PERCENTAGE = new SurfaceAttribute<>(
          "shadowPercentage", float[].class, false);
  /**
   * Shadow array for a whole vegetation object, taken from its single boundary surface.
   */
  public static final VegetationAttribute<float[]> VEGETATION_SHADOW_PERCENTAGE = new VegetationAttribute<>(
          "vegetationShadowPercentage", float[].class, false);
  /**
   * Sun positions set on the model on both paths; the cache path recomputes them from the location
   * and the minute resolution.
   */
  public static final ModelAttribute<SunDirections> SUN_DIRECTIONS = new ModelAttribute<>(
          "sunDirections", SunDirections.class, false);
  /**
   * Set on the model only when the configuration asks to keep the shadow city, which also turns
   * off cache reading.
   */
  public static final ModelAttribute<SPCity> SHADOW_CITY = new ModelAttribute<>(
          "shadowCity", SPCity.class, false);

  private static final Logger logger = LoggerFactory.getLogger(
          ShadowProcessor.class);
  private ShadowProcessingConfiguration config;
  private ProgressListener listener;
  /**
   * Built anew by each calculateShadow call; null until the first calculation.
   */
  private SPCity city;
  /**
   * Maps ids to shadow arrays for every building surface and every vegetation object of the last
   * calculation; exposed through getMap.
   */
  private HashMap<String, float[]> map;

  public ShadowProcessor(ShadowProcessingConfiguration config) {
    this(config, null);
  }

  public ShadowProcessor(ShadowProcessingConfiguration config,
                         ProgressListener listener) {
    this.config = Objects.requireNonNull(config);
    this.listener = listener;
    // A missing listener becomes a no-op, so the progress callbacks in calculateShadow can call it
    // unconditionally.
    if (this.listener == null) {
      this.listener = f -> {
      };
    }
  }

  /**
   * Order matters: objects are imported, moved to the origin, triangulated, given normals and
   * re-split into shadow triangles no larger than the configured maximum area, all before the sky
   * model and the four shadow passes run on them.
   */
  private void calculateShadow(WeldaNorModel model) {
    // Import city model into own datamodel
    city = new SPCity();
    city.setCityLocation(model.getLocation());

    long begin = System.currentTimeMillis();
    // Vegetation is imported before buildings; both append to the city created above.
    importVegetation(model);
    logger.trace("Imported vegetation into own model, took: {}",
            (System.currentTimeMillis() - begin));
    importBuildings(model);
    city.rebaseCityInOrigin();
    begin = System.currentTimeMillis();
    city.triangulate();
    logger.info("Generated mesh for city, took: {}",
            (System.currentTimeMillis() - begin));
    city.calculateNormalVectors();
    city.recalculateShadowTrianglesForBuildings(config.getMaxTriangleArea());
    city.recalculateShadowTrianglesForVegetation(config.getMaxTriangleArea());

    // The sky model depends on the minute resolution, which is also part of the cache file name.
    city.setSkyModel(config.getMinuteResolution());

    ShadowCalculator calc = new ShadowCalculator();

    begin = System.currentTimeMillis();
    // All four passes bump the same counter once per callback and divide it by twice the object
    // count; for example 30 buildings and 10 vegetation objects give 80, so the 40th callback
    // reports 0.5.
    float bldgsAmount = (city.getBuildings().size() * 2)
            + (city.getVegetation()
            .size() * 2);
    AtomicInteger bldgCounter = new AtomicInteger(0);
    calc.calculateShadowOnBuildingsByVegetation(city,
            config.getVegetationShadowingFactor(),
            calculated -> listener.progress(
                    (float) bldgCounter.incrementAndGet() / bldgsAmount));
    logger.info("Shadow calculation on buildings by vegetation took: {}",
            (System.currentTimeMillis() - begin));

    begin = System.currentTimeMillis();
    calc.calculateShadowOnBuildingsByBuildings(city,
            calculated -> listener.progress(
                    (float) bldgCounter.incrementAndGet() / bldgsAmount));
    logger.info("Shadow calculation on buidlings by buildings took: {}",
            (System.currentTimeMillis() - begin));

    begin = System.currentTimeMillis();
    calc.calculateShadowOnVegetationByVegetation(city,
            config.getVegetationShadowingFactor(),
            calculated -> listener.progress(
                    (float) bldgCounter.incrementAndGet() / bldgsAmount));
    logger.info("Shadow calculation on vegetation by vegetation took: {}",
            (System.currentTimeMillis() - begin));

    begin = System.currentTimeMillis();
    calc.calculateShadowOnVegetationByBuildings(city,
            calculated -> listener.progress(
                    (float) bldgCounter.incrementAndGet() / bldgsAmount));
    logger.info("Shadow calculation on vegetation by buildings took: {}",
            (System.currentTimeMillis() - begin));

    // Building surfaces are keyed by surface id and vegetation by object id in one map, so an id
    // present in both sets is overwritten by the later put.
    map = new HashMap<>();

    for (SPCityObject building : city.getBuildings()) {
      for (SPBoundarySurface surface : building.getBoundarySurfaces()) {
        map.put(surface.getId(), surface.getPercentShadow());
      }
    }
    for (SPCityObject vegetation : city.getVegetation()) {
      // importVegetation gives each vegetation object one boundary surface, so the first one holds
      // its whole shadow array.
      Optional<SPBoundarySurface> first = vegetation.getBoundarySurfaces()
              .stream()
              .findFirst();
      first.ifPresent(
              bs -> map.put(vegetation.getId(), bs.getPercentShadow()));
    }

    // Writing back mirrors the import: excluded parts and parts without zones are skipped, and
    // only the first zone's surfaces are read; a surface with no computed array gets no attribute.
    for (WeldaNorBuilding b : model.getWeldaNorBuildings()) {
      for (WeldaNorBuildingPart bp : b.getWeldaNorBuildingParts()) {
        if (bp.isExcluded() || bp.getZones().isEmpty()) {
          continue;
        }
        Zone z = bp.getZones().get(0);
        for (Surface s : z.getSurfaces()) {
          float[] shadowPercentage = map.get(s.getGmlId());
          if (shadowPercentage != null) {
            s.setAttribute(SHADOW_PERCENTAGE, shadowPercentage);
          }
        }
      }
    }
    for (WeldaNorVegetation v : model.getVegetation()) {
      float[] shadowPercentage = map.get(v.getGmlId());
      if (shadowPercentage != null) {
        v.setAttribute(VEGETATION_SHADOW_PERCENTAGE, shadowPercentage);
      }
    }
    // The sun directions come from the metadata the calculation left in the city.
    SunDirections directions = new SunDirections(
            city.getShadowCalculationMetaInformation().getSunDirections());
    model.setAttribute(SUN_DIRECTIONS, directions);
    if (config.getStoreShadowCity()) {
      model.setAttribute(SHADOW_CITY, city);
    }
  }

  /**
   * Gathers all building parts into one list, converts the first zone of each usable part into an
   * SPBuilding, and attaches every geometry polygon to the SPBoundarySurface made for its owning
   * surface.
   */
  private void importBuildings(WeldaNorModel model) {
    List<WeldaNorBuildingPart> buildingsCopy = new ArrayList<>();
    for (WeldaNorBuilding b : model.getWeldaNorBuildings()) {
      buildingsCopy.addAll(b.getWeldaNorBuildingParts());
    }

    // Shared across all parts so that a polygon can find the boundary surface made for its
    // Surface; a polygon whose surface was never registered throws IllegalStateException.
    HashMap<Surface, SPBoundarySurface> surfaceMap = new HashMap<>();

    for (WeldaNorBuildingPart bp : buildingsCopy) {
      if (bp.getZones().isEmpty()) {
        continue;
      }

      // Only the first zone is converted; any further zones are ignored.
      Zone zone = bp.getZones().get(0);

      if (zone.getSurfaces().isEmpty()) {
        logger.warn("Building {} is ignored, because it has no boundary " +
                "surfaces", bp.getGmlId());
        continue;
      }
      Geometry geom = zone.getGeometry();

      if (geom == null) {
        // A zone without geometry is marked as excluded on the model itself, not just skipped.
        zone.exclude(new ExclusionReason("Geometry missing"));
        continue;
      }

      SPBuilding spBuilding = new SPBuilding(bp.getGmlId());
      // Kept per building, so that points equal under Vector3d equals and hashCode share one
      // instance across that building's polygons.
      HashMap<Vector3d, Vector3d> pointMap = new HashMap<>();

      for (Surface bs : zone.getSurfaces()) {
        SPBoundarySurface spBS = new SPBoundarySurface(bs.getGmlId(),
                spBuilding);
        mapBoundarySurfaceType(bs, spBS);
        spBuilding.addBoundarySurface(spBS);
        surfaceMap.put(bs, spBS);
      }

      Map<Integer, Vertex> vertexTable = geom.getVertexTable();

      for (Map.Entry<Integer, Polygon> e : geom.getPolygonTable().entrySet()) {
        Polygon p = e.getValue();

        if (p.getPartOf() == null) {
          logger.warn("Polygon {} is not part of any surface and is ignored.",
                  p.getGmlId());
          continue;
        }

        Surface surface = p.getPartOf();

        if (surface == null) {
          logger.warn("surface is null: {}", p.getGmlId());
          continue;
        }

        SPBoundarySurface spBS = surfaceMap.get(surface);

        if (spBS == null) {
          throw new IllegalStateException("Mapping between boundary surfaces " +
                  "failed");
        }

        SPPolygon spp = new SPPolygon(p.getGmlId(), spBS);

        LinearRing exteriorLinearRing = p.getExteriorLinearRing();
        for (int i = 0; i < exteriorLinearRing.getVertexIds().size(); i++) {
          Vertex v = vertexTable.get(exteriorLinearRing.getVertexIds().get(i));
          // TODO: proper transformation from CRS to world coordinates needed!
          double x = v.getX();
          double y = v.getY();
          double z = v.getZ();
          // The axes are reordered so that the third model coordinate becomes the second component
          // and the second is negated into the third; a vertex (10, 20, 5) becomes (10, 5, -20).
          Vector3d trianglePoint = new Vector3d(x, z, -y);

          Vector3d mapPoint = null;
          mapPoint = pointMap.get(trianglePoint);

          // The first occurrence of a point becomes the shared instance.
          if (mapPoint == null) {
            mapPoint = trianglePoint;
            pointMap.put(mapPoint, mapPoint);
          }

          // Safe point in polygon
          spp.addVertex(mapPoint);
        }
        spBS.addPolygon(spp);
      }
      city.addBuilding(spBuilding);
    }
  }

  /**
   * Converts every vegetation object into an SPVegetationObject with one boundary surface holding
   * all its polygons; unlike buildings, points are not deduplicated and no object is skipped, so
   * each vegetation object needs a geometry.
   */
  private void importVegetation(WeldaNorModel model) {
    List<WeldaNorVegetation> vegetationCO = model.getVegetation();
    for (WeldaNorObject veg : vegetationCO) {
      Geometry geom = veg.getGeometry();
      SPVegetationObject spVeg = new SPVegetationObject(veg.getGmlId(), true);
      SPBoundarySurface spBS = new SPBoundarySurface(spVeg);
      spVeg.addBoundarySurface(spBS);
      Map<Integer, Vertex> vertexTable = geom.getVertexTable();
      for (Map.Entry<Integer, Polygon> e : geom.getPolygonTable().entrySet()) {
        Polygon p = e.getValue();

        SPPolygon spp = new SPPolygon(p.getGmlId(), spBS);
        spBS.addPolygon(spp);

        for (int i = 0; i < p.getExteriorLinearRing().getVertexIds()
                .size(); i++) {
          Vertex v = vertexTable.get(p.getExteriorLinearRing().getVertexIds()
                  .get(i));
          // TODO: proper transformation from CRS to world coordinates needed!
          double x = v.getX();
          double y = v.getY();
          double z = v.getZ();
          // Same axis reordering as for buildings: (x, y, z) becomes (x, z, -y).
          Vector3d trianglePoint = new Vector3d(x, z, -y);

          // Safe point in polygon
          spp.addVertex(trianglePoint);
        }
      }
      city.addVegetationObject(spVeg);
    }
  }

  /**
   * Only GROUND, ROOF and WALL keep a type of their own; closures, outer ceilings, outer floors,
   * undefined and any other value become OTHER.
   */
  private void mapBoundarySurfaceType(Surface bs, SPBoundarySurface spBS) {
    switch (bs.getType()) {
      case CLOSURE:
        spBS.setType(SPBoundarySurface.SurfaceType.OTHER);
        break;
      case GROUND:
        spBS.setType(SPBoundarySurface.SurfaceType.GROUND);
        break;
      case OUTER_CEILING:
        spBS.setType(SPBoundarySurface.SurfaceType.OTHER);
        break;
      case OUTER_FLOOR:
        spBS.setType(SPBoundarySurface.SurfaceType.OTHER);
        break;
      case ROOF:
        spBS.setType(SPBoundarySurface.SurfaceType.ROOF);
        break;
      case UNDEFINED:
        spBS.setType(SPBoundarySurface.SurfaceType.OTHER);
        break;
      case WALL:
        spBS.setType(SPBoundarySurface.SurfaceType.WALL);
        break;
      default:
        spBS.setType(SPBoundarySurface.SurfaceType.OTHER);
    }
  }

  /**
   * The cache holds no SPCity, so it is bypassed whenever the city must be stored; a cache that
   * cannot be fully applied triggers a full calculation, and every calculation rewrites the cache
   * file.
   */
  @Override
  protected void process(WeldaNorModel model) throws WorkflowStepException {
    Path cacheFile = getCacheFile(model);

    if (!config.getStoreShadowCity() && Files.exists(cacheFile)) {
      try {
        logger.info("Importing shadow values from cache");
        importValuesFromCache(cacheFile, model);
      } catch (CacheIncompleteException ex) {
        logger.warn("Importing shadow values failed: {}, recalculating",
                ex.getMessage());
        calculateShadow(model);
        createCache(cacheFile, model);
      }
    } else {
      logger.info("No cache file found or SPCity is required, calculating");
      calculateShadow(model);
      createCache(cacheFile, model);
    }
  }

  /**
   * Writes one line for each building surface in all zones of all parts, and one for each
   * vegetation object, whenever an array is present; write failures only log a warning, so the
   * step still succeeds without a cache.
   */
  private void createCache(Path cacheFile, WeldaNorModel model) {
    logger.info("Writing cache file: {}", cacheFile);
    try (BufferedWriter writer = Files.newBufferedWriter(cacheFile)) {

      for (WeldaNorBuilding b : model.getWeldaNorBuildings()) {
        for (WeldaNorBuildingPart part : b.getWeldaNorBuildingParts()) {
          for (Zone z : part.getZones()) {
            for (Surface s : z.getSurfaces()) {
              writeSurfaceValuesToCSV(writer, s.getAttribute(SHADOW_PERCENTAGE),
                      s.getGmlId());
            }
          }
        }
      }
      for (WeldaNorVegetation veg : model.getVegetation()) {
        String gmlId = veg.getGmlId();
        float[] shadowValues =
                veg.getAttribute(VEGETATION_SHADOW_PERCENTAGE);
        writeSurfaceValuesToCSV(writer, shadowValues, gmlId);
      }

    } catch (IOException ex) {
      logger.warn("Failed to write cache for shadow values: {}",
              ex.getMessage());
    }
  }

  /**
   * Writes the id, the delimiter, then the values joined by the delimiter: the array {0.25, 1.0}
   * for id s1 gives s1;0.25;1.0. A null array writes nothing, so that id is missing from the cache
   * later.
   */
  private void writeSurfaceValuesToCSV(BufferedWriter writer,
                                       float[] shadowValues, String id)
          throws IOException {
    if (shadowValues == null) {
      return;
    }
    writer.write(id);
    writer.write(DELIMITER);

    StringJoiner values = new StringJoiner(DELIMITER);
    for (float value : shadowValues) {
      values.add("" + value);
    }
    writer.write(values.toString());
    writer.write('\n');
  }

  /**
   * Parses every line into a map before touching the model, then requires an entry for every
   * surface and vegetation object; sun directions are not cached, so they are recomputed
   * afterwards.
   */
  private void importValuesFromCache(Path cacheFile, WeldaNorModel model)
          throws CacheIncompleteException {
    try (BufferedReader reader = Files.newBufferedReader(cacheFile)) {
      String line;
      Map<String, float[]> shadowValueMap = new HashMap<>();

      while ((line = reader.readLine()) != null) {
        // String.split drops trailing empty fields, so the line s1; yields an empty array rather
        // than a parse error.
        String[] split = line.split(DELIMITER);
        String id = split[0];
        float[] shadowValues = new float[split.length - 1];

        for (int i = 0; i < shadowValues.length; i++) {
          shadowValues[i] = Float.parseFloat(split[i + 1]);
        }
        // A duplicate id makes the whole cache invalid.
        if (shadowValueMap.put(id, shadowValues) != null) {
          throw new CacheIncompleteException("The GML-ID: " + id + " is " +
                  "duplicated, cache is invalid");
        }
      }
      insertValuesIntoModelAndValidate(shadowValueMap, model);
    } catch (IOException ex) {
      // Read errors are reported as an incomplete cache, so process falls back to calculating.
      throw new CacheIncompleteException("Failed to read cache file: "
              + ex.getMessage());
    }

    List<SunPosition> dirs = ShadowCalculatorInterface.calculateDirections(
            model.getLocation(), config.getMinuteResolution());
    model.setAttribute(SUN_DIRECTIONS, new SunDirections(dirs));
  }

  /**
   * Every surface of every zone of every part, including excluded parts and zones past the first,
   * must have an entry; otherwise the cache counts as incomplete.
   */
  private void insertValuesIntoModelAndValidate(
          Map<String, float[]> shadowValueMap, WeldaNorModel model)
          throws CacheIncompleteException {
    for (WeldaNorBuilding b : model.getWeldaNorBuildings()) {
      for (WeldaNorBuildingPart part : b.getWeldaNorBuildingParts()) {
        insertValuesIntoParts(shadowValueMap, part);
      }
    }
    for (WeldaNorVegetation veg : model.getVegetation()) {
      String gmlId = veg.getGmlId();
      float[] shadowValues = shadowValueMap.get(gmlId);
      if (shadowValues == null) {
        throw new CacheIncompleteException("No shadow values for vegetation: "
                + gmlId);
      }
      veg.setAttribute(VEGETATION_SHADOW_PERCENTAGE, shadowValues);
    }
  }

  private void insertValuesIntoParts(Map<String, float[]> shadowValueMap,
                                     WeldaNorBuildingPart part)
          throws CacheIncompleteException {
    for (Zone z : part.getZones()) {
      for (Surface s : z.getSurfaces()) {
        String gmlId = s.getGmlId();
        float[] shadowValues = shadowValueMap.get(gmlId);
        if (shadowValues == null) {
          throw new CacheIncompleteException("No shadow values for surface: "
                  + gmlId);
        }
        s.setAttribute(SHADOW_PERCENTAGE, shadowValues);
      }
    }
  }

  /**
   * Combines the city name, model file size, minute resolution and maximum triangle area, so
   * changing any of these selects a different file; city Town, size 1024, resolution 10 and area
   * 0.5 give Town_1024_10_0.5.csv inside the configured cache directory.
   */
  private Path getCacheFile(WeldaNorModel model) {
    long fileSize = model.getAttribute(ModelAttribute.FILE_SIZE);
    String cityName = model.getAttribute(ModelAttribute.CITY_NAME);

    String cacheFileName = cityName + "_" + fileSize + "_"
            + config.getMinuteResolution() + "_"
            + config.getMaxTriangleArea() + ".csv";

    return config.getCache().resolve(cacheFileName);
  }

  /**
   * Null until a calculation has run on this instance.
   */
  public SPCity getCity() {
    return city;
  }

  @Override
  public Requirements getRequirementsFor(WeldaNorModel entity) {
    return Requirements.none();
  }

  /**
   * Null until a calculation has run; the cache path does not fill it.
   */
  public Map<String, float[]> getMap() {
    return map;
  }
}
