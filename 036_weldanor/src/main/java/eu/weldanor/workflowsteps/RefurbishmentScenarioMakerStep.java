/*
 * Applies one chosen refurbishment strategy to each model passing through the workflow, then
 * charts and maps each zone's physics variant and mean U value. The strategy list is filled lazily
 * with a "Status quo" entry whose global strategy array is sized from the physics library's
 * variant ids. That library is resolved once by walking back through predecessor steps to a
 * physics preprocessing step, with a standard typology as fallback. A listener on that step's
 * library selection reloads the library and, on the JavaFX thread, resets the strategies and
 * rebuilds the editor in the pane from createSpecialParametersGui, whose index changes feed the
 * strategy that stream picks.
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
import de.pelvera.stuttgart.weldanor2.utils.CSVExport;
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
        extends
        WorkflowStepWithWeldaNorGraphics<WeldaNorModel, WeldaNorModel, Void> {

    private GraphicCategories variantGraph;
    private GraphicHistogram uvHistogram;

    private List<StrategyObjectXml> strategies = new ArrayList<>();
    private int selectedStrategy = 0;
    private CustomOrStandardLibrary.CustomOrStandardPhysicsLibrary currentPhysicsLibrary = null;
    private Pane topPane;

    @Override
    protected Stream<WeldaNorModel> stream(Stream<WeldaNorModel> models) throws Exception {
        // The strategy is read once, when the stream is built, so later selection changes do not
        // reach this stream; index 0 always exists because getStrategies adds an entry to an empty
        // list.
        StrategyObjectXml strategy = getStrategies().get(getSelectedStrategy());
        RefurbishmentProcessor processor = new RefurbishmentProcessor(strategy);
        // map is lazy, so the processor runs only as models are consumed; it changes each model in
        // place, and progress restarts at 0 for every model.
        return models.map(model -> {
            setProgress(0f);
            processor.executeFor(model);
            setProgress(1f);
            return model;
        });
    }

    /**
     * Get the refurbishment strategies, add one for the status quo if it is missing
     *
     * @return The strategies to be applied
     */
    public List<StrategyObjectXml> getStrategies() {
        // The new array is all zeros with one slot per variant id, so a library with 3 variants
        // gives {0, 0, 0}; asking for the size also triggers library resolution and, on first use,
        // the listener registration.
        if (strategies.isEmpty()) {
            StrategyObjectXml strategy = new StrategyObjectXml();
            strategy.setGlobalStrategy(new double[getPhysicsReference().getLibrary().getVariantIds().size()]);
            strategy.setName("Status quo");
            strategy.setProtection(true);
            strategies.add(strategy);
        }
        return strategies;
    }

    public void setStrategies(List<StrategyObjectXml> strategies) {
        // The given list itself is kept, so the clear() in the library listener also empties the
        // caller's list.
        this.strategies = strategies;
    }

    public int getSelectedStrategy() {
        return selectedStrategy;
    }

    public void setSelectedStrategy(int selectedStrategy) {
        this.selectedStrategy = selectedStrategy;
    }

    private CustomOrStandardLibrary.CustomOrStandardPhysicsLibrary getPhysicsReference() {
        // loadNewLibrary always sets the field, so the lookup and listener registration below
        // happen only on the first call.
        if (currentPhysicsLibrary != null) {
            return currentPhysicsLibrary;
        }
        PhysicsPreprocessorStep physicsPreprocessingStep = findPhysicsPreprocessingStep();
        if (physicsPreprocessingStep == null) {
            // Without a preprocessing step there is no selection to follow, so the standard
            // typology is used and no listener is added.
            currentPhysicsLibrary = new CustomOrStandardLibrary.CustomOrStandardPhysicsLibrary(BuildingPhysics.Library.GERMAN_BUILDING_TYPOLOGY);
        } else {
            physicsPreprocessingStep.selectedLibrary().addListener((observable, oldValue, newValue) -> {
                // Reload only on a real change, so setting the same library again keeps the
                // current strategies.
                if (!oldValue.equals(newValue)) {
                    loadNewLibrary(physicsPreprocessingStep);
                    // The GUI is rebuilt on the JavaFX thread; if createSpecialParametersGui has
                    // never run, topPane is null and nothing is rebuilt.
                    Platform.runLater(() -> {
                        if (topPane == null) {
                            return;
                        }
                        // Clearing makes getStrategies create a fresh "Status quo" whose array
                        // matches the new library's variant count, replacing entries built for the
                        // previous library.
                        strategies.clear();
                        selectedStrategy = 0;
                        ControllerStrategyInterface gui = new ControllerStrategyInterface(getStrategies(),getSelectedStrategy(),getPhysicsReference(),getUsageReference());
                        gui.selectedStrategyIndexProperty().addListener((ob, ol, ne) -> {
                            setSelectedStrategy(ne.intValue());
                        });
                        topPane.getChildren().clear();
                        topPane.getChildren().add(gui);
                    });
                }
            });
            // Loads the currently selected library once; the listener covers later changes.
            loadNewLibrary(physicsPreprocessingStep);
        }
        return currentPhysicsLibrary;
    }

    private void loadNewLibrary(PhysicsPreprocessorStep physicsPreprocessingStep) {
        PhysicsXmlLib physicsXmlLib = physicsPreprocessingStep.getLibraries().get(physicsPreprocessingStep.getSelectedLibrary());
        String path = physicsXmlLib.getPath();
        // A null path selects the built-in standard library; otherwise the library is loaded from
        // that path.
        if (path == null) {
            currentPhysicsLibrary = new CustomOrStandardLibrary.CustomOrStandardPhysicsLibrary(physicsXmlLib.getStandardLibrary());
        } else {
            currentPhysicsLibrary = new CustomOrStandardLibrary.CustomOrStandardPhysicsLibrary(path);
        }
    }

    /**
     * Returns the nearest preceding PhysicsPreprocessorStep, or null; a predecessor that is a
     * Workflow is searched from the start of its last sub-workflow, and if none is found there the
     * walk goes on to that workflow's own predecessor.
     */
    private PhysicsPreprocessorStep findPhysicsPreprocessingStep() {
        Optional<?> predecessorStep = getPredecessorStep();
        while (predecessorStep.isPresent()) {
            if (predecessorStep.get() instanceof Workflow) {
                Workflow<?, ?, ?, ?, ?> workflow = (Workflow<?, ?, ?, ?, ?>) predecessorStep.get();
                List<?> subWorkflow = workflow.getLastSubWorkflowStep().workflowStart().workflowFromHere();
                for (Object workflowObject : subWorkflow) {
                    if (workflowObject instanceof PhysicsPreprocessorStep) {
                        return (PhysicsPreprocessorStep) workflowObject;
                    }
                }
            } else {
                if (predecessorStep.get() instanceof PhysicsPreprocessorStep) {
                    return (PhysicsPreprocessorStep) predecessorStep.get();
                }
            }
            // Every predecessor, a Workflow included, is cast to WorkflowStep to continue the
            // walk; an empty Optional ends it.
            predecessorStep = ((WorkflowStep<?, ?, ?>) predecessorStep.get()).getPredecessorStep();
        }
        return null;
    }

    private BuildingUsageLibrary getUsageReference() {
        // The usage library is always the German standard one and is loaded again on each call.
        return BuildingUsageLibrary.loadStandardLibrary(StandardUsageLibrary.GERMANY);
    }

    @Override
    protected void initGraphicsUI() {
        super.initGraphicsUI();
        variantGraph = new GraphicCategories("Variants distribution", "Variants", this::getLocation);
        // The histogram weights U values by zone area, so its totals are in m² per U-value bin.
        uvHistogram = new GraphicHistogram("U value", "U value", "W/m².K", 1, this::getLocation);

        graphics.getGraphicController().addGraphic(variantGraph, uvHistogram);

        MapsWeldaNorBuilding uvMap = new MapsWeldaNorBuilding("U Value");
        uvMap.setDescription("The mean u value of a building");
        // Raster and density views are turned off, leaving only per-building values on this map.
        uvMap.getRaster().disable();
        uvMap.getDensity().disable();

        // The colour scale runs from 0 to 4 W/m².K.
        uvMap.initValues(uvMap.getBuildingView(), 0, 4, "U-Value", "W/m².K");

        uvMap.setValueFunction(Zone::getMeanUValue);
        uvMap.getBuildingView().setGradient(ColorGradient.ENERGIEAUSWEIS);

        graphics.getMapController().addGraphic(uvMap);
    }

    @Override
    public Optional<Pane> createSpecialParametersGui() {
        // topPane is assigned first, because the library listener uses a non-null topPane to know
        // the editor exists.
        topPane = new VBox();
        // Arguments are evaluated left to right, so getStrategies fills the list before the
        // selected index is read.
        ControllerStrategyInterface gui = new ControllerStrategyInterface(getStrategies(),getSelectedStrategy(),getPhysicsReference(),getUsageReference());
        gui.selectedStrategyIndexProperty().addListener((observable, oldValue, newValue) -> {
            setSelectedStrategy(newValue.intValue());
        });
        topPane.getChildren().clear();
        topPane.getChildren().add(gui);
        return Optional.of(topPane);
    }

    @Override
    public boolean shallDisplayPropertySheet() {
        // Parameters are edited only through the special strategy GUI, not the generic property
        // sheet.
        return false;
    }

    @Override
    protected void display(WeldaNorModel unitProcessed) {
        // Excluded zones are skipped; each other zone adds its heated area as weight, so a 120 m²
        // zone adds 120 to its variant's category and to the bin of its mean U value.
        for (WeldaNorBuilding building : unitProcessed.getWeldaNorBuildings()) {
            for (WeldaNorBuildingPart part : building.getWeldaNorBuildingParts()) {
                for (Zone zone : part.getZones()) {
                    if (zone.isExcluded()) {
                        continue;
                    }
                    double area = zone.getHeatedArea();
                    // The variant is read from the zone's building part, so all zones of one part
                    // share a category.
                    add(variantGraph, zone.getPartOf().getAttribute(BuildingPartAttribute.PHYSICS_VARIANT), area);
                    add(uvHistogram, zone.getMeanUValue(), area);

                    graphics.getMapController().addBuilding(zone);
                }
            }
        }
    }

    @Override
    public List<CSVExport.CSVData<Zone>> buildingResults() {
        List<CSVExport.CSVData<Zone>> result = new ArrayList<>();
        // One CSV row per zone, with the part's variant and the zone's mean U value.
        result.add(new CSVExport.CSVData<>("Variant", d -> d.getPartOf().getAttribute(BuildingPartAttribute.PHYSICS_VARIANT)));
        result.add(new CSVExport.CSVData<>("Mean U-Value", Zone::getMeanUValue));
        return result;
    }

    @Override
    public List<CSVExport.CSVData<Surface>> surfaceResults() {
        List<CSVExport.CSVData<Surface>> result = new ArrayList<>();
        result.add(new CSVExport.CSVData<>("U-Value opaque element", Surface::getUValue));
        return result;
    }
}
