/*
 * Drives a JavaFX tab that shows several Maps objects, one at a time chosen through a combo box,
 * each offering a raster, density and building view. The central piece is the displayed property:
 * choosing a map or a display mode sets it, and its listener rebinds the sliders, check boxes,
 * nCat field, progress bar, zoom label and gradient selector to the new view, then runs the map.
 * Zones arrive through addBuilding and share one offset taken from the first accepted zone, until
 * resetResults clears it. Values under the cursor are shown through setInfoText, and exportPNG
 * briefly restyles the panes to save the map and its color bar as one image.
 */
package eu.weldanor.graphics.maps;

import de.pelvera.stuttgart.weldanor2.controls.PropertyEditorTextFieldDoublePending;
import de.pelvera.stuttgart.weldanor2.controls.PropertyEditorTextFieldIntegerPending;
import de.pelvera.stuttgart.weldanor2.controls.PropertyEditorTextFieldString;
import de.pelvera.stuttgart.weldanor2.controls.RadioToggleGroup;
import de.pelvera.stuttgart.weldanor2.controls.RadioToggleGroupBoolean;
import de.pelvera.stuttgart.weldanor2.datastructure.Zone;
import de.pelvera.stuttgart.weldanor2.math.Vector3d;
import de.pelvera.stuttgart.weldanor2.utils.Maximizer;
import de.pelvera.stuttgart.weldanor2.utils.TextFormatters;
import de.pelvera.stuttgart.weldanor2.utils.UtilsIO;

import eu.weldanor.graphics.ColorGradient;
import eu.weldanor.graphics.TabController;

import java.io.File;
import java.net.URL;
import java.nio.file.Path;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.function.Consumer;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.DoubleProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleDoubleProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.geometry.Insets;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Control;
import javafx.scene.control.Label;
import javafx.scene.control.ListCell;
import javafx.scene.control.ProgressBar;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.Slider;
import javafx.scene.control.TextField;
import javafx.scene.control.ToggleButton;
import javafx.scene.control.Tooltip;
import javafx.scene.input.ScrollEvent;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.scene.shape.Rectangle;

/**
 * Relies on members inherited from TabController (current(), visible, mainVBox, choiceComboBox,
 * buildingAdded), which this class assigns or reads but does not declare.
 */
public class TabMapController extends TabController<Maps> implements Initializable {

    // Opacities used when filtering buildings by id
    private static final double OPAQUE_BUILDING = 1.0;
    /**
     * Opacity given to buildings whose id does not contain the search text, so they stay faintly
     * visible instead of disappearing.
     */
    private static final double TRANSPARENT_BUILDING = 0.15;
    /**
     * Shared label formatter for the x and y axis sliders; it is set on both sliders again each
     * time a new view is displayed.
     */
    private static final TextFormatters.DoubleToStringConverter SLIDER_FORMATTER = new TextFormatters.DoubleToStringConverter(0);

    //FXML components
    @FXML
    private ComboBox<ColorGradient> colorSchemeComboBox;
    @FXML
    private Slider colorMapSlider;
    @FXML
    private Slider rangeSlider;
    @FXML
    private Slider contoursSlider;
    @FXML
    private Slider xSlider;
    @FXML
    private Slider ySlider;
    @FXML
    private Slider openStreetMapSlider;
    @FXML
    private ToggleButton rasterTB;
    @FXML
    private ToggleButton densityMapTB;
    @FXML
    private ToggleButton buildingViewTB;
    @FXML
    private ToggleButton continuousToggleButton;
    @FXML
    private ToggleButton steppedToggleButton;
    @FXML
    private TextField nCatTextField;
    @FXML
    private TextField searchIdTextField;
    @FXML
    private StackPane imageStackPane;
    @FXML 
    private StackPane rangeStackPane;
    @FXML
    private Button refreshButton;
    @FXML
    private Button increaseNCatButton;
    @FXML
    private Button decreaseNCatButton;
    @FXML
    private Button optimalZoomButton;
    @FXML
    private Button colorBarTitle;
    @FXML
    private Button maximizeButton;
    @FXML
    private CheckBox colorMapCheckBox;
    @FXML
    private CheckBox contoursCheckBox;
    @FXML
    private CheckBox openStreetMapCheckBox;
    @FXML
    private Label informationsLabel;
    @FXML
    private Label zoomLabel;
    @FXML
    private ComboBox<Maps> comboBox;
    /**
     * Exported as the first node of the PNG, followed by colorBarNode.
     */
    @FXML
    private VBox mapNode;
    /**
     * Holds the color bar output and, while the tab is maximized, also the color scheme combo box.
     */
    @FXML
    private VBox colorBarNode; // ColorBar.output
    @FXML
    private VBox root;
    @FXML
    private VBox optionsPanes;
    @FXML
    private HBox content;
    @FXML
    private HBox colorSchemeParent;

