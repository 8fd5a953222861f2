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

/**
 * To display results, extend this class. During the workflow progression the data to be displayed should be added to
 * the Map and Graphic instances.
 */
public abstract class WorkflowStepWithWeldaNorGraphics<X, Y, S> extends WorkflowStep<X, Y, S> {
    protected Graphics graphics;

    /**
     * Null until enableCsvExport is called, and while null, processed units are not collected.
     * Volatile so threads calling displayResults see the instance once it is created.
     */
    private volatile CsvResultsCollector csvResultsCollector;

    protected void initGraphicsUI() {
        // Only checked when assertions are enabled.
        assert graphics != null;

        graphics.initUI();
    }

    protected void resetResults() {
        if (csvResultsCollector != null) {
            csvResultsCollector.reset();
        }

        if (graphics != null) {
            graphics.resetResults();
        }
    }

    /**
     * Synchronized so concurrent callers get one instance. The actions are read from
     * buildingResults and surfaceResults once, at creation.
     */
    public synchronized CsvResultsCollector enableCsvExport() {
        if (csvResultsCollector == null) {
            csvResultsCollector = new CsvResultsCollector(buildingResults(), surfaceResults());
        }
        return csvResultsCollector;
    }

    protected <T> void add(final Graphic<T> graph, final T t) {
        // A null second value means no area is given.
        graph.addData(new Pair<>(t, null));
    }

    protected <T> void add(final Graphic<T> graph, final T t, final double area) {
        graph.addData(new Pair<>(t, area));
    }

    /**
     * The Graphics instance is reused, but each call builds a new root and loads the FXML again.
     */
    public Optional<Region> createOutputGui(final BooleanProperty visibility) {
        if (graphics == null) {
            graphics = new Graphics(this);
        }
        final AnchorPane root = new AnchorPane();
        graphics.setRoot(root);
        initGraphicsUI();
        graphics.visibleProperty().bind(visibility);
        return Optional.of(root);
    }

    protected void displayResults(final Y unitProcessed) {
        // Collection runs even when no graphics exist, so CSV export does not depend on the GUI.
        if (csvResultsCollector != null) {
            csvResultsCollector.add(unitProcessed);
        }

        if (graphics != null) {
            if (graphics.isFirstRun()) {
                graphics.setFirstRun(false);
            }

            if (unitProcessed instanceof WeldaNorModel) {
                graphics.getMapController().setModelName(((WeldaNorModel) unitProcessed).getCityName());
            }

            display(unitProcessed);

            // Redrawing during processing happens only in live mode while visible. The map is
            // refreshed only for whole models.
            if (graphics.getGraphicController().isLive() && graphics.isVisible()) {
                graphics.refresh();

                if (unitProcessed instanceof WeldaNorModel) {
                    graphics.getMapController().refresh();
                }
            }
        }
    }

    /**
     * Display results that may be subsequently output to one or more files. This can be used by the
     * {@link eu.weldanor.graphics.charts.Graphic}.
     *
     * @param unitProcessed
     */
    protected abstract void display(final Y unitProcessed);

    /**
     * Lists all data required for export to a CSV file per building zone and how to extract them.
     * <p>
     * This exports data for buildings into the file '&lt;StepName&gt;_&lt;CityName&gt;_buildings.csv' in the
     * location of the workflow step. See {@link #surfaceResults()} for the surface export.
     */
    public List<CSVData<Zone>> buildingResults() {
        // An empty list by default, so no building rows are collected unless a subclass overrides
        // this.
        return Collections.emptyList();
    }

    /**
     * Lists all data required for export to a CSV file per surface and how to extract them.
     * <p>
     * This exports data for surfaces into the file '&lt;StepName&gt;_&lt;CityName&gt;_surfaces.csv' in the
     * location of the workflow step, including the respective building's ID. See {@link #buildingResults()} for the
     * building export.
     */
    public List<CSVData<Surface>> surfaceResults() {
        // An empty list by default, so no surface rows are collected unless a subclass overrides
        // this.
        return Collections.emptyList();
    }

    protected Label createLabelWithTooltip(final String resourceName) {
        final Label label = new Label(WorkflowUtils.Resource.LABEL.lookup(getClass(), resourceName));
        label.setTooltip(new Tooltip(WorkflowUtils.Resource.completeDescription(getClass(), resourceName)));
        return label;
    }

    protected GridPane createParametersGrid() {
        final GridPane gridPane = new GridPane();
        gridPane.setHgap(8);
        gridPane.setVgap(8);
        gridPane.setPadding(new Insets(12));

        // adding generic sizing for pretty display
        final ColumnConstraints labelsConstraints = new ColumnConstraints();
        labelsConstraints.setMinWidth(60);
        labelsConstraints.setMaxWidth(150);
        final ColumnConstraints valuesConstraints = new ColumnConstraints();
        valuesConstraints.setMinWidth(100);
        gridPane.getColumnConstraints().addAll(labelsConstraints, valuesConstraints);

        return gridPane;
    }

    public void higherWorkflowFinishedProcessing() {
        final Object currentItem = higherWorkflowCurrentItem();
        if (currentItem instanceof WeldaNorModel && graphics != null) {
            final WeldaNorModel model = (WeldaNorModel) currentItem;
            graphics.getMapController().setModelName(model.getCityName());
        }
        // display higher-workflow's result when it finished processing any city
        if (graphics != null && graphics.getMapController().visibleProperty().get()) {
            graphics.getMapController().refresh();
        }
    }
}
