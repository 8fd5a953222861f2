/*
 * Base for workflow steps that show results in a Graphics panel and offer CSV export.
 * createOutputGui lazily creates the Graphics, gives it a fresh root and initializes it.
 * displayResults passes each processed unit to the subclass's display. It refreshes the view only
 * when the graphics controller is live and the panel visible, and always hands the unit to the
 * export. Subclasses add CSV columns by overriding buildingResults and surfaceResults, which
 * default to empty lists. Display and reset do nothing until createOutputGui has created graphics.
 */
package eu.weldanor.graphics;

import de.pelvera.stuttgart.weldanor2.datastructure.WeldaNorModel;
import de.pelvera.stuttgart.weldanor2.datastructure.Surface;
import de.pelvera.stuttgart.weldanor2.datastructure.Zone;
import de.pelvera.stuttgart.weldanor2.utils.CSVExport;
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
        // Requires createOutputGui to have created graphics first.
        assert graphics != null;
        graphics.initUI();
    }

    protected void resetResults() {
        if (graphics != null) {
            graphics.resetResults();
        }
    }

    protected <T> void add(final Graphic<T> graph, final T t) {
        // The Pair's second element is null when no area is supplied; the overload below passes
        // one.
        graph.addData(new Pair<>(t, null));
    }

    protected <T> void add(final Graphic<T> graph, final T t, final double area) {
        graph.addData(new Pair<>(t, area));
    }

    public Optional<Region> createOutputGui(final BooleanProperty visibility) {
        if (graphics == null) {
            // Created once and reused; each call only swaps in a new AnchorPane root.
            graphics = new Graphics(this);
        }

        final AnchorPane root = new AnchorPane();
        graphics.setRoot(root);

        initGraphicsUI();
        // Bound to the caller's property, so isVisible in displayResults follows it.
        graphics.visibleProperty().bind(visibility);
        return Optional.of(root);
    }

    protected void displayResults(final Y unitProcessed) {
        if (graphics != null) {
            if (graphics.isFirstRun()) {
                graphics.setFirstRun(false);
            }

            if (unitProcessed instanceof WeldaNorModel) {
                final WeldaNorModel model = (WeldaNorModel) unitProcessed;
                // Models also carry a city name, which becomes the map's model name before
                // display.
                graphics.getMapController().setModelName(model.getCityName());
            }

            display(unitProcessed);

            // Refreshing is skipped when not live or hidden; the map refreshes only for whole
            // models.
            if (graphics.getGraphicController().isLive() && graphics.isVisible()) {
                graphics.refresh();
                if (unitProcessed instanceof WeldaNorModel) {
                    graphics.getMapController().refresh();
                }
            }

            // Runs for every unit, refreshed or not, so exports include all processed units.
            graphics.addToExport(unitProcessed);
        }
    }

    protected abstract void display(final Y unitProcessed);

    public List<CSVExport.CSVData<Zone>> buildingResults() {
        return Collections.emptyList();
    }

    public List<CSVExport.CSVData<Surface>> surfaceResults() {
        return Collections.emptyList();
    }

    /**
     * Utility method for quickly creating a label with a tooltip.
     */
    protected Label createLabelWithTooltip(final String resourceName) {
        // Label text and tooltip are both looked up by resourceName for this step's class.
        final Label label = new Label(WorkflowUtils.Resource.LABEL.lookup(this.getClass(), resourceName));
        label.setTooltip(new Tooltip(WorkflowUtils.Resource.completeDescription(this.getClass(), resourceName)));
        return label;
    }

    /**
     * Utility method for quickly building a grid of parameters.
     */
    protected GridPane createParametersGrid() {
        final GridPane gridPane = new GridPane();
        gridPane.setHgap(8);
        gridPane.setVgap(8);
        gridPane.setPadding(new Insets(12));

        // Two columns: labels between 60 and 150 wide, values at least 100.
        final ColumnConstraints labelsConstraints = new ColumnConstraints();
        labelsConstraints.setMinWidth(60);
        labelsConstraints.setMaxWidth(150);
        final ColumnConstraints valuesConstraints = new ColumnConstraints();
        valuesConstraints.setMinWidth(100);
        gridPane.getColumnConstraints().addAll(labelsConstraints, valuesConstraints);

        return gridPane;
    }

    /**
     * Once the enclosing workflow finishes, updates the map's model name and refreshes the map
     * only if it is visible.
     */
    public void higherWorkflowFinishedProcessing() {
        final Object object = higherWorkflowCurrentItem();
        if ((object instanceof WeldaNorModel) && graphics != null) {
            final WeldaNorModel model = (WeldaNorModel) object;
            graphics.getMapController().setModelName(model.getCityName());
        }
        if (graphics != null && graphics.getMapController().visibleProperty().get())
            graphics.getMapController().refresh();
    }
}
