/*
 * Turns a WeldaNor model into the JSON input of a Python residual-load script, then runs that
 * script. processPythonScript is the entry point: it rounds the ambient temperatures and walks
 * every building part. It skips parts that lack a load profile, a space heating demand or a PV
 * series, and fills an EnergyGridBuildingData for each remaining part through the private helpers.
 * The dataset is then written by compactJSONWriter into the location directory. Only after the
 * file is written does the step launch the interpreter on it, failing with the script's output
 * when it exits non-zero.
 */
package eu.weldanor.energy.grid;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.util.DefaultPrettyPrinter;
import com.fasterxml.jackson.databind.JsonSerializer;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.fasterxml.jackson.databind.SerializerProvider;
import com.fasterxml.jackson.databind.module.SimpleModule;

import de.pelvera.stuttgart.sektorsim.quarterarchetypes.processing.QuarterarchetypeAssignmentAI;
import de.pelvera.stuttgart.weldanor.pv.PhotovoltaicPotentialProcessor;
import de.pelvera.stuttgart.weldanor.pv.PhotovoltaicSystem;
import de.pelvera.stuttgart.weldanor2.buildingenergymodels.HourlyHeatDemandVDI4710;
import de.pelvera.stuttgart.weldanor2.datastructure.EndUseType;
import de.pelvera.stuttgart.weldanor2.datastructure.WeldaNorBuilding;
import de.pelvera.stuttgart.weldanor2.datastructure.WeldaNorBuildingPart;
import de.pelvera.stuttgart.weldanor2.datastructure.WeldaNorModel;
import de.pelvera.stuttgart.weldanor2.datastructure.Surface;
import de.pelvera.stuttgart.weldanor2.datastructure.SurfaceType;
import de.pelvera.stuttgart.weldanor2.datastructure.Zone;
import de.pelvera.stuttgart.weldanor2.datastructure.attributes.BuildingPartAttribute;
import de.pelvera.stuttgart.weldanor2.datastructure.weather.WeatherDataSet;
import de.pelvera.stuttgart.weldanor2.energy.loadprofile.LoadProfileGenerator;
import de.pelvera.stuttgart.weldanor2.preprocessing.usage.UsagePreprocessor;
import de.pelvera.stuttgart.weldanor2.workflow.FunctionalPythonWorkflowStep;
import de.pelvera.stuttgart.weldanor2.workflow.PythonResource;
import de.pelvera.stuttgart.weldanor2.workflow.Requirements;
import de.pelvera.stuttgart.weldanor2.workflow.WorkflowStepException;

import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;

public class EnergyGridSimulation extends FunctionalPythonWorkflowStep<WeldaNorModel> {

	/**
	 * Decimal places kept for every Double, double[] and float[] value written to JSON.
	 */
	private static final int JSON_MAX_DECIMALS = 2;
	/**
	 * Length of the evenly spread DHW series; it assumes a non-leap year of 365 × 24 hours.
	 */
	private static final int HOURS_PER_YEAR = 8760;

	/**
	 * Directory that receives the generated JSON file; the constructor passes the cache path on to
	 * the base class separately.
	 */
	private Path location;

	public EnergyGridSimulation(Path cache, Path location) {
		super(cache);
		this.location = location;
	}

	@Override
	protected String getVersion() {
		return "1";
	}

	@Override
	protected String getPythonDependencies() {
		return "";
	}

	protected InputStream getPythonScriptResource() {
		// Loaded from the classpath; Class.getResourceAsStream returns null if the script is not
		// packaged.
		return getClass().getResourceAsStream("/script-resources/Stromnetzsimulation/Residuallast.py");
	}

	protected List<PythonResource> getAdditionalResources() {
		List<PythonResource> resources = new ArrayList<>();
		resources.add(new PythonResource("/script-resources", null, true));
		return resources;
	}

