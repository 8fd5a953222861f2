/*
 * Runs a PV potential processor over each model, then writes a CSV with one row per suitable roof
 * or wall surface, covering orientation, area, irradiance, nominal power, yield, monthly
 * irradiance and optional investment figures. Each such surface also becomes a PhotovoltaicSystem,
 * which feeds an optional hourly production file. Suitability, power and yield are all read from
 * the surface's PHOTOVOLTAIC_INVESTMENT attribute, so the CSV, maps, usage charts and export
 * columns agree. Settings live in pvProperties, and most setters that change a value call
 * calculatePotential to redraw the maps and charts for resultModel. initGraphicsUI must have built
 * allMaps and the charts before that redraw runs with a non-null resultModel.
 */
package eu.weldanor.workflowsteps;

import de.pelvera.stuttgart.weldanor.pv.PhotovoltaicPotentialProcessor;
import de.pelvera.stuttgart.weldanor.pv.PhotovoltaicPotentialProperties;
import de.pelvera.stuttgart.weldanor2.datastructure.LOD;
import de.pelvera.stuttgart.weldanor2.datastructure.WeldaNorBuilding;
import de.pelvera.stuttgart.weldanor2.datastructure.WeldaNorBuildingPart;
import de.pelvera.stuttgart.weldanor2.datastructure.WeldaNorModel;
import de.pelvera.stuttgart.weldanor2.datastructure.Surface;
import de.pelvera.stuttgart.weldanor2.datastructure.SurfaceType;
import de.pelvera.stuttgart.weldanor2.datastructure.Zone;
import de.pelvera.stuttgart.weldanor2.datastructure.attributes.BuildingPartAttribute;
import de.pelvera.stuttgart.weldanor2.datastructure.irradiance.IrradianceTable;
import de.pelvera.stuttgart.weldanor2.datastructure.irradiance.Orientation;
import de.pelvera.stuttgart.weldanor2.datastructure.weather.WeatherDataSet;
import de.pelvera.stuttgart.weldanor2.math.Vector3d;
import de.pelvera.stuttgart.weldanor2.utility.MD5;
import de.pelvera.stuttgart.weldanor2.utility.Utils;
import de.pelvera.stuttgart.weldanor2.utils.CSVExport;
import de.pelvera.stuttgart.weldanor2.utils.CalculationTask;
import de.pelvera.stuttgart.weldanor2.utils.InterfaceUtils;
import de.pelvera.stuttgart.weldanor2.utils.UTF8WithBOM;

import eu.weldanor.graphics.ColorGradient;
import eu.weldanor.graphics.WorkflowStepWithWeldaNorGraphics;
import eu.weldanor.graphics.charts.GraphicCategories;
import eu.weldanor.graphics.charts.GraphicCategoriesOtherVariables;
import eu.weldanor.graphics.maps.GeometricDataBuildingForMaps;
import eu.weldanor.graphics.maps.Maps;
import eu.weldanor.graphics.maps.MapsBoundarySurfaceUnit;
import eu.weldanor.photovoltaic.HourlyPhotovoltaicProfileGenerator;
import eu.weldanor.photovoltaic.PhotovoltaicEconomics;
import eu.weldanor.photovoltaic.PhotovoltaicSystem;
import eu.weldanor.photovoltaics.PhotovoltaicInvestment;

import java.io.IOException;
import java.io.PrintWriter;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.Optional;
import java.util.function.BiFunction;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javafx.beans.property.DoubleProperty;
import javafx.beans.property.IntegerProperty;
import javafx.beans.property.SimpleDoubleProperty;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.scene.layout.Pane;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Calculate and visualize the technically and financially feasible PV systems on the roofs and walls (bsus).
 */
public class PhotovoltaicPotential extends WorkflowStepWithWeldaNorGraphics<WeldaNorModel, WeldaNorModel, Void> {

	/**
	 * Title of the map showing whether each surface's investment is feasible.
	 */
	private static final String FINANCIAL_FEASIBILITY = "Financial feasibility";

	/**
	 * Shared title for the suitability chart and the suitability map, and the label of their
	 * values.
	 */
	private static final String TECHNICAL_SUITABILITY = "Technical suitability";
	/**
	 * Joins both header and data cells. The header formats reuse it through %1$s, and the row
	 * format reuses it through %2$s, so one change moves every column.
	 */
	private static final String CSV_SEPARATOR = ";";
	private static final Logger logger = LoggerFactory.getLogger(PhotovoltaicPotential.class);
	/**
	 * Passed explicitly to the printf calls that format latitude, longitude and the data rows.
	 */
	private static final Locale LOCALE = Locale.getDefault();
	/**
	 * The single settings object. It is handed to each PhotovoltaicPotentialProcessor in stream
	 * and changed in place by the setters below, so a processor sees edits made after it was
	 * created.
	 */
	private PhotovoltaicPotentialProperties pvProperties = new PhotovoltaicPotentialProperties();
	/**
	 * Recomputed from the model latitude for every model. Surfaces no steeper than the maximum
	 * flat-roof elevation are oriented with it instead of their own azimuth.
	 */
	private int moduleAzimuthOnFlatRoof;
	/**
	 * Grows by one system for each CSV row written; the same objects are also handed to
	 * hourlyProfileGenerator.
	 */
	private List<PhotovoltaicSystem> potentialPhotovoltaicSystems = new ArrayList<>();
	/**
	 * The three totals are zeroed by resetCounters and grow only inside the map value functions,
	 * so they sum whatever the maps evaluated since the last reset.
	 */
	IntegerProperty totalSuitableSurfaces = new SimpleIntegerProperty(0);
	IntegerProperty totalPotentialPower = new SimpleIntegerProperty(0);
	DoubleProperty totalPotentialYield = new SimpleDoubleProperty(0.0);

	/**
	 * Taken from the model for each run, and null until the first model is processed;
	 * setModuleTiltOnFlatRoof checks for that.
	 */
	private IrradianceTable irradianceTable;
	/**
	 * Average irradiance at the flat-roof azimuth and module tilt; written to the CSV header and
	 * refreshed when the tilt changes.
	 */
	private Float irradianceOnFlatRoofUnshadowedModules;