    @FXML
    private ScrollPane scrollPane;
    @FXML
    private ScrollPane xAxisScrollPane;
    @FXML
    private ScrollPane yAxisScrollPane;
    @FXML
    private ProgressBar progressBar;
    @FXML
    private Label modelNameLabel;
    /**
     * One color bar shared by all maps; its gradient follows the combo box and its stepped flag
     * follows the stepped toggle button.
     */
    private ColorBar colorBar = new ColorBar();

    // Categories
    private List<CheckBox> checkboxList;
    /**
     * Both lists are ordered OpenStreetMap, color map, contours, and index i must match layer i of
     * a ViewDensity for the bindings in actualizeControls.
     */
    private List<Slider> sliderList;

    // Binders
    private PropertyEditorTextFieldIntegerPending nCatIntegerTextField;
    private PropertyEditorTextFieldString searchIdStringTextField;
    private RadioToggleGroup<DisplayMode> modeRadioGroup;
    private RadioToggleGroupBoolean steppedContinuousGroup;

    /**
     * Enabled flags that are the inverse of each slider's disable property, in the same order as
     * sliderList, so that a layer's visibility can be bound to them.
     */
    private List<BooleanProperty> sliderEnabledPropertyList = new ArrayList<>();

    /**
     * The view currently shown; every change passes through the listener in addDisplayLogic, which
     * moves all control bindings to the new view.
     */
    private ObjectProperty<View> displayed = new SimpleObjectProperty<>();

    /**
     * zoomLabel is bound to this text once a view is displayed, which is why setZoomValue writes
     * here instead of to the label.
     */
    private StringProperty zoomTextProperty = new SimpleStringProperty("x 1.0");
    /**
     * Bound to the displayed view's x scale; its listener formats it with one decimal, e.g. 1.26
     * becomes x 1.3, using the default locale's decimal mark.
     */
    private DoubleProperty zoomProperty = new SimpleDoubleProperty(1.0);
    /**
     * One tooltip reused for every value readout; setInfoText places it next to the last recorded
     * mouse position.
     */
    private Tooltip tooltip = new Tooltip();


    // Last position of the mouse on the screen
    private double currentX;
    /**
     * Screen coordinates refreshed on every mouse move over the scroll pane; setInfoText offsets
     * the tooltip 10 pixels from them.
     */
    private double currentY;

    /**
     * Created in defineCoordinateFormatter during initialize; setInfoText needs it to be set.
     */
    private DecimalFormat formatter;

    // Offset taken from the first building's vertex, applied to all buildings.
    private Vector3d movedBy;

    // Stores the name of the current model. Used to name exported PNGs.
    private String modelName;

