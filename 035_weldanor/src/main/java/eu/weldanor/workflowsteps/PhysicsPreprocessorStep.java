/*
 * Assigns building-physics data to every part of each building passing through the step, then
 * charts, maps and exports the results. stream builds one PhysicsProcessor from the selected
 * library, the chosen building-type strategy, the scenario flag and the higher workflow's current
 * model, and runs it on each building part. display then feeds each non-excluded zone's
 * construction year, mean U-value, building type and variant, weighted by heated area, into the
 * charts created by initGraphicsUI. The strategy lives in a JavaFX property that the parameters
 * combo box edits in both directions. Its value at the moment stream starts applies to the whole
 * run.
 */
package eu.weldanor.workflowsteps;

import static de.pelvera.stuttgart.weldanor2.datastructure.attributes.BuildingPartAttribute.BUILDING_FUNCTION;
import static de.pelvera.stuttgart.weldanor2.datastructure.attributes.BuildingPartAttribute.BUILDING_TYPE;
import static de.pelvera.stuttgart.weldanor2.datastructure.attributes.BuildingPartAttribute.PHYSICS_VARIANT;
import static de.pelvera.stuttgart.weldanor2.datastructure.attributes.BuildingPartAttribute.YEAR_OF_CONSTRUCTION;

import de.pelvera.stuttgart.weldanor2.assessment.PhysicsXmlLib;
import de.pelvera.stuttgart.weldanor2.datastructure.WeldaNorBuilding;
import de.pelvera.stuttgart.weldanor2.datastructure.WeldaNorBuildingPart;
import de.pelvera.stuttgart.weldanor2.datastructure.WeldaNorModel;
import de.pelvera.stuttgart.weldanor2.datastructure.Surface;
import de.pelvera.stuttgart.weldanor2.datastructure.Zone;
import de.pelvera.stuttgart.weldanor2.library.BuildingPhysics.Library;
import de.pelvera.stuttgart.weldanor2.physprocessing.BuildingTypeAssignment.BuildingTypeStrategy;
import de.pelvera.stuttgart.weldanor2.physprocessing.PhysicsProcessor;
import de.pelvera.stuttgart.weldanor2.utils.CSVData;