	/**
	 * Economics function taking nominal power in kWp and yield in kWh/a; it may be null, in which
	 * case no investment columns are written and financial feasibility is always 0.
	 */
	private BiFunction<Float, Float, PhotovoltaicInvestment> getPhovoltaicInvestment;
	/**
	 * Derived from the radiation model description; it only triggers a warning when facades are
	 * included.
	 */
	private boolean shadowsIncluded;
	/**
	 * Created anew for every model, so hourly output covers only the systems added during that
	 * model's pass.
	 */
	private HourlyPhotovoltaicProfileGenerator hourlyProfileGenerator;
	/**
	 * Filled in initGraphicsUI in the order power, yield, financial, suitability;
	 * calculatePotential and resetResults iterate it.
	 */
	private List<Maps<Surface>> allMaps;
	private GraphicCategories suitabilityGraph;
	private GraphicCategoriesOtherVariables nominalPowerGraph;
	private GraphicCategoriesOtherVariables yieldGraph;

	/**
	 * Model whose results are currently displayed.
	 */
	WeldaNorModel resultModel;

	/**
	 * One processor serves the whole stream. The mapping is lazy, so processing, CSV writing and
	 * hourly output run only as the returned stream is consumed, one model at a time.
	 */
	@Override
	protected Stream<WeldaNorModel> stream(Stream<WeldaNorModel> inputs) {
		// Built from the shared pvProperties, so later setter changes reach later models through
		// the same object.
		final PhotovoltaicPotentialProcessor pvProcessor = new PhotovoltaicPotentialProcessor(pvProperties);
		return inputs.map(model -> {
			// The processor must run first, because the CSV pass below reads the
			// PHOTOVOLTAIC_INVESTMENT attribute it leaves on the surfaces.
			pvProcessor.executeFor(model);
			calculatePVPotentialAndExportResultsToCSV(pvProcessor, model);
			return model;
		});
	}

	/**
	 * Reads weather, irradiance table and optional economics from model attributes, derives the
	 * flat-roof orientation and irradiance, then streams the header and every building part's rows
	 * to the CSV. The summed yearly yield is checked against the hourly total when hourly values
	 * are enabled. Progress starts at 0, and the finally block sets it to 1 whether or not writing
	 * failed.
	 */
	private void calculatePVPotentialAndExportResultsToCSV(PhotovoltaicPotentialProcessor pvProcessor,
			WeldaNorModel model) {
		setProgress(0);
		resetCounters();

		final WeatherDataSet weatherData = model.getAttribute(WeatherDataSet.WEATHER_DATA);
		// Kept in a field because writeHeaderToCSV and setModuleTiltOnFlatRoof read it later.
		this.irradianceTable = model.getAttribute(IrradianceTable.IRRADIANCE_TABLE);
		final String radiationModelDescription = irradianceTable.getDescription();

		this.getPhovoltaicInvestment = model.getAttribute(PhotovoltaicEconomics.GET_PV_INVESTMENT);

		// Depends only on latitude, so every flat-roof system of one model shares this azimuth.
		moduleAzimuthOnFlatRoof = PhotovoltaicPotentialProcessor.bestAzimuthOnFlatRoof(model.getLocation().getLatitude());
		irradianceOnFlatRoofUnshadowedModules = irradianceTable.getAverageIrradiance(moduleAzimuthOnFlatRoof,
				pvProperties.getModuleTiltOnFlatRoof());

		// Case-insensitive. A description ending in "sra" matches the first clause, while one such
		// as "Tiled_SRA_2" matches only the second.
		shadowsIncluded = radiationModelDescription.toLowerCase().endsWith("sra")
				|| radiationModelDescription.toLowerCase().contains("tiled_sra");
		if (pvProperties.isIncludeFacades() && !shadowsIncluded) {
			logger.warn("Facade PV potential should be used with SRA");
		}
		final String cityGmlFileWithoutExtension = model.getCityName();

		// Both files are named after the city and radiation model, e.g.
		// "Town_SRA_pv_potential.csv" and "Town_SRA_pv_hourly_production.csv", inside the step
		// location.
		final Path csvOutput = getLocation()
				.resolve(cityGmlFileWithoutExtension + "_" + radiationModelDescription + "_pv_potential.csv");
		final Path csvHourlyProduction = getLocation().resolve(
				cityGmlFileWithoutExtension + "_" + radiationModelDescription + "_pv_hourly_production.csv");
		// Systems are added to it during the row loop, so the hourly file can only be written
		// after every building part has been visited.
		this.hourlyProfileGenerator = new HourlyPhotovoltaicProfileGenerator(weatherData, getPerformanceRatio(),
				globalCachePath("irradiances"));

		// try-with-resources closes the writer before the catch runs. An IOException is logged and
		// not rethrown, so the stream still returns the model.
		try (final PrintWriter outWriter = new UTF8WithBOM(csvOutput)) {
			final String economicsDescription = Objects.toString(model.getAttribute(PhotovoltaicEconomics.DESCRIPTION),
					"");

			writeHeaderToCSV(radiationModelDescription, economicsDescription, weatherData, outWriter);
			// Sum of the per-row yields in MWh/a, used only for the yearly-versus-hourly
			// comparison.
			float totalMWhFromYearly = 0F;
			for (final WeldaNorBuilding b : model.getWeldaNorBuildings()) {
				for (final WeldaNorBuildingPart bp : b.getWeldaNorBuildingParts()) {
					// Excluded parts get no rows, no systems and no share of the total.
					if (bp.isExcluded()) {
						continue;
					}
					totalMWhFromYearly += calculateBuildingPotentialAndWriteToCSV(pvProcessor, outWriter, bp);
				}
			}
			// The hourly pass runs inside the try, so its file is written while the CSV is still
			// open.
			if (isCalculateHourlyValues()) {
				double totalMWhFromHourly = hourlyProfileGenerator
						.saveHourlyValuesAndCalculateTotal(csvHourlyProduction, this::setProgress);
				compareBothYields(totalMWhFromYearly, totalMWhFromHourly);
			}
			logger.info("PV Potential analysis result file written to {}.", csvOutput);
		} catch (IOException e) {
			logger.warn("Writing result file to {} failed!", csvOutput, e);
		} finally {
			setProgress(1);
		}
	}

