/*
 * Turns each input CityGML file into a WeldaNorModel through CityGMLParser and charts how many
 * building parts have geometry at LoD 1 and LoD 2. stream maps files lazily, parsing each with the
 * current schema-validation flag and LoD range, and wraps failures in RuntimeWorkflowException.
 * The chart's Data entries are created once in the constructor; afterwards only their Y values
 * change. initialize attaches them to the injected bar chart and binds the y axis to
 * YAxisViewModel. displayResults then shows counts with auto-ranging, and resetResults restores
 * zero counts and a fixed axis.
 */
package eu.weldanor.citygml.steps;

import de.pelvera.stuttgart.weldanor2.datastructure.Geometry;
import de.pelvera.stuttgart.weldanor2.datastructure.LOD;
import de.pelvera.stuttgart.weldanor2.datastructure.WeldaNorBuilding;
import de.pelvera.stuttgart.weldanor2.datastructure.WeldaNorBuildingPart;
import de.pelvera.stuttgart.weldanor2.datastructure.WeldaNorModel;
import de.pelvera.stuttgart.weldanor2.parsers.CityGMLParser;
import de.pelvera.stuttgart.weldanor2.parsers.ProgressListener;
import de.brideza.hierarchicworkflow.RuntimeWorkflowException;
import de.brideza.hierarchicworkflow.WorkflowStep;

import java.io.File;
import java.util.stream.Stream;

