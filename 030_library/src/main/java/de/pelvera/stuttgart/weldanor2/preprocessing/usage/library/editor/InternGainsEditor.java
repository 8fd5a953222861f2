/*
 * Backs an FXML table that edits the internal gains of one Occupancy. updateValues loads an
 * occupancy, records whether its gains come from a parent, and locks the table and the delete
 * button in that case. The add and delete buttons change both the table rows and the occupancy's
 * own gains list, reached through getInternGainsWithoutInheritanceChecking, and keep the two in
 * step. Every column gets the whole InternGains row as its cell value, and the cell factories read
 * and write single attributes of it. The loads column opens the schedule dialog created in the
 * constructor.
 */
package de.pelvera.stuttgart.weldanor2.preprocessing.usage.library.editor;

import de.pelvera.stuttgart.weldanor2.preprocessing.usage.library.editor.table.InternGainsColumnCell;
import de.pelvera.stuttgart.weldanor2.preprocessing.usage.library.editor.table.LoadsColumnCellFactory;
import de.pelvera.stuttgart.weldanor2.preprocessing.usage.library.jaxb.InternGains;
import de.pelvera.stuttgart.weldanor2.preprocessing.usage.library.jaxb.Occupancy;

import java.io.IOException;

import javafx.beans.property.SimpleObjectProperty;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.layout.HBox;
import javafx.stage.Window;

public class InternGainsEditor {

    @FXML
    private TableView<InternGains> internTable;

    @FXML
    private Button deleteButton;

    @FXML
    private TableColumn<InternGains, InternGains> descriptionColumn;

    @FXML
    private TableColumn<InternGains, InternGains> averageColumn;

    @FXML
    private TableColumn<InternGains, InternGains> convectiveColumn;

    @FXML
    private TableColumn<InternGains, InternGains> radiantColumn;

    @FXML
    private TableColumn<InternGains, InternGains> latentColumn;

    @FXML
    private TableColumn<InternGains, InternGains> loadsColumn;

    @FXML
    private Label inheritedGainsLabel;

    @FXML
    private HBox buttonBox;

    @FXML
    private Button addButton;

    private Node parent;
    private ScheduleEditorDialog scheduleEditor;

    /**
     * Mirrors occ.isInternGainsFromParent() as of the last updateValues. While it is true, the
     * table shows the parent's gains rather than the occupancy's own list.
     */
    private boolean isInherited;
    private Occupancy currentOccupancy;

    public InternGainsEditor(Window window) throws IOException {
        FXMLLoader loader = new FXMLLoader(getClass().getResource("internGainsTable.fxml"));
        loader.setController(this);
        parent = loader.load();
        // Created after load, when initialize has already run. This works because the loads cell
        // factory reads this field only when it builds a cell.
        scheduleEditor = new ScheduleEditorDialog(window);
    }

    @FXML
    private void initialize() {
        // set up add button
        addButton.setOnAction(ae -> {
            InternGains newGains = new InternGains();
            currentOccupancy.getInternGainsWithoutInheritanceChecking().add(newGains);
            // update the table
            if (isInherited) {
                updateValues(currentOccupancy);
                isInherited = false;
            } else {
                // When the table already shows the occupancy's own list, adding the same object to
                // both keeps them aligned without a reload.
                internTable.getItems().add(newGains);
            }
        });

        deleteButton.setOnAction(ae -> {
            InternGains selectedItem = internTable.getSelectionModel().getSelectedItem();
            if (selectedItem != null) {
                // The row is removed by its selected index. The occupancy list is then searched
                // with remove(Object), and an exception is thrown if it did not contain the item.
                internTable.getItems().remove(internTable.getSelectionModel().getSelectedIndex());
                if (!currentOccupancy.getInternGainsWithoutInheritanceChecking().remove(selectedItem)) {
                    throw new IllegalStateException("Could not remove intern gains from list");
                }
                // Once the last own entry is gone, reloading may switch the view to the parent's
                // gains and lock it again.
                if (internTable.getItems().isEmpty()) {
                    // update list to check if gains are now inherited from
                    // parents
                    updateValues(currentOccupancy);
                }
            }
        });

        descriptionColumn.setCellValueFactory(cellData -> new SimpleObjectProperty<>(cellData.getValue()));
        // Description text is stored as typed. The numeric columns below parse with
        // Double::parseDouble, which throws on text that is not a number.
        descriptionColumn.setCellFactory(column -> new InternGainsColumnCell<>(InternGains::setDescription,
                InternGains::getDescription, s -> s));

        averageColumn.setCellValueFactory(cellData -> new SimpleObjectProperty<>(cellData.getValue()));
        averageColumn.setCellFactory(column -> new InternGainsColumnCell<>(InternGains::setAverageInternGainPerSqm,
                InternGains::getAverageInternGainPerSqm, Double::parseDouble));

        convectiveColumn.setCellValueFactory(cellData -> new SimpleObjectProperty<>(cellData.getValue()));
        convectiveColumn.setCellFactory(column -> new InternGainsColumnCell<>(InternGains::setConvectiveFraction,
                InternGains::getConvectiveFraction, Double::parseDouble));

        radiantColumn.setCellValueFactory(cellData -> new SimpleObjectProperty<>(cellData.getValue()));
        radiantColumn.setCellFactory(column -> new InternGainsColumnCell<>(InternGains::setRadiantFraction,
                InternGains::getRadiantFraction, Double::parseDouble));

        latentColumn.setCellValueFactory(cellData -> new SimpleObjectProperty<>(cellData.getValue()));
        latentColumn.setCellFactory(column -> new InternGainsColumnCell<>(InternGains::setLatentFraction,
                InternGains::getLatentFraction, Double::parseDouble));

        setupLoadsColumn();
    }

    private void setupLoadsColumn() {
        loadsColumn.setCellValueFactory(cellData -> new SimpleObjectProperty<>(cellData.getValue()));
        // The single ScheduleEditorDialog instance is shared by every loads cell.
        loadsColumn.setCellFactory(column -> new LoadsColumnCellFactory(scheduleEditor));
    }

    public Node getParent() {
        return parent;
    }

    // show the intern gains of the given occupancy
    public void updateValues(Occupancy occ) {
        currentOccupancy = occ;
        // update table
        internTable.getItems().clear();
        internTable.getItems().addAll(occ.getInternGains());

        // mark that gains are from parent
        isInherited = occ.isInternGainsFromParent();
        // update label
        inheritedGainsLabel.setVisible(isInherited);
        // deactivate table and buttons
        internTable.setDisable(isInherited);
        deleteButton.setDisable(isInherited);
    }
}
