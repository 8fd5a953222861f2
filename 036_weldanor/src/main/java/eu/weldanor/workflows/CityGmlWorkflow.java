/*
 * Keeps a list of CityGML file names, lets the user edit it in a JavaFX list view, and turns the
 * names into the files passed to the subworkflow. Names come in through addCityGmlFileName,
 * setCityGmlFileNames or a drop onto the list view. They are removed with the Delete key or a
 * context menu. The list view is built on cityGmlFileNames itself, so edits in the GUI and edits
 * in code change the same list.
 */
package eu.weldanor.workflows;

import de.brideza.hierarchicworkflow.TopLevelWorkflow;
import de.brideza.hierarchicworkflow.WorkflowBuilder;

import java.io.File;
import java.util.List;
import java.util.Optional;
import java.util.stream.Stream;

import javafx.collections.FXCollections;
import javafx.collections.ListChangeListener;
import javafx.collections.ObservableList;
import javafx.geometry.Pos;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.Label;
import javafx.scene.control.ListView;
import javafx.scene.control.MenuItem;
import javafx.scene.control.SelectionMode;
import javafx.scene.input.Dragboard;
import javafx.scene.input.KeyCode;
import javafx.scene.input.MouseButton;
import javafx.scene.input.TransferMode;
import javafx.scene.layout.Pane;
import javafx.scene.layout.Region;
import javafx.scene.layout.VBox;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class represents a workflow taking several CityGML files named in the configuration
 * and executing a given subworkflow using the CityGMLs as input.
 *
 * @param <Y>
 *         the output of the subworkflow.
 */
public class CityGmlWorkflow<Y> extends TopLevelWorkflow<File, Y> {

    private static final Logger logger = LoggerFactory.getLogger(CityGmlWorkflow.class);

    private long unitsCount = 0;
    //Contains the file names of the CityGMLs
    private ObservableList<String> cityGmlFileNames = FXCollections.observableArrayList();

    public CityGmlWorkflow() {
        super();
    }

    public CityGmlWorkflow(WorkflowBuilder<File, Y, Void> subworkflow) {
        super(subworkflow);
    }

    @Override
    protected Stream<File> subworkflowInputStream() throws Exception {

        // The stream is lazy, so names are resolved only when it is consumed, using the list as it
        // is at that moment. A name that lookupOptionalFileNamed cannot find is dropped without a
        // warning.
        return cityGmlFileNames.stream().
                map(e -> super.lookupOptionalFileNamed(e)).
                filter(Optional::isPresent).
                map(p -> p.get().toFile());

    }

    @Override
    protected long estimatedUnitsCount() {
        return unitsCount;
    }

    /**
     * Adds the file name to the list if it has the extension '.gml' and is not listed yet.
     * @param fileName The file name to add to the list
     */
    public void addCityGmlFileName(String fileName) {
        // A null name throws a NullPointerException here. The test is a case-sensitive suffix
        // check, so 'roof.GML' is rejected with a warning and never stored.
        if (fileName.endsWith(".gml")) {
            // Duplicates are ignored, so each name reaches the subworkflow at most once.
            if (!cityGmlFileNames.contains(fileName))
                cityGmlFileNames.add(fileName);
        } else {
            logger.warn("CityGML file name should have extension '.gml'");
        }
    }

    public List<String> getCityGmlFileNames() {
        // Returns the live observable list itself, so changes made through it show up in the list
        // view.
        return cityGmlFileNames;
    }
    public void setCityGmlFileNames(List<String> fileNames){
        // Clearing first replaces the list rather than merging into it. Each name then passes the
        // same filter, so ['a.gml','a.gml','b.txt'] leaves only ['a.gml'] and logs one warning.
        cityGmlFileNames.clear();

        for (String filename : fileNames) {
            addCityGmlFileName(filename);
        }
    }