	/**
	 * Measures the hourly total against the yearly one. Example: yearly 100 MWh, hourly 106 MWh
	 * gives 0.06, logged as 6.0% at warn level because it exceeds 5%. A yearly total of 0 makes
	 * the ratio infinite (warn) or NaN, and NaN fails the > 5 test, so it is logged at info.
	 */
	private void compareBothYields(float totalMWhFromYearly, double totalMWhFromHourly) {
		double relativeDifference = (totalMWhFromHourly - totalMWhFromYearly) / totalMWhFromYearly;
		final String comparisonBetweenYields = String.format(
				"Potential yield from yearly analysis : %.1fMWh/a. Hourly analysis : %.1fMWh/a. Difference : %.1f%%",
				totalMWhFromYearly, totalMWhFromHourly, relativeDifference * 100);
		if (Math.abs(relativeDifference * 100) > 5) {
			logger.warn(comparisonBetweenYields);
		} else {
			logger.info(comparisonBetweenYields);
		}
	}

	/**
	 * Sets the totals back to zero before any pass that lets the map value functions accumulate
	 * into them.
	 */
	private void resetCounters() {
		totalSuitableSurfaces.set(0);
		totalPotentialPower.set(0);
		totalPotentialYield.set(0.0);
	}

	/**
	 * Writes key/value/unit lines, e.g. "Latitude;48.78;°", by reusing the separator through %1$s,
	 * followed by the column title line and a matching unit line. The three resolution lines
	 * appear only when the table reports a positive azimuth resolution. The economics description
	 * is printed verbatim, so it must bring its own separators and line breaks.
	 */
	private void writeHeaderToCSV(String radiationModelDescription, String economicsDescription,
			WeatherDataSet weatherData, PrintWriter outWriter) {
		outWriter.println("WeldaNor PV potential analysis");
		outWriter.println();
		outWriter.printf("Data source%s%s%n", CSV_SEPARATOR, weatherData.getGlobalHorizontalIrradiance().getDataSource());
		outWriter.printf("Location%s%s%n", CSV_SEPARATOR, weatherData.getLocation());
		outWriter.printf(LOCALE, "Latitude%s%.2f%1$s°%n", CSV_SEPARATOR, weatherData.getLatitude());
		outWriter.printf(LOCALE, "Longitude%s%.2f%1$s°%n", CSV_SEPARATOR, weatherData.getLongitude());
		outWriter.printf("Radiation model%s%s%n", CSV_SEPARATOR, radiationModelDescription);
		if (irradianceTable.getAzimuthResolution() > 0) {
			outWriter.printf("Irradiance azimuth resolution%s%d%1$s°%n", CSV_SEPARATOR,
					irradianceTable.getAzimuthResolution());
			outWriter.printf("Irradiance tilt resolution%s%d%1$s°%n", CSV_SEPARATOR,
					irradianceTable.getTiltResolution());
			outWriter.printf("Max tilt%s%d%1$s°%n", CSV_SEPARATOR, irradianceTable.getMaxTilt());
		}
		outWriter.printf("Include Tilted Roofs?%s%s%n", CSV_SEPARATOR, isIncludeTiltedRoofs());
		outWriter.printf("Include Flat Roofs?%s%s%n", CSV_SEPARATOR, isIncludeFlatRoofs());
		outWriter.printf("Include Facades?%s%s%n", CSV_SEPARATOR, isIncludeFacades());
		outWriter.printf("Include LOD1?%s%s%n", CSV_SEPARATOR, isIncludeLOD1());
		outWriter.printf("Max flat roof elevation%s%d%1$s°%n", CSV_SEPARATOR, getMaximumFlatRoofElevation());
		outWriter.printf("Min surface area%s%d%1$sm²%n", CSV_SEPARATOR, getMinimumSurfaceArea());
		outWriter.printf("Min roof insolation%s%d%1$skWh/(m²·a)%n", CSV_SEPARATOR, getMinimumRoofInsolation());
		outWriter.printf("Min facade insolation%s%d%1$skWh/(m²·a)%n", CSV_SEPARATOR, getMinimumFacadeInsolation());
		outWriter.printf("Module area to flat roof area%s%d%1$s%%%n", CSV_SEPARATOR, getModuleAreaToFlatRoofArea());
		outWriter.printf("Module area to tilted roof area%s%d%1$s%%%n", CSV_SEPARATOR, getModuleAreaToTiltedRoofArea());
		outWriter.printf("Module area to LOD1 roof area%s%d%1$s%%%n", CSV_SEPARATOR, getModuleAreaToLOD1RoofArea());
		outWriter.printf("Module area to facade area%s%d%1$s%%%n", CSV_SEPARATOR, getModuleAreaToFacadeArea());
		outWriter.printf("Module efficiency%s%d%1$s%%%n", CSV_SEPARATOR, getModuleEfficiency());
		outWriter.printf("Performance Ratio%s%d%1$s%%%n", CSV_SEPARATOR, getPerformanceRatio());
		outWriter.printf("Module azimuth on flat roof%s%d%1$s°%n", CSV_SEPARATOR, moduleAzimuthOnFlatRoof);
		outWriter.printf("Module tilt on flat roof%s%d%1$s°%n", CSV_SEPARATOR, getModuleTiltOnFlatRoof());
		outWriter.print(economicsDescription);
		outWriter.printf("%n");
		outWriter.printf("WeldaNor version%s%s%n", CSV_SEPARATOR, InterfaceUtils.getApplicationVersion());
		outWriter.printf("Created at%s%s%n", CSV_SEPARATOR,
				new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(new Date()));
		outWriter.printf("Cache version%s%d%n", CSV_SEPARATOR, getCacheVersion());
		outWriter.printf("%n");
		outWriter.printf("Irradiance on unshadowed tilted modules on flat roof%s%.1f%1$sW/m²%n", CSV_SEPARATOR,
				irradianceOnFlatRoofUnshadowedModules);
		// The table reports calculation time in milliseconds; dividing by 1e3 prints seconds.
		outWriter.printf("Calculation time %s%.2f%1$ss%n", CSV_SEPARATOR, irradianceTable.getCalculationTime() / 1e3f);
		outWriter.println();
		// Column order here must match the argument order in the row printf of
		// calculateBuildingPotentialAndWriteToCSV and the investment CSV description appended at
		// its end.
		outWriter.printf(
				"Building ID%1$sYear%1$sSurface area to volume ratio%1$sMeanHeight%1$sBuildingSurface ID%1$sBuildingSurface Hash%" +
						"1$sLOD%1$sUsage Code%1$sX-Coordinate%1$sY-Coordinate%1$sAzimuth%1$sTilt%1$sArea%1$sModule area/Surface area" +
						"%1$sIrradiance in module plane%1$sPV potential nominal power%1$sPV potential yield%1$sPV specific yield" +
						"%1$sJanuary irradiance on roof plane%1$sFebruary irradiance on roof plane%1$sMarch irradiance on roof plane" +
						"%1$sApril irradiance on roof plane%1$sMay irradiance on roof plane%1$sJune irradiance on roof plane" +
						"%1$sJuly irradiance on roof plane%1$sAugust irradiance on roof plane%1$sSeptember irradiance on roof plane" +
						"%1$sOctober irradiance on roof plane%1$sNovember irradiance on roof plane%1$sDecember irradiance on roof plane" +
						"%1$sTotal investment%1$sMaintenance costs%1$sLCOE%1$sNet present value%1$sInternal rate of return" +
						"%1$sPayback period%1$sDiscounted payback period%1$sFinancial feasibility%n", CSV_SEPARATOR);
		outWriter.printf(
				"[-]%1$s[-]%1$s[1/m]%1$s[m]%1$s[-]%1$s[-]%1$s[-]%1$s[-]%1$s[m]%1$s[m]%1$s[°]%1$s[°]%1$s[m²]%1$s[%%]%1$s[W/m²]" +
						"%1$s[kWp]%1$s[MWh/a]%1$s[kWh/(kWp.a)]%1$s[W/m²]%1$s[W/m²]%1$s[W/m²]%1$s[W/m²]%1$s[W/m²]%1$s[W/m²]" +
						"%1$s[W/m²]%1$s[W/m²]%1$s[W/m²]%1$s[W/m²]%1$s[W/m²]%1$s[W/m²]%1$s[€]%1$s[€/a]" +
						"%1$s[c€/kWh]%1$s[€]%1$s[%%]%1$s[a]%1$s[a]%1$s[0/1]%n", CSV_SEPARATOR);
	}

