/*
 * Assigns space heating and cooling generation systems to building zones, then charts and exports
 * them. `stream` lazily mutates each building. For every heated, non-excluded part it may fill
 * missing end uses with a system drawn from the selected scenario's probabilities, then runs the
 * energy system preprocessor on the part's first zone. A failure excludes the part.
 * `initGraphicsUI` must create the per-end-use charts before `display` fills them with heated area
 * per system name. `buildingResults` exports the system names per end use as CSV columns.
 */
package eu.weldanor.workflowsteps;

import de.pelvera.stuttgart.weldanor2.datastructure.EndUse;
import de.pelvera.stuttgart.weldanor2.datastructure.EndUseType;
import de.pelvera.stuttgart.weldanor2.datastructure.EnergyGenerationSystem;
import de.pelvera.stuttgart.weldanor2.datastructure.ExclusionReason;
import de.pelvera.stuttgart.weldanor2.datastructure.WeldaNorBuilding;
import de.pelvera.stuttgart.weldanor2.datastructure.WeldaNorBuildingPart;
import de.pelvera.stuttgart.weldanor2.datastructure.WeldaNorModel;
import de.pelvera.stuttgart.weldanor2.datastructure.Zone;
import de.pelvera.stuttgart.weldanor2.energysystems.EnergySystemPreprocessor;
import de.pelvera.stuttgart.weldanor2.library.EnergySystemAndFuels;
import de.pelvera.stuttgart.weldanor2.preprocessing.usage.library.UsageZone;
import de.pelvera.stuttgart.weldanor2.probabilisticdata.ProbabilisticCategoryAssessment;
import de.pelvera.stuttgart.weldanor2.utility.Utils;
import de.pelvera.stuttgart.weldanor2.utils.CSVData;

