/*
 * Controls a visualization panel that exports a PNG of whichever tab, charts or map, is visible.
 * It also exports CSV tables of per-building and per-surface values computed by the workflow
 * step's column functions. setControllers binds openedController to the two tabs' visibility. The
 * listener installed in initialize rebuilds the CSV menu each time that value changes. addToExport
 * walks model, buildings, parts and zones, appending one row per zone and one per surface. The
 * menu actions write those rows out, and resetData empties them.
 */
package eu.weldanor.graphics;

import de.pelvera.stuttgart.weldanor2.datastructure.WeldaNorBuilding;
import de.pelvera.stuttgart.weldanor2.datastructure.WeldaNorBuildingPart;
import de.pelvera.stuttgart.weldanor2.datastructure.WeldaNorModel;
import de.pelvera.stuttgart.weldanor2.datastructure.Surface;
import de.pelvera.stuttgart.weldanor2.datastructure.Zone;
import de.pelvera.stuttgart.weldanor2.utility.Utils;
import de.pelvera.stuttgart.weldanor2.utils.CSVExport;

import eu.weldanor.graphics.charts.TabChartsController;
import eu.weldanor.graphics.maps.TabMapController;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;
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

public class VisualizationPanelController implements Initializable {

    private static final String BUILDING_ID = "Building ID";

    private static final String WELDANOR_EXPORT_CSV = " WeldaNor export.csv";

    private static final String ERROR = "Error";

    @FXML
    protected MenuButton exportCsvButton;

    @FXML
    private Button exportPngButton;

    // Commun to all controllers.
    private final WorkflowStepWithWeldaNorGraphics<?, ?, ?> workflowStep;

    // WfsData

    protected final Menu wfsData = new Menu("Workflow step data");

    protected final MenuItem chartExport = new MenuItem("Chart data ...");

    protected final MenuItem buildingWfs = new MenuItem("per building ...");

    protected final MenuItem surfaceWfs = new MenuItem("per surface ...");

    // Controllers

    private TabChartsController chartController;

    private TabMapController mapController;

    protected final ObjectProperty<TabController<?>> openedController =
            new SimpleObjectProperty<>();

    // Export configuration

    private boolean isExportData = true;

    protected List<List<Object>> receivedBuildingData = new ArrayList<>();

    private List<List<Object>> receivedSurfaceData = new ArrayList<>();

    private List<CSVExport.CSVData<Zone>> buildingActions = new ArrayList<>();

    private List<CSVExport.CSVData<Surface>> surfaceActions = new ArrayList<>();

    // Constructor

    public VisualizationPanelController(final WorkflowStepWithWeldaNorGraphics<?, ?, ?> wfs) {
        wfsData.getItems().add(buildingWfs);
        wfsData.getItems().add(surfaceWfs);

        workflowStep = wfs;

        // Column definitions are fetched once here, so later overrides in the step are not picked
        // up.
        buildingActions = workflowStep.buildingResults();
        surfaceActions = workflowStep.surfaceResults();
    }

    // Methods

    private Optional<TabController<?>> opened() {
        // Empty when neither tab is visible, which makes the PNG action do nothing.
        return openedController.get() == null ? Optional.empty() : Optional.of(openedController.get());
    }

    /**
     * The binding recomputes getOpened whenever either tab's visibility changes.
     */
    public void setControllers(final TabChartsController controller1, final TabMapController controller2) {
        mapController = controller2;
        chartController = controller1;

        // currentController
        openedController.bind(Bindings.createObjectBinding(this::getOpened,
                mapController.visibleProperty(),
                chartController.visibleProperty()));
    }

