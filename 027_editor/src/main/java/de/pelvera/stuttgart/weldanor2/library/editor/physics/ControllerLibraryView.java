/*
 * Drives the middle panel of the physics library editor. It links name, source, description and
 * protection editors, plus a variant table, to one library, and lets the user add, copy, remove
 * and validate variants. initialize must run after FXML injection, because init wraps the injected
 * controls in property editors and sets up cell factories that update later relinks for each
 * library passed to it. The inherited observed property is the shared state: newItem, remove,
 * copy, validate and the text-field disabling all act on its current library.
 */
package de.pelvera.stuttgart.weldanor2.library.editor.physics;

import de.pelvera.stuttgart.weldanor2.controls.PropertyEditorCheckBox;
import de.pelvera.stuttgart.weldanor2.controls.PropertyEditorTextArea;
import de.pelvera.stuttgart.weldanor2.controls.PropertyEditorTextFieldString;
import de.pelvera.stuttgart.weldanor2.library.editor.MasterDetailController;
import de.pelvera.stuttgart.weldanor2.library.editor.Report;
import de.pelvera.stuttgart.weldanor2.table.TableCellEditString;
import de.pelvera.stuttgart.weldanor2.utils.Namer;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import javafx.beans.property.ReadOnlyBooleanWrapper;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.Scene;
import javafx.scene.control.Alert;
import javafx.scene.control.Alert.AlertType;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.CheckBox;
import javafx.scene.control.Label;
import javafx.scene.control.ListView;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;
import javafx.scene.control.TextInputControl;
import javafx.scene.input.KeyCode;
import javafx.scene.layout.VBox;
import javafx.stage.Stage;
import javafx.stage.StageStyle;

/**
 * Controller of the middle block of the library edition, with TableView,
 * managing user edition of variants
 */
