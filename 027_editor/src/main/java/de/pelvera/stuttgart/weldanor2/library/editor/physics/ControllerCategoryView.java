/*
 * Edits one building physics category. It shows the names of the category's building type, period
 * and variant, five numeric values, and four tabs that hold the wall, ground, ceiling and roof
 * shell editors. `assignTo` sets the observed category. A listener on it then calls `update`,
 * which relinks every field wrapper and shell editor to the new item, and a second listener binds
 * all eight text fields' disabled state to the item's protection flag. `initialize` has to create
 * the wrappers before any item is assigned, because `update` and the `stf2` error consumer use
 * them.
 */
package de.pelvera.stuttgart.weldanor2.library.editor.physics;

import de.pelvera.stuttgart.weldanor2.controls.PropertyEditorTextFieldString;
import de.pelvera.stuttgart.weldanor2.library.editor.Controller;
import de.pelvera.stuttgart.weldanor2.utils.InheritedProperties;

import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.ResourceBundle;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.fxml.FXML;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.MenuItem;
import javafx.scene.control.Tab;
import javafx.scene.control.TextField;
import javafx.scene.image.ImageView;
import javafx.scene.layout.VBox;

public class ControllerCategoryView extends Controller<VBox, MemoryPhysics> {

    @FXML
    private Tab tab1;

    @FXML
    private Tab tab2;

    @FXML
    private Tab tab3;

    @FXML
    private Tab tab4;


    @FXML
    private ImageView image;

    @FXML
    private TextField tf1;

    @FXML
    private TextField tf2;

    @FXML
    private TextField tf3;

    @FXML
    private TextField tf4;

    @FXML
    private TextField tf5;

    @FXML
    private TextField tf6;

    @FXML
    private TextField tf7;

    @FXML
    private TextField tf8;

    /**
     * Currently edited category; changing it triggers update and the protection rebinding.
     */
    private final ObjectProperty<ItemBuildingPhysicsCategory<?, ?>> observed = new SimpleObjectProperty<>();

    private InheritedProperties.InheritedDoubleTextField dtf4;
    private InheritedProperties.InheritedDoubleTextField dtf5;
    private InheritedProperties.InheritedDoubleTextField dtf6;
    private InheritedProperties.InheritedDoubleTextField dtf7;
    private InheritedProperties.InheritedDoubleTextField dtf8;
    private PropertyEditorTextFieldString stf1;
    private PropertyEditorTextFieldString stf2;
    private PropertyEditorTextFieldString stf3;

    /**
     * Filled in initialize with one tab per construction category.
     */
    private Map<ItemConstructionType.ConstructionCategoryType, Tab> shellTabMap = new HashMap<>();

    /**
     * One shared menu item; update replaces its action each time so it always works on the current
     * category's period.
     */
    private MenuItem menuItem = new MenuItem("Auto name");

    /**
     * Field initializers run after the superclass constructor, so each shell editor is built with
     * the memory passed to this controller's constructor and is fixed to one construction
     * category.
     */
    ControllerShellProperties wallEditor = new ControllerShellProperties(ItemConstructionType.ConstructionCategoryType.WALL, memory);
    ControllerShellProperties groundEditor = new ControllerShellProperties(ItemConstructionType.ConstructionCategoryType.GROUND, memory);
    ControllerShellProperties ceilingEditor = new ControllerShellProperties(ItemConstructionType.ConstructionCategoryType.CEILING, memory);
    ControllerShellProperties roofEditor = new ControllerShellProperties(ItemConstructionType.ConstructionCategoryType.ROOF, memory);


    public ControllerCategoryView(MemoryPhysics m) {
        super(m);
    }

    public void initialize(URL location, ResourceBundle resources) {
        // Runs first because stf2 is used a few lines below and all wrappers are used by update.
        initDTF();

        observed.addListener((observable, oldValue, newValue) -> update(newValue));
        shellTabMap.put(ItemConstructionType.ConstructionCategoryType.WALL, tab1);
        shellTabMap.put(ItemConstructionType.ConstructionCategoryType.GROUND, tab2);
        shellTabMap.put(ItemConstructionType.ConstructionCategoryType.CEILING, tab3);
        shellTabMap.put(ItemConstructionType.ConstructionCategoryType.ROOF, tab4);

        // Each tab shows the output node of its shell editor.
        tab1.setContent(wallEditor.getOutput());
        tab2.setContent(groundEditor.getOutput());
        tab3.setContent(ceilingEditor.getOutput());
        tab4.setContent(roofEditor.getOutput());

        formatTextField(tf1, tf2, tf3, tf4, tf5, tf6, tf7, tf8);


        tf2.setContextMenu(new ContextMenu(menuItem));

        // When stf2 reports an error for the period name, automatic naming is switched off for
        // that period; the null check covers categories without a period.
        stf2.setErrorConsumer(s -> {
            if (observed.get().getByrItem() != null) {
                observed.get().getByrItem().setAuto(false);
            }
        });

        // The image only opens a "not yet" alert.
        image.setOnMouseClicked(e -> PhysicsLibraryEditorStarter.NOT_YET_ALERT.show());

        // Attaches comment entries, chosen by id, to the five numeric fields.
        MainGuiControllerPhysics.COMMENTS.assignComment(tf4, CommentPhysics.CommentsIds.AVERAGE_STOREY_HEIGHT);
        MainGuiControllerPhysics.COMMENTS.assignComment(tf5, CommentPhysics.CommentsIds.THERMAL_CAPACITY);
        MainGuiControllerPhysics.COMMENTS.assignComment(tf6, CommentPhysics.CommentsIds.INDIRECTLY_HEATED_AREA_RATIO);
        MainGuiControllerPhysics.COMMENTS.assignComment(tf7, CommentPhysics.CommentsIds.THERMAL_BRIDGE_U_VALUE);
        MainGuiControllerPhysics.COMMENTS.assignComment(tf8, CommentPhysics.CommentsIds.INFILTRATION_RATE);



    }