    /**
     * Setup order matters: defineMainBox comes first so the inherited fields are filled.
     * addLayersOptions fills the lists and enabled flags that actualizeControls indexes.
     * addDisplayModes creates steppedContinuousGroup and modeRadioGroup before the later steps
     * attach listeners to them.
     */
    @Override
    public void initialize(URL location, ResourceBundle resources) {
        defineMainBox();
        addVisibleListener();
        addColorBarProperties();
        addLayersOptions();
        addDisplayModes();
        addSearchBuildingId();
        addDisplayLogic();
        addComboBoxListenerToSwitchBetweenMeasurements();
        addZoom();
        addColorSchemeComboBox();
        addMaximizer();

        // Refresh
        refreshButton.setOnAction(e -> {
            current().refresh();
        });

        // Must run before any call to setInfoText, which formats coordinates through this
        // formatter.
        defineCoordinateFormatter();
        scrollPane.setTooltip(tooltip);
        // Remembers the pointer's screen position so the tooltip can be placed beside it later.
        scrollPane.setOnMouseMoved(e -> {
            currentX = e.getScreenX();
            currentY = e.getScreenY();
        });
    }

    // Listeners for everything inside the display.
    // (sliders, checkbox...)
    private void addDisplayLogic() {
        // Runs on every view switch, in this order: rebind the controls, refresh the color bar and
        // enabled states, run the map if it has data, then resize the axis sliders and rebind zoom
        // and gradient. ol is null for the first view, and ne is read without a null check.
        displayed.addListener((ob, ol, ne) -> {
            actualizeControls(ol, ne);

            // update the colorBar
            colorBar.actualizeColorBarDensity(ne);
            actualizeEnabled(ne.mode);

            // Only non-empty maps are run, so switching views before any building has been added
            // does no computation.
            if (!current().isEmpty()) {
                current().run();
            }

            // The axis sliders are bound to five times the view's width and height, so they follow
            // later resizing.
            xSlider.prefWidthProperty().bind(ne.widthProperty().multiply(5));
            ySlider.prefHeightProperty().bind(ne.heightProperty().multiply(5));
            xSlider.setLabelFormatter(SLIDER_FORMATTER);
            ySlider.setLabelFormatter(SLIDER_FORMATTER);

            ne.getOutline().getOutput().prefWidthProperty().bind(ne.widthProperty());

            // Bindings for the zoom label
            zoomProperty.bind(ne.getScale().xProperty());
            zoomLabel.textProperty().bind(zoomTextProperty);

            colorBar.unit.set(ne.getUnit());
            colorBar.measure.set(ne.getMeasure());
            colorBar.viewDisplay.set(ne.mode == DisplayMode.DENSITY);

            // Bind the gradients
            if (ol != null) {
                colorSchemeComboBox.valueProperty().unbindBidirectional(ol.gradientProperty());
            }
            colorSchemeComboBox.setValue(ne.getGradient());
            // The combo box takes the new view's gradient, then stays two-way bound to it until
            // the next switch.
            colorSchemeComboBox.valueProperty().bindBidirectional(ne.gradientProperty());
        });
    }

    // Setting up the main box pane
    private void defineMainBox() {
        // Hands the root box and the combo box to the inherited fields; the whole tab starts
        // disabled.
        mainVBox = root;
        choiceComboBox = comboBox;

        root.setDisable(true);
    }

    // When visible, recompute the building view
    private void addVisibleListener() {
        // When the tab becomes visible and the building view is shown, that view is marked not
        // calculated and the map runs again. The null checks cover the time before any map or view
        // exists.
        visible.addListener((ob, ol, ne) -> {
            if (ne && current() != null && current().getDisplayed() != null && current().getDisplayed().mode == DisplayMode.BUILDING) {
                current().getDisplayed().setCalculated(false);
                current().run();
            }
        });
    }

    /**
     * Runs before addColorSchemeComboBox adds the items, so HOT is set here on an empty combo box
     * and set again once the items exist.
     */
    private void addColorBarProperties() {
        // Add Color bar view
        colorBarNode.getChildren().add(colorBar.output);
        VBox.setVgrow(colorBar.output, Priority.ALWAYS);

        // Set color scheme
        colorSchemeComboBox.setValue(ColorGradient.HOT);
        // The color bar's gradient and stepped flag are bound one way, so only the combo box and
        // the toggle button can change them.
        colorBar.gradient.bind(colorSchemeComboBox.valueProperty());

        // Filling
        colorBar.stepped.bind(steppedToggleButton.selectedProperty());
    }