	/**
	 * Fields are filled in a fixed order per part, and the JSON file must be fully written and
	 * closed before the script starts, because the script reads it from disk by path.
	 */
	@Override
	protected void processPythonScript(Path pythonExecutable, WeldaNorModel model, Path script) throws IOException, WorkflowStepException, InterruptedException {
		EnergyGridPythonDataset dataset = new EnergyGridPythonDataset();

		WeatherDataSet weatherData = model.getAttribute(WeatherDataSet.WEATHER_DATA);

		double[] values = weatherData.getAmbientTemperature().getValues();
		// Rounds each temperature to one decimal: 21.46 × 10 = 214.6 rounds to 215 and gives 21.5,
		// while -3.25 × 10 = -32.5 rounds to -32 with Math.round and gives -3.2.
		dataset.setAmbientTemperature(Arrays.stream(values).map(t -> Math.round(t * 10.0) / 10.0).toArray());

		for (WeldaNorBuilding b : model.getWeldaNorBuildings()) {
			for (WeldaNorBuildingPart part: b.getWeldaNorBuildingParts()) {
				// Only the first zone of each part is read; a part with no zones makes get(0)
				// throw.
				Zone zone = part.getZones().get(0);

				Optional<Integer> spaceHeatingDemand = zone.getEnergyDemand(EndUseType.SPACE_HEATING);
				float[] profile15Minute = zone.getAttribute(LoadProfileGenerator.LOAD_PROFILE);
				float[] pvProduction = getPvProduction(part);

				// Parts missing any of these three inputs produce no record at all, so the script
				// only ever sees parts that have electricity, space heating and PV data.
				if (profile15Minute == null ||
						spaceHeatingDemand.isEmpty() ||
						pvProduction == null) {
					continue;
				}

				EnergyGridBuildingData buildingData = new EnergyGridBuildingData();
				buildingData.setAddress(getAddress(part));
				buildingData.setBuildingId(part.getGmlId());
				buildingData.setCoordinateX(part.getLocation().getLongitude());
				buildingData.setCoordinateY(part.getLocation().getLatitude());

				Integer yoc = part.getAttribute(BuildingPartAttribute.YEAR_OF_CONSTRUCTION);
				if (yoc != null)
					buildingData.setYearOfConstruction(yoc);
				Integer yor = part.getAttribute(BuildingPartAttribute.YEAR_OF_REFURBISHMENT);
				buildingData.setYearOfRefursbishment(yor);
				Double footprintArea = zone.getFootprintArea();
				if (footprintArea != null)
					buildingData.setFootprintArea(footprintArea);

				String physicsVariant = part.getAttribute(BuildingPartAttribute.PHYSICS_VARIANT);
				buildingData.setForecastStatus(physicsVariant);
				buildingData.setHeatedArea(zone.getHeatedArea());
				buildingData.setHeatedVolume(zone.getHeatedVolume());
				buildingData.setMeanUValue(zone.getMeanUValue());

				Integer numberOfHouseholds = zone.getNumberOfHouseholds();
				if (numberOfHouseholds != null)
					buildingData.setNumberOfHouseholds(numberOfHouseholds);

				List<Integer> occupantsDistribution = zone.getOccupantsDistribution();
				if (occupantsDistribution != null)
					buildingData.setPeopleInUnits(occupantsDistribution.stream().mapToInt(Integer::intValue).toArray());

				Double nominalPVPower = getPvPotential(zone);
				// The PV power and PV series are written together, only when at least one surface
				// carries a PV system.
				if (nominalPVPower != null && pvProduction != null) {
					buildingData.setPvPotential(nominalPVPower);
					buildingData.setPvProduction(pvProduction);
				}

				if (spaceHeatingDemand.isPresent()) {
					Integer spaceHeating = spaceHeatingDemand.get();
					// Integer demand divided by the heated area, e.g. 12000 / 150.0 = 80.0;
					// spaceHeatingDemand is always present here because empty ones were skipped
					// above.
					buildingData.setSpecificSpaceHeatingDemand(spaceHeating / zone.getHeatedArea());
				}

				// Falls back to a flat profile: an annual DHW demand of 4380 gives 4380 / 8760 =
				// 0.5 for every hour; with neither source the field stays null.
				float[] hourlyDhw = zone.getAttribute(UsagePreprocessor.HOURLY_DHW_USAGE);
				if (hourlyDhw == null) {
					Optional<Integer> dhwDemand = zone.getEnergyDemand(EndUseType.DOMESTIC_HOT_WATER);
					if (dhwDemand.isPresent()) {
						Integer dhwDemandValue = dhwDemand.get();
						float[] dhwDemandHourly = new float[HOURS_PER_YEAR];
						final float hourlyDhwDemand = ((float)dhwDemandValue) / HOURS_PER_YEAR ;
						for (int i = 0; i < dhwDemandHourly.length; i ++)
							dhwDemandHourly[i] = hourlyDhwDemand;
						buildingData.setThHeatWaterDemand(dhwDemandHourly);
					}
				} else {
					buildingData.setThHeatWaterDemand(hourlyDhw);
				}

				buildingData.setTotalOutwallArea(getTotalOutwallArea(zone));
				buildingData.setBuildingElectricityDemand(getBuildingElectricityDemand(profile15Minute));
				buildingData.setTotalRoofArea(getTotalRoofArea(zone));
				buildingData.setTotalSharedWallArea(getTotalSharedWallArea(zone));
				buildingData.setThHeatDemand(getHourlyHeatDemand(zone));
				buildingData.setQuarterArchetype(part.getAttribute(QuarterarchetypeAssignmentAI.ARCHETYPE));

				dataset.getBuildings().add(buildingData);
			}
		}

		// The file name is derived from the city name, and TRUNCATE_EXISTING overwrites the result
		// of an earlier run for the same city.
		Path inputFile = location.resolve(model.getCityName()+"_grid_data.json");
		// ObjectMapper.writeValue closes the writer it is given by default, which flushes the file
		// before the process below starts.
		compactJSONWriter().writeValue(Files.newBufferedWriter(inputFile, StandardOpenOption.CREATE, StandardOpenOption.TRUNCATE_EXISTING),
				dataset);

		// The JSON path is the script's only argument, and stderr is merged into stdout so one
		// stream holds all messages.
		Process python = new ProcessBuilder(pythonExecutable.toString(), script.toString(), inputFile.toString())
				.redirectErrorStream(true).start();
		// Reading all output before waitFor keeps the child from blocking on a full pipe; the
		// bytes are decoded with the platform default charset.
		String output = new String(python.getInputStream().readAllBytes());
		if (python.waitFor() != 0) {
			throw new WorkflowStepException("Residual load script failed: " + output);
		}
	}