import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.scene.chart.BarChart;
import javafx.scene.chart.NumberAxis;
import javafx.scene.chart.XYChart;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ImportCityGml extends WorkflowStep<File, WeldaNorModel, Void> {

    /**
     * Passed unchanged to CityGMLParser.parse as its last argument.
     */
    private static final double EPSILON = 0.0001;

    /**
     * Sets both the number of bars and the length of the count array in displayResults.
     */
    private static final int MAX_CONSIDERED_LOD = 2;

    private static final Logger logger = LoggerFactory.getLogger(ImportCityGml.class);

    /**
     * Forwards the parser's progress reports to this step's own setProgress.
     */
    private final ProgressListener progressListener = ImportCityGml.this::setProgress;

    /**
     * Lods in data from 1 to maxLod, rather than from 0 to maxLod - 1.
     */
    private final ObservableList<XYChart.Data<String, Number>> data = FXCollections.observableArrayList();

    private final YAxisViewModel yAxisViewModel = new YAxisViewModel();

    private boolean validateAgainstXMLSchema = false;

    private LOD minimalLod = LOD.LOD_0;

    private LOD maximalLod = LOD.LOD_2;

    @FXML
    private BarChart<String, Number> lodsDistribution;

    public ImportCityGml() {
        // Creates the bars "LoD 1" and "LoD 2" with count 0, so entry k stands for LoD k+1.
        for (int lod = 1; lod <= MAX_CONSIDERED_LOD; lod++) {
            data.add(new XYChart.Data<>("LoD " + lod, 0));
        }
    }

    protected Stream<WeldaNorModel> stream(final Stream<File> inputFiles) throws Exception {
        return inputFiles.map((File file) -> {
            // Progress stays indeterminate while a file is parsed and is set to 1 once the model
            // is returned.
            setProgress(-1); // Indeterminate progress bar.

            try {
                final WeldaNorModel model = CityGMLParser.parse(file, progressListener, validateAgainstXMLSchema,
                        minimalLod, maximalLod, EPSILON);
                setProgress(1);
                return model;
            } catch (final Exception ex) {
                logger.error("The CityGML file {} couldn't be imported.", file, ex);
                // Rethrown unchecked because a lambda passed to map cannot throw a checked
                // exception; the file is logged first so the failing input is known.
                throw new RuntimeWorkflowException(ex);
            }
        });
    }

    public boolean isValidateAgainstXMLSchema() {
        return validateAgainstXMLSchema;
    }

    public void setValidateAgainstXMLSchema(final boolean validateAgainstXMLSchema) {
        this.validateAgainstXMLSchema = validateAgainstXMLSchema;
    }

    private final XYChart.Series<String, Number> lodSeries = new XYChart.Series<>();

    /**
     * Must run after FXML has injected lodsDistribution, since it adds the series to that chart.
     */
    public void initialize() {
        lodSeries.setName("Level of Details");
        lodSeries.setData(data);

        lodsDistribution.getData().add(lodSeries);

        // The cast requires a numeric y axis; after binding, the view model's properties drive the
        // axis.
        yAxisViewModel.bind((NumberAxis) lodsDistribution.getYAxis());
        yAxisViewModel.resetUI();
    }

    @Override
    protected void displayResults(final WeldaNorModel item) {
        // Count LODs distribution.

        final int[] distr = new int[MAX_CONSIDERED_LOD];

        // Each part with geometry adds one to distr[level - 1]; for example, parts at LoD 1, 2 and
        // 2 give {1, 2}.
        for (final WeldaNorBuilding building : item.getWeldaNorBuildings()) {
            for (final WeldaNorBuildingPart bp : building.getWeldaNorBuildingParts()) {
                final Geometry geom = bp.getGeometry();
                if (geom != null) {
                    // Lods in data from 1 to maxLod, rather than from 0 to maxLod - 1.
                    final int lodIdx = geom.getLod().getLevel() - 1;
                    if (lodIdx < 0) {
                        // break leaves only the inner loop, so a LoD 0 part stops counting the
                        // remaining parts of that building, while later buildings are still
                        // counted.
                        break; // There aren't LOD values below.
                    }

                    distr[lodIdx]++;
                }
            }
        }

        // Auto-ranging is switched on through the view model because the axis property is bound
        // one way to it and cannot be set directly.
        yAxisViewModel.yAxisAutoRanging.set(true);

        for (int lodIdx = 0; lodIdx < MAX_CONSIDERED_LOD; lodIdx++) {
            // Counts replace the previous values rather than adding to them, so the chart shows
            // only the latest model.
            data.get(lodIdx).setYValue(distr[lodIdx]);
        }
    }

    public void resetResults() {
        // Restores the fixed axis (upper bound 100, ticks every 10) along with zero counts.
        yAxisViewModel.resetUI();

        for (int lodIdx = 0; lodIdx < MAX_CONSIDERED_LOD; lodIdx++) {
            data.get(lodIdx).setYValue(0);
        }
    }

    public String getUnitsCountTitle() {
        return "Files:";
    }

    public LOD getMaximalLod() {
        return maximalLod;
    }

    public void setMaximalLod(final LOD maximalLod) {
        this.maximalLod = maximalLod;
    }

    public LOD getMinimalLod() {
        return minimalLod;
    }

    public void setMinimalLod(final LOD minimalLod) {
        this.minimalLod = minimalLod;
    }

    // ViewModel

    private static class YAxisViewModel {
        // Y-Axis
        private final SimpleBooleanProperty yAxisAutoRanging = new SimpleBooleanProperty();

        /**
         * Bound bidirectionally, so a change made on the axis is also reflected here.
         */
        private final SimpleIntegerProperty yAxisUpperBound = new SimpleIntegerProperty();
        private final SimpleIntegerProperty yAxisTickUnit = new SimpleIntegerProperty();
        private final SimpleBooleanProperty yAxisMinorTickVisible = new SimpleBooleanProperty();

        private void bind(final NumberAxis yAxis) {
            // Y-Axis
            yAxis.autoRangingProperty().bind(yAxisAutoRanging);
            yAxis.upperBoundProperty().bindBidirectional(yAxisUpperBound);
            yAxis.tickUnitProperty().bindBidirectional(yAxisTickUnit);
            yAxis.minorTickVisibleProperty().bindBidirectional(yAxisMinorTickVisible);
        }

        /**
         * Turns auto-ranging off, so the set upper bound and tick unit take effect.
         */
        private void resetUI() {
            // Y-Axis
            yAxisAutoRanging.set(false);

            yAxisUpperBound.set(100);
            yAxisTickUnit.set(10);
            yAxisMinorTickVisible.set(false);
        }
    }
}
