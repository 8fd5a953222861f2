/*
 * Runs a DIN 18599 monthly energy balance as a workflow step and reports and shows the result.
 * stream maps each model lazily: it builds one balance object from the current calculationMode and
 * consumerBehaviour and runs it on every zone that is not excluded. It then writes a log of
 * excluded buildings and a CSV report, a '#' metadata header followed by per-building results,
 * into the step location, and returns the same model. For graphics, initGraphicsUI creates
 * histogramMap and the maps that match the mode, display then fills them per zone, and
 * buildingResults exposes per-zone CSV columns. display reads histogramMap, which exists only
 * after initGraphicsUI has run.
 */
package eu.weldanor.workflowsteps;

import de.pelvera.stuttgart.weldanor2.buildingenergymodels.MonthlyBalanceCSVWriter;
import de.pelvera.stuttgart.weldanor2.buildingenergymodels.MonthlyBalanceDIN18599;
import de.pelvera.stuttgart.weldanor2.buildingenergymodels.MonthlyBalanceDIN18599.CalculationMode;
import de.pelvera.stuttgart.weldanor2.buildingenergymodels.MonthlyBalanceDIN18599.ConsumerBehaviourType;
import de.pelvera.stuttgart.weldanor2.datastructure.EndUseType;
import de.pelvera.stuttgart.weldanor2.datastructure.WeldaNorBuilding;
import de.pelvera.stuttgart.weldanor2.datastructure.WeldaNorBuildingPart;
import de.pelvera.stuttgart.weldanor2.datastructure.WeldaNorModel;
import de.pelvera.stuttgart.weldanor2.datastructure.Zone;
import de.pelvera.stuttgart.weldanor2.datastructure.irradiance.IrradianceTable;
import de.pelvera.stuttgart.weldanor2.datastructure.weather.WeatherDataSet;
import de.pelvera.stuttgart.weldanor2.jaxb.physics.BuildingPhysicsLibrary;
import de.pelvera.stuttgart.weldanor2.library.BuildingPhysics;
import de.pelvera.stuttgart.weldanor2.physprocessing.PhysicsProcessor;
import de.pelvera.stuttgart.weldanor2.preprocessing.usage.UsagePreprocessor;
import de.pelvera.stuttgart.weldanor2.preprocessing.usage.library.jaxb.BuildingUsageLibrary;
import de.pelvera.stuttgart.weldanor2.utils.CSVExport.CSVData;
import de.pelvera.stuttgart.weldanor2.utils.InterfaceUtils;
import de.pelvera.stuttgart.weldanor2.utils.UTF8WithBOM;

import eu.weldanor.graphics.ColorGradient;
import eu.weldanor.graphics.WorkflowStepWithWeldaNorGraphics;
import eu.weldanor.graphics.charts.GraphicHistogram;
import eu.weldanor.graphics.maps.Maps;
import eu.weldanor.graphics.maps.MapsWeldaNorBuilding;

import java.io.IOException;
import java.io.PrintWriter;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.EnumMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Stream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import static de.pelvera.stuttgart.weldanor2.buildingenergymodels.MonthlyBalanceDIN18599.CalculationMode.COOLING;
import static de.pelvera.stuttgart.weldanor2.buildingenergymodels.MonthlyBalanceDIN18599.CalculationMode.HEATING;
import static de.pelvera.stuttgart.weldanor2.buildingenergymodels.MonthlyBalanceDIN18599.CalculationMode.HEATING_AND_COOLING;
import static de.pelvera.stuttgart.weldanor2.buildingenergymodels.MonthlyBalanceDIN18599.ConsumerBehaviourType.IWU_NUTZUNG;
import static de.pelvera.stuttgart.weldanor2.datastructure.EndUseType.SPACE_COOLING;
import static de.pelvera.stuttgart.weldanor2.datastructure.EndUseType.SPACE_HEATING;

public class MonthlyEnergyBalanceStep extends WorkflowStepWithWeldaNorGraphics<WeldaNorModel, WeldaNorModel, Void> {

    private static final String ENERGY_DENSITY_UNIT = "MWh/(ha·a)";
    private static final String CSV_SEPARATOR = ";";
    private static final Locale LOCALE = Locale.getDefault();
    private static final Logger logger = LoggerFactory.getLogger(MonthlyEnergyBalanceStep.class);

