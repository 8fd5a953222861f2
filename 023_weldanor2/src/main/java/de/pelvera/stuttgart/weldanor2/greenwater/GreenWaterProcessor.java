/*
 * Workflow step that adds water-balance data to the vegetation of a model. process first requires
 * hourly humidity, precipitation and wind speed in the weather data. It then copies species
 * factors and interception rates from the default green database onto solitary trees and records
 * each non-plant-cover object's planar distance to the nearest building ground outline. Both are
 * set before EvapoTranspirationCalculator runs with the configured maximum water stress. Last, it
 * stores each crown center and a yearly ETc scaled by crown area.
 */
package de.pelvera.stuttgart.weldanor2.greenwater;

import de.pelvera.stuttgart.weldanor2.datastructure.LinearRing;
import de.pelvera.stuttgart.weldanor2.datastructure.WeldaNorBuildingPart;
import de.pelvera.stuttgart.weldanor2.datastructure.WeldaNorModel;
import de.pelvera.stuttgart.weldanor2.datastructure.WeldaNorVegetation;
import de.pelvera.stuttgart.weldanor2.datastructure.SurfaceType;
import de.pelvera.stuttgart.weldanor2.datastructure.VegetationType;
import de.pelvera.stuttgart.weldanor2.datastructure.Vertex;
import de.pelvera.stuttgart.weldanor2.datastructure.attributes.ModelAttribute;
import de.pelvera.stuttgart.weldanor2.datastructure.attributes.VegetationAttribute;
import de.pelvera.stuttgart.weldanor2.datastructure.weather.WeatherDataSet;
import de.pelvera.stuttgart.weldanor2.geoprocessing.greendb.GreenDatabase;
import de.pelvera.stuttgart.weldanor2.geoprocessing.greendb.GreenDatabaseParseException;
import de.pelvera.stuttgart.weldanor2.geoprocessing.greendb.Tree;
import de.pelvera.stuttgart.weldanor2.math.Segment2d;
import de.pelvera.stuttgart.weldanor2.math.Vector2d;
import de.pelvera.stuttgart.weldanor2.math.Vector3d;
import de.pelvera.stuttgart.weldanor2.utility.NeighborhoodProvider;
import de.pelvera.stuttgart.weldanor2.workflow.FunctionalWorkflowStep;
import de.pelvera.stuttgart.weldanor2.workflow.Requirements;
import de.pelvera.stuttgart.weldanor2.workflow.WorkflowStepException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GreenWaterProcessor extends FunctionalWorkflowStep<WeldaNorModel> {

	/**
	 * Annual ETc per unit area multiplied by the crown area, written only for vegetation that is
	 * not plant cover.
	 */
	public static final VegetationAttribute<Double> ETC = new VegetationAttribute<>("ETc", Double.class, true);
	public static final VegetationAttribute<Vector3d> CENTER = new VegetationAttribute<>("center", Vector3d.class, true);
	/**
	 * process expects this list on every non-plant-cover object once the calculator has run,
	 * because it streams it without a null check.
	 */
	public static final VegetationAttribute<EvapoTranspirationResultList> EVAPO_TRANSPIRATION_RESULTS =
			new VegetationAttribute<>("evapotranspiration values", EvapoTranspirationResultList.class, true);
	public static final VegetationAttribute<Double> SPECIES_FACTOR =
			new VegetationAttribute<>("speciesFactor", Double.class, true);
	public static final VegetationAttribute<Double> MAX_RAIN_INTERCEPTION =
			new VegetationAttribute<>("maxRainInterception", Double.class, true);
	public static final VegetationAttribute<Double> DISTANCE_TO_BUILDING =
			new VegetationAttribute<>("distanceToBuilding", Double.class, true);
	public static final ModelAttribute<Et0List> ET0 = new ModelAttribute<>("et0", Et0List.class, true);

	/**
	 * Passed unchanged to the evapotranspiration calculator; this class does not otherwise use it.
	 */
	private double maxWaterStress = 0.0;
	private static final Logger logger = LoggerFactory.getLogger(GreenWaterProcessor.class);

	public GreenWaterProcessor(final double maxWaterStress) {
		this.maxWaterStress = maxWaterStress;
	}

	@Override
	protected void process(final WeldaNorModel model) throws WorkflowStepException {
		final WeatherDataSet weatherData = model.getAttribute(WeatherDataSet.WEATHER_DATA);
		// A missing series fails the whole step before any attribute is written to the model.
		if (weatherData.getRelativeHumidity() == null || weatherData.getPrecipitation() == null || weatherData.getWindSpeed() == null) {
			throw new WorkflowStepException(
					"Weather data is missing important information for GreenWaterWorkflow. Humidity, Precipitation and Wind Speed should be known. Please use Meteonorm Hourly.");
		}
		// Species and distance attributes are placed on the vegetation before the calculator is
		// invoked.
		loadGreenDatabaseIntoModel(model);
		calculateDistanceToNearestBuildingOfVegetation(model);

		EvapoTranspirationCalculator.calculateEvapoTranspiration(model, weatherData, this.maxWaterStress);

		for (final WeldaNorVegetation veg : model.getVegetation()) {
			if (veg.getType() == VegetationType.PLANT_COVER) {
				continue;
			}
			// Plant cover gets no CENTER, diameter check or ETC.
			veg.setAttribute(CENTER, veg.getGeometry().getCenter());
			final Double diameter = veg.getAttribute(VegetationAttribute.CROWN_DIAMETER);
			if (diameter == null) {
				throw new WorkflowStepException(

						"Tree " + veg.getGmlId() + " is missing required information (CROWN_DIAMETER)");
			}
			// Example: a crown diameter of 6 gives radius 3 and area 9π ≈ 28.27, so a yearly ETc
			// sum of 500 is stored as about 14137.
			final Double radius = diameter / 2;
			final Double yearEtc = veg.getAttribute(EVAPO_TRANSPIRATION_RESULTS) //
					.stream() //
					.collect(Collectors.summingDouble(ev -> ev.getEtc()));
			// Berechung Krone als über die Fläche skalierter spez.
			// Verdunstungswert
			veg.setAttribute(ETC, yearEtc * radius * radius * Math.PI);
		}
	}

	/**
	 * Distance is taken only to buildings that the neighborhood provider returns for the
	 * vegetation's 2D center, not to every building in the model.
	 */
	private void calculateDistanceToNearestBuildingOfVegetation(final WeldaNorModel model) {
		final NeighborhoodProvider neighborhood = NeighborhoodProvider.of(model);

		for (final WeldaNorVegetation veg : model.getVegetation()) {
			if (veg.getType() == VegetationType.PLANT_COVER) {
				continue;
			}
			final Vector3d center = veg.getGeometry().getCenter();
			final double[] center2d = new double[] { center.getX(), center.getY() };
			// If this list is empty, minDistance stays positive infinity and is stored as such.
			final List<WeldaNorBuildingPart> vegNeighbors = neighborhood.getNeighborhoodFor(center2d);
			double minDistance = Double.POSITIVE_INFINITY;

			for (final WeldaNorBuildingPart part : vegNeighbors) {
				// Collects the edges of the exterior rings of every ground surface polygon of the
				// part, projected to the XY plane.
				final List<Segment2d> groundSurfaceSegments = part.getZones() //
						.stream() // go through zones

						.flatMap(z -> z.getSurfaces().stream()) // go through surfaces

						.filter(s -> s.getType() == SurfaceType.GROUND)// use only ground surfaces

						.flatMap(s -> s.getPolygons().stream())// connect all polygons of the ground surfaces

						.flatMap(p -> { // extract the segments from each polygon
							final List<Segment2d> segments = new ArrayList<>();
							final LinearRing ext = p.getExteriorLinearRing();
							final List<Integer> vertexIds = ext.getVertexIds();
							// Polygons hold vertex ids only, so coordinates come from the vertex
							// table of the owning part.
							final Map<Integer, Vertex> vertexMap = part.getGeometry().getVertexTable();
							// Pairs each id with the next one, giving size − 1 segments. The
							// closing edge back to the first vertex is produced only when the ring
							// repeats its first id at the end.
							for (int i = 0; i < vertexIds.size() - 1; i++) {
								final Vertex v0 = vertexMap.get(vertexIds.get(i + 0));
								final Vertex v1 = vertexMap.get(vertexIds.get(i + 1));
								// Z is dropped so that the distance is horizontal.
								final Vector2d projV0 = new Vector2d(v0.getX(), v0.getY());
								final Vector2d projV1 = new Vector2d(v1.getX(), v1.getY());
								segments.add(new Segment2d(projV0, projV1));
							}
							return segments.stream();
						}).collect(Collectors.toList());

				for (final Segment2d seg : groundSurfaceSegments) {
					// The minimum is kept across all parts, so the result is the distance to the
					// nearest edge of any neighboring ground outline.
					minDistance = Math.min(minDistance, seg.getDistance(center2d));
				}
			}
			veg.setAttribute(DISTANCE_TO_BUILDING, minDistance);
		}

	}

	private void loadGreenDatabaseIntoModel(final WeldaNorModel model) throws WorkflowStepException {
		try {
			final GreenDatabase greenDb = GreenDatabase.loadDefaultDatabase();
			// Names and aliases share one map, so a later tree with the same name or alias
			// overwrites an earlier entry.
			final Map<String, Double> mapSpeciesToFactor = new HashMap<>();
			final Map<String, Double> mapSpeciesToInterception = new HashMap<>();
			final Set<String> seenSpecies = new HashSet<>();
			final Set<String> knownSpecies = new HashSet<>();

			for (final Tree tree : greenDb.getTrees()) {
				knownSpecies.add(tree.getName());
				mapSpeciesToFactor.put(tree.getName(), tree.getSpeciesFactor());
				mapSpeciesToInterception.put(tree.getName(), tree.getMaxInterceptionRate());
				for (final String alias : tree.getAliases()) {
					mapSpeciesToFactor.put(alias, tree.getSpeciesFactor());
					mapSpeciesToInterception.put(alias, tree.getMaxInterceptionRate());
				}
			}
			for (final WeldaNorVegetation veg : model.getVegetation()) {
				// Only solitary trees receive species data; other vegetation types are left
				// untouched here.
				if (veg.getType() != VegetationType.SOLITARY) {
					continue;
				}
				final String species = veg.getAttribute(VegetationAttribute.SPECIES);
				if (species == null) {
					logger.warn("Undefined species for Tree #{}", veg.getGmlId());
					continue;
				}
				// seenSpecies limits the unknown-species warning to one per distinct name rather
				// than one per tree.
				if (!seenSpecies.contains(species)) {
					if (!knownSpecies.contains(species)) {
						logger.warn("Species is unknown to greendb.xml : '{}'", species);
					}
					seenSpecies.add(species);
				}
				// computeIfPresent serves as a lookup that sets the attribute only for a known
				// name or alias. Returning v leaves the map unchanged, and an unknown species
				// leaves both attributes unset.
				mapSpeciesToFactor.computeIfPresent(species, (k, v) -> {
					veg.setAttribute(SPECIES_FACTOR, v);
					return v;
				});
				mapSpeciesToInterception.computeIfPresent(species, (k, v) -> {
					veg.setAttribute(MAX_RAIN_INTERCEPTION, v);
					return v;
				});
			}
		} catch (GreenDatabaseParseException | IOException ex) {
			// Read or parse failures abort the step before any vegetation has been changed by this
			// method.
			throw new WorkflowStepException("Could not load GreenDatabase", ex);
		}
	}

	@Override
	public Requirements getRequirementsFor(final WeldaNorModel model) {
		// The step declares weather data as its only prerequisite; the completeness of its
		// humidity, precipitation and wind series is checked in process.
		return Requirements.require("Weather data", model.getAttribute(WeatherDataSet.WEATHER_DATA));
	}

}
