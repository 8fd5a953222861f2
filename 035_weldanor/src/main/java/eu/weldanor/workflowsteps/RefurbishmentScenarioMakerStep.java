/*
 * Runs a chosen refurbishment strategy on each model in the stream and shows the results as
 * charts, a U-value map and CSV columns. The strategy list and the selected index are edited
 * through a ControllerStrategyInterface pane. stream takes the strategy at the selected index and
 * runs one RefurbishmentProcessor on every model in place. The physics library, which sets the
 * size of the default strategy, comes from the nearest PhysicsPreprocessorStep found by walking
 * back through predecessors; if there is none, the German building typology is used. When that
 * step's selected library changes, the library is reloaded, the strategies are reset to one
 * default and the pane is rebuilt on the FX thread.
 */
package eu.weldanor.workflowsteps;

import de.pelvera.stuttgart.weldanor.refurbishment.RefurbishmentProcessor;
import de.pelvera.stuttgart.weldanor.refurbishment.strategy.CustomOrStandardLibrary;
import de.pelvera.stuttgart.weldanor.refurbishment.strategy.StrategyObjectXml;
import de.pelvera.stuttgart.weldanor2.assessment.PhysicsXmlLib;
import de.pelvera.stuttgart.weldanor2.datastructure.WeldaNorBuilding;
import de.pelvera.stuttgart.weldanor2.datastructure.WeldaNorBuildingPart;
import de.pelvera.stuttgart.weldanor2.datastructure.WeldaNorModel;
import de.pelvera.stuttgart.weldanor2.datastructure.Surface;
import de.pelvera.stuttgart.weldanor2.datastructure.Zone;
import de.pelvera.stuttgart.weldanor2.datastructure.attributes.BuildingPartAttribute;
import de.pelvera.stuttgart.weldanor2.library.BuildingPhysics;
import de.pelvera.stuttgart.weldanor2.preprocessing.usage.library.jaxb.BuildingUsageLibrary;
import de.pelvera.stuttgart.weldanor2.preprocessing.usage.library.jaxb.StandardUsageLibrary;
import de.pelvera.stuttgart.weldanor2.utils.CSVData;
import de.brideza.hierarchicworkflow.Workflow;
import de.brideza.hierarchicworkflow.WorkflowStep;

import eu.weldanor.graphics.ColorGradient;
import eu.weldanor.graphics.WorkflowStepWithWeldaNorGraphics;
import eu.weldanor.graphics.charts.GraphicCategories;
import eu.weldanor.graphics.charts.GraphicHistogram;
import eu.weldanor.graphics.maps.MapsWeldaNorBuilding;
import eu.weldanor.strategy.ControllerStrategyInterface;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.stream.Stream;

import javafx.application.Platform;
import javafx.scene.layout.Pane;
import javafx.scene.layout.VBox;

