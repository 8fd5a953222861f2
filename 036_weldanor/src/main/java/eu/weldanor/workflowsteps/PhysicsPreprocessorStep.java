/*
 * Assigns building-physics data to every building part and then shows and exports the results.
 * Each run uses the selected physics library, a building-type strategy, the scenario flag and the
 * model from the enclosing workflow. stream builds one PhysicsProcessor per call and runs it over
 * each part of each building. display then feeds area-weighted charts and the map controller zone
 * by zone, and buildingResults and surfaceResults define the CSV columns. The strategy lives in a
 * JavaFX property that the GUI combo box and the setter share.
 */
package eu.weldanor.workflowsteps;

import de.pelvera.stuttgart.weldanor2.assessment.PhysicsXmlLib;
import de.pelvera.stuttgart.weldanor2.datastructure.WeldaNorBuilding;
import de.pelvera.stuttgart.weldanor2.datastructure.WeldaNorBuildingPart;
import de.pelvera.stuttgart.weldanor2.datastructure.WeldaNorModel;
import de.pelvera.stuttgart.weldanor2.datastructure.Surface;
import de.pelvera.stuttgart.weldanor2.datastructure.Zone;
import de.pelvera.stuttgart.weldanor2.datastructure.attributes.BuildingPartAttribute;
import de.pelvera.stuttgart.weldanor2.library.BuildingPhysics;
import de.pelvera.stuttgart.weldanor2.physprocessing.BuildingTypeAssignment.BuildingTypeStrategy;
import de.pelvera.stuttgart.weldanor2.physprocessing.PhysicsProcessor;
import de.pelvera.stuttgart.weldanor2.utils.CSVExport.CSVData;

import eu.weldanor.assessment.GeneralGuiController;
import eu.weldanor.assessment.PhysicsGuiController;
import eu.weldanor.assessment.WorkflowStepAssessment;
import eu.weldanor.graphics.ColorGradient;
import eu.weldanor.graphics.charts.Graphic;
import eu.weldanor.graphics.charts.GraphicCategories;
import eu.weldanor.graphics.charts.GraphicHistogram;
import eu.weldanor.graphics.maps.Maps;
import eu.weldanor.graphics.maps.MapsWeldaNorBuilding;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javafx.beans.property.SimpleObjectProperty;
import javafx.collections.FXCollections;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.control.ComboBox;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;