    // OpenStreetMap, color map and contour layers
    private void addLayersOptions() {
        // Set the binder for the textField handling the nCat
        nCatIntegerTextField = new PropertyEditorTextFieldIntegerPending(nCatTextField);

        // Initialize lists
        checkboxList = new ArrayList<>(Arrays.asList(openStreetMapCheckBox, colorMapCheckBox, contoursCheckBox));
        // Builds the lists in layer order; the nCat text field's binder is created above but only
        // linked to a property once a density view is displayed.
        sliderList = new ArrayList<>(Arrays.asList(openStreetMapSlider, colorMapSlider, contoursSlider));

        // nCat buttons
        increaseNCatButton.setOnAction(e -> {
            ((ViewDensity) displayed.get()).setNCat(((ViewDensity) displayed.get()).getNCat() + 1);
        });
        // Both nCat buttons cast the displayed view to ViewDensity and step nCat by one, e.g. from
        // 5 to 6 or 4. actualizeEnabled disables them whenever the view is not in density mode.
        decreaseNCatButton.setOnAction(e -> {
            ((ViewDensity) displayed.get()).setNCat(((ViewDensity) displayed.get()).getNCat() - 1);
        });

        // For each slider, an enabled property is kept as the inverse of disable by two listeners.
        // Setting a property to its current value fires no change, so the pair settles after one
        // round instead of looping. Binding a layer's visible flag to it disables the slider while
        // that layer is hidden.
        sliderList.forEach(e -> {
            BooleanProperty invProp = new SimpleBooleanProperty(!e.disableProperty().get());
            e.disableProperty().addListener((ob, ol, ne) -> {
                invProp.set(!ne);
            });
            invProp.addListener((ob, ol, ne) -> {
                e.disableProperty().set(!ne);
            });
            sliderEnabledPropertyList.add(invProp);
        });
    }

    /**
     * The button array and the mode array are matched by index, so both must stay in the same
     * order.
     */
    private void addDisplayModes() {
        // Binding the different display modes
        modeRadioGroup = new RadioToggleGroup<>(new ToggleButton[]{rasterTB, buildingViewTB, densityMapTB}, new DisplayMode[]{DisplayMode.RASTER, DisplayMode.BUILDING, DisplayMode.DENSITY});
        steppedContinuousGroup = new RadioToggleGroupBoolean(steppedToggleButton, continuousToggleButton);

        steppedContinuousGroup.setValue(false);

        modeRadioGroup.valueProperty().addListener((ob, ol, ne) -> {
            // Picks the current map's view for the chosen mode, with any mode other than RASTER or
            // DENSITY meaning the building view. Setting displayed then triggers the rebinding
            // listener.
            View<?, ?> c = ne == DisplayMode.RASTER ? current().getRaster() : (ne == DisplayMode.DENSITY ? current().getDensity() : current().getBuildingView());
            current().setDisplayed(c);
            displayed.set(c);
        });
    }

    /**
     * The search property is local and lives only through its binder and listener. Filtering
     * applies to every map in the combo box, not only the current one.
     */
    private void addSearchBuildingId() {
        // Bind the searchIdTextField
        searchIdStringTextField = new PropertyEditorTextFieldString(searchIdTextField);
        SimpleStringProperty searchIdProperty = new SimpleStringProperty("");
        searchIdStringTextField.linkTo(searchIdProperty);

        // Transform buildings when search Id is modified
        searchIdProperty.addListener((ob, ol, ne) -> {
            // Substring match on the building id, e.g. the text 12 keeps A12 and 120 opaque and
            // fades B3 to 0.15.
            for (Maps<?> map : choiceComboBox.getItems()) {
                // show the buildings that contains the string searchId, otherwise make them transparent
                map.applyOpacityConditionally(buildingId -> ne == null || buildingId.contains(ne), OPAQUE_BUILDING, TRANSPARENT_BUILDING);
            }
        });
    }