public class ControllerLibraryView extends
        MasterDetailController.TableViewController<ItemBuildingPhysicsVariantId, VBox, ItemPhysicsLibrary, MemoryPhysics>
        implements Initializable {

    @FXML
    private TextField tf1;

    @FXML
    private TextField tf2;

    @FXML
    private CheckBox protectedCB;

    @FXML
    private TableColumn<ItemBuildingPhysicsVariantId, String> columnID;

    @FXML
    private TableColumn<ItemBuildingPhysicsVariantId, String> columnDescription;

    @FXML
    private TableView<ItemBuildingPhysicsVariantId> variantTable;

    @FXML
    private Button copyButton;

    @FXML
    private Button validateButton;

    @FXML
    private Button addButton;

    @FXML
    private Button removeButton;

    @FXML
    private TextArea description;

    /**
     * Property editors wrapping the injected controls. They are created in init and relinked on
     * every update call, so calling update before init would hit null fields.
     */
    private PropertyEditorTextFieldString stf1, stf2;

    private PropertyEditorTextArea area;

    PropertyEditorCheckBox cbc;

    public ControllerLibraryView(MemoryPhysics memory) {
        super(memory);
    }

    /**
     * initialize
     */
    public void initialize() {
        // init must come first: it creates the property editors and cell factories that the later
        // steps and update rely on.
        init();
        initButtons(addButton, removeButton, copyButton);
        formatTextField(tf1, tf2, description);

        validateButton.setOnAction(e -> {
            validate();
        });
    }

    /**
     * Disables the given fields while the observed library is protected
     */
    private void formatTextField(TextInputControl... tfs) {
        // The binding is redone on each change of observed, so the fields follow the newly
        // observed library's protection flag. Binding an already bound JavaFX property drops its
        // previous binding, so earlier libraries no longer affect the fields.
        observed.addListener((ob, ol, ne) -> {
            for (TextInputControl tf : tfs) {
                tf.disableProperty().bind(ne.protectionProperty());
            }
        });
        for (TextInputControl tf : tfs) {
            // All these fields share one id, so a stylesheet rule for that id styles them alike.
            tf.setId("parameterTF");
        }
    }

    /**
     * validate the library and display report of unused and missing parameter
     */
    private void validate() {
        ItemPhysicsLibrary library = observed.get();
        // Collect the lists
        List<Report.ReportUnit<?>> reports = new ArrayList<>();
        // Walks three levels: the library, each of its children, and each child of those. Every
        // node is validated before its report is read, so the collected units reflect the current
        // state. An empty combined list means the whole tree passed.
        library.validate();
        reports.addAll(library.getRapport().getRapportUnitList());
        library.getChildren().forEach(bt -> {
            bt.validate();
            reports.addAll(bt.getRapport().getRapportUnitList());
            bt.getChildren().forEach(v -> {
                v.validate();
                reports.addAll(v.getRapport().getRapportUnitList());
            });
        });

        // No units gives a modal information alert that blocks until dismissed. Otherwise a
        // non-modal utility window lists every unit, and the user can keep editing while it is
        // open.
        if (reports.isEmpty()) {
            Alert alert = new Alert(AlertType.INFORMATION);
            alert.setTitle("Valid Library");
            alert.setHeaderText("This library is valid.");
            alert.setContentText("No conflict or missing parameters found.");

            alert.showAndWait();
        } else {
            Stage stage = new Stage(StageStyle.UTILITY);
            stage.setTitle("Invalid library");
            ListView<Report.ReportUnit<?>> listView = new ListView<>();
            listView.getItems().addAll(reports);
            stage.setScene(new Scene(listView, 700, 400));
            // The main stage becomes the owner, so the report window is tied to the main window
            // rather than standing alone.
            stage.initOwner(((MemoryPhysics) memory).mainGuiController.getStage());
            stage.getScene().setOnKeyPressed((e) -> {
                // Escape is the keyboard way to dismiss the list, since the scene holds nothing
                // but the ListView.
                if (e.getCode() == KeyCode.ESCAPE) {
                    stage.close();
                }
            });
            stage.show();
        }
    }

    /**
     * Init all <TextField> Input ,<TableColumn> and others
     */

    private void init() {
        this.stf1 = new PropertyEditorTextFieldString(tf1);
        this.stf2 = new PropertyEditorTextFieldString(tf2);
        this.area = new PropertyEditorTextArea(description);
        this.cbc = new PropertyEditorCheckBox(protectedCB);

        columnDescription.setEditable(true);
        columnID.setEditable(true);
        description.setWrapText(true);

        // Cell factory and Cell values
        columnID.setCellValueFactory(d -> d.getValue().idProperty());
        columnID.setCellFactory(column -> {
            // Both columns use the same editable string cell; the cast gives it the column's exact
            // cell type.
            return (TableCell<ItemBuildingPhysicsVariantId, String>) new TableCellEditString();
        });

        columnDescription.setCellValueFactory(d -> d.getValue().descriptionProperty());
        columnDescription.setCellFactory(column -> {
            return (TableCell<ItemBuildingPhysicsVariantId, String>) new TableCellEditString();
        });

        // Initiate Label and PromptText of Placeholders
        tf1.setPromptText("Library name");
        tf2.setPromptText("Source");
        description.setPromptText("Description");
        variantTable.setPlaceholder(new Label("No variant declared in this library"));

        // Remove and copy follow the selected variant. With none selected, both are bound to a
        // constant true. Otherwise they are disabled while that variant is protected. Copy is
        // bound to remove's disable property, so the two always change together.
        variantTable.getSelectionModel().selectedItemProperty().addListener((ob, ol, ne) -> {
            removeButton.disableProperty()
                    .bind(ne == null ? new ReadOnlyBooleanWrapper(true) : ne.protectionProperty());
            copyButton.disableProperty().bind(removeButton.disableProperty());
        });
    }

    /**
     * Links the editors and the table to the given library
     */
    @Override
    protected void update(ItemPhysicsLibrary library) {
        stf1.linkTo(library.nameProperty());
        stf2.linkTo(library.sourceProperty());
        area.linkTo(library.descriptionProperty());
        cbc.linkTo(library.protectionProperty());

        // The table shows the library's own observable variant list, so changes made by newItem,
        // copy and remove to that list appear in the table directly.
        variantTable.setItems(library.getListOfVariants());
        // Table editing, the add button and the protection checkbox all follow the protection
        // flag. A protected library is read-only, and its checkbox is disabled, so it cannot be
        // unprotected from this panel.
        variantTable.editableProperty().bind(library.protectionProperty().not());
        addButton.disableProperty().bind(library.protectionProperty());

        // Property of ProtectedCheckbox
        protectedCB.disableProperty().bind(library.protectionProperty());
    }

    /**
     * Creates a new variant
     *
     * @return new variant to be added in list of variants
     */
    @Override
    protected ItemBuildingPhysicsVariantId newItem() {
        // Collects the ids already in use and hands them to Namer.nameBracket, together with the
        // base text "New variant".
        List<String> givenNames = observed.get().getListOfVariants().stream()
                .map(v -> v.idProperty().get()).collect(Collectors.toList());
        String newName = Namer.nameBracket("New variant", givenNames);

        return new ItemBuildingPhysicsVariantId(newName, observed.get(), memory);
    }

    /**
     * Removes the variant if confirmed by user, and removes occurences in buildings
     */
    @Override
    public void remove(ItemBuildingPhysicsVariantId item) {
        Alert alert = new Alert(AlertType.CONFIRMATION);
        alert.setTitle("Remove variant confirmation");
        alert.setHeaderText("Some building categories may define this variant");
        alert.setContentText(
                "If you delete it, all occurences will be removed\nDo you want to remove this variant ?");

        // The dialog is modal, and only an OK answer changes anything.
        Optional<ButtonType> result = alert.showAndWait();
        if (result.get() == ButtonType.OK) {
            // Only year-range subcategories are searched. In each one, findAny takes at most one
            // child whose related variant name equals the removed id, so one matching child per
            // year range is dropped before the variant itself.
            observed.get().getSubCategories().stream()
                    .filter(c -> (c instanceof ItemBuildingYearRange))
                    .map(c -> (ItemBuildingYearRange) c)
                    .forEach(byr -> {
                        ItemBuildingPhysicsVariant present = byr.getChildren().stream()
                                .filter(child -> child.relatedVariantIdProperty().get().getName()
                                        .equals(item.idProperty().get()))
                                .findAny().orElse(null);
                        if (present != null) {
                            byr.getChildren().remove(present);
                        }
                    });
            // The table displays this same list, so the row disappears with this call.
            observed.get().getListOfVariants().remove(item);
        }
    }

    /**
     * Copy an item
     */
    @Override
    public void copy(ItemBuildingPhysicsVariantId item) {
        // The copy is appended at the end of the list. No new id is chosen here, unlike in
        // newItem.
        observed.get().getListOfVariants().add(item.copy());
    }

    @Override
    public String fxmlString() {
        return "MiddleLibrary.fxml";
    }

    @Override
    protected TableView<ItemBuildingPhysicsVariantId> getTable() {
        return variantTable;
    }

}