import eu.weldanor.assessment.GeneralGuiController;
import eu.weldanor.assessment.SystemGuiController;
import eu.weldanor.assessment.SystemXmlLibrary;
import eu.weldanor.assessment.SystemXmlScenario;
import eu.weldanor.assessment.WorkflowStepAssessment;
import eu.weldanor.graphics.charts.GraphicCategories;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class SystemsPreprocessorStep extends WorkflowStepAssessment<WeldaNorBuilding, WeldaNorBuilding, WeldaNorModel, SystemXmlLibrary> {

	/**
	 * These types drive assignment, chart creation and CSV columns alike, so adding a type extends
	 * all three.
	 */
	private static final EndUseType[] END_USES = { EndUseType.SPACE_HEATING, EndUseType.SPACE_COOLING };

	protected Stream<WeldaNorBuilding> stream(Stream<WeldaNorBuilding> buildings) throws Exception {
		SystemXmlLibrary dataLib = libraries.get(getSelectedLibrary());
		EnergySystemAndFuels systemLibrary = dataLib.getLibrary();
		EnergySystemPreprocessor preproc = new EnergySystemPreprocessor(systemLibrary.getLibrary());
		// Without a scenario, zones keep whatever end uses they already have and go straight to
		// the preprocessor.
		Optional<SystemXmlScenario> profile = isUseScenario() ? Optional.of(dataLib.getScenario()) : Optional.empty();
		// One assessment instance serves the whole stream, so successive draws for all buildings
		// come from the same seeded source, in stream order.
		WeldaNorModel model = higherWorkflowCurrentItem();
		// Seeded from the city name
		ProbabilisticCategoryAssessment assessment = new ProbabilisticCategoryAssessment(ProbabilisticCategoryAssessment.hash(model.getCityName()));

		// `peek` is lazy: zones are only changed when a downstream consumer pulls each building.
		return buildings.peek(building -> {
			for (WeldaNorBuildingPart part : building.getWeldaNorBuildingParts()) {
				if (part.isExcluded()) {
					continue;
				}
				// Each non-excluded heated part is expected to have at least one zone. Only the
				// first zone is assigned and processed, and this lookup sits outside the try, so
				// it is not caught there.
				Zone zone = part.getZones().get(0);
				if (UsageZone.isNotHeated(zone)) {
					continue;
				}

				try {
					profile.ifPresent(scenario -> {
						for (EndUseType endUseType : END_USES) {
							EndUse endUse = zone.getEndUse(endUseType);
							// Assign a system drawn from the scenario's probabilities where none is set
							if (endUse == null || endUse.getEnergyGenerationSystems().isEmpty()) {
								EndUse use = new EndUse();
								use.setType(endUseType);

								EnergyGenerationSystem system = new EnergyGenerationSystem();
								Map<Integer, Double> probabilitiesMap = scenario.result(endUseType);

								Integer id = assessment.probCatAssessment(probabilitiesMap);
								system.setId(id);
								// The draw may return null, leaving a system with a null id and no
								// name.
								if (id != null) {
									system.setName(systemLibrary.getEnergySystemById(id).getName());
								}
								use.getEnergyGenerationSystems().add(system);
								zone.setEndUse(endUseType, use);
							}
						}
					});

					preproc.process(zone);

				} catch (Exception ex) {
					ex.printStackTrace();
					// Any failure in assignment or preprocessing excludes the part with the
					// exception message, which makes `display` skip it later.
					part.exclude(new ExclusionReason(ex.getMessage()));
				}
			}
		});
	}

	/**
	 * Maps each chart to the end use it shows; filled by `initGraphicsUI` and read by `display`.
	 */
	private Map<GraphicCategories, EndUseType> graphicCategories = new HashMap<>();

	@Override
	protected void initGraphicsUI() {
		super.initGraphicsUI();

		for (EndUseType type : END_USES) {
			GraphicCategories graph = new GraphicCategories(Utils.makeItReadable(type.value()) + " distribution", "Energy systems", this::getLocation);
			graphicCategories.put(graph, type);
			graphics.getGraphicController().addGraphic(graph);
		}
		graphics.getVizualizationPanelController().preventSurfaceExport();
	}

	@Override
	protected void display(WeldaNorBuilding building) {

		for (WeldaNorBuildingPart bp : building.getWeldaNorBuildingParts()) {
			if (bp.isExcluded()) {
				continue;
			}
			Zone zone = bp.getZones().get(0);

			// The building id is added once per non-excluded part, before that part's zone values.
			graphics.getGraphicController().add(building.getGmlId());

			double area = zone.getHeatedArea();
			graphicCategories.entrySet().forEach(e -> {
				GraphicCategories graph = e.getKey();

				EndUse use = zone.getEndUse(e.getValue());
				// A missing end use (null) or an empty system list throws here and becomes empty,
				// so that zone adds nothing to this chart.
				Optional<EnergyGenerationSystem> system = null;
				try {
					system = Optional.of(use.getEnergyGenerationSystems().get(0));
				} catch (Exception ex) {
					system = Optional.empty();
				}
				system.ifPresent(sys -> {
					// Only the first system counts, weighted by the zone's heated area under that
					// system's name.
					add(graph, sys.getName(), area);
				});

			});
		}
	}

	@Override
	public List<CSVData<Zone>> buildingResults() {

		List<CSVData<Zone>> result = new ArrayList<>();
		for (EndUseType type : END_USES) {
			// One column per end use, headed by the type's value, computed per zone.
			result.add(new CSVData<>(type.value(), zone -> {
				try {
					EndUse endUse = zone.getEndUse(type);
					String names = "";
					for (EnergyGenerationSystem egs : endUse.getEnergyGenerationSystems()) {
						names = names.concat(",").concat(egs.getName());
					}
					// Every name is prefixed with a comma, so the leading one is stripped: systems
					// A and B give ",A,B", then "A,B". No systems gives an empty string.
					return names.isEmpty() ? names : names.substring(1);
				} catch (NullPointerException e) {
					// A zone without this end use yields null instead of a value.
					return null;
				}
			}));
		}

		return result;
	}

	@Override
	protected GeneralGuiController<?, ?, SystemXmlLibrary, ?, ?, ?> createController() {
		return new SystemGuiController(getLibraries(), getSelectedLibrary());
	}

	@Override
	protected List<SystemXmlLibrary> generateDefaultLibraries() {
		// One default library is built for each constant of `EnergySystemAndFuels.Library`.
		return Arrays.asList(EnergySystemAndFuels.Library.values()).stream().map(lib -> new SystemXmlLibrary(lib)).collect(Collectors.toList());
	}

}