    /**
     * List cell that draws a gradient as a 60 by 15 black-outlined bar with no text; the same
     * rectangle is reused and only its fill changes per item.
     */
    public static class ColorSchemeCell extends ListCell<ColorGradient> {
        private Rectangle bar = new Rectangle(60, 15);
        private StackPane pane;

        public ColorSchemeCell() {
            bar.setStroke(Color.BLACK);
            bar.setStrokeWidth(1.0);

            pane = new StackPane(bar);
        }

        @Override
        public void updateItem(ColorGradient item, boolean empty) {
            super.updateItem(item, empty);

            // Empty cells clear both graphic and text, so a recycled cell does not keep showing an
            // old gradient.
            if (empty) {
                setGraphic(null);
                setText(null);
            } else {
                setPadding(new Insets(0, 0, 0, 0));
                setGraphic(pane);
                setText(null);
                bar.setFill(item.getLinearGradient());
            }
        }
    }

    /**
     * The same cell type is used for the dropdown rows and the button cell, so the selected scheme
     * also appears as a bar.
     */
    private void addColorSchemeComboBox() {
        //ColorSchemes
        colorSchemeComboBox.setCellFactory(listView -> new ColorSchemeCell());
        colorSchemeComboBox.setButtonCell(new ColorSchemeCell());
        colorSchemeComboBox.setVisibleRowCount(12);

        // Add items
        colorSchemeComboBox.getItems().addAll(ColorGradient.values());
        colorSchemeComboBox.setValue(ColorGradient.HOT);

        // Update the colorBar when the scheme list is modified
        colorBar.actualizeColorBarDensity(displayed.get());

        // Add listener
        colorSchemeComboBox.getSelectionModel().selectedItemProperty().addListener((ob, ol, ne) -> {
            // A new scheme marks the displayed view as not colorized and recolors the current map
            // with it, then the color bar and the enabled controls are refreshed.
            if (current() != null) {
                current().getDisplayed().setColorized(false);
                current().colorize(ne);
            }
            // Update the colorBar when the scheme list is modified
            colorBar.actualizeColorBarDensity(displayed.get());

            if (current() != null) {
                actualizeEnabled(current().getDisplayed().mode);
            }
        });

        // Switching between stepped and continuous only redraws the color bar.
        steppedContinuousGroup.valueProperty().addListener((ob, ol, ne) -> {
            colorBar.actualizeColorBarDensity(displayed.get());
        });
    }

    /**
     * If the selected map's displayed view is not enabled, the map is asked to displayOther
     * instead of being shown in its current mode.
     */
    private void addComboBoxListenerToSwitchBetweenMeasurements() {
        // Listen to ComboBox
        comboBox.getSelectionModel().selectedItemProperty().addListener((ob, ol, ne) -> {
            if (ne.getDisplayed() != null) {
                if (!ne.getDisplayed().isEnabled()) {
                    ne.displayOther();
                } else {
                    DisplayMode mode = ne.getDisplayed().mode;
                    // Set the displayed mode
                    modeRadioGroup.setValue(mode);

                    displayed.set(mode == DisplayMode.RASTER ? current().getRaster() : (mode == DisplayMode.DENSITY ? current().getDensity() : current().getBuildingView()));
                }
            }

            // The content is disabled while the map holds a recorded exception, and each mode
            // button is disabled when the map's view for that mode is not enabled.
            content.setDisable(ne.getLastException() != null);
            scrollPane.setContent(ne.getOutput());
            tooltip.setText("");
            buildingViewTB.setDisable(!ne.getBuildingView().isEnabled());
            rasterTB.setDisable(!ne.getRaster().isEnabled());
            densityMapTB.setDisable(!ne.getDensity().isEnabled());
        });
    }

