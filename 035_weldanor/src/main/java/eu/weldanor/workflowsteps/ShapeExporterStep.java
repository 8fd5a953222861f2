/*
 * Lets the user export a model to shape files with a chosen set of attributes. When a model passes
 * through stream, exportModel collects the attribute names found on building parts, the first zone
 * of each part, that zone's surfaces and all vegetation. It expands each attribute into one entry
 * per converter, sorts the entries case-insensitively and adds one checkbox per entry to the box
 * for its attribute kind on the FX thread. The model is passed on unchanged and kept in lastModel.
 * Nothing is written until the create button is pressed; the button gathers the ticked checkboxes
 * and the export flags into a ShapeExporterConfiguration and exports into getLocation(). The @FXML
 * fields are injected only when createOutputGui loads the FXML, and exportModel uses
 * createShapeBtn directly.
 */
package eu.weldanor.workflowsteps;

import de.pelvera.stuttgart.weldanor.exporter.shape.AttributeConverter;
import de.pelvera.stuttgart.weldanor.exporter.shape.AttributeName;
import de.pelvera.stuttgart.weldanor.exporter.shape.ShapeExporter;
import de.pelvera.stuttgart.weldanor.exporter.shape.ShapeExporterConfiguration;
import de.pelvera.stuttgart.weldanor2.datastructure.WeldaNorBuilding;
import de.pelvera.stuttgart.weldanor2.datastructure.WeldaNorBuildingPart;
import de.pelvera.stuttgart.weldanor2.datastructure.WeldaNorModel;
import de.pelvera.stuttgart.weldanor2.datastructure.WeldaNorVegetation;
import de.pelvera.stuttgart.weldanor2.datastructure.Surface;
import de.pelvera.stuttgart.weldanor2.datastructure.SurfaceType;
import de.pelvera.stuttgart.weldanor2.datastructure.Zone;
import de.pelvera.stuttgart.weldanor2.datastructure.attributes.BuildingPartAttribute;
import de.pelvera.stuttgart.weldanor2.datastructure.attributes.WeldaNorAttribute;
import de.pelvera.stuttgart.weldanor2.datastructure.attributes.SurfaceAttribute;
import de.pelvera.stuttgart.weldanor2.datastructure.attributes.VegetationAttribute;
import de.pelvera.stuttgart.weldanor2.datastructure.attributes.ZoneAttribute;
import de.pelvera.stuttgart.weldanor2.workflow.WorkflowStepException;
import de.brideza.hierarchicworkflow.WorkflowStep;
import de.brideza.hierarchicworkflow.gui.WorkflowApplication;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Stream;