    private void update(ItemBuildingPhysicsCategory<?, ?> item) {
        stf1.linkTo(item.getBtItem().nameProperty());


        // A period name exists for period-level and variant-level categories, since a variant also
        // has a period.
        if (item.isByr() || item.isVar()) {
            stf2.linkTo(item.getByrItem().nameProperty());
            // The action turns automatic naming on, writes the generated name into the field and
            // then calls append on the wrapper.
            menuItem.setOnAction(e -> {
                item.getByrItem().setAuto(true);
                tf2.setText(item.getByrItem().nameProperty().get());
                stf2.append(true);
            });
            tf2.setMouseTransparent(false);
        } else {
            // Unlinking stops edits to the placeholder text from being written to the previous
            // item's name; mouse transparency keeps the user from clicking into it.
            stf2.linkTo(null);
            tf2.setText("No period selected");
            tf2.setMouseTransparent(true);
        }


        // Only variant-level categories have a variant name to edit.
        if (item.isVar()) {
            stf3.linkTo(item.getVarItem().nameProperty());
            tf3.setMouseTransparent(false);
        } else {
            stf3.linkTo(null);
            tf3.setText("No variant selected");
            tf3.setMouseTransparent(true);
        }


        // The numeric fields are relinked to this category's own properties on every change of
        // item.
        dtf4.linkTo(item.averageStoreyHeightProperty());
        dtf5.linkTo(item.buildingEffectiveThermalCapacityProperty());
        dtf6.linkTo(item.indirectlyHeatedAreaRatioProperty());
        dtf7.linkTo(item.thermalBridgeUValueProperty());
        dtf8.linkTo(item.infiltrationRateProperty());

        // Each shell editor is pointed at the matching shell part of the new category.
        wallEditor.assignTo(item.getOutWalls());
        groundEditor.assignTo(item.getGroundShell());
        ceilingEditor.assignTo(item.getTopCeiling());
        roofEditor.assignTo(item.getPitchedRoof());


        image.setImage(item.getImage());


    }

    private void initDTF() {
        stf1 = new PropertyEditorTextFieldString(tf1);
        stf2 = new PropertyEditorTextFieldString(tf2);
        stf3 = new PropertyEditorTextFieldString(tf3);
        dtf4 = new InheritedProperties.InheritedDoubleTextField(tf4, 1);
        dtf5 = new InheritedProperties.InheritedDoubleTextField(tf5, 0);
        dtf6 = new InheritedProperties.InheritedDoubleTextField(tf6, 2);
        dtf7 = new InheritedProperties.InheritedDoubleTextField(tf7, 2);
        dtf8 = new InheritedProperties.InheritedDoubleTextField(tf8, 2);
    }


    /**
     * Exposes the observed category so other code can set or observe it.
     */
    public ObjectProperty<ItemBuildingPhysicsCategory<?, ?>> observedProperty() {
        return observed;
    }

    @Override
    public String fxmlString() {
        return "MiddlePhysicsCategory.fxml";
    }

    @Override
    public void assignTo(Object ne) {
        // Any argument that is not a category throws ClassCastException here.
        observed.set((ItemBuildingPhysicsCategory<?, ?>) ne);
    }

    private void formatTextField(TextField... tfs) {
        for (TextField tf : tfs) {
            tf.setId("parameterTF");
        }

        // For each newly observed category, all eight given fields are rebound to its protection
        // flag, replacing the previous binding.
        observed.addListener((observable, oldValue, newValue) -> {
            ItemBuildingPhysicsCategory category = (ItemBuildingPhysicsCategory<?, ?>) newValue;
            for (TextField tf : tfs) {
                tf.disableProperty().bind(category.protectionProperty());
            }
        });
    }


}