    /**
     * Mouse wheel events are intercepted at the filter stage, before the scroll pane's own
     * handlers, and handed to the current map for zooming.
     */
    private void addZoom() {
        // Listen to mouse wheel
        scrollPane.addEventFilter(ScrollEvent.ANY, event -> {
            current().zoom(event);
        });

        // Set optimal zoom
        optimalZoomButton.setOnAction(e -> {
            displayed.get().resetScale();
        });

        // Update the zoom
        zoomProperty.addListener((o, l, n) -> {
            zoomTextProperty.set("x " + String.format("%.1f", n.doubleValue()));
        });

        // Bind scrollPanes for sync
        xAxisScrollPane.hvalueProperty().bind(scrollPane.hvalueProperty());
        // The axis scroll panes follow the main pane's horizontal and vertical position one way,
        // so the axes stay aligned with the map while scrolling.
        yAxisScrollPane.vvalueProperty().bind(scrollPane.vvalueProperty());
    }

    /**
     * Opening hides the options panel and moves the color scheme combo box under the color bar;
     * closing restores the panel at width 214 and moves the combo box back.
     */
    private void addMaximizer() {
        Maximizer maximizer = new Maximizer(root, 600, 400, maximizeButton);
        // Put the colorScheme ComboBox where it can be seen
        maximizer.setOpenAction(() -> {
            optionsPanes.setVisible(false);
            optionsPanes.setPrefWidth(0);

            // A node can have only one parent, so the combo box is removed from one container
            // before it is added to the other.
            colorSchemeParent.getChildren().remove(colorSchemeComboBox);
            colorBarNode.getChildren().add(colorSchemeComboBox);
        });
        maximizer.setCloseAction(() -> {
            optionsPanes.setVisible(true);
            optionsPanes.setPrefWidth(214);

            colorBarNode.getChildren().remove(colorSchemeComboBox);
            colorSchemeParent.getChildren().add(colorSchemeComboBox);
        });
    }

    /**
     * The mode argument only goes to the color bar; the density-only controls follow
     * current().getDisplayed().mode.
     */
    private void actualizeEnabled(DisplayMode mode) {
        colorBar.display(mode);

        // Search ID should always be enabled
        searchIdTextField.setDisable(false);

        // Density-only controls
        for (Control node : new Control[]{steppedToggleButton, continuousToggleButton, contoursCheckBox, contoursSlider, nCatTextField, decreaseNCatButton, increaseNCatButton, openStreetMapCheckBox, openStreetMapSlider})
            node.setDisable(current().getDisplayed().mode != DisplayMode.DENSITY);
    }

    /**
     * {@link Mode#CALCULATING} -> Unlinks the text fields from their properties.
     * {@link Mode#DISPLAY} -> Links the text fields back to their properties.
     *
     * @param mode the mode to switch
     */
    public void setMode(Mode mode) {
        Map<PropertyEditorTextFieldDoublePending, DoubleProperty> textPropertyMap = new HashMap<>();

        switch (mode) {
            case CALCULATING:
                // unbind the values in textPropertyMap
                textPropertyMap.entrySet().forEach(e -> {
                    e.getKey().linkTo(null);
                });

                break;
            case DISPLAY:
                textPropertyMap.entrySet().forEach(e -> {
                    e.getKey().linkTo(e.getValue());
                });

                break;
        }
    }

    /**
     * Zones without geometry or marked excluded are skipped. The first accepted zone fixes movedBy
     * as the first vertex its vertex table yields, which throws if that table is empty. Every
     * later zone is built with the same offset, and one geometry object is shared by all maps.
     */
    public void addBuilding(Zone zone) {
        if (zone.getGeometry() == null || zone.isExcluded()) return;

        if (movedBy == null) {
            movedBy = zone.getGeometry().getVertexTable().values().iterator().next();
        }
        GeometricDataBuildingForMaps geomData = new GeometricDataBuildingForMaps(zone, movedBy);
        comboBox.getItems().forEach(e -> e.addBuilding(zone, geomData));

        // Resets the inherited buildingAdded flag after every accepted zone.
        buildingAdded.set(false);
    }