	/**
	 * Calculate PV potential for each BuildingSurfaceUnit in the building and write the results into the outWriter.
	 *
	 * @return The total potential yield in MWh/a (only for the calculated surfaces)
	 */
	private float calculateBuildingPotentialAndWriteToCSV(PhotovoltaicPotentialProcessor pvProcessor,
			PrintWriter outWriter, WeldaNorBuildingPart bp) {
		// Precondition: every processed building part has exactly one zone; anything else aborts
		// the whole model pass.
		if (bp.getZones().size() != 1) {
			throw new IllegalStateException("Can only handle 1 zone models");
		}
		final Zone zone = bp.getZones().get(0);

		final String functionCode = bp.getAttribute(BuildingPartAttribute.BUILDING_FUNCTION);
		final String yearAsString = Objects
				.toString(bp.getAttribute(BuildingPartAttribute.YEAR_OF_CONSTRUCTION), "");
		final Double surfaceAreaToVolumeRatio = zone.getSurfaceAreaToVolumeRatio();
		// Missing values become empty cells rather than "null", keeping the column count per row
		// stable.
		final String surfaceAreaToVolumeAsString = Objects.nonNull(surfaceAreaToVolumeRatio) ?
				String.format("%.3f", surfaceAreaToVolumeRatio) :
				"";

		float buildingPotentialYield = 0;
		Double height = null;
		// LOD1 parts use the zone's calculated height. Others use the mean of ridge and eaves,
		// e.g. ridge 12 m and eaves 8 m give 10.000. If either is null, the cell is empty.
		if (bp.getUsedLod() == LOD.LOD_1) {
			height = zone.getCalculatedHeight();
		} else {
			Double ridgeHeight = zone.getRidgeHeight();
			Double eavesHeight = zone.getEavesHeight();
			if (ridgeHeight != null && eavesHeight != null) {
				height = (ridgeHeight + eavesHeight) * 0.5;
			}
		}
		final String heightAsString = Objects.nonNull(height) ? String.format("%.3f", height) : "";

		final Vector3d center = bp.getAttribute(BuildingPartAttribute.CENTER);
		final String buildingId = bp.getGmlId();

		for (final Surface surface : zone.getSurfaces()) {
			// Only surfaces with a rounded nominal power above 0 get a row, a system and a share
			// of the returned yield.
			if (isSuitableForPV(surface)) {
				final String bsuId = Utils.getBoundarySurfaceUnitId(surface);
				final String polyId = Utils.getPolygonIdForBoundarySurfaceUnit(surface);
				// Hash of the polygon id, written as a numeric identifier next to the unit id.
				final long surfaceHash = MD5.unsignedIntMD5Hash(polyId);
				final int potentialNominalPower = potentialNominalPower(surface);
				final Orientation orientation;
				// Steeper surfaces keep their own azimuth and tilt, truncated to int. For example,
				// with a 10° limit a 35° roof keeps its orientation, while a 5° roof gets the
				// flat-roof azimuth and module tilt.
				if (surface.getTilt() > pvProperties.getMaximumFlatRoofElevation()) {
					orientation = new Orientation(surface.getAzimuth().intValue(), surface.getTilt().intValue());
				} else {
					orientation = new Orientation(moduleAzimuthOnFlatRoof, getModuleTiltOnFlatRoof());
				}

				final PhotovoltaicSystem potentialSystem = new PhotovoltaicSystem(orientation, potentialNominalPower);
				potentialPhotovoltaicSystems.add(potentialSystem);
				hourlyProfileGenerator.add(potentialSystem);

				final float potentialYield = potentialYieldMWh(surface);
				buildingPotentialYield += potentialYield;
				// Converts MWh to kWh and divides by kWp. Example: 5.4 MWh/a on 6 kWp gives 900
				// kWh/(kWp·a). isSuitableForPV guarantees the divisor is at least 1.
				final float specificYield = potentialYield * 1e3f / potentialNominalPower;

				final String pvInvestmentDescription;
				if (getPhovoltaicInvestment == null) {
					pvInvestmentDescription = "";
				} else {
					// Yield is passed in kWh/a. The result replaces the surface's stored
					// investment, so every later power or yield read for this surface, including
					// maps and exports, uses this object.
					PhotovoltaicInvestment potentialPvInvestment = getPhovoltaicInvestment
							.apply((float) potentialNominalPower, potentialYield * 1e3f);
					surface.setAttribute(PhotovoltaicPotentialProcessor.PHOTOVOLTAIC_INVESTMENT, potentialPvInvestment);
					// Uses a literal ";" rather than CSV_SEPARATOR, so the two only match while
					// the constant stays ";".
					pvInvestmentDescription = potentialPvInvestment.getCSVDescription(";");
				}

				// The monthly short-wave irradiances are joined into one %s argument with the
				// separator, so their count decides how many monthly cells the row has.
				outWriter.printf(LOCALE,
						"%s%s%s%2$s%s%2$s%s%2$s%s%2$s%d%2$s%s%2$s%s%2$s%.1f%2$s%.1f%2$s%d%2$s%d%2$s%.1f%2$s%.2f%2$s%.1f%2$s%d%2$s%.2f%2$s%.0f%2$s%s%2$s%s%n",
						buildingId, CSV_SEPARATOR, yearAsString, surfaceAreaToVolumeAsString, heightAsString, bsuId,
						surfaceHash, bp.getUsedLod(), functionCode, center.getX(), center.getY(),
						surface.getAzimuth().intValue(), surface.getTilt().intValue(), surface.getSunWindExposedArea(),
						pvProcessor.moduleAreaToSurfaceArea(surface) * 100.0,
						pvProcessor.pvIrradiance(surface), potentialNominalPower, potentialYield, specificYield,
						surface.getShortWaveIrradiance().stream().map(String::valueOf)
								.collect(Collectors.joining(CSV_SEPARATOR)),
						pvInvestmentDescription);
			}
		}
		return buildingPotentialYield;
	}