    /**
     * The mapping is lazy, so the balance runs only when the returned stream is consumed. Progress
     * is set to -1 before the work and to 1 in the finally block, so it is reset even when writing
     * fails.
     */
    protected Stream<WeldaNorModel> stream(Stream<WeldaNorModel> inputs) throws Exception {
        return inputs.map(model -> {

            setProgress(-1.0F);

            // Mode and behaviour are read when each model is processed, so setter calls made
            // between models affect only later models.
            MonthlyBalanceDIN18599 mb = new MonthlyBalanceDIN18599(calculationMode, consumerBehaviour, model);
            for (WeldaNorBuilding building : model.getWeldaNorBuildings()) {
                for (WeldaNorBuildingPart part : building.getWeldaNorBuildingParts()) {
                    for (Zone zone : part.getZones()) {
                        // Excluded zones get no balance run. display and the CSV writer's input
                        // therefore never see freshly computed demand for them.
                        if(!zone.isExcluded())
                            mb.executeFor(zone); // calculate annual demand of the zone
                    }
                }
            }

            // Both output names share this stem. For example, a city name "Town" gives
            // Town_DIN18599_ followed by the mode's string form, plus .log or .csv.
            final String cityGmlFileWithoutExtension = model.getCityName() + "_DIN18599_" + getCalculationMode();
            // log and CSV result files are named after the city and the calculation mode
            final Path logFile = getLocation().resolve(cityGmlFileWithoutExtension + ".log");
            final Path csvPath = getLocation().resolve(cityGmlFileWithoutExtension + ".csv");
            // Nested try-with-resources closes the CSV writer before the log writer. An
            // IOException from either is logged and the model is still returned. Other exceptions,
            // such as a failed cast in the header, propagate, but the finally block still runs.
            try (PrintWriter logWriter = new PrintWriter(Files.newBufferedWriter(logFile))) {
                try (PrintWriter reportWriter = new UTF8WithBOM(csvPath)) {
                    // The header is written first so that the CSV begins with its '#' metadata
                    // lines, before any result rows.
                    writeDescriptionHeader(reportWriter, model);
                    model.printBuildingsExcludedFromProcessing(logWriter);
                    // write CSV for buildings
                    reportBuildingInformation(model, reportWriter);
                    logger.info("Monthly Energy Balance result file written to {}.", csvPath);
                }

            } catch (IOException ex) {
                logger.error("Writing result files for {} failed!", csvPath, ex);
            } finally {
                setProgress(1.0F);
            }
            return model;
        });
    }

    /**
     * The mode decides which columns the CSV writer emits. HEATING gives heating only, COOLING
     * gives cooling only, and HEATING_AND_COOLING gives both.
     */
    public void reportBuildingInformation(WeldaNorModel model, PrintWriter pw) {
        final MonthlyBalanceCSVWriter csvWriter = new MonthlyBalanceCSVWriter(pw,
                MonthlyBalanceDIN18599.isHeatingConsidered(calculationMode), MonthlyBalanceDIN18599.isCoolingConsidered(calculationMode));
        csvWriter.reportBuildingInformation(model);
    }

