/*
 * Drives the export controls of a panel holding a chart tab and a map tab. setControllers binds
 * openedController to whichever tab is visible, and initialize then makes the PNG button export
 * that tab and rebuilds the CSV menu whenever it changes. addToExport is fed one result at a time
 * and walks a model down to its zones, storing one row per zone and one per surface. The
 * per-building and per-surface menu items write those rows under headers built from the step's CSV
 * columns. resetData clears the rows between runs.
 */
package eu.weldanor.graphics;

import de.pelvera.stuttgart.weldanor2.datastructure.WeldaNorBuilding;
import de.pelvera.stuttgart.weldanor2.datastructure.WeldaNorBuildingPart;
import de.pelvera.stuttgart.weldanor2.datastructure.WeldaNorModel;
import de.pelvera.stuttgart.weldanor2.datastructure.Surface;
import de.pelvera.stuttgart.weldanor2.datastructure.Zone;
import de.pelvera.stuttgart.weldanor2.utility.Utils;
import de.pelvera.stuttgart.weldanor2.utils.CSVData;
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
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Button;
import javafx.scene.control.Menu;
import javafx.scene.control.MenuButton;
import javafx.scene.control.MenuItem;

public class VisualizationPanelController implements Initializable {

	private static final String BUILDING_ID = "Building ID";
	private static final String BUILDING_PARENT_ID = "Building Parent ID";
	private static final String WELDANOR_EXPORT_CSV = " WeldaNor export.csv";
	private static final String ERROR = "Error";

	@FXML
	protected MenuButton exportCsvButton;

	@FXML
	private Button exportPngButton;

	private final WorkflowStepWithWeldaNorGraphics<?, ?, ?> workflowStep;

	protected final Menu wfsData = new Menu("Workflow step data");
	protected final MenuItem chartExport = new MenuItem("Chart data ...");
	protected final MenuItem buildingWfs = new MenuItem("per building ...");
	protected final MenuItem surfaceWfs = new MenuItem("per surface ...");

	private TabChartsController chartController;
	private TabMapController mapController;

	/**
	 * Holds the visible tab, chart first, or null when neither is visible; it is bound only in
	 * setControllers, so it stays null until that call.
	 */
	protected final ObjectProperty<TabController<?>> openedController = new SimpleObjectProperty<>();

	private boolean isExportData = true;

	/**
	 * One row per included zone, in the order zones arrive; rows accumulate across addToExport
	 * calls until resetData.
	 */
	protected List<List<Object>> receivedBuildingData = new ArrayList<>();
	private List<List<Object>> receivedSurfaceData = new ArrayList<>();

	private List<CSVData<Zone>> buildingActions = new ArrayList<>();
	private List<CSVData<Surface>> surfaceActions = new ArrayList<>();

	public VisualizationPanelController(WorkflowStepWithWeldaNorGraphics<?, ?, ?> wfs) {
		wfsData.getItems().add(buildingWfs);
		wfsData.getItems().add(surfaceWfs);
		this.workflowStep = wfs;
		// The CSV column definitions are read once here, so the step's results lists must be
		// complete when the controller is built.
		buildingActions = workflowStep.buildingResults();
		surfaceActions = workflowStep.surfaceResults();
	}

	private Optional<TabController<?>> opened() {
		return openedController.get() == null ? Optional.empty() : Optional.of(openedController.get());
	}

	public void setControllers(TabChartsController controller1, TabMapController controller2) {
		this.mapController = controller2;
		this.chartController = controller1;

		// Recomputed whenever either tab's visibility changes; getOpened reads both controller
		// fields, which are assigned just above, before the binding can be evaluated.
		openedController.bind(Bindings.createObjectBinding(this::getOpened,
				mapController.visibleProperty(),
				chartController.visibleProperty()));

	}