	/**
	 * Minimum area in m² for a single roof to be suitable for a PV system.
	 */
	public int getMinimumSurfaceArea() {
		return pvProperties.getMinimumSurfaceArea();
	}

	/**
	 * Like the other setters here, it does nothing when the value is unchanged. Otherwise it
	 * stores the value and calls calculatePotential, which only redraws maps and charts from
	 * stored surface attributes; new figures per surface come from the next stream run.
	 */
	public void setMinimumSurfaceArea(int minRoofArea) {
		if (minRoofArea != getMinimumSurfaceArea()) {
			pvProperties.setMinimumSurfaceArea(minRoofArea);
			calculatePotential();
		}
	}

	public int getMinimumRoofInsolation() {
		return pvProperties.getMinimumRoofInsolation();
	}

	/**
	 * Same change-guarded pattern; the threshold is applied by the processor when it next runs.
	 */
	public void setMinimumRoofInsolation(int minimumInsolation) {
		if (minimumInsolation != getMinimumRoofInsolation()) {
			pvProperties.setMinimumRoofInsolation(minimumInsolation);
			calculatePotential();
		}
	}

	public int getMaximumFlatRoofElevation() {
		return pvProperties.getMaximumFlatRoofElevation();
	}

	/**
	 * Same pattern. The limit also decides, during CSV writing, whether a surface keeps its own
	 * orientation.
	 */
	public void setMaximumFlatRoofElevation(int maxFlatRoofElevation) {
		if (maxFlatRoofElevation != getMaximumFlatRoofElevation()) {
			pvProperties.setMaximumFlatRoofElevation(maxFlatRoofElevation);
			calculatePotential();
		}
	}

	public int getPerformanceRatio() {
		return pvProperties.getPerformanceRatio();
	}

	/**
	 * Same pattern. The ratio is also handed to each new HourlyPhotovoltaicProfileGenerator and
	 * printed in the header.
	 */
	public void setPerformanceRatio(int performanceRatio) {
		if (performanceRatio != getPerformanceRatio()) {
			pvProperties.setPerformanceRatio(performanceRatio);
			calculatePotential();
		}
	}

	public int getModuleEfficiency() {
		return pvProperties.getModuleEfficiency();
	}

	public void setModuleEfficiency(int moduleEfficiency) {
		if (moduleEfficiency != getModuleEfficiency()) {
			pvProperties.setModuleEfficiency(moduleEfficiency);
			calculatePotential();
		}
	}

	public int getModuleTiltOnFlatRoof() {
		return pvProperties.getModuleTiltOnFlatRoof();
	}

	/**
	 * The flat-roof irradiance is recomputed from the new tilt argument before pvProperties is
	 * updated, since the stored tilt still holds the old value. The step is skipped until a model
	 * has supplied an irradiance table.
	 */
	public void setModuleTiltOnFlatRoof(int moduleTiltOnFlatRoof) {
		if (moduleTiltOnFlatRoof != getModuleTiltOnFlatRoof()) {
			if (irradianceTable != null) {
				irradianceOnFlatRoofUnshadowedModules = irradianceTable
						.getAverageIrradiance(moduleAzimuthOnFlatRoof, moduleTiltOnFlatRoof);
			}
			pvProperties.setModuleTiltOnFlatRoof(moduleTiltOnFlatRoof);
			calculatePotential();
		}
	}

	public int getModuleAreaToFlatRoofArea() {
		return pvProperties.getModuleAreaToFlatRoofArea();
	}

	public void setModuleAreaToFlatRoofArea(int moduleAreaToFlatRoofArea) {
		if (moduleAreaToFlatRoofArea != getModuleAreaToFlatRoofArea()) {
			pvProperties.setModuleAreaToFlatRoofArea(moduleAreaToFlatRoofArea);
			calculatePotential();
		}
	}

	public int getModuleAreaToTiltedRoofArea() {
		return pvProperties.getModuleAreaToTiltedRoofArea();
	}

	public void setModuleAreaToTiltedRoofArea(int moduleAreaToTiltedRoofArea) {
		if (moduleAreaToTiltedRoofArea != getModuleAreaToTiltedRoofArea()) {
			pvProperties.setModuleAreaToTiltedRoofArea(moduleAreaToTiltedRoofArea);
			calculatePotential();
		}
	}

	public int getModuleAreaToLOD1RoofArea() {
		return pvProperties.getModuleAreaToLOD1RoofArea();
	}

