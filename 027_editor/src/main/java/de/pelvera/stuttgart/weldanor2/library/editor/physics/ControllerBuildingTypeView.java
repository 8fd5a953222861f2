/*
 * Edits one building type: two text fields show its name and id, and a table lists its year ranges
 * (periods) with editable from, to and name columns. `initialize` builds the field wrappers, cell
 * factories and selection listener, so it has to run before `update`. `update` points the table
 * and fields at the given type and binds the add button and table editing to its protection flag.
 * `newItem`, `remove` and `copy` act on the observed type's child list, which is the list the
 * table shows, so each change appears in the table directly.
 */
package de.pelvera.stuttgart.weldanor2.library.editor.physics;

import de.pelvera.stuttgart.weldanor2.controls.PropertyEditorTextFieldString;
import de.pelvera.stuttgart.weldanor2.library.editor.MasterDetailController;
import de.pelvera.stuttgart.weldanor2.table.TableCellEditString;
import de.pelvera.stuttgart.weldanor2.table.TableCellEditYear;

import javafx.beans.property.ReadOnlyBooleanWrapper;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.Label;
import javafx.scene.control.MenuItem;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.control.TextInputControl;
import javafx.scene.layout.VBox;

public class ControllerBuildingTypeView
        extends MasterDetailController.TableViewController<ItemBuildingYearRange, VBox, ItemBuildingType, MemoryPhysics> {

    @FXML
    private TextField tf1;
    @FXML
    private TextField tf2;

    @FXML
    private TableColumn<ItemBuildingYearRange, Number> columnTo;

    @FXML
    private TableColumn<ItemBuildingYearRange, Number> columnFrom;

    @FXML
    private TableColumn<ItemBuildingYearRange, String> columnName;

    @FXML
    private TableView<ItemBuildingYearRange> periodsTable;

    @FXML
    private Button addButton;
    @FXML
    private Button removeButton;

    @FXML
    private Button copyButton;

    /**
     * Created in initialize and relinked in every update, so they stay null until initialize has
     * run.
     */
    private PropertyEditorTextFieldString stf1;
    private PropertyEditorTextFieldString stf2;


    public ControllerBuildingTypeView(MemoryPhysics m) {
        super(m);
    }

    @Override
    public void initialize() {
        initButtons(addButton, removeButton, copyButton);

        stf1 = new PropertyEditorTextFieldString(tf1);
        stf2 = new PropertyEditorTextFieldString(tf2);

        periodsTable.setPlaceholder(new Label("No periods for this building type"));

        // Each selection change rebinds the buttons, and a new bind replaces the old one, so
        // remove and copy follow the protection flag of the newly selected row rather than the
        // previous one.
        periodsTable.getSelectionModel().selectedItemProperty().addListener((observable, oldValue, newValue) -> {
            ItemBuildingYearRange selected = (ItemBuildingYearRange) newValue;
            if (selected == null) {
                // A constant true value keeps both buttons disabled while no row is selected, for
                // example when the list is empty.
                removeButton.disableProperty().bind(new ReadOnlyBooleanWrapper(true));
                copyButton.disableProperty().bind(new ReadOnlyBooleanWrapper(true));
            } else {
                removeButton.disableProperty().bind(selected.protectionProperty());
                copyButton.disableProperty().bind(selected.protectionProperty());
            }
        });

        columnTo.setEditable(true);
        columnFrom.setEditable(true);
        columnName.setEditable(true);


        columnTo.setCellValueFactory(d -> d.getValue().toProperty());
        columnTo.setCellFactory(c -> new TableCellEditYear());

        columnFrom.setCellValueFactory(d -> d.getValue().fromProperty());
        columnFrom.setCellFactory(c -> new TableCellEditYear());

        columnName.setCellValueFactory(d -> d.getValue().nameProperty());
        columnName.setCellFactory(c -> new YearNameCell());
        columnName.setOnEditCommit(e -> {
            try {
                e.getRowValue().nameProperty().set(e.getNewValue());
            } catch (Exception ex) {
                // retry with automatic naming switched off
                e.getRowValue().setAuto(false);
                e.getRowValue().nameProperty().set(e.getNewValue());
            }
        });

        formatTextField(tf1, tf2);

    }

    @Override
    protected void update(ItemBuildingType buildingType) {
        // The table shows the type's own child list, not a copy, so remove and copy below show up
        // in the table without a refresh.
        periodsTable.setItems(buildingType.getChildren());
        stf1.linkTo(buildingType.nameProperty());
        stf2.linkTo(buildingType.idProperty());
        // Rows can be edited only while the type is not protected; the binding follows later
        // changes to the flag.
        periodsTable.editableProperty().bind(buildingType.protectionProperty().not());
        addButton.disableProperty().bind(buildingType.protectionProperty());
    }

    private void formatTextField(TextInputControl... tfs) {
        for (TextInputControl tf : tfs) {
            tf.setId("parameterTF");
        }

        // Each time a different building type becomes observed, the listener rebinds every given
        // field's disabled state to that type's protection flag.
        observed.addListener((observable, oldValue, newValue) -> {
            ItemBuildingType type = (ItemBuildingType) newValue;
            for (TextInputControl tf : tfs) {
                tf.disableProperty().bind(type.protectionProperty());
            }
        });

    }

    @Override
    protected ItemBuildingYearRange newItem() {
        ItemBuildingYearRange year = new ItemBuildingYearRange(observed.get(), memory);
        // The new range is linked to the action stack of the main physics GUI controller, which is
        // reached by casting the memory and its controller.
        year.linkToStack(((MainGuiControllerPhysics) ((MemoryPhysics) memory).mainGuiController).actionStack);
        return year;
    }

    @Override
    protected void remove(ItemBuildingYearRange t) {
        observed.get().getChildren().remove(t);
    }

    @Override
    protected void copy(ItemBuildingYearRange t) {
        // The copy is made with the original's parent and added at the end of the observed type's
        // children.
        observed.get().getChildren().add((ItemBuildingYearRange) t.copy(t.getParent()));
    }


    @Override
    public String fxmlString() {
        return "MiddleBuildingType.fxml";
    }

    @Override
    protected TableView<ItemBuildingYearRange> getTable() {
        return periodsTable;
    }

    /**
     * Name cell whose text field gets an "Auto name" context menu entry that switches automatic
     * naming back on for its row.
     */
    private class YearNameCell extends TableCellEditString<ItemBuildingYearRange> {

        public YearNameCell() {
            MenuItem menuItem = new MenuItem("Auto name");

            // The row item is looked up at click time, so the entry still acts on the right range
            // after the cell is reused for another row.
            menuItem.setOnAction(e -> getTableRow().getItem().setAuto(true));

            tf.setContextMenu(new ContextMenu(menuItem));
        }

    }


}