import eu.weldanor.assessment.GeneralGuiController;
import eu.weldanor.assessment.PhysicsGuiController;
import eu.weldanor.assessment.WorkflowStepAssessment;
import eu.weldanor.graphics.ColorGradient;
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

   private GraphicHistogram yearHistogram;
   private GraphicHistogram uvHistogram;
   private GraphicCategories btGraph;
   private GraphicCategories variantGraph;
   /**
    * Shared by the combo box binding and the getter and setter, so a GUI choice and a programmatic
    * set both end up here; starts at the German building-type assignment.
    */
   private SimpleObjectProperty<BuildingTypeStrategy> buildingTypeStrategyProperty = //
         new SimpleObjectProperty<>(BuildingTypeStrategy.GERMAN_BUILDING_TYPES_ASSIGNMENT);

   @Override
   protected Stream<WeldaNorBuilding> stream(final Stream<WeldaNorBuilding> inputs) throws Exception {

      final PhysicsXmlLib dataLib = libraries.get(getSelectedLibrary());

      final WeldaNorModel model = higherWorkflowCurrentItem();

      // Built once per stream call and reused for every building, so the strategy and scenario
      // flag are captured here; changing them afterwards does not affect a stream already created.
      final PhysicsProcessor preproc = new PhysicsProcessor(dataLib, getBuildingTypeStrategy(), isUseScenario(), model);

      // map is lazy: no part is processed until a downstream consumer pulls the building. The same
      // building object is returned, updated in place by the processor.
      return inputs.map(building -> {

         // All parts are processed here, while the counter below counts only the included ones.
         for (final WeldaNorBuildingPart part : building.getWeldaNorBuildingParts()) {
            preproc.executeFor(part);
         }

         return building;

      });

   }

   @Override
   protected void conditionallyIncrementCounter(final WeldaNorBuilding building) {
      // Adds one per included part, not per building; a building with three parts of which two are
      // included raises the counter by 2.
      building.includedBuildingParts().forEach(part -> incrementCounter());
   }

   @Override
   protected List<PhysicsXmlLib> generateDefaultLibraries() {
      // One default library per Library enum constant, in declaration order.
      return Arrays.asList(Library.values()).stream().map(PhysicsXmlLib::new).collect(Collectors.toList());
   }

   @Override
   protected GeneralGuiController<?, ?, PhysicsXmlLib, ?, ?, ?> createController() {
      return new PhysicsGuiController(libraries, getSelectedLibrary());
   }

   @Override
   public Optional<Pane> createSpecialParametersGui() {
      // Relies on the superclass returning a present Optional; get() would throw
      // NoSuchElementException on an empty one.
      Pane libraryGUI = super.createSpecialParametersGui().get();

      ComboBox<BuildingTypeStrategy> buildingStrategyCB;
      buildingStrategyCB = new ComboBox<>(FXCollections.observableArrayList(BuildingTypeStrategy.values()));
      // Bidirectional, so picking an entry updates the property, and setBuildingTypeStrategy
      // updates the shown selection.
      buildingStrategyCB.valueProperty().bindBidirectional(buildingTypeStrategyProperty);

      HBox hBox = new HBox(8);
      hBox.setPadding(new Insets(0, 0, 0, 12));
      hBox.setAlignment(Pos.BASELINE_LEFT);

      hBox.getChildren().add(createLabelWithTooltip("buildingTypeStrategy"));

      hBox.getChildren().add(buildingStrategyCB);

      // Inserted as the first child so the strategy row comes before the library controls.
      libraryGUI.getChildren().add(0, hBox);
      return Optional.of(libraryGUI);
   }

   @Override
   protected void initGraphicsUI() {
      super.initGraphicsUI();

      yearHistogram = new GraphicHistogram("Year of construction", "year of construction", "-", 0, this::getLocation);
      btGraph = new GraphicCategories("Building type", "Building types", this::getLocation);
      variantGraph = new GraphicCategories("Variant distribution", "Variants", this::getLocation);
      uvHistogram = new GraphicHistogram("U value", "U value", "W/(m²·K)", 1, this::getLocation);

      graphics.getGraphicController().addGraphic(btGraph, yearHistogram, variantGraph, uvHistogram);

      final Maps<Zone> yocMap = new MapsWeldaNorBuilding("Year of construction");
      yocMap.setDescription("The year of construction of the building");
      // Raster and density views are switched off, leaving only the per-building view for this
      // map.
      yocMap.getRaster().disable();
      yocMap.getDensity().disable();
      yocMap.initValues(//
            yocMap.getBuildingView(), //
            1800.0, //
            2000.0, //
            "Year of construction", //
            "");
      // The attribute is cast to Integer and unboxed, so it must be a non-null Integer or the cast
      // or unboxing throws; the value is coloured on the 1800–2000 range set above.
      yocMap.setValueFunction(zone -> (double) ((int) zone.getPartOf().getAttribute(YEAR_OF_CONSTRUCTION)));
      yocMap.getBuildingView().setGradient(ColorGradient.SUNLITWAVE);

      final Maps<Zone> uvMap = new MapsWeldaNorBuilding("U-Value");
      uvMap.setDescription("The mean U-value of a building");
      uvMap.getRaster().disable();
      uvMap.getDensity().disable();
      // Colour range runs from 0 to 4 W/(m²·K).
      uvMap.initValues(uvMap.getBuildingView(), 0.0, 4.0, "U-Value", "W/(m²·K)");
      uvMap.setValueFunction(zone -> zone.getMeanUValue());
      uvMap.getBuildingView().setGradient(ColorGradient.ENERGIEAUSWEIS);

      graphics.getMapController().addGraphic(uvMap, yocMap);

   }

   @Override
   protected void display(final WeldaNorBuilding unitProcessed) {

      // Every zone is registered with the graphic and map controllers, excluded ones too, but only
      // non-excluded zones contribute values to the charts.
      for (WeldaNorBuildingPart part : unitProcessed.getWeldaNorBuildingParts()) {
         for (Zone zone : part.getZones()) {

            graphics.getGraphicController().add(part.getGmlId());
            graphics.getMapController().addBuilding(zone);

            if (zone.isExcluded()) {
               continue;
            }

            // Heated area is the weight of each entry, and this assignment unboxes it: a 120 m²
            // zone built in 1965 adds weight 120 at 1965. Non-excluded zones are therefore
            // expected to carry an area.
            double area = zone.getHeatedArea();

            add(yearHistogram, ((Integer) zone.getPartOf().getAttribute(YEAR_OF_CONSTRUCTION)).doubleValue(), area);
            add(uvHistogram, zone.getMeanUValue(), area);
            add(btGraph, zone.getPartOf().getAttribute(BUILDING_TYPE), area);
            add(variantGraph, zone.getPartOf().getAttribute(PHYSICS_VARIANT), area);
         }
      }
   }

   @Override
   public List<CSVData<Zone>> buildingResults() {

      // CSV Columns:
      List<CSVData<Zone>> result = new ArrayList<>();

      // Each zone column reads its attribute from the building part the zone belongs to, so all
      // zones of one part share these values.
      result.add(new CSVData<>("Function code", (z) -> {
         return z.getPartOf().getAttribute(BUILDING_FUNCTION);
      }));

      result.add(new CSVData<>(//
            "Building type", //
            (z) -> z.getPartOf().getAttribute(BUILDING_TYPE)));

      result.add(new CSVData<>(//
            "year of Construction", //
            (z) -> z.getPartOf().getAttribute(YEAR_OF_CONSTRUCTION))//
      );

      result.add(new CSVData<>(//
            "Variant ID", //
            (z) -> z.getPartOf().getAttribute(PHYSICS_VARIANT))//
      );

      result.add(new CSVData<>(//
            "Mean U-Value",
            (z) -> z.getMeanUValue()//
      ));

      return result;
   }

   @Override
   public List<CSVData<Surface>> surfaceResults() {
      List<CSVData<Surface>> result = new ArrayList<>();

      result.add(new CSVData<>(//
            "Surface Type", //
            (s) -> s.getType()//
      ));

      result.add(new CSVData<>(//
            "Surface Construction Type", //
            (s) -> s.getConstructionTypeId()//
      ));

      result.add(new CSVData<>(//
            "Window Ratio", //
            (s) -> s.getWindowRatio()//
      ));

      // Exposed area is split by the window ratio: ratio 0.3 and 100 m² give 70 m² of wall here
      // and 30 m² of window in the next column.
      result.add(new CSVData<>(//
            "Wall area (without window)", //
            (s) -> (1.0 - s.getWindowRatio()) * s.getSunWindExposedArea()//
      ));

      result.add(new CSVData<>(//
            "Window area", //
            (s) -> s.getWindowRatio() * s.getSunWindExposedArea()//
      ));

      result.add(new CSVData<>(//
            "Wall U-Value (without window)", //
            (s) -> s.getUValue()//
      ));

      // A missing window type or U-value becomes an empty string, so the CSV cell is left blank.
      result.add(new CSVData<>("Window Construction Type", (s) -> {
         return getWindowAttributeIfAvailable(s.getWindowTypeId());
      }));

      result.add(new CSVData<>("Window U-Value", (s) -> {
         return getWindowAttributeIfAvailable(s.getWindowUValue());
      }));

      return result;
   }

   private Object getWindowAttributeIfAvailable(Object sth) {
      if (sth != null) {
         return sth;
      }
      return "";
   }

   public BuildingTypeStrategy getBuildingTypeStrategy() {
      return buildingTypeStrategyProperty.get();
   }

   public void setBuildingTypeStrategy(BuildingTypeStrategy buildingTypeStrategy) {
      this.buildingTypeStrategyProperty.set(buildingTypeStrategy);
   }

}