    /**
     * The model must already hold the building physics, usage library, custom-usage flag, weather
     * and irradiance attributes. These lookups are cast and dereferenced without null checks.
     */
    private void writeDescriptionHeader(PrintWriter reportWriter, WeldaNorModel model) {
        BuildingPhysicsLibrary buildingPhysicsLibrary = (BuildingPhysicsLibrary)
                ((BuildingPhysics) model.getAttribute(PhysicsProcessor.BUILDING_PHYSICS_LIBRARY)).getLibrary();
        BuildingUsageLibrary usageLib = (BuildingUsageLibrary) model.getAttribute(
                BuildingUsageLibrary.BUILDING_USAGE_LIBRARY);
        Boolean hasCustomBuildingUsageCodes =
                (Boolean) model.getAttribute(UsagePreprocessor.HAS_CUSTOM_BUILDING_USAGE_CODES);

        reportWriter.println("## WeldaNor DIN18599 Monthly Energy Balance");
        reportWriter.println("#");

        WeatherDataSet weatherDataSet = (WeatherDataSet) model.getAttribute(WeatherDataSet.WEATHER_DATA);

        reportWriter.printf("# Weather data source%s%s%n", CSV_SEPARATOR, weatherDataSet.getGlobalHorizontalIrradiance().getDataSource());
        reportWriter.printf("# Location%s%s%n", CSV_SEPARATOR, weatherDataSet.getLocation());
        reportWriter.printf("# Coordinate reference system%s%s%n", CSV_SEPARATOR, model.getLocation().getCoordinateReferenceSystemName());
        // %1$s reuses the separator as the column before the degree sign. The number uses the
        // default locale. For example, latitude 48.7758 prints as "# Latitude;48.78;°" under an
        // English locale, while a German locale prints 48,78.
        reportWriter.printf(LOCALE, "# Latitude%s%.2f%1$s°%n", CSV_SEPARATOR, weatherDataSet.getLatitude());
        reportWriter.printf(LOCALE, "# Longitude%s%.2f%1$s°%n", CSV_SEPARATOR, weatherDataSet.getLongitude());
        reportWriter.printf("# Radiation model%s%s%n", CSV_SEPARATOR, ((IrradianceTable) model.getAttribute(
                IrradianceTable.IRRADIANCE_TABLE)).getDescription());
        reportWriter.printf("# Calculation Mode%s%s%n", CSV_SEPARATOR, getCalculationMode());
        reportWriter.printf("# Consumer behaviour%s%s%n", CSV_SEPARATOR, getConsumerBehaviour());
        reportWriter.println("#");
        reportWriter.printf("# Building physics library%s%s (%s)%n", CSV_SEPARATOR,
                buildingPhysicsLibrary.getName(), buildingPhysicsLibrary.getSource());
        reportWriter.printf("# Building usage library%s%s (%s)%n", CSV_SEPARATOR,
                usageLib.getName(), usageLib.getSource());
        reportWriter.printf("# Has custom building usage codes?%s%s%n", CSV_SEPARATOR, hasCustomBuildingUsageCodes);
        reportWriter.println("#");
        reportWriter.printf("# WeldaNor version%s%s%n", CSV_SEPARATOR,
                InterfaceUtils.getApplicationVersion());
        // The timestamp is in the local time zone, for example 2000/01/31 14:05:09 in this
        // pattern.
        reportWriter.printf("# Created at%s%s%n", CSV_SEPARATOR, new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(
                new Date()));
        reportWriter.printf("# Cache version%s%d%n", CSV_SEPARATOR, getCacheVersion());
        reportWriter.println("#");
    }

    private boolean writeInselModel = false;

    /**
     * Defaults are IWU_NUTZUNG behaviour and HEATING mode, and stream uses them unless the setters
     * are called.
     */
    private ConsumerBehaviourType consumerBehaviour = IWU_NUTZUNG;


    public ConsumerBehaviourType getConsumerBehaviour() {
		return consumerBehaviour;
	}

	public void setConsumerBehaviour(ConsumerBehaviourType consumerBehaviour) {
		this.consumerBehaviour = consumerBehaviour;
	}

	private CalculationMode calculationMode = HEATING;


    public CalculationMode getCalculationMode() {
        return calculationMode;
    }

    public void setCalculationMode(CalculationMode calculationMode) {
        this.calculationMode = calculationMode;
    }

	/**
	 * Maps each end use to its histogram. Being an EnumMap, it iterates in EndUseType declaration
	 * order, which fixes the order in which histograms are registered and filled.
	 */
	private Map<EndUseType, GraphicHistogram> histogramMap;