	public void setModuleAreaToLOD1RoofArea(int moduleAreaToLOD1RoofArea) {
		if (moduleAreaToLOD1RoofArea != getModuleAreaToLOD1RoofArea()) {
			pvProperties.setModuleAreaToLOD1RoofArea(moduleAreaToLOD1RoofArea);
			calculatePotential();
		}
	}

	public int getModuleAreaToFacadeArea() {
		return pvProperties.getModuleAreaToFacadeArea();
	}

	public void setModuleAreaToFacadeArea(int moduleAreaToFacadeArea) {
		if (moduleAreaToFacadeArea != getModuleAreaToFacadeArea()) {
			pvProperties.setModuleAreaToFacadeArea(moduleAreaToFacadeArea);
			calculatePotential();
		}
	}

	public boolean isIncludeTiltedRoofs() {
		return pvProperties.isIncludeTiltedRoofs();
	}

	/**
	 * Same change-guarded pattern for the surface-category switches that follow.
	 */
	public void setIncludeTiltedRoofs(boolean includeTiltedRoofs) {
		if (includeTiltedRoofs != isIncludeTiltedRoofs()) {
			pvProperties.setIncludeTiltedRoofs(includeTiltedRoofs);
			calculatePotential();
		}
	}

	public boolean isIncludeFlatRoofs() {
		return pvProperties.isIncludeFlatRoofs();
	}

	public void setIncludeFlatRoofs(boolean includeFlatRoofs) {
		if (includeFlatRoofs != isIncludeFlatRoofs()) {
			pvProperties.setIncludeFlatRoofs(includeFlatRoofs);
			calculatePotential();
		}
	}

	public boolean isIncludeFacades() {
		return pvProperties.isIncludeFacades();
	}

	/**
	 * Besides the processor, this switch also decides in calculatePotential whether walls are
	 * re-evaluated on the maps.
	 */
	public void setIncludeFacades(boolean includeFacades) {
		if (includeFacades != isIncludeFacades()) {
			pvProperties.setIncludeFacades(includeFacades);
			calculatePotential();
		}
	}

	public boolean isIncludeLOD1() {
		return pvProperties.isIncludeLOD1();
	}

	public void setIncludeLOD1(boolean includeLOD1) {
		if (includeLOD1 != isIncludeLOD1()) {
			pvProperties.setIncludeLOD1(includeLOD1);
			calculatePotential();
		}
	}

	public boolean isCalculateHourlyValues() {
		return pvProperties.isCalculateHourlyValues();
	}

	public void setCalculateHourlyValues(boolean calculateHourlyValues) {
		/* No recalculation here; hourly values are only computed when the results are exported. */
		pvProperties.setCalculateHourlyValues(calculateHourlyValues);
	}

	/**
	 * Zeroes the totals and, only when a model is displayed, refreshes everything shown for it.
	 * First, every map value is recomputed for each roof, and for each wall when facades are
	 * included, which also refills the totals. Next, rasters and densities are recalculated.
	 * Finally, the three usage charts are cleared and refilled from the surfaces that are still
	 * suitable.
	 */
	private void calculatePotential() {
		this.resetCounters();

		if (resultModel != null) {
			for (WeldaNorBuilding bdg : resultModel.getWeldaNorBuildings()) {
				for (WeldaNorBuildingPart bdgPart : bdg.getWeldaNorBuildingParts()) {
					for (Zone z : bdgPart.getZones()) {
						for (Surface s : z.getSurfaces()) {
							if (s.getType() == SurfaceType.ROOF || (this.isIncludeFacades()
									&& s.getType() == SurfaceType.WALL)) {
								for (Maps<Surface> maps : this.allMaps) {
									// Surfaces not known to a map give a null building id and so
									// no geometric data; they are skipped for that map.
									final String buildingId = maps.getComputationIdsToBuildingIds().get(s.getGmlId());
									final GeometricDataBuildingForMaps geometricData = maps.getGeomDataMap()
											.get(buildingId);
									if (geometricData != null) {
										// secureLaunch runs the map's value action on the surface;
										// for these maps that includes the value functions set in
										// initGraphicsUI, which add to the totals.
										geometricData.setValue(s.getGmlId(),
												CalculationTask.secureLaunch(maps.getValuesAction(), s));
									}
								}
							}
						}
					}
				}
			}

			for (Maps<Surface> map : this.allMaps) {
				// Views are marked uncalculated first so they pick up the values set above.
				map.views(v -> v.setCalculated(false));
				map.getRaster().calculate();
				map.getDensity().calculate();
			}
			for (GraphicCategories g : new GraphicCategories[]{this.suitabilityGraph, this.nominalPowerGraph,
					this.yieldGraph}) {
				// Data is cleared before refilling; otherwise each settings change would stack
				// another set of category entries.
				g.getDataList().clear();
				g.resetGraphics();
			}
			this.resultModel
					.getWeldaNorBuildings()
					.forEach(b -> this.graphics.getGraphicController().add(b.getGmlId()));
			// Building ids are re-added to the graphic controller, then its string list is
			// replaced with an empty list.
			this.graphics.getGraphicController().setStringList(new ArrayList<>());
			for (WeldaNorBuilding bdg : resultModel.getWeldaNorBuildings()) {
				for (WeldaNorBuildingPart bdgPart : bdg.getWeldaNorBuildingParts()) {
					for (Zone z : bdgPart.getZones()) {
						for (final Surface s : z.getSurfaces()) {
							if (!isSuitableForPV(s)) {
								continue;
							}
							final String usage = bdgPart.getAttribute(BuildingPartAttribute.BUILDING_FUNCTION);
							this.add(this.suitabilityGraph, usage);
							this.add(this.nominalPowerGraph, usage, potentialNominalPower(s));
							this.add(this.yieldGraph, usage, potentialYieldMWh(s));
						}
					}
				}
			}
			for (GraphicCategories g : new GraphicCategories[]{this.suitabilityGraph, this.nominalPowerGraph,
					this.yieldGraph}) {
				g.refresh();
			}
		}

	}

	/**
	 * A surface is considered suitable if its rounded nominal power is positive.
	 */
	private boolean isSuitableForPV(Surface s) {
		// Because of rounding, an investment of 0.4 kWp counts as unsuitable, while 0.5 kWp rounds
		// to 1 and qualifies. A surface without the attribute is unsuitable.
		return potentialNominalPower(s) > 0;
	}