    /**
     * Action handlers are created as bindings on openedController, so they are rebuilt when the
     * open tab changes; the PNG handler looks up the open tab only when clicked.
     */
    public void initialize(final URL location, final ResourceBundle resources) {
        // Export PNG

        exportPngButton.onActionProperty().bind(
                Bindings.createObjectBinding(() -> e ->
                                opened().ifPresent(op -> op.exportPNG(workflowStep.getLocation())),
                        openedController));

        // Export CSV

        // Chart data
        chartExport.setOnAction(e -> chartController.exportCSV());

        // The menu is cleared and refilled on every change: the workflow-step submenu unless
        // preventDataExport was called, plus chart data only while the chart tab is open.
        openedController.addListener((observable, oldValue, newValue) -> {
            exportCsvButton.getItems().clear();

            if (isExportData)
                exportCsvButton.getItems().add(wfsData);

            if (newValue == chartController) {
                exportCsvButton.getItems().add(chartExport);
            }
        });

        // Workflow step data

        // Building
        buildingWfs.onActionProperty().bind(
                Bindings.createObjectBinding(() -> e -> {
                    // The header is the column labels with "Building ID" in front, matching zone
                    // rows that start with an id; labels [A, B] give [Building ID, A, B].
                    List<String> categories = Utils.listString(buildingActions, a -> a.label);
                    categories.add(0, BUILDING_ID);
                    // Writes to "Building export <step name> WeldaNor export.csv" in the step's
                    // location; the constant supplies the leading space.
                    CSVExport.export(categories, receivedBuildingData, workflowStep.getLocation().resolve("Building export " + workflowStep.getName() + WELDANOR_EXPORT_CSV).toFile());
                },
                        openedController));

        // Surface
        surfaceWfs.onActionProperty().bind(
                Bindings.createObjectBinding(() -> e -> {
                    List<String> categories = Utils.listString(surfaceActions, a -> a.label);
                    categories.add(0, BUILDING_ID);
                    // Two inserts at index 0 give [Surface ID, Building ID, labels...], the same
                    // order in which surface rows are built.
                    categories.add(0, "Surface ID");
                    CSVExport.export(categories, receivedSurfaceData, workflowStep.getLocation().resolve("Surface export " + workflowStep.getName() + WELDANOR_EXPORT_CSV).toFile());
                },
                        openedController));
    }

    /**
     * Recurses from model to buildings, parts and zones; only zones produce rows, and objects of
     * any other type are ignored.
     */
    public void addToExport(final Object o) {
        if (o instanceof WeldaNorModel) {
            for (final WeldaNorBuilding building : ((WeldaNorModel) o).getWeldaNorBuildings()) {
                addToExport(building);
            }
        } else if (o instanceof WeldaNorBuilding) {
            for (final WeldaNorBuildingPart part : ((WeldaNorBuilding) o).getWeldaNorBuildingParts()) {
                addToExport(part);
            }
        } else if (o instanceof WeldaNorBuildingPart) {
            for (final Zone z : ((WeldaNorBuildingPart) o).getZones()) {
                addToExport(z);
            }
        } else if (o instanceof Zone) {
            final Zone zone = (Zone) o;

            final List<Object> list = new ArrayList<>();
            // The first cell is the gml id of the zone's getPartOf() owner, which fills the
            // "Building ID" column.
            list.add(zone.getPartOf().getGmlId());
            receivedBuildingData.add(list);

            for (final CSVExport.CSVData<Zone> data : buildingActions) {
                Object r = null;

                try {
                    r = data.function.apply(zone);
                } catch (final Exception e) {
                    // A failing column fills its cell with "Error" instead of aborting, so each
                    // row keeps the header's column count.
                    r = ERROR;
                }

                list.add(r);
            }

            for (final Surface surface : zone.getSurfaces()) {
                final List<Object> listS = new ArrayList<>();
                // Surface rows start with the surface's unit id, then the owner's gml id, before
                // the surface column values.
                listS.add(Utils.getBoundarySurfaceUnitId(surface));
                listS.add(zone.getPartOf().getGmlId());
                receivedSurfaceData.add(listS);

                for (final CSVExport.CSVData<Surface> data : surfaceActions) {
                    Object rs = null;

                    try {
                        rs = data.function.apply(surface);
                    } catch (final Exception e) {
                        e.printStackTrace();
                        rs = ERROR;
                    }

                    listS.add(rs);
                }
            }
        }
    }

    private TabController<?> getOpened() {
        // The chart tab takes precedence when both tabs report visible; null when neither does.
        return chartController.visibleProperty().get() ? chartController :
                mapController.visibleProperty().get() ? mapController :
                        null;
    }

    public void preventDataExport() {
        // Read only by the openedController listener, so the change shows the next time the open
        // tab changes.
        isExportData = false;
    }

    public void preventSurfaceExport() {
        // Removes only the menu entry; the handler bound in initialize stays in place.
        wfsData.getItems().remove(surfaceWfs);
    }

    public void preventBuildingExport() {
        wfsData.getItems().remove(buildingWfs);
    }

    /**
     * Without this call, rows from earlier runs stay in the lists and are exported again with new
     * ones.
     */
    public void resetData() {
        receivedBuildingData.clear();
        receivedSurfaceData.clear();
    }
}