	public void initialize(URL location, ResourceBundle resources) {
		exportPngButton.onActionProperty().bind(Bindings.createObjectBinding(
				() -> (EventHandler<ActionEvent>) e -> opened().ifPresent(op -> op.exportPNG(workflowStep.getLocation())),
				openedController));
		chartExport.setOnAction(e -> chartController.exportCSV());

		// Chart data export is only offered while the chart tab is shown
		openedController.addListener((ob, ol, ne) -> {
			// Rebuilt from scratch so items never pile up; the workflow data submenu appears only
			// if preventDataExport has not been called, and a later call takes effect at the next
			// change of tab.
			exportCsvButton.getItems().clear();
			if (isExportData) {
				exportCsvButton.getItems().add(wfsData);
			}
			if (ne == chartController) {
				exportCsvButton.getItems().add(chartExport);
			}
		});

		// Header is Building ID, then one label per building column, then Building Parent ID,
		// matching the zone rows: with columns A and B a row reads part ID, A value, B value,
		// parent ID.
		buildingWfs.onActionProperty().bind(Bindings.createObjectBinding(() -> e -> {
			List<String> categories = Utils.listString(buildingActions, a -> a.label);
			categories.add(0, BUILDING_ID);
			categories.add(BUILDING_PARENT_ID);

			CSVExport.export(categories, receivedBuildingData,
					workflowStep.getLocation().resolve("Building export " + workflowStep.getName() + WELDANOR_EXPORT_CSV)
							.toFile());
		}, openedController));
		surfaceWfs.onActionProperty().bind(Bindings.createObjectBinding(() -> e -> {
			List<String> categories = Utils.listString(surfaceActions, a -> a.label);
			categories.add(0, BUILDING_ID);
			// Inserted at index 0 after Building ID was, so the header starts Surface ID, Building
			// ID, matching the order of the surface rows.
			categories.add(0, "Surface ID");
			categories.add(BUILDING_PARENT_ID);

			CSVExport.export(categories, receivedSurfaceData,
					workflowStep.getLocation().resolve("Surface export " + workflowStep.getName() + WELDANOR_EXPORT_CSV)
							.toFile());
		}, openedController));
	}

	/**
	 * Recurses from model to buildings to parts to zones, skipping excluded parts and zones;
	 * objects of any other type are ignored. Each zone adds one building row and one surface row
	 * per surface of that zone.
	 */
	public void addToExport(Object o) {
		if (o instanceof WeldaNorModel) {
			for (WeldaNorBuilding building : ((WeldaNorModel) o).getWeldaNorBuildings()) {
				addToExport(building);
			}
		} else if (o instanceof WeldaNorBuilding) {
			for (WeldaNorBuildingPart part : ((WeldaNorBuilding) o).getWeldaNorBuildingParts()) {
				if (part.isExcluded()) {
					continue;
				}
				addToExport(part);
			}
		} else if (o instanceof WeldaNorBuildingPart) {
			for (Zone z : ((WeldaNorBuildingPart) o).getZones()) {
				if (z.isExcluded()) {
					continue;
				}
				addToExport(z);
			}
		} else if (o instanceof Zone) {
			Zone zone = (Zone) o;
			List<Object> zoneExportValues = new ArrayList<>();

			zoneExportValues.add(zone.getPartOf().getGmlId());

			// The row is added before it is filled; it is the same list object, so the values
			// appended below still end up in it.
			receivedBuildingData.add(zoneExportValues);

			for (CSVData<Zone> data : buildingActions) {
				Object r = null;
				try {
					r = data.function.apply(zone);
				} catch (Exception e) {
					// A failing column yields the string Error in its cell instead of aborting the
					// export, keeping the row as wide as the header.
					r = ERROR;
				}
				zoneExportValues.add(r);
			}

			// The owner of the zone's owner goes last, filling the Building Parent ID column.
			zoneExportValues.add(zone.getPartOf().getPartOf().getGmlId());

			for (Surface surface : zone.getSurfaces()) {
				List<Object> surfaceExportValues = new ArrayList<>();
				surfaceExportValues.add(Utils.getBoundarySurfaceUnitId(surface));
				surfaceExportValues.add(zone.getPartOf().getGmlId());
				receivedSurfaceData.add(surfaceExportValues);

				for (CSVData<Surface> data : surfaceActions) {
					Object rs = null;
					try {
						rs = data.function.apply(surface);
					} catch (Exception e) {
						e.printStackTrace();
						rs = ERROR;
					}
					surfaceExportValues.add(rs);
				}

				surfaceExportValues.add(zone.getPartOf().getPartOf().getGmlId());
			}
		}
	}

	private TabController<?> getOpened() {
		// Chart tab wins when both report visible; null when neither does, which leaves opened()
		// empty and makes the PNG button do nothing.
		return chartController.visibleProperty().get() ? chartController
				: mapController.visibleProperty().get() ? mapController : null;
	}

	public void preventDataExport() {
		isExportData = false;
	}

	public void preventSurfaceExport() {
		// Removes the item from the submenu for good; nothing in this class adds it back.
		wfsData.getItems().remove(surfaceWfs);
	}

	public void preventBuildingExport() {
		wfsData.getItems().remove(buildingWfs);
	}

	public void resetData() {
		receivedBuildingData.clear();
		receivedSurfaceData.clear();
	}

}