	/**
	 * Returns the zone's stored hourly space heating series, or null when the zone has none.
	 */
	private float[] getHourlyHeatDemand(Zone zone) {
		float[] hourlyHeatDemand = zone.getAttribute(HourlyHeatDemandVDI4710.HOURLY_SPACE_HEATING);
		if (hourlyHeatDemand == null) {
			return null;
		}
		return hourlyHeatDemand;
	}

	private float[] getBuildingElectricityDemand(float[] profile15Minute) {
		if (profile15Minute == null) {
			return null;
		}
		return convertToHourlyProfile(profile15Minute);
	}

	/**
	 * Sums each block of four quarter-hour values into one hour, e.g. 35040 values give 8760
	 * hours. Quarters of 0.1234, 0.2, 0.3 and 0.4 sum to 1.0234, which becomes round(102.34) / 100
	 * = 1.02. A length such as 35041 that is not a multiple of 4 throws, and an empty array gives
	 * an empty result.
	 */
	private float[] convertToHourlyProfile(float[] profile15Minute) {
		if (profile15Minute.length % 4 != 0) {
			throw new IllegalArgumentException("Cannot convert " + profile15Minute.length + " data points into hourly");
		}
		float[] hourlyProfile = new float[profile15Minute.length/4];
		for (int i = 0; i < profile15Minute.length; i+=4) {
			float hourlySum = 0;
			hourlySum += profile15Minute[i + 0];
			hourlySum += profile15Minute[i + 1];
			hourlySum += profile15Minute[i + 2];
			hourlySum += profile15Minute[i + 3];
			hourlyProfile[i/4] = Math.round(hourlySum*100)/100f;
		}
		return hourlyProfile;
	}

	/**
	 * Counts the part of each wall that is not sun and wind exposed as shared: a wall of 100 total
	 * with 60 exposed adds 40.
	 */
	private double getTotalSharedWallArea(Zone zone) {
		double totalSharedWallArea = 0.0;
		for (Surface s : zone.getSurfaces()) {
			if (s.getType() == SurfaceType.WALL) {
				totalSharedWallArea += s.getTotalArea() - s.getSunWindExposedArea();
			}
		}
		return totalSharedWallArea;
	}

	/**
	 * Adds only the exposed area of roof surfaces; it returns 0.0, not null, when the zone has no
	 * roof surfaces.
	 */
	private Double getTotalRoofArea(Zone zone) {
		Double totalRoofArea = 0.0;
		for (Surface s : zone.getSurfaces()) {
			if (s.getType() == SurfaceType.ROOF) {
				totalRoofArea += s.getSunWindExposedArea();
			}
		}
		return totalRoofArea;
	}