	/**
	 * The stored yield is in kWh/a (the CSV pass passes MWh × 1e3), so dividing by 1000 gives
	 * MWh/a; for example, 5400 becomes 5.4. Without an investment attribute, it returns 0.
	 */
	private float potentialYieldMWh(Surface surface) {
		PhotovoltaicInvestment pv = surface.getAttribute(PhotovoltaicPotentialProcessor.PHOTOVOLTAIC_INVESTMENT);
		if (pv == null) {
			return 0f;
		}
		return pv.getPotentialYield() / 1000f;
	}

	/**
	 * Math.round on a float returns an int rounded half up; 0 when the attribute is absent.
	 */
	private int potentialNominalPower(Surface surface) {
		PhotovoltaicInvestment pv = surface.getAttribute(PhotovoltaicPotentialProcessor.PHOTOVOLTAIC_INVESTMENT);
		if (pv == null) {
			return 0;
		}
		return Math.round(pv.getNominalPower());
	}

	/**
	 * Builds the three usage charts and four surface maps and registers them with the graphics
	 * controllers. Each map value function both returns a surface's value and adds it to a running
	 * total, so totals depend on how often the maps evaluate surfaces after resetCounters.
	 * Suitability and financial rasters and densities are weighted by sun/wind-exposed area, while
	 * power and yield use a constant scaling of 10.
	 */
	@Override
	protected void initGraphicsUI() {
		super.initGraphicsUI();
		this.suitabilityGraph = new GraphicCategories(PhotovoltaicPotential.TECHNICAL_SUITABILITY, "Usage", this::getLocation);
		this.nominalPowerGraph = new GraphicCategoriesOtherVariables("Potential Nominal Power", "Usage", "kWp", "Nominal Power", this::getLocation);
		this.yieldGraph = new GraphicCategoriesOtherVariables("Potential Yield", "Usage", "MWh/a", "Yield", this::getLocation);

		this.suitabilityGraph.disableAreaNumber();
		this.suitabilityGraph.disableCSVBuildingExport();

		final Maps<Surface> technicalFeasabilityMap = new MapsBoundarySurfaceUnit(PhotovoltaicPotential.TECHNICAL_SUITABILITY);
		final Maps<Surface> pvNominalPowerMap = new MapsBoundarySurfaceUnit("PV nominal power");
		final Maps<Surface> pvYieldMap = new MapsBoundarySurfaceUnit("PV energy yield");
		final Maps<Surface> financialFeasibility = new MapsBoundarySurfaceUnit(PhotovoltaicPotential.FINANCIAL_FEASIBILITY);
		this.allMaps = Arrays.asList(pvNominalPowerMap, pvYieldMap, financialFeasibility, technicalFeasabilityMap);
		technicalFeasabilityMap
				.initValues(technicalFeasabilityMap.getRaster(), 0D, 1D, TECHNICAL_SUITABILITY,
						"");
		technicalFeasabilityMap
				.initValues(technicalFeasabilityMap.getBuildingView(), 0D, 1D, TECHNICAL_SUITABILITY,
						"");
		technicalFeasabilityMap.initDensity(TECHNICAL_SUITABILITY, "", 0.2, 0.3, 0.5, 1D);
		technicalFeasabilityMap.setValueFunction(bsu -> {
			final int suitable = isSuitableForPV(bsu) ? 1 : 0;
			// Counting happens inside the value function, so each evaluation of a suitable surface
			// adds 1 to the total.
			totalSuitableSurfaces.set(totalSuitableSurfaces.get() + suitable);
			return (double) suitable;
		});
		technicalFeasabilityMap.getDensity().setScaling(bsu -> bsu.getSunWindExposedArea());
		technicalFeasabilityMap.getRaster().setScaling(bsu -> bsu.getSunWindExposedArea());
		technicalFeasabilityMap.views(v -> v.setGradient(ColorGradient.TRAFFICLIGHT));

		pvNominalPowerMap
				.initValues(pvNominalPowerMap.getRaster(), 0D, 1D, "PV potential nominal power density", "MWp/ha");
		pvNominalPowerMap.initValues(pvNominalPowerMap.getBuildingView(), 0D, 25D, "PV potential nominal power", "kWp");
		pvNominalPowerMap.initDensity("PV potential nominal power density", "MWp/ha", 0.2, 0.3, 0.5, 1D);
		pvNominalPowerMap.setValueFunction(bsu -> {
			// The suitability test is repeated here, but it only changes the result for negative
			// rounded powers, which would otherwise be summed.
			int potentialNominalPower = isSuitableForPV(bsu) ? potentialNominalPower(bsu) : 0;
			totalPotentialPower.set(totalPotentialPower.get() + potentialNominalPower);
			return (double) potentialNominalPower;
		});
		pvNominalPowerMap.getRaster().setScaling(b -> 10D);
		pvNominalPowerMap.getDensity().setScaling(b -> 10D);
		pvNominalPowerMap.views(v -> v.setGradient(ColorGradient.AUTUMN));

		pvYieldMap.initValues(pvYieldMap.getRaster(), 0D, 1D, "PV potential energy yield density", "MWh/(ha·a)");
		pvYieldMap.initValues(pvYieldMap.getBuildingView(), 0D, 25D, "PV potential energy yield", "MWh/a");
		pvYieldMap.initDensity("PV potential energy yield density", "MWh/(ha·a)", 0.2, 0.3, 0.5, 1D);
		pvYieldMap.setValueFunction(bsu -> {
			double potentialYield = isSuitableForPV(bsu) ? potentialYieldMWh(bsu) : 0;
			totalPotentialYield.set(totalPotentialYield.get() + potentialYield);
			return potentialYield;
		});
		pvYieldMap.getRaster().setScaling(b -> 10D);
		pvYieldMap.getDensity().setScaling(b -> 10D);
		pvYieldMap.views(v -> v.setGradient(ColorGradient.AUTUMN));

		financialFeasibility
				.initValues(financialFeasibility.getRaster(), 0D, 1D, "Financial feasibility", "");
		financialFeasibility
				.initValues(financialFeasibility.getBuildingView(), 0D, 1D, "Financial feasibility", "");
		financialFeasibility.initDensity("Financial feasibility", "", 0.2, 0.3, 0.5, 1D);
		// Builds a fresh investment from the rounded power and stored yield in kWh instead of
		// reading the stored one, then maps feasibility to 1 or 0; surfaces with 0 kWp or no
		// economics function give 0.
		financialFeasibility.setValueFunction(bsu -> {
			final int potentialNominalPower = potentialNominalPower(bsu);
			if (potentialNominalPower == 0 || this.getPhovoltaicInvestment == null) {
				return 0D;
			}
			float potentialYieldMWh = potentialYieldMWh(bsu);
			PhotovoltaicInvestment potentialPvSystem = this.getPhovoltaicInvestment
					.apply((float) potentialNominalPower, potentialYieldMWh * 1e3f);
			return potentialPvSystem.isFeasible() ? 1D : 0D;
		});
		financialFeasibility.getDensity().setScaling(Surface::getSunWindExposedArea);
		financialFeasibility.getRaster().setScaling(Surface::getSunWindExposedArea);
		financialFeasibility.views(v -> v.setGradient(ColorGradient.TRAFFICLIGHT));

		this.graphics.getGraphicController().addGraphic(this.suitabilityGraph, this.nominalPowerGraph, this.yieldGraph);

		for (Maps<Surface> map : this.allMaps) {
			graphics.getMapController().addGraphic(map);
		}
	}

