/*
 * Editor pane for a building usage library's name, source, description and function mappings,
 * built from an FXML layout with this object as its controller. The constructor loads the layout,
 * and loading calls initialize to wire the listeners, the context menu, the import buttons and the
 * column factories. updateValues then points the editor at a library. Text fields and table cells
 * write edits straight back into that library object, and CSV imports are passed to the
 * UsageEditorController.
 */
package de.pelvera.stuttgart.weldanor2.preprocessing.usage.library.editor;

import de.pelvera.stuttgart.weldanor2.preprocessing.usage.library.editor.table.UsageTypeCell;
import de.pelvera.stuttgart.weldanor2.preprocessing.usage.library.jaxb.BuildingUsageLibrary;
import de.pelvera.stuttgart.weldanor2.preprocessing.usage.library.jaxb.FunctionMapping;
import de.pelvera.stuttgart.weldanor2.preprocessing.usage.library.jaxb.ZoneUsageType;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.Collections;
import java.util.List;
import java.util.StringJoiner;

import javafx.beans.property.SimpleStringProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.collections.transformation.FilteredList;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.scene.Node;
import javafx.scene.control.Alert;
import javafx.scene.control.Alert.AlertType;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.MenuItem;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.stage.FileChooser;
import javafx.stage.FileChooser.ExtensionFilter;
import javafx.stage.Window;

public class LibraryParameterEditor {


    private Node parent;
    private FunctionEditorDialog functionEditorDialog;
    private UsageTypeCellEditor usageTypeCellEditor;
    private UsageEditorController controller;

    @FXML
    private TextField nameField;

    @FXML
    private TextField sourceField;

    @FXML
    private TextArea descriptionField;

    @FXML
    private TableView<FunctionMapping> mappingTable;

    @FXML
    private TableColumn<FunctionMapping, String> functionColumn;

    @FXML
    private TableColumn<FunctionMapping, String> primaryColumn;

    @FXML
    private TableColumn<FunctionMapping, String> secondaryColumn;

    @FXML
    private Button importBtn;

    @FXML
    private Button importUsageTypesBtn;

    /**
     * Flat list of every zone usage type id in the current library, offered as choices in the
     * primary column. It is only cleared and refilled, never replaced, so the FilteredList views
     * held by cells see each refill.
     */
    private ObservableList<String> obsList;
    /**
     * Holds the same ids as obsList with an empty string first, so a secondary usage type can be
     * left blank.
     */
    private ObservableList<String> obsListWithNoValue;

    /**
     * Set by updateValues before it fills the text fields, so the listeners fired by those setText
     * calls write into the new library.
     */
    private BuildingUsageLibrary currentLibrary;
    private Window parentWindow;

    /**
     * FXMLLoader.load runs initialize before controller, parentWindow and the two dialogs are
     * assigned. This works because initialize reads them only inside handlers and factories that
     * run later.
     */
    public LibraryParameterEditor(Window parentWindow, UsageEditorController controller) throws IOException {
        FXMLLoader loader = new FXMLLoader(getClass().getResource("libraryParameterEditor.fxml"));
        loader.setController(this);
        parent = loader.load();
        // Lets the loaded pane take extra horizontal space when it is placed in an HBox.
        HBox.setHgrow(parent, Priority.ALWAYS);
        this.controller = controller;
        this.parentWindow = parentWindow;
        functionEditorDialog = new FunctionEditorDialog(parentWindow);
        usageTypeCellEditor = new UsageTypeCellEditor(parentWindow);
    }


    @FXML
    private void initialize() {
        // Imports a function mapping CSV through the controller. On IOException it shows an alert
        // and then rethrows it unchecked out of the event handler.
        importBtn.setOnAction(ae -> {
            FileChooser chooser = new FileChooser();
            chooser.getExtensionFilters().add(new ExtensionFilter(".csv", Collections.singletonList("*.csv")));
            File file = chooser.showOpenDialog(parentWindow);
            if (file != null) {
                try {
                    controller.importMappingFile(file);
                } catch (IOException ex) {
                    Alert alert = new Alert(AlertType.ERROR, "Failed to import csv file: " + ex.getMessage());
                    alert.showAndWait();
                    throw new UncheckedIOException(ex);
                }
            }
        });
        // A rename also refreshes the controller's tree so the new name shows there.
        nameField.textProperty().addListener((obs, oldV, newV) -> {
            currentLibrary.setName(newV);
            controller.updateTree();
        });
        sourceField.textProperty().addListener((obs, oldV, newV) -> {
            currentLibrary.setSource(newV);
        });
        descriptionField.textProperty().addListener((obs, oldV, newV) -> {
            currentLibrary.setDescription(newV);
        });
        obsList = FXCollections.observableArrayList();
        obsListWithNoValue = FXCollections.observableArrayList();


        setupFunctionColumn();
        // setup table
        setupPrimaryColumn();
        setupSecondaryColumn();

        ContextMenu cMenu = new ContextMenu();
        MenuItem addMenu = new MenuItem("Add");
        cMenu.getItems().add(addMenu);
        // Appends an empty mapping and starts editing its function cell at the new last index,
        // size - 1.
        addMenu.setOnAction(ae -> {
            mappingTable.getItems().add(new FunctionMapping());
            mappingTable.edit(mappingTable.getItems().size() - 1, functionColumn);
        });
        MenuItem deleteMenu = new MenuItem("Delete");
        cMenu.getItems().add(deleteMenu);
        // Disabled while nothing is selected, which is when the selected index is -1.
        deleteMenu.disableProperty().bind(mappingTable.getSelectionModel().selectedIndexProperty().lessThan(0));
        deleteMenu.setOnAction(ae -> {
            mappingTable.getItems().remove(mappingTable.getSelectionModel().getSelectedIndex());
        });

        mappingTable.setContextMenu(cMenu);

        // Any exception from startImportProcess ends up here and is shown with its message,
        // including the UncheckedIOException it rethrows.
        importUsageTypesBtn.setOnAction(ae -> {
            try {
                FileChooser chooser = new FileChooser();
                chooser.getExtensionFilters().add(new ExtensionFilter(".csv", Collections.singletonList("*.csv")));
                File file = chooser.showOpenDialog(parentWindow);
                if (file != null) {
                    startImportProcess(file);
                }
            } catch (Exception e) {
                Alert alert = new Alert(AlertType.ERROR, e.getMessage(), ButtonType.OK);
                alert.showAndWait();
            }
        });
    }