	/**
	 * Adds the exposed area of each wall, the counterpart of the shared-wall sum above; the result
	 * is 0.0 for a zone without walls.
	 */
	private Double getTotalOutwallArea(Zone zone) {
		double totalOutwallArea = 0.0;
		for (Surface s : zone.getSurfaces()) {
			if (s.getType() == SurfaceType.WALL) {
				totalOutwallArea += s.getSunWindExposedArea();
			}
		}
		return totalOutwallArea;
	}

	private float[] getPvProduction(WeldaNorBuildingPart part) {
		return part.getAttribute(PhotovoltaicPotentialProcessor.HOURLY_PV);
	}

	/**
	 * Starts as null and switches to 0.0 only when the first PV system is found, so null means no
	 * PV while 0.0 means PV of zero power; systems of 3.5 and 4.0 give 7.5.
	 */
	private Double getPvPotential(Zone zone) {
		Double pvPotential = null;
		for (Surface s : zone.getSurfaces()) {
			PhotovoltaicSystem pvSystem = s.getAttribute(PhotovoltaicPotentialProcessor.PHOTOVOLTAIC_SYSTEM);
			if (pvSystem == null) {
				continue;
			}
			if (pvPotential == null) {
				pvPotential = 0.0;
			}
			pvPotential += pvSystem.getNominalPower();
		}
		return pvPotential;
	}

	/**
	 * Joins street and number with a space, e.g. Street and 12 give "Street 12"; a null street
	 * gives null even when a number exists, and a missing number leaves the street alone.
	 */
	private String getAddress(WeldaNorBuildingPart part) {
		String address = part.getAttribute(BuildingPartAttribute.STREET);
		String nr;
		if (address != null) {
			nr = part.getAttribute(BuildingPartAttribute.NUMBER);
			if (nr != null) {
				address += " " + nr;
			}
		}
		return address;
	}

	/**
	 * Rounds half up to two decimals and drops trailing zeros, e.g. 2.345 becomes 2.35, 2.50
	 * becomes 2.5 and 100.00 becomes 100 through toPlainString. A float is widened first, so 0.1f,
	 * which is 0.10000000149011612, still becomes 0.1. NaN or infinite values make
	 * BigDecimal.valueOf throw NumberFormatException.
	 */
	private static void writeRounded(JsonGenerator gen, double value) throws IOException {
		gen.writeNumber(BigDecimal.valueOf(value)
				.setScale(JSON_MAX_DECIMALS, RoundingMode.HALF_UP)
				.stripTrailingZeros()
				.toPlainString());
	}

	/**
	 * Builds a fresh mapper on each call that routes Double, double[] and float[] through
	 * writeRounded; int[], Integer and other types keep Jackson's default output.
	 */
	private static ObjectMapper compactJSONWriter() {
		SimpleModule module = new SimpleModule();
		module.addSerializer(Double.class, new JsonSerializer<Double>() {
			@Override
			public void serialize(Double value, JsonGenerator gen, SerializerProvider sp) throws IOException {
				writeRounded(gen, value);
			}
		});
		module.addSerializer(double[].class, new JsonSerializer<double[]>() {
			@Override
			public void serialize(double[] values, JsonGenerator gen, SerializerProvider sp) throws IOException {
				gen.writeStartArray();
				for (double v : values)
					writeRounded(gen, v);
				gen.writeEndArray();
			}
		});
		module.addSerializer(float[].class, new JsonSerializer<float[]>() {
			@Override
			public void serialize(float[] values, JsonGenerator gen, SerializerProvider sp) throws IOException {
				gen.writeStartArray();
				for (float v : values)
					writeRounded(gen, v);
				gen.writeEndArray();
			}
		});

		// indent objects, but keep array elements on one line
		DefaultPrettyPrinter printer = new DefaultPrettyPrinter()
				.withArrayIndenter(DefaultPrettyPrinter.NopIndenter.instance);

		return new ObjectMapper()
				.registerModule(module)
				.setDefaultPrettyPrinter(printer)
				.enable(SerializationFeature.INDENT_OUTPUT);
	}

	@Override
	public Requirements getRequirementsFor(WeldaNorModel entity) {
		return Requirements.none();
	}

	protected boolean isExperimental() {
		return true;
	}
}