    @Override
    public void resetResults() {
        // With the offset cleared, the next zone added sets a new one.
        movedBy = null;

        comboBox.getItems().forEach(o -> o.reset());
    }

    @Override
    public void addGraphic(Maps... graphic) {
        super.addGraphic(graphic);

        // Add the controller to the Maps creating View
        for (Maps g : graphic) {
            g.setController(this);
        }
    }

    public ColorGradient getColorScheme() {
        return colorSchemeComboBox.getValue();
    }

    /**
     * With b true, hides the title, zoom, info label and zoom button, removes the scroll bars and
     * gives the color bar box a transparent style id. The model name label appears only in this
     * style and only when a name is set. Passing false restores the normal look.
     */
    private void switchToPNGStyle(boolean b) {
        colorBarTitle.setVisible(!b);
        colorBarNode.setId(b ? "transparentPane" : "toolPane");

        zoomLabel.setVisible(!b);
        informationsLabel.setVisible(!b);
        optimalZoomButton.setVisible(!b);

        if (modelName == null) {
            modelNameLabel.setVisible(false);
        } else {
            modelNameLabel.setText(modelName);
            modelNameLabel.setVisible(b);
        }

        scrollPane.setHbarPolicy(b ? ScrollPane.ScrollBarPolicy.NEVER : ScrollPane.ScrollBarPolicy.AS_NEEDED);
        scrollPane.setVbarPolicy(b ? ScrollPane.ScrollBarPolicy.NEVER : ScrollPane.ScrollBarPolicy.AS_NEEDED);

    }

    /* Coordinates */
    // Set position of the cursor on the UI
    public void setInfoText(double xPos, double yPos, double value, String buildingId) {
        // A NaN value means there is no value at that point, so no number or unit is shown.
        if (Double.isNaN(value)) {
            tooltip.setText(buildingId + "No Value");
        } else {
            tooltip.setText(buildingId + "Value : " + formatter.format(value) + " " + current().getDisplayed().getUnit());
        }
        // The y coordinate is shown negated, e.g. a yPos of 250.5 reads y : -250.5.
        informationsLabel.setText("x : " + formatter.format(xPos) + " \t y : " + formatter.format(-yPos));
        // The tooltip appears 10 pixels right of and below the last recorded mouse position.
        tooltip.show(scrollPane, currentX + 10, currentY + 10);
    }

    /**
     * Groups thousands with a narrow no-break space, forces a dot as the decimal mark and keeps at
     * most two decimals, so 1234567.891 prints as 1 234 567.89 with those narrow spaces.
     */
    private void defineCoordinateFormatter() {
        DecimalFormatSymbols symbols = DecimalFormatSymbols.getInstance();
        symbols.setGroupingSeparator('\u202F');
        symbols.setDecimalSeparator('.');

        formatter = new DecimalFormat("###,###.##", symbols);
    }

    public void hideTooltip() {
        tooltip.hide();
        tooltip.setText("");
    }