import javafx.application.Platform;
import javafx.beans.property.BooleanProperty;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ChoiceBox;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.Pane;
import javafx.scene.layout.Region;
import javafx.scene.layout.VBox;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ShapeExporterStep extends WorkflowStep<WeldaNorModel, WeldaNorModel, Void> {

    private static final Logger logger = LoggerFactory.getLogger(ShapeExporterStep.class);

    /**
     * Each attribute box holds one CheckBox per attribute, with its AttributeName as user data,
     * which getActiveAttributes reads back at export time.
     */
    @FXML private VBox buildingAttributesBox;
    @FXML private VBox vegetationAttributesBox;
    @FXML private VBox transportationAttributesBox;
    @FXML private VBox landUseAttributesBox;
    @FXML private VBox surfaceAttributesBox;
    @FXML private CheckBox exportSurfacesBox;
    @FXML private ChoiceBox<SurfaceType> surfaceTypeChoice;
    @FXML private Button createShapeBtn;
    @FXML private CheckBox exportBuildingsBox;
    @FXML private CheckBox exportVegetationBox;
    @FXML private CheckBox exportTransportationBox;
    @FXML private CheckBox exportLandUseBox;

    /**
     * Model that the create button exports; replaced each time a model passes through exportModel
     * and null before the first one.
     */
    private WeldaNorModel lastModel;

    @Override
    protected Stream<WeldaNorModel> stream(Stream<WeldaNorModel> inputs) throws Exception {
        return inputs.map(this::exportModel);
    }

    private WeldaNorModel exportModel(final WeldaNorModel model) {
        setProgress(-1);
        // The button stays disabled while the attribute set is rebuilt for the new model.
        createShapeBtn.setDisable(true);
        // The clear is queued with runLater before the checkbox-adding runLater below, and
        // runLater runs tasks in order, so the old checkboxes are removed before the new ones are
        // added.
        clearPreviousResults();
        lastModel = model;

        // A HashSet keeps one entry per equal AttributeName, so an attribute shared by many
        // buildings gives one checkbox.
        final Set<AttributeName> attributes = new HashSet<>();
        for (final WeldaNorBuilding building : model.getWeldaNorBuildings()) {
            for (final WeldaNorBuildingPart part : building.getWeldaNorBuildingParts()) {
                // Only the first zone of each part is inspected; a part with no zones makes get(0)
                // throw IndexOutOfBoundsException.
                final Zone zone = part.getZones().get(0);

                part.getAttributes()
                        .getAvailableAttributes()
                        .forEach(attr -> insertAttribute(attributes, (WeldaNorAttribute<?>) attr));
                zone.getAttributes()
                        .getAvailableAttributes()
                        .forEach(attr -> insertAttribute(attributes, (WeldaNorAttribute<?>) attr));

                for (final Surface surface : zone.getSurfaces()) {
                    surface.getAttributes()
                            .getAvailableAttributes()
                            .forEach(attr -> insertAttribute(attributes, (WeldaNorAttribute<?>) attr));
                }
            }
        }

        for (final WeldaNorVegetation veg : model.getVegetation()) {
            veg.getAttributes()
                    .getAvailableAttributes()
                    .forEach(attr -> insertAttribute(attributes, (WeldaNorAttribute<?>) attr));
        }

        final List<AttributeName> orderedBuildingAttributes = orderAttributes(attributes);

        // Checkboxes are built and added on the FX thread because they change live scene nodes.
        Platform.runLater(
                () -> {
                    for (final AttributeName attribute : orderedBuildingAttributes) {
                        final CheckBox checkBox = new CheckBox(attribute.getName());
                        checkBox.setMnemonicParsing(false);
                        checkBox.setUserData(attribute);

                        // Surface attributes go to the surface box, building-part and zone
                        // attributes to the building box, and vegetation attributes to the
                        // vegetation box; any other type throws on the FX thread, not in stream.
                        if (attribute.getAttribute() instanceof SurfaceAttribute) {
                            surfaceAttributesBox.getChildren().add(checkBox);
                        } else if (attribute.getAttribute() instanceof BuildingPartAttribute
                                || attribute.getAttribute() instanceof ZoneAttribute) {
                            buildingAttributesBox.getChildren().add(checkBox);
                        } else if (attribute.getAttribute() instanceof VegetationAttribute) {
                            vegetationAttributesBox.getChildren().add(checkBox);
                        } else {
                            throw new IllegalStateException(
                                    "Unknown attribute type found: "
                                            + attribute.getAttribute().getClass().getSimpleName());
                        }
                    }
                });

        // Re-enabled as soon as the UI work is queued, so the button may be active before the new
        // checkboxes appear.
        createShapeBtn.setDisable(false);
        setProgress(1);
        return model;
    }

    /**
     * Copies the set into a list and sorts it by name, ignoring case; "area", "Height" and
     * "roofType" stay in that order. Used for every attribute kind despite the parameter name.
     */
    private List<AttributeName> orderAttributes(final Set<AttributeName> surfaceAttributes) {
        final List<AttributeName> orderedSurfaceAttributes = new ArrayList<>();
        orderedSurfaceAttributes.addAll(surfaceAttributes);

        orderedSurfaceAttributes.sort(
                (first, second) -> first.getName().compareToIgnoreCase(second.getName()));

        return orderedSurfaceAttributes;
    }

    /**
     * With no converters, the raw attribute becomes one entry. Otherwise each converter yields an
     * entry named after it and the raw attribute gets none; two converters give two entries.
     */
    private void insertAttribute(
            final Set<AttributeName> attributes, final WeldaNorAttribute<?> attribute) {
        final List<?> converters = AttributeConverter.getConverters(attribute);
        if (converters.isEmpty()) {
            attributes.add(new AttributeName(attribute));
        } else {
            for (final Object converterObject : converters) {
                final AttributeConverter<?, ?> converter = (AttributeConverter<?, ?>) converterObject;

                attributes.add(new AttributeName(attribute, converter.getName()));
            }
        }
    }

    /**
     * Queued on the FX thread because it empties live scene containers; can be called from any
     * thread.
     */
    private void clearPreviousResults() {
        Platform.runLater(
                () -> {
                    buildingAttributesBox.getChildren().clear();
                    vegetationAttributesBox.getChildren().clear();
                    transportationAttributesBox.getChildren().clear();
                    landUseAttributesBox.getChildren().clear();
                    surfaceAttributesBox.getChildren().clear();
                });
    }

    @Override
    protected void resetResults() {
        clearPreviousResults();
    }

    @Override
    protected void displayResults(WeldaNorModel processedUnit) {
        // Not used; the output GUI is filled in exportModel.
    }

    @Override
    public Optional<Region> createOutputGui(BooleanProperty stepSelected) {
        try {
            final FXMLLoader loader =
                    new FXMLLoader(ShapeExporterStep.class.getResource("shapeExporterGUI.fxml"));
            loader.setController(this);
            final BorderPane pane = loader.load();

            setupCreateShapeButton();
            setupSurfaceChooser();
            setupCheckBoxes();
            return Optional.of(pane);
        } catch (final IOException ex) {
            throw new UncheckedIOException(ex);
        }
    }

    /**
     * Each master checkbox ticks or unticks every child checkbox in its group that exists at click
     * time; checkboxes added later start unticked. The same master boxes also set the export flags
     * read by the create button.
     */
    private void setupCheckBoxes() {
        exportBuildingsBox.setOnAction(
                event -> {
                    if (exportBuildingsBox.isSelected()) {
                        for (final Node node : buildingAttributesBox.getChildren()) {
                            final CheckBox box = (CheckBox) node;
                            box.setSelected(true);
                        }
                    } else {
                        for (final Node node : buildingAttributesBox.getChildren()) {
                            final CheckBox box = (CheckBox) node;
                            box.setSelected(false);
                        }
                    }
                });

        exportSurfacesBox.setOnAction(
                event -> {
                    if (exportSurfacesBox.isSelected()) {
                        for (final Node node : surfaceAttributesBox.getChildren()) {
                            final CheckBox box = (CheckBox) node;
                            box.setSelected(true);
                        }
                    } else {
                        for (final Node node : surfaceAttributesBox.getChildren()) {
                            final CheckBox box = (CheckBox) node;
                            box.setSelected(false);
                        }
                    }
                });

        exportVegetationBox.setOnAction(
                event -> {
                    if (exportVegetationBox.isSelected()) {
                        for (final Node node : vegetationAttributesBox.getChildren()) {
                            final CheckBox box = (CheckBox) node;
                            box.setSelected(true);
                        }
                    } else {
                        for (final Node node : vegetationAttributesBox.getChildren()) {
                            final CheckBox box = (CheckBox) node;
                            box.setSelected(false);
                        }
                    }
                });
    }

    private void setupSurfaceChooser() {
        // Offers roof or ground surfaces and preselects the first one, ROOF, so the choice has a
        // value before the user touches it.
        surfaceTypeChoice.getItems().add(SurfaceType.ROOF);
        surfaceTypeChoice.getItems().add(SurfaceType.GROUND);
        surfaceTypeChoice.getSelectionModel().selectFirst();
    }

    private void setupCreateShapeButton() {
        // Gathers ticked attributes in building, surface, vegetation order, copies the five flags
        // and the surface type into the configuration, and exports lastModel into the step
        // location. Only WorkflowStepException is caught, logged and shown in a dialog; other
        // exceptions reach the FX thread.
        createShapeBtn.setOnAction(
                event -> {
                    final Path folder = getLocation();
                    try {
                        final List<AttributeName> attributes = new ArrayList<>();

                        getActiveBuildingAttributes(attributes);
                        getActiveSurfaceAttributes(attributes);
                        getActiveVegetationAttributes(attributes);

                        final ShapeExporterConfiguration exportConfig =
                                new ShapeExporterConfiguration(attributes);
                        exportConfig.exportBuildings(exportBuildingsBox.isSelected());
                        exportConfig.exportLandUse(exportLandUseBox.isSelected());
                        exportConfig.exportTransportation(exportTransportationBox.isSelected());
                        exportConfig.exportVegetation(exportVegetationBox.isSelected());
                        exportConfig.setExportSurfaceType(surfaceTypeChoice.getValue());

                        final ShapeExporter exporter = new ShapeExporter(folder, exportConfig);
                        exporter.executeFor(lastModel);
                    } catch (final WorkflowStepException ex) {
                        logger.error("Failed to export to shape file", ex);
                        WorkflowApplication.getInstance()
                                .showErrorDialog("UnexpectedThrowable-HEADER", ex);
                    }
                });
    }

    /**
     * Appends the user data of every ticked child in display order, which is the sorted order;
     * every child must be a CheckBox with an AttributeName as user data, as exportModel creates
     * them.
     */
    private void getActiveAttributes(final List<AttributeName> attributes, final Pane parent) {
        for (final Node node : parent.getChildren()) {
            final CheckBox box = (CheckBox) node;
            if (!box.isSelected()) {
                continue;
            }

            attributes.add((AttributeName) box.getUserData());
        }
    }

    private void getActiveVegetationAttributes(final List<AttributeName> attributes) {
        getActiveAttributes(attributes, vegetationAttributesBox);
    }

    private void getActiveSurfaceAttributes(final List<AttributeName> attributes) {
        getActiveAttributes(attributes, surfaceAttributesBox);
    }

    /**
     * The three wrappers only choose the source box; callers put them together in one list.
     */
    private void getActiveBuildingAttributes(final List<AttributeName> attributes) {
        getActiveAttributes(attributes, buildingAttributesBox);
    }
}