	/**
	 * Builds graphics only for the end uses the mode covers. HEATING_AND_COOLING enters both
	 * blocks, giving two histograms and two maps.
	 */
	@Override
	protected void initGraphicsUI() {
		super.initGraphicsUI();
		
		graphics.getVizualizationPanelController().preventSurfaceExport();
		
		histogramMap = new EnumMap<>(EndUseType.class);

		if (calculationMode == HEATING || calculationMode == HEATING_AND_COOLING) {
			GraphicHistogram heatingHistogram = new GraphicHistogram("Specific heating demand",
					"Specific heating demand", "kWh/(m²·a)", 0, this::getLocation);
			histogramMap.put(EndUseType.SPACE_HEATING, heatingHistogram);

			Maps<Zone> heatingMap = new MapsWeldaNorBuilding("Heating demand");
			heatingMap.initValues(heatingMap.getRaster(), 0, 1000, "Heating density", ENERGY_DENSITY_UNIT);
			heatingMap.initValues(heatingMap.getBuildingView(), 0, 300, "Heating demand", "kWh/(m²·a)");
			heatingMap.initDensity("Heating density", ENERGY_DENSITY_UNIT, 1.0, 100.0, 200.0, 400.0, 1000.0);
			heatingMap.setValueFunction(z -> (double) z.getEnergyDemand(SPACE_HEATING).get());
			// The building view divides the zone's annual demand by its heated area, giving
			// kWh/(m²·a). For example, 15000 kWh over 100 m² shows 150.
			heatingMap.getBuildingView().setScaling(bdg -> 1 / bdg.getHeatedArea());
			// A factor of 10.0 matches the MWh/(ha·a) unit of raster and density, because 1 kWh/m²
			// equals 10 MWh/ha.
			heatingMap.getRaster().setScaling(bdg -> 10.0);
			heatingMap.getDensity().setScaling(b -> 10.0);
			// AUTUMN is applied to every view first, then the building view alone is switched to
			// ENERGIEAUSWEIS. This call order matters.
			heatingMap.views(v -> v.setGradient(ColorGradient.AUTUMN));
			heatingMap.getBuildingView().setGradient(ColorGradient.ENERGIEAUSWEIS);
			graphics.getMapController().addGraphic(heatingMap);
		}

		if (calculationMode == HEATING_AND_COOLING || calculationMode == COOLING) {
			GraphicHistogram coolingHistogram = new GraphicHistogram("Specific cooling demand",
					"Specific cooling demand", "kWh/(m²·a)", 0, this::getLocation);
			histogramMap.put(EndUseType.SPACE_COOLING, coolingHistogram);

			Maps<Zone> coolingMap = new MapsWeldaNorBuilding("Cooling demand");
			coolingMap.initValues(coolingMap.getRaster(), 0, 1000, "Cooling density", ENERGY_DENSITY_UNIT);
			coolingMap.initValues(coolingMap.getBuildingView(), 0, 300, "Cooling demand", "kWh/(m²·a)");
			coolingMap.initDensity("Cooling density", ENERGY_DENSITY_UNIT, 1.0, 100.0, 200.0, 400.0, 1000.0);
			coolingMap.setValueFunction(z -> (double) z.getEnergyDemand(SPACE_COOLING).get());
			coolingMap.getBuildingView().setScaling(zone -> 1 / zone.getHeatedArea());
			coolingMap.getRaster().setScaling(b -> 10.0);
			coolingMap.getDensity().setScaling(b -> 10.0);
			coolingMap.views(v -> v.setGradient(ColorGradient.AUTUMN));
			coolingMap.getBuildingView().setGradient(ColorGradient.ENERGIEAUSWEIS);
			graphics.getMapController().addGraphic(coolingMap);
		}

		// Histograms are registered only after both blocks, so each end use the mode enabled
		// contributes exactly one.
		histogramMap.values().forEach(h -> graphics.getGraphicController().addGraphic(h));
	}

	@Override
	protected void display(WeldaNorModel model) {
		for (WeldaNorBuilding building : model.getWeldaNorBuildings()) {
			for (WeldaNorBuildingPart part : building.getWeldaNorBuildingParts()) {
				for (Zone zone : part.getZones()) {
					if(zone.isExcluded()) {
					    continue;
                    }

					graphics.getMapController().addBuilding(zone);
					double area = zone.getHeatedArea();

					if (area > 0) {
						for (Map.Entry<EndUseType, GraphicHistogram> typeAndHistogram : histogramMap
								.entrySet()) {
							Integer demand = energyDemand(zone, typeAndHistogram.getKey());
							if (demand != null) {
								// demand is unboxed and divided by a double, so the division is
								// floating point. For example, 15000 kWh over 120 m² gives 125.0,
								// passed together with the area 120.
								add(typeAndHistogram.getValue(), demand / area, area);
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Turns an absent demand into null, so display can skip it and CSV columns leave it empty
	 * instead of failing.
	 */
	private Integer energyDemand(Zone b, EndUseType endUseType) {
		Optional<Integer> endUse = b.getEnergyDemand(endUseType);
		if (!endUse.isPresent()) {
			return null;
		}
		return endUse.get();
	}

	@Override
	public List<CSVData<Zone>> buildingResults() {
		List<CSVData<Zone>> result = new ArrayList<>();
		result.add(new CSVData<>("Heating demand [kWh/a]", z -> energyDemand(z, SPACE_HEATING)));
		result.add(new CSVData<>("Cooling demand [kWh/a]", z -> energyDemand(z, SPACE_COOLING)));
		result.add(new CSVData<>("Heated Area [m²]", zone -> zone.getHeatedArea()));
		return result;
	}

	public boolean isWriteInselModel() {
		return writeInselModel;
	}

	public void setWriteInselModel(boolean writeInselModel) {
		this.writeInselModel = writeInselModel;
	}

}