    /**
     * The progress bar follows the new view. If the previous view was a density view, its layer
     * and continuous bindings are removed first, so the controls never drive two views. For a
     * density view, layer i's visibility is tied to check box i and to slider i's enabled flag,
     * and its opacity to slider i. For a building view, the color map slider drives the output
     * opacity and contours are checked.
     */
    private void actualizeControls(View previous, View current) {
        progressBar.progressProperty().bind(current.progressProperty());

        if (previous != null && previous.mode == DisplayMode.DENSITY) {
            ViewDensity previousDensity = (ViewDensity) previous;
            for (int i = 0; i < 3; i++) {
                checkboxList.get(i).selectedProperty().unbindBidirectional(previousDensity.getLayer(i).visibleProperty());
                sliderList.get(i).valueProperty().unbindBidirectional(previousDensity.getLayer(i).opacityProperty());
                sliderEnabledPropertyList.get(i).unbindBidirectional(previousDensity.getLayer(i).visibleProperty());
                previousDensity.continuousProperty().unbindBidirectional(continuousToggleButton.selectedProperty());
            }
        }

        if (current instanceof ViewDensity) {
            nCatIntegerTextField.linkTo(((ViewDensity) current).nCatProperty());

            for (int i = 0; i < 3; i++) {
                ViewDensity currentDensity = (ViewDensity) current;

                checkboxList.get(i).selectedProperty().bindBidirectional(currentDensity.getLayer(i).visibleProperty());
                sliderList.get(i).valueProperty().bindBidirectional(currentDensity.getLayer(i).opacityProperty());
                sliderEnabledPropertyList.get(i).bindBidirectional(currentDensity.getLayer(i).visibleProperty());
                currentDensity.continuousProperty().bindBidirectional(continuousToggleButton.selectedProperty());
            }
        } else if (current instanceof ViewBuilding) {
            colorMapSlider.valueProperty().bindBidirectional(current.getOutput().opacityProperty());
            contoursCheckBox.setSelected(true);
        }
    }

    /**
     * Once zoomLabel is bound its text cannot be set directly, so the value goes through
     * zoomTextProperty; before the first view the label is set directly. Either way, 2.5 shows as
     * x 2.5.
     */
    public void setZoomValue(String zoom) {
        if (zoomLabel.textProperty().isBound()) {
            zoomTextProperty.set("x " + zoom);
        } else {
            zoomLabel.setText("x " + zoom);
        }
    }

    public ScrollPane getScrollPane() {
        return scrollPane;
    }

    // Refreshes the current map and shows its output in the scroll pane.
    @Override
    public void run() {
        current().refresh();

        ScrollPaneBackground currentMvw = current().getOutput();
        // The content is replaced only when a different node is shown; the current content must be
        // non-null because equals is called on it.
        if (!scrollPane.getContent().equals(currentMvw)) {
            scrollPane.setContent(currentMvw);
        }
    }

    public void updateSliders(Maps.Borders borders) {
        borders.update(xSlider, ySlider);
    }

    /**
     * <p>Available modes for the Map display.</p>
     * <ul>
     * <li>{@link #CALCULATING}</li>
     * <li>{@link #DISPLAY}</li>
     * </ul>
     */
    public enum Mode {
        /**
         * <p>Unlinks the text fields from their properties.</p>
         */
        CALCULATING,

        /**
         * <p>Links the text fields back to their properties.</p>
         */
        DISPLAY
    }


    ;

    /**
     * Selects which of a map's three views is shown, matched to rasterTB, buildingViewTB and
     * densityMapTB in addDisplayModes.
     */
    public enum DisplayMode {
        RASTER, DENSITY, BUILDING;
    }

    public ColorBar getColorBar() {
        return colorBar;
    }

    // Applies the consumer to every map
    public void graphics(Consumer<Maps<?>> c) {
        comboBox.getItems().forEach(g -> c.accept(g));
    }

    /* 
     * Exports the current map and its color bar as a PNG.
     * {@code directory}: path to the directory
     */
    @Override
    public void exportPNG(Path directory) {
        // Switches to the PNG style before the snapshot and back afterwards; if the export throws,
        // the PNG style stays in place.
        switchToPNGStyle(true);
        File saveFile = null;
        if (modelName == null) {
            // The file name is the current map's toString plus .png, prefixed with the model name
            // and an underscore when one is set, e.g. Alpha_Heat.png.
            saveFile = directory.resolve(current().toString() + ".png").toFile();
        } else {
            saveFile = directory.resolve(modelName + "_" + current().toString() + ".png").toFile();
        }

        // The map and the color bar are exported together, in that order.
        UtilsIO.exportPNG(saveFile, new Node[]{mapNode, colorBarNode});
        switchToPNGStyle(false);
    }

    /**
     * Used in PNG file names and the model name label; a null name leaves the label hidden and the
     * file name unprefixed.
     */
    public void setModelName(String modelName) {
        this.modelName = modelName;
    }
}