public class RefurbishmentScenarioMakerStep
        extends WorkflowStepWithWeldaNorGraphics<WeldaNorModel, WeldaNorModel, Void> {

    /**
     * Categorical chart of heated area per physics variant, created in initGraphicsUI and filled
     * in display.
     */
    private GraphicCategories variantGraph;

    /**
     * Histogram of zone mean U-values, weighted by heated area, filled in display.
     */
    private GraphicHistogram uvHistogram;

    /**
     * Live strategy list shared with the strategy GUI; getStrategies seeds it with a default when
     * empty, and a library switch clears it.
     */
    private List<StrategyObjectXml> strategies;

    /**
     * Index into getStrategies() that stream uses; the GUI's index listener keeps it in sync.
     */
    private int selectedStrategy;
    /**
     * Cached physics library; null until the first getPhysicsReference call, then replaced by
     * loadNewLibrary on each library switch.
     */
    private CustomOrStandardLibrary.CustomOrStandardPhysicsLibrary currentPhysicsLibrary;

    public RefurbishmentScenarioMakerStep() {
        strategies = new ArrayList<>();
        selectedStrategy = 0;
        currentPhysicsLibrary = null;
    }

    @Override
    protected Stream<WeldaNorModel> stream(Stream<WeldaNorModel> inputs) throws Exception {
        // The strategy is looked up once per stream call, so every model in this stream gets the
        // same strategy; getStrategies guarantees at least one entry.
        StrategyObjectXml strategy = getStrategies().get(getSelectedStrategy());
        RefurbishmentProcessor processor = new RefurbishmentProcessor(strategy);
        return inputs.map(
                model -> {
                    // Progress restarts at 0 for each model, so with several inputs it goes from 0
                    // to 1 once per model.
                    setProgress(0.0f);
                    processor.executeFor(model);
                    setProgress(1.0f);
                    // The processor changes the model in place, and the same instance is passed
                    // downstream.
                    return model;
                });
    }

    /**
     * When the list is empty, adds a protected "Status quo" strategy whose global strategy array
     * has one zero per variant id of the current physics library; a library with 5 variant ids
     * gives double[5] of zeros. The first call can therefore start the predecessor search in
     * getPhysicsReference. Returns the live list, not a copy.
     */
    public List<StrategyObjectXml> getStrategies() {
        if (strategies.isEmpty()) {
            StrategyObjectXml strategy = new StrategyObjectXml();
            strategy.setGlobalStrategy(
                    new double
                            [((BuildingPhysics) getPhysicsReference().getLibrary()).getVariantIds().size()]);
            strategy.setName("Status quo");
            strategy.setProtection(true);
            strategies.add(strategy);
        }
        return strategies;
    }

    /**
     * Replaces the list reference; selectedStrategy is not adjusted to the new list.
     */
    public void setStrategies(List<StrategyObjectXml> strategies) {
        this.strategies = strategies;
    }

    public int getSelectedStrategy() {
        return selectedStrategy;
    }

    public void setSelectedStrategy(int selectedStrategy) {
        this.selectedStrategy = selectedStrategy;
    }

    /**
     * Returns the cached library if there is one. Otherwise it resolves the library from the
     * preprocessor step, or the German typology when no such step exists. Because the cache is set
     * on this first pass, the selection listener below is registered only once.
     */
    private CustomOrStandardLibrary.CustomOrStandardPhysicsLibrary getPhysicsReference() {
        if (currentPhysicsLibrary != null) {
            return currentPhysicsLibrary;
        } else {
            PhysicsPreprocessorStep physicsPreprocessingStep = findPhysicsPreprocessingStep();
            if (physicsPreprocessingStep == null) {
                currentPhysicsLibrary =
                        new CustomOrStandardLibrary.CustomOrStandardPhysicsLibrary(
                                BuildingPhysics.Library.GERMAN_BUILDING_TYPOLOGY);
            } else {
                physicsPreprocessingStep.selectedLibrary().addListener(
                        (observable, oldValue, newValue) -> {
                            // Only a real change of library triggers a reload and a UI rebuild.
                            if (!oldValue.equals(newValue)) {
                                // values are not equal; Perform a Switch of libraries and reload
                                // ui
                                loadNewLibrary(physicsPreprocessingStep);
                                // The UI rebuild is queued on the FX thread; if topPane is still
                                // null, the parameters GUI has not been built yet and there is
                                // nothing to replace.
                                Platform.runLater(
                                        () -> {
                                            if (topPane == null) {
                                                return;
                                            }
                                            // Clearing first makes getStrategies reseed a default
                                            // whose array is sized for the new library's variant
                                            // count.
                                            strategies.clear(); // delete all strategies
                                            selectedStrategy = 0;
                                            // Same construction and index wiring as in
                                            // createSpecialParametersGui, so the rebuilt pane
                                            // behaves like the original.
                                            ControllerStrategyInterface gui =
                                                    new ControllerStrategyInterface(
                                                            getStrategies(),
                                                            getSelectedStrategy(),
                                                            getPhysicsReference(),
                                                            getUsageReference());
                                            gui.selectedStrategyIndexProperty()
                                                    .addListener(
                                                            (obs, oldIndex, newIndex) ->
                                                                    setSelectedStrategy(
                                                                            newIndex.intValue()));
                                            topPane.getChildren().clear();
                                            topPane.getChildren().add(gui);
                                        });
                            }
                        });
                // Initial load for the library that is selected now.
                loadNewLibrary(physicsPreprocessingStep);
            }
        }
        return currentPhysicsLibrary;
    }

    /**
     * Reads the PhysicsXmlLib at the preprocessor's selected index. A null path selects the
     * built-in standard library enum; otherwise the library is loaded from the custom path.
     */
    private void loadNewLibrary(PhysicsPreprocessorStep physicsPreprocessingStep) {
        // load library
        PhysicsXmlLib physicsXmlLib =
                (PhysicsXmlLib) physicsPreprocessingStep
                        .getLibraries()
                        .get(physicsPreprocessingStep.getSelectedLibrary());
        String path = physicsXmlLib.getPath();
        if (path == null) {
            // Library has no custom path, thus choose standard Library
            currentPhysicsLibrary =
                    new CustomOrStandardLibrary.CustomOrStandardPhysicsLibrary(
                            (BuildingPhysics.Library) physicsXmlLib.getStandardLibrary());
        } else {
            // Library has custom path
            currentPhysicsLibrary =
                    new CustomOrStandardLibrary.CustomOrStandardPhysicsLibrary(path);
        }
    }

    /**
     * Walks backward through predecessors. For a Workflow, it scans the steps from the start of
     * the workflow's last sub-workflow step onward and returns the first PhysicsPreprocessorStep;
     * if none is found, it continues with the workflow's own predecessor. A plain WorkflowStep
     * just moves to its predecessor. Returns null once the chain ends, and throws on any other
     * object type.
     */
    private PhysicsPreprocessorStep findPhysicsPreprocessingStep() {
        Optional<?> predecessorStep = getPredecessorStep();
        while (predecessorStep.isPresent()) {
            if (predecessorStep.get() instanceof Workflow) {
                Workflow<?, ?, ?, ?, ?> workflow = (Workflow<?, ?, ?, ?, ?>) predecessorStep.get();

                List<?> subWorkflow =
                        workflow.getLastSubWorkflowStep().workflowStart().workflowFromHere();
                for (Object object : subWorkflow) {
                    if (object instanceof PhysicsPreprocessorStep) {
                        return (PhysicsPreprocessorStep) object;
                    }
                }
                predecessorStep = workflow.getPredecessorStep();
            } else if (predecessorStep.get() instanceof PhysicsPreprocessorStep) {
                return (PhysicsPreprocessorStep) predecessorStep.get();
            } else if (predecessorStep.get() instanceof WorkflowStep) {
                predecessorStep = ((WorkflowStep<?, ?, ?>) predecessorStep.get()).getPredecessorStep();
            } else {
                throw new IllegalStateException("Predecessor step is not a workflow step or workflow");
            }
        }
        return null;
    }

    /**
     * The usage library is always the German standard one and is reloaded on every call.
     */
    private BuildingUsageLibrary getUsageReference() {
        return BuildingUsageLibrary.loadStandardLibrary(StandardUsageLibrary.GERMANY);
    }

    /**
     * Container for the strategy GUI; set by createSpecialParametersGui and refilled by the
     * library-change listener.
     */
    private Pane topPane;

    @Override
    protected void initGraphicsUI() {
        super.initGraphicsUI();
        // Chart series are keyed by the PHYSICS_VARIANT string that display passes in.
        variantGraph = new GraphicCategories("Variants distribution", "Variants", this::getLocation);
        uvHistogram = new GraphicHistogram("U value", "U value", "W/m\u00b2.K", 1, this::getLocation);
        graphics.getGraphicController().addGraphic(variantGraph, uvHistogram);

        MapsWeldaNorBuilding uvMap = new MapsWeldaNorBuilding("U Value");
        uvMap.setDescription("The mean u value of a building");
        uvMap.getRaster().disable();
        uvMap.getDensity().disable();
        // The map colour scale runs from 0 to 4 W/m²K and uses each zone's mean U-value.
        uvMap.initValues(uvMap.getBuildingView(), 0, 4, "U-Value", "W/m\u00b2.K");
        uvMap.setValueFunction(Zone::getMeanUValue);
        uvMap.getBuildingView().setGradient(ColorGradient.ENERGIEAUSWEIS);

        graphics.getMapController().addGraphic(uvMap);
    }

    @Override
    public Optional<Pane> createSpecialParametersGui() {
        topPane = new VBox();
        ControllerStrategyInterface gui =
                new ControllerStrategyInterface(
                        getStrategies(),
                        getSelectedStrategy(),
                        getPhysicsReference(),
                        getUsageReference());
        gui.selectedStrategyIndexProperty()
                .addListener((observable, oldValue, newValue) -> setSelectedStrategy(newValue.intValue()));

        topPane.getChildren().clear();
        topPane.getChildren().add(gui);

        return Optional.of(topPane);
    }

    @Override
    public boolean shallDisplayPropertySheet() {
        return false;
    }

    @Override
    protected void display(WeldaNorModel unitProcessed) {
        for (WeldaNorBuilding building : unitProcessed.getWeldaNorBuildings()) {
            for (WeldaNorBuildingPart part : building.getWeldaNorBuildingParts()) {
                for (Zone zone : part.getZones()) {
                    if (zone.isExcluded()) continue;

                    double area = zone.getHeatedArea();
                    add(
                            variantGraph,
                            (String) zone.getPartOf()
                                    .getAttribute(
                                            BuildingPartAttribute.PHYSICS_VARIANT),
                            area);
                    add(uvHistogram, zone.getMeanUValue(), area);

                    graphics.getMapController().addBuilding(zone);
                }
            }
        }
    }

    @Override
    public List<CSVData<Zone>> buildingResults() {
        List<CSVData<Zone>> result = new ArrayList<>();
        result.add(
                new CSVData<>(
                        "Variant",
                        zone ->
                                zone.getPartOf()
                                        .getAttribute(
                                                BuildingPartAttribute.PHYSICS_VARIANT)));
        result.add(new CSVData<>("Mean U-Value", Zone::getMeanUValue));
        return result;
    }

    @Override
    public List<CSVData<Surface>> surfaceResults() {
        List<CSVData<Surface>> result = new ArrayList<>();
        result.add(new CSVData<>("U-Value opaque element", Surface::getUValue));
        return result;
    }
}