    @Override
    public Optional<Pane> createSpecialParametersGui() {
        Label label = new Label("City Gml Files");

        // Building the view on cityGmlFileNames makes that list the view's items, so the delete,
        // context-menu and drop handlers below edit the workflow's names directly.
        ListView<String> gmlFilesTable = new ListView<>(cityGmlFileNames);

        VBox gui = new VBox(5., label, gmlFilesTable);

        gui.setAlignment(Pos.CENTER);

        VBox placeHolder = new VBox(
                new Label("No file provided"),
                new Label("Drag and drop a gml file from the 'Project files' panel")
        );
        placeHolder.setAlignment(Pos.CENTER);
        gmlFilesTable.setPlaceholder(placeHolder);

        //Set the color of the text in the listview
        setTextColorDependingIfFilesAreSelected(gmlFilesTable);
        // The listener keeps the text colour in step with the list on every change, including
        // changes made outside this view.
        cityGmlFileNames.addListener((ListChangeListener<String>) c -> setTextColorDependingIfFilesAreSelected(gmlFilesTable));

        gmlFilesTable.getSelectionModel().setSelectionMode(SelectionMode.MULTIPLE);
        defineDeleteKeyBehaviour(gmlFilesTable);
        defineRightClickBehaviour(gmlFilesTable);
        defineDragBehaviour(gmlFilesTable);

        return Optional.of(gui);
    }

    private void setTextColorDependingIfFilesAreSelected(Region gmlFilesTable) {
        // The text is black while no name is listed and turns dark red as soon as one is.
        if (cityGmlFileNames.isEmpty()) {
            gmlFilesTable.setStyle("-fx-text-background-color: #000000; /* Black */");
        } else {
            gmlFilesTable.setStyle("-fx-text-background-color: #8b0000; /* Dark red */");
        }
    }

    @Override
    public boolean shallDisplayPropertySheet() {
        return false;
    }

    @Override
    public String getUnitsCountTitle() {
        return "CityGMLs:";
    }

    //region ListBehaviour
    private void defineDeleteKeyBehaviour(ListView<String> gmlFilesTable) {
        gmlFilesTable.setOnKeyPressed(e -> {
            final String selectedFileName = gmlFilesTable.getSelectionModel().getSelectedItem();
            // Delete acts only when a row is selected, and other keys are ignored.
            if (selectedFileName != null && e.getCode() == KeyCode.DELETE) {


                gmlFilesTable.getItems().removeAll(gmlFilesTable.getSelectionModel().getSelectedItems());
            }
        });
    }

    private void defineRightClickBehaviour(ListView<String> gmlFilesTable) {
        MenuItem removeItem = new MenuItem("Remove");
        ContextMenu contextMenu = new ContextMenu(removeItem);
        removeItem.setOnAction(e -> {
            // Removes every selected name, as the Delete key does. With nothing selected, nothing
            // changes.
            gmlFilesTable.getItems().removeAll(gmlFilesTable.getSelectionModel().getSelectedItems());
        });
        gmlFilesTable.setOnMouseClicked(e -> {
            if (e.getButton() == MouseButton.SECONDARY) {
                contextMenu.show(gmlFilesTable, e.getScreenX(), e.getScreenY());
            }

        });
    }

    private void defineDragBehaviour(ListView<String> gmlFilesTable) {
        gmlFilesTable.setOnDragOver(e -> {
            // Any drag over the list is accepted whatever it carries; filtering happens on drop.
            e.acceptTransferModes(TransferMode.COPY_OR_MOVE);
        });
        gmlFilesTable.setOnDragDropped(e -> {
            Dragboard db = e.getDragboard();

            if (db.hasFiles()) {

                for (File f : db.getFiles()) {
                    // Only the bare file name is kept, not its folder, so the later lookup
                    // resolves it by name alone.
                    final String fileName = f.getName();
                    if (fileName.endsWith(".gml")) {
                        if (!gmlFilesTable.getItems().contains(fileName)) {
                            gmlFilesTable.getItems().add(fileName);
                        }
                    } else {
                        logger.warn("CityGML file name should have extension '.gml'");
                    }
                }
            }
            // The drop is marked completed even when nothing was added, for example when only
            // non-.gml files were dropped.
            e.setDropCompleted(true);

        });
    }
    //endregion
}