	/**
	 * allMaps exists only after initGraphicsUI, which is also what creates the maps inside
	 * graphics; the null check on graphics stands in for that.
	 */
	@Override
	protected void resetResults() {
		if (this.graphics != null) {
			for (Maps<Surface> map : this.allMaps) {
				map.reset();
			}
		}
	}

	@Override
	protected void display(WeldaNorModel unitProcessed) {
		// Do nothing for now
	}

	/**
	 * Remembers the model so later setter changes redraw it through calculatePotential. It adds
	 * every non-excluded zone to the map and chart controllers, and adds one chart entry per
	 * suitable surface, grouped by the building part's function code.
	 */
	@Override
	protected void displayResults(WeldaNorModel model) {
		if (this.graphics != null) {
			this.resultModel = model;
			for (WeldaNorBuilding b : model.getWeldaNorBuildings()) {
				for (WeldaNorBuildingPart bp : b.getWeldaNorBuildingParts()) {
					for (Zone z : bp.getZones()) {
						if (z.isExcluded()) {
							continue;
						}

						this.graphics.getMapController().addBuilding(z);
						this.graphics.getGraphicController().add(bp.getGmlId());
						for (final Surface s : z.getSurfaces()) {
							if (!isSuitableForPV(s)) {
								continue;
							}
							final String usage = bp.getAttribute(BuildingPartAttribute.BUILDING_FUNCTION);
							this.add(this.suitabilityGraph, usage);
							this.add(this.nominalPowerGraph, usage, potentialNominalPower(s));
							this.add(this.yieldGraph, usage, potentialYieldMWh(s));
						}
					}
				}
			}
			this.graphics.addToExport(model);
		}
	}

	/**
	 * Per-zone export columns. Suitability is "Yes" as soon as one surface qualifies. Power and
	 * yield sum only suitable surfaces and give null when none qualify, so a zone with no suitable
	 * surfaces reports null rather than 0.
	 */
	@Override
	public List<CSVExport.CSVData<Zone>> buildingResults() {
		final List<CSVExport.CSVData<Zone>> result = new ArrayList<>();
		result.add(new CSVExport.CSVData<>("Suitability", bdg -> {
			for (final Surface bsu : bdg.getSurfaces()) {
				if (isSuitableForPV(bsu)) {
					return "Yes";
				}
			}
			return "No";
		}));
		result.add(new CSVExport.CSVData<>("PV Potential Nominal Power [kWp]", bdg -> {
			int pot = 0;
			boolean isSuitable = false;
			for (final Surface bsu : bdg.getSurfaces()) {
				if (isSuitableForPV(bsu)) {
					isSuitable = true;
					pot += potentialNominalPower(bsu);
				}
			}
			return isSuitable ? pot : null;
		}));
		result.add(new CSVExport.CSVData<>("PV Potential Yield [MWh/a]", bdg -> {
			float yield = 0f;
			boolean isSuitable = false;
			for (final Surface bsu : bdg.getSurfaces()) {
				if (isSuitableForPV(bsu)) {
					isSuitable = true;
					yield += potentialYieldMWh(bsu);
				}
			}
			return isSuitable ? yield : null;
		}));
		return result;
	}

	/**
	 * Per-surface counterparts of the zone columns, using the same suitability test; unsuitable
	 * surfaces give null for power and yield.
	 */
	@Override
	public List<CSVExport.CSVData<Surface>> surfaceResults() {
		final List<CSVExport.CSVData<Surface>> result = new ArrayList<>();
		result.add(new CSVExport.CSVData<>("Suitability", s -> isSuitableForPV(s) ? "Yes" : "No"));
		result.add(new CSVExport.CSVData<>("PV Potential Nominal Power [kWp]",
				s -> isSuitableForPV(s) ? potentialNominalPower(s) : null));
		result.add(new CSVExport.CSVData<>("PV Potential Yield [MWh/a]",
				s -> isSuitableForPV(s) ? potentialYieldMWh(s) : null));
		return result;
	}

	/**
	 * The settings are edited through this pane, which receives the step itself and so reaches the
	 * change-guarded setters.
	 */
	public Optional<Pane> createSpecialParametersGui() {
		return Optional.of(new PhotovoltaicPotentialSpecialParametersGui(this));
	}

	@Override
	public boolean shallDisplayPropertySheet() {
		return false;
	}

	/**
	 * Minimum annual insolation in kWh/m² for a suitable facade.
	 */
	public int getMinimumFacadeInsolation() {
		return pvProperties.getMinimumFacadeInsolation();
	}

	/**
	 * Same change-guarded pattern as the other threshold setters.
	 */
	public void setMinimumFacadeInsolation(int minimumFacadeInsolation) {
		if (minimumFacadeInsolation != getMinimumFacadeInsolation()) {
			pvProperties.setMinimumFacadeInsolation(minimumFacadeInsolation);
			calculatePotential();
		}
	}

}
