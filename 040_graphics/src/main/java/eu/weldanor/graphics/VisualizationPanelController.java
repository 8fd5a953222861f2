/*
 * Controls the export buttons above the charts and map tabs and keeps track of which tab
 * controller is showing. openedController follows the visibility of both tab controllers once
 * setControllers() is called. Each change rebuilds the CSV menu: the workflow-step data submenu
 * appears unless data export was turned off, and chart data appears only for the charts tab. The
 * PNG button exports whichever controller is showing. The per-building and per-surface items write
 * through the collector shared with the workflow step.
 */
package eu.weldanor.graphics;

import eu.weldanor.graphics.charts.TabChartsController;
import eu.weldanor.graphics.maps.TabMapController;

import java.net.URL;
import java.util.Optional;
import java.util.ResourceBundle;

import javafx.beans.binding.Bindings;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Button;
import javafx.scene.control.Menu;
import javafx.scene.control.MenuButton;
import javafx.scene.control.MenuItem;

/**
 * This controller is for the Graphic Panel in the Workflow
 */
public class VisualizationPanelController implements Initializable {

    @FXML
    protected MenuButton exportCsvButton;
    @FXML
    private Button exportPngButton;

    private final WorkflowStepWithWeldaNorGraphics<?, ?, ?> workflowStep;

    /**
     * Obtained from enableCsvExport(), which creates the collector once per workflow step, so rows
     * added through addToExport and by the step end up in the same collector.
     */
    private final CsvResultsCollector csvResultsCollector;

    protected final Menu wfsData = new Menu("Workflow step data");
    protected final MenuItem chartExport = new MenuItem("Chart data ...");
    protected final MenuItem buildingWfs = new MenuItem("per building ...");
    protected final MenuItem surfaceWfs = new MenuItem("per surface ...");

    private TabChartsController chartController;

    private TabMapController mapController;

    /**
     * Null while neither tab controller is visible.
     */
    protected final ObjectProperty<TabController<?>> openedController = new SimpleObjectProperty<>();
    /**
     * Only read when openedController changes, so preventDataExport() takes effect at the next tab
     * or visibility change.
     */
    private boolean isExportData = true;

    public VisualizationPanelController(final WorkflowStepWithWeldaNorGraphics<?, ?, ?> wfs) {
        wfsData.getItems().add(buildingWfs);
        wfsData.getItems().add(surfaceWfs);
        workflowStep = wfs;
        csvResultsCollector = workflowStep.enableCsvExport();
    }

    private Optional<TabController<?>> opened() {
        return openedController.get() == null ? Optional.empty() : Optional.of(openedController.get());
    }

    public void setControllers(final TabChartsController controller1, final TabMapController controller2) {

        mapController = controller2;
        chartController = controller1;
        // Listen for change of visibility of a tab
        openedController.bind(Bindings.createObjectBinding(this::getOpened, mapController.visibleProperty(), chartController.visibleProperty()));
    }

    public void initialize(final URL location, final ResourceBundle resources) {
        exportPngButton.onActionProperty()
                .bind(Bindings.createObjectBinding(() -> event -> opened()
                        .ifPresent(op -> op.exportPNG(workflowStep.getLocation())), openedController));

        chartExport.setOnAction(event -> chartController.exportCSV());

        // Depending onto which controller is opened, Add menu item
        openedController.addListener((observable, oldValue, newValue) -> {
            // The menu stays empty until openedController first changes, since it is only filled
            // here.
            exportCsvButton.getItems().clear();
            if (isExportData) {
                exportCsvButton.getItems().add(wfsData);
            }
            if (newValue == chartController) {
                exportCsvButton.getItems().add(chartExport);
            }
        });

        // Strips the suffix for file names: a label "XProcessor" gives "X". Each replace only
        // removes exact, case-sensitive matches.
        final String stepShortName = workflowStep.workflowStepLabel().replace("Processor", "").replace("Preprocessor", "");

        buildingWfs.onActionProperty()
                .bind(Bindings.createObjectBinding(() -> event -> csvResultsCollector.exportBuildings(
                        workflowStep.getLocation().resolve(stepShortName + "_" + csvResultsCollector.getCityName() + "_buildings.csv").toFile()),
                        openedController));
        surfaceWfs.onActionProperty()
                .bind(Bindings.createObjectBinding(() -> event -> csvResultsCollector.exportSurfaces(
                        workflowStep.getLocation().resolve(stepShortName + "_" + csvResultsCollector.getCityName() + "_surfaces.csv").toFile()),
                        openedController));
    }

    private TabController<?> getOpened() {
        // The charts controller wins if both are visible. Both are bound to their own tab being
        // selected, so normally at most one is.
        return chartController.visibleProperty().get() ? chartController : mapController.visibleProperty().get() ? mapController : null;
    }

    public void addToExport(final Object o) {
        csvResultsCollector.add(o);
    }

    public void preventDataExport() {
        isExportData = false;
    }

    public void preventSurfaceExport() {
        // Removes the item permanently. If both items are removed, the submenu is still added but
        // is empty.
        wfsData.getItems().remove(surfaceWfs);
    }

    public void preventBuildingExport() {
        wfsData.getItems().remove(buildingWfs);
    }

}