public class PhysicsPreprocessorStep
        extends WorkflowStepAssessment<WeldaNorBuilding, WeldaNorBuilding, WeldaNorModel, PhysicsXmlLib> {

    /**
     * Created in initGraphicsUI and filled in display, so initGraphicsUI must run before any
     * building is displayed.
     */
    private GraphicHistogram yearHistogram;
    private GraphicHistogram uvHistogram;
    private GraphicCategories btGraph;
    private GraphicCategories variantGraph;
    /**
     * Defaults to the German assignment. createSpecialParametersGui binds it both ways to a combo
     * box, so a GUI choice is what getBuildingTypeStrategy returns.
     */
    private SimpleObjectProperty<BuildingTypeStrategy> buildingTypeStrategyProperty =
            new SimpleObjectProperty<>(BuildingTypeStrategy.GERMAN_BUILDING_TYPES_ASSIGNMENT);

    @Override
    protected Stream<WeldaNorBuilding> stream(Stream<WeldaNorBuilding> inputs) throws Exception {
        // Library, strategy, scenario flag and model are read once here, when the stream is built.
        // Changing them later does not affect a stream already created.
        PhysicsXmlLib dataLib = libraries.get(getSelectedLibrary());
        WeldaNorModel model = higherWorkflowCurrentItem();
        // A single processor instance is shared by every building that passes through this stream.
        PhysicsProcessor preproc = new PhysicsProcessor(dataLib, getBuildingTypeStrategy(), isUseScenario(), model);

        // map is lazy, so parts are processed only as the stream is consumed. The same building
        // object is passed on, so whatever executeFor produces must live on the parts or the
        // building.
        return inputs.map(building -> {
            for (WeldaNorBuildingPart part : building.getWeldaNorBuildingParts()) {
                preproc.executeFor(part);
            }
            return building;
        });
    }

    @Override
    protected void conditionallyIncrementCounter(WeldaNorBuilding unit) {
        // Progress counts included building parts, not buildings. A building with three included
        // parts advances the counter by three, and one with none adds nothing.
        unit.includedBuildingParts().forEach(unused -> incrementCounter());
    }

    @Override
    protected List<PhysicsXmlLib> generateDefaultLibraries() {
        // One default library per BuildingPhysics.Library constant, in the enum's declaration
        // order.
        return Arrays.asList(BuildingPhysics.Library.values())
                .stream()
                .map(PhysicsXmlLib::new)
                .collect(Collectors.toList());
    }

    @Override
    protected GeneralGuiController<?, ?, PhysicsXmlLib, ?, ?, ?> createController() {
        return new PhysicsGuiController(libraries, getSelectedLibrary());
    }

    @Override
    public Optional<Pane> createSpecialParametersGui() {
        // The strategy row is inserted as child 0, so it comes before the library controls the
        // superclass already placed in the pane.
        Pane libraryGUI = super.createSpecialParametersGui().get();

        ComboBox<BuildingTypeStrategy> buildingStrategyCB = new ComboBox<>(
                FXCollections.observableArrayList(BuildingTypeStrategy.values()));
        buildingStrategyCB.valueProperty().bindBidirectional(buildingTypeStrategyProperty);

        // 8 px spacing between label and combo box, indented 12 px on the left.
        HBox hBox = new HBox(8D);
        hBox.setPadding(new Insets(0D, 0D, 0D, 12D));
        hBox.setAlignment(Pos.BASELINE_LEFT);
        hBox.getChildren().add(createLabelWithTooltip("buildingTypeStrategy"));
        hBox.getChildren().add(buildingStrategyCB);
        libraryGUI.getChildren().add(0, hBox);

        return Optional.of(libraryGUI);
    }

    @Override
    protected void initGraphicsUI() {
        super.initGraphicsUI();
        // Initialize graphics
        yearHistogram = new GraphicHistogram("Year of construction", "year of construction", "-", 0, this::getLocation);
        btGraph = new GraphicCategories("Building type", "Building types", this::getLocation);
        variantGraph = new GraphicCategories("Variant distribution", "Variants", this::getLocation);
        uvHistogram = new GraphicHistogram("U value", "U value", "W/(m\u00b2\u00b7K)", 1, this::getLocation);
        // The array order is the order in which the four charts are registered.
        graphics.getGraphicController().addGraphic(new Graphic[] { btGraph, yearHistogram, variantGraph, uvHistogram });

        // Year of construction map
        Maps<Zone> yocMap = new MapsWeldaNorBuilding("Year of construction");
        yocMap.setDescription("The year of construction of the building");
        // Raster and density views are switched off, so this map shows only per-building colours,
        // scaled over 1800 to 2000.
        yocMap.getRaster().disable();
        yocMap.getDensity().disable();
        yocMap.initValues(yocMap.getBuildingView(), 1800., 2000., "Year of construction", "");
        yocMap.setValueFunction(
                (Zone zone) -> Double.valueOf(zone.getPartOf().getAttribute(BuildingPartAttribute.YEAR_OF_CONSTRUCTION)));
        yocMap.getBuildingView().setGradient(ColorGradient.SUNLITWAVE);

        // Mean U-value map
        Maps<Zone> uvMap = new MapsWeldaNorBuilding("U-Value");
        uvMap.setDescription("The mean U-value of a building");
        uvMap.getRaster().disable();
        uvMap.getDensity().disable();
        // Mean U-values are coloured over 0 to 4 W/(m²·K); raster and density views are off as for
        // the year map.
        uvMap.initValues(uvMap.getBuildingView(), 0., 4., "U-Value", "W/(m\u00b2\u00b7K)");
        uvMap.setValueFunction((Zone zone) -> zone.getMeanUValue());
        uvMap.getBuildingView().setGradient(ColorGradient.ENERGIEAUSWEIS);
        graphics.getMapController().addGraphic(new Maps[] { uvMap, yocMap });

    }

    @Override
    protected void display(WeldaNorBuilding unitProcessed) {
        // Every zone registers its part's GML id and itself with the controllers, even when
        // excluded. A part with two zones therefore adds its id twice.
        for (WeldaNorBuildingPart part : unitProcessed.getWeldaNorBuildingParts()) {
            for (Zone zone : part.getZones()) {
                graphics.getGraphicController().add(part.getGmlId());
                graphics.getMapController().addBuilding(zone);
                // Only non-excluded zones feed the charts, each weighted by heated area. A 150 m²
                // zone built in 1965 adds weight 150 at year 1965.
                if (!zone.isExcluded()) {
                    final double area = zone.getHeatedArea();
                    add(yearHistogram, zone.getPartOf()
                            .getAttribute(BuildingPartAttribute.YEAR_OF_CONSTRUCTION)
                            .doubleValue(),
                            area);
                    add(uvHistogram, zone.getMeanUValue(), area);
                    add(btGraph, zone.getPartOf().getAttribute(BuildingPartAttribute.BUILDING_TYPE), area);
                    add(variantGraph, zone.getPartOf().getAttribute(BuildingPartAttribute.PHYSICS_VARIANT), area);
                }
            }
        }
    }

    @Override
    public List<CSVData<Zone>> buildingResults() {
        List<CSVData<Zone>> result = new ArrayList<>();
        // Four of these columns read from the zone's owning part, so all zones of one part share
        // the same values there.
        result.add(new CSVData<>("Function code", z -> z.getPartOf().getAttribute(BuildingPartAttribute.BUILDING_FUNCTION)));
        result.add(new CSVData<>("Building type", z -> z.getPartOf().getAttribute(BuildingPartAttribute.BUILDING_TYPE)));
        result.add(new CSVData<>("year of Construction",
                z -> z.getPartOf().getAttribute(BuildingPartAttribute.YEAR_OF_CONSTRUCTION)));
        result.add(new CSVData<>("Variant ID", z -> z.getPartOf().getAttribute(BuildingPartAttribute.PHYSICS_VARIANT)));
        result.add(new CSVData<>("Mean U-Value", Zone::getMeanUValue));
        return result;
    }

    @Override
    public List<CSVData<Surface>> surfaceResults() {
        List<CSVData<Surface>> result = new ArrayList<>();
        result.add(new CSVData<>("Surface Type", Surface::getType));
        result.add(new CSVData<>("Surface Construction Type", Surface::getConstructionTypeId));
        result.add(new CSVData<>("Window Ratio", Surface::getWindowRatio));
        // Window ratio splits the exposed area. With ratio 0.3 and 100 m², the wall gets 70 m² and
        // the window 30 m².
        result.add(new CSVData<>(
                "Wall area (without window)",
                s -> (1D - s.getWindowRatio()) * s.getSunWindExposedArea()));
        result.add(new CSVData<>("Window area", s -> s.getWindowRatio() * s.getSunWindExposedArea()));
        result.add(new CSVData<>("Wall U-Value (without window)", Surface::getUValue));
        // Missing window data is written as an empty string, which leaves the CSV cell blank.
        result.add(new CSVData<>("Window Construction Type", s -> getWindowAttributeIfAvailable(s.getWindowTypeId())));
        result.add(new CSVData<>("Window U-Value", s -> getWindowAttributeIfAvailable(s.getWindowUValue())));
        return result;
    }

    /**
     * Returns the value unchanged, or "" when it is null.
     */
    private Object getWindowAttributeIfAvailable(Object value) {
        if (value != null) {
            return value;
        }
        return "";
    }

    public BuildingTypeStrategy getBuildingTypeStrategy() {
        return buildingTypeStrategyProperty.get();
    }

    public void setBuildingTypeStrategy(BuildingTypeStrategy buildingTypeStrategy) {
        buildingTypeStrategyProperty.set(buildingTypeStrategy);
    }
}