    /**
     * Passes the file to the controller. On IOException it shows an alert and rethrows unchecked
     * to the button handler.
     */
    private void startImportProcess(File file) {

        try {
            controller.importUsageTypeFile(file);
        } catch (IOException ex) {
            Alert alert = new Alert(AlertType.ERROR, "Failed to import csv file: " + ex.getMessage());
            alert.showAndWait();
            throw new UncheckedIOException(ex);
        }
    }

    private void setupSecondaryColumn() {
        // Each call makes a fresh property seeded from the mapping, and its listener writes edits
        // back, so the table changes the FunctionMapping in place.
        secondaryColumn.setCellValueFactory(m -> {
            SimpleStringProperty prop = new SimpleStringProperty(m.getValue().getSecondaryZoneUsageTypeId());
            prop.addListener((obs, oldV, newV) -> {
                m.getValue().setSecondaryZoneUsageTypeId(newV);
            });
            return prop;
        });
        // Each cell gets its own FilteredList over the shared list that holds the blank entry.
        secondaryColumn.setCellFactory(c -> new UsageTypeCell(usageTypeCellEditor, new FilteredList<>(obsListWithNoValue)));
    }

    private void setupPrimaryColumn() {
        primaryColumn.setCellValueFactory(m -> {
            SimpleStringProperty prop = new SimpleStringProperty(m.getValue().getPrimaryZoneUsageTypeId());
            prop.addListener((obs, oldV, newV) -> {
                m.getValue().setPrimaryZoneUsageTypeId(newV);
            });
            return prop;
        });
        primaryColumn.setCellFactory(c -> new UsageTypeCell(usageTypeCellEditor, new FilteredList<>(obsList)));
    }

    private void setupFunctionColumn() {
        // Shows the function list as one string joined by newlines, so ["A","B"] becomes "A\nB".
        // On edit, the listener clears the list and splits the new text back into it. Null or
        // empty text leaves the list empty. split drops trailing empty parts, so "A\n" gives
        // ["A"], but it keeps inner blanks, so "A\n\nB" gives ["A","","B"].
        functionColumn.setCellValueFactory(m -> {
            StringJoiner j = new StringJoiner("\n");
            for(String func : m.getValue().getFunctions()){
                j.add(func);
            }
            SimpleStringProperty prop = new SimpleStringProperty(j.toString());
            prop.addListener((obs, oldV, newV) -> {
                m.getValue().getFunctions().clear();
                if (newV == null || newV.isEmpty()) {
                    return;
                }
                String[] split = newV.split("\n");
                for (String s : split) {
                    m.getValue().getFunctions().add(s);
                }
            });
            return prop;
        });
        functionColumn.setCellFactory(c -> new FunctionCategoryCell(functionEditorDialog));
    }

    public Node getParent() {
        return parent;
    }

    /**
     * Rebuilds both id lists, fills the fields and shows the library's own mapping list.
     * FXCollections.observableList wraps that list rather than copying it, so Add and Delete
     * change the library directly.
     */
    public void updateValues(BuildingUsageLibrary lib) {
        currentLibrary = lib;
        obsList.clear();
        for(ZoneUsageType type : lib.getZoneUsageTypes()) {
            collectZoneUsageTypes(obsList, type);
        }
        obsListWithNoValue.clear();
        obsListWithNoValue.add("");
        obsListWithNoValue.addAll(obsList);
        nameField.setText(lib.getName());
        sourceField.setText(lib.getSource());
        descriptionField.setText(lib.getDescription());
        mappingTable.setItems(FXCollections.observableList(lib.getFunctionMappings()));
    }

    /**
     * Depth-first pre-order. A type that is null or has a null id is skipped together with its
     * whole subtree. For example, A with children B and C, where C has child D, gives A, B, C, D.
     */
    private void collectZoneUsageTypes(List<String> obsList, ZoneUsageType type) {
        if(type != null && type.getId() != null) {
            obsList.add(type.getId());
            for(ZoneUsageType child : type.getSubUsageTypes()) {
                collectZoneUsageTypes(obsList, child);
            }
        }
    }
}
