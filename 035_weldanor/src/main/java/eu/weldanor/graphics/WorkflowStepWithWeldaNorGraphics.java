/*
 * Base for workflow steps that show their results as charts and a map through a shared Graphics
 * object. createOutputGui builds that object lazily and attaches it to a new root pane; until then
 * displayResults and resetResults do nothing. Each processed result goes to the subclass's
 * display, then to a refresh if the chart view is live and visible, and finally to the CSV export
 * rows.
 */
package eu.weldanor.graphics;

import de.pelvera.stuttgart.weldanor2.datastructure.WeldaNorModel;
import de.pelvera.stuttgart.weldanor2.datastructure.Surface;
import de.pelvera.stuttgart.weldanor2.datastructure.Zone;
import de.pelvera.stuttgart.weldanor2.utils.CSVData;
import de.brideza.hierarchicworkflow.WorkflowStep;
import de.brideza.hierarchicworkflow.WorkflowUtils;

import eu.weldanor.graphics.charts.Graphic;

import java.util.Collections;
import java.util.List;
import java.util.Optional;

import javafx.beans.property.BooleanProperty;
import javafx.geometry.Insets;
import javafx.scene.control.Label;
import javafx.scene.control.Tooltip;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.ColumnConstraints;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.Region;
import javafx.util.Pair;

public abstract class WorkflowStepWithWeldaNorGraphics<X, Y, S> extends WorkflowStep<X, Y, S> {

	protected Graphics graphics;

	protected void initGraphicsUI() {
		// Relies on createOutputGui having created graphics; the assert only fires when assertions
		// are enabled, otherwise a null graphics throws NullPointerException.
		assert graphics != null;
		graphics.initUI();
	}

	protected void resetResults() {
		if (graphics != null) {
			graphics.resetResults();
		}
	}

	protected <T> void add(Graphic<T> graph, T t) {
		// Adds the item with a null area; Graphic.addData drops the pair entirely when t is null.
		graph.addData(new Pair<T, Double>(t, null));
	}

	protected <T> void add(Graphic<T> graph, T t, double area) {
		graph.addData(new Pair<T, Double>(t, area));
	}

	@Override
	public Optional<Region> createOutputGui(BooleanProperty visibility) {
		// Kept across calls, so a second call reuses the same Graphics and only swaps in a new
		// root pane.
		if (graphics == null) {
			graphics = new Graphics(this);
		}

		AnchorPane root = new AnchorPane();
		graphics.setRoot(root);
		initGraphicsUI();

		// Replaces any earlier binding, so the graphics follows the visibility passed in the
		// latest call.
		graphics.visibleProperty().bind(visibility);

		return Optional.of(root);
	}

	@Override
	protected void displayResults(Y unitProcessed) {
		if (graphics != null) {
			if (graphics.isFirstRun()) {
				graphics.setFirstRun(false);
			}

			if (unitProcessed instanceof WeldaNorModel) {
				graphics.getMapController().setModelName(((WeldaNorModel) unitProcessed).getCityName());
			}

			display(unitProcessed);

			// Redraws only when live and visible; the extra map refresh is limited to whole-model
			// results.
			if (graphics.getGraphicController().isLive() && graphics.isVisible()) {
				graphics.refresh();
				if (unitProcessed instanceof WeldaNorModel) {
					graphics.getMapController().refresh();
				}
			}

			// Export rows are collected whether or not anything was redrawn.
			graphics.addToExport(unitProcessed);
		}
	}

	protected abstract void display(Y unitProcessed);

	/**
	 * Default is no columns; subclasses override to supply per-zone and per-surface CSV columns,
	 * which the export controller reads once when it is built.
	 */
	public List<CSVData<Zone>> buildingResults() {
		return Collections.emptyList();
	}

	public List<CSVData<Surface>> surfaceResults() {
		return Collections.emptyList();
	}

	protected Label createLabelWithTooltip(String resourceName) {
		Label label = new Label(WorkflowUtils.Resource.LABEL.lookup(getClass(), resourceName));
		label.setTooltip(new Tooltip(WorkflowUtils.Resource.completeDescription(getClass(), resourceName)));
		return label;
	}

	/**
	 * Two columns: labels between 60 and 150 pixels wide and values at least 100, with 8 pixel
	 * gaps and 12 pixel padding.
	 */
	protected GridPane createParametersGrid() {
		GridPane gridPane = new GridPane();
		gridPane.setHgap(8);
		gridPane.setVgap(8);
		gridPane.setPadding(new Insets(12, 12, 12, 12));
		ColumnConstraints labelsConstraints = new ColumnConstraints();
		labelsConstraints.setMinWidth(60);
		labelsConstraints.setMaxWidth(150);
		ColumnConstraints valuesConstraints = new ColumnConstraints();
		valuesConstraints.setMinWidth(100);
		gridPane.getColumnConstraints().addAll(labelsConstraints, valuesConstraints);
		return gridPane;
	}

	@Override
	public void higherWorkflowFinishedProcessing() {
		Object currentItem = higherWorkflowCurrentItem();
		if (currentItem instanceof WeldaNorModel) {
			if (graphics != null) {
				WeldaNorModel model = (WeldaNorModel) currentItem;
				graphics.getMapController().setModelName(model.getCityName());
			}
		}
		// Refreshes the map once the outer workflow finishes, if the map is visible, even when no
		// live refresh happened during processing.
		if (graphics != null && graphics.getMapController().visibleProperty().get()) {
			graphics.getMapController().refresh();
		}
	}

}
