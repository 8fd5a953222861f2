/*
 * Turns each input CityGML file into a WeldaNorModel and shows, in a bar chart, how many building
 * parts with geometry fall on each level of detail. stream maps the files lazily through
 * CityGMLParser. The parser gets the schema-validation flag, LoD range, part handling and
 * tolerance held in the fields, which the getters and setters expose for configuration. After FXML
 * injection, initialize ties the fixed data list and a small axis view model to the injected
 * chart. displayResults then overwrites the bar heights for a model, and resetResults zeroes them
 * and puts the y axis back on a fixed 0–100 scale.
 */
package eu.weldanor.citygml.steps;

import de.pelvera.stuttgart.weldanor2.datastructure.Geometry;
import de.pelvera.stuttgart.weldanor2.datastructure.LOD;
import de.pelvera.stuttgart.weldanor2.datastructure.WeldaNorBuilding;
import de.pelvera.stuttgart.weldanor2.datastructure.WeldaNorBuildingPart;
import de.pelvera.stuttgart.weldanor2.datastructure.WeldaNorModel;
import de.pelvera.stuttgart.weldanor2.parsers.BuildingPartHandling;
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

public class ImportCityGml extends WorkflowStep<File,WeldaNorModel,Void> {

    /**
     * Tolerance passed unchanged to the parser with every file.
     */
    private static final double EPSILON = 0.0001;
    /**
     * Number of chart bars and size of the count array; a part whose level is above this is not
     * counted.
     */
    private static final int MAX_CONSIDERED_LOD = 2;
    private static final Logger logger = LoggerFactory.getLogger(ImportCityGml.class);
    /**
     * Lets the parser report progress while reading a file by forwarding straight to this step's
     * setProgress.
     */
    private final ProgressListener progressListener = this::setProgress;
    /**
     * Holds exactly one entry per counted level, created in the constructor; later methods only
     * change their y values, so the bars keep their order.
     */
    private final ObservableList<XYChart.Data<String,Number>> data = FXCollections.observableArrayList();
    private final YAxisViewModel yAxisViewModel = new YAxisViewModel();
    private boolean validateAgainstXMLSchema = false;
    private LOD minimalLod = LOD.LOD_0;
    private LOD maximalLod = LOD.LOD_2;
    private BuildingPartHandling partHandling = BuildingPartHandling.BUILDING_PART_AS_BUILDINGS;
    @FXML
    private BarChart<String, Number> lodsDistribution;

    public ImportCityGml() {
        // initialize Data with placeholders so the order of the LoDs is constant
        for (int lod = 1; lod <= MAX_CONSIDERED_LOD; lod++) {
            // This creates entries "LoD 1" and "LoD 2" at indices 0 and 1, which is why
            // displayResults maps a level to index level minus 1.
            data.add(new XYChart.Data<>("LoD " + lod, 0));
        }
    }

    @Override
    @SuppressWarnings("Convert2MethodRef")
    protected Stream<WeldaNorModel> stream(Stream<File> inputFiles) throws Exception {
        // The mapping is lazy, so a file is parsed only when the downstream stream pulls it, and
        // each file yields exactly one model or aborts the stream.
        return inputFiles.map( file -> {
            // Progress is set to -1 before parsing, updated by the parser through
            // progressListener, and set to 1 after a successful parse.
            setProgress(-1.f);
            try {
                final WeldaNorModel model = CityGMLParser.parse(file, progressListener, validateAgainstXMLSchema,
                        minimalLod, maximalLod, EPSILON, partHandling);
                setProgress(1.f);
                return model;
            } catch (Exception ex) {
                // The failure is logged with the file and cause, then rethrown unchecked because
                // the lambda cannot throw a checked exception; this ends the stream for the
                // remaining files.
                logger.error("The CityGML file {} couldn't be imported.", file, ex);
                throw new RuntimeWorkflowException(ex);
            }
        } );
    }
    
    @SuppressWarnings("unused")
    public boolean isValidateAgainstXMLSchema() {
        return validateAgainstXMLSchema;
    }
    
    @SuppressWarnings("unused")
    public void setValidateAgainstXMLSchema(boolean validateAgainstXMLSchema) {
        this.validateAgainstXMLSchema = validateAgainstXMLSchema;
    }


    private final XYChart.Series<String,Number> lodSeries = new XYChart.Series<>();

    @FXML
    public void initialize() {
        lodSeries.setName("Level of Details");
        lodSeries.setData(data);
        lodsDistribution.getData().add(lodSeries);
        yAxisViewModel.bind((NumberAxis) lodsDistribution.getYAxis());
        // The axis starts on a fixed 0–100 scale with ticks of 10 until results arrive.
        yAxisViewModel.resetUI();
    }

    @Override
    protected void displayResults(WeldaNorModel item) {
        // Counts per level; index 0 is LoD 1.
        int[] distr = new int[MAX_CONSIDERED_LOD];
        for (WeldaNorBuilding building : item.getWeldaNorBuildings()) {
            for (WeldaNorBuildingPart bp: building.getWeldaNorBuildingParts()) {
                Geometry geom = bp.getGeometry();
                 if (geom != null) {
                    // Worked: level 1 gives index 0 ("LoD 1"); level 2 gives index 1 ("LoD 2");
                    // level 3 gives index 2, which fails the check below and is not counted; level
                    // 0 gives -1.
                    int lodIdx = geom.getLod().getLevel() - 1;
                    if (lodIdx < 0) {
                        break;        // a part below LoD 1 ends the count for this building
                    }
                    if (lodIdx < MAX_CONSIDERED_LOD) {
                        distr[lodIdx]++;
                    }
                }
            }
        }

        // Autoranging is switched on so the axis fits the new counts rather than the fixed bound
        // of 100.
        yAxisViewModel.yAxisAutoRanging.set(true);
        for (int lodIdx = 0; lodIdx < MAX_CONSIDERED_LOD; lodIdx++) {
            // Values are replaced, not added to, so a later model shows only its own counts.
            data.get(lodIdx).setYValue(distr[lodIdx]);
        }
    }

    @Override
    public void resetResults() {
        // Restores the fixed axis scale; the placeholder entries stay and only their values are
        // zeroed.
        yAxisViewModel.resetUI();
        for (int lodIdx = 0; lodIdx < MAX_CONSIDERED_LOD; lodIdx++) {
            data.get(lodIdx).setYValue(0);
        }

    }


    @Override
    public String getUnitsCountTitle() {
        return "Files:";
    }

    @SuppressWarnings("unused")
    public LOD getMaximalLod() {
        return maximalLod;
    }

    @SuppressWarnings("unused")
    public void setMaximalLod(LOD maximalLod) {
        this.maximalLod = maximalLod;
    }

    @SuppressWarnings("unused")
    public LOD getMinimalLod() {
        return minimalLod;
    }

    @SuppressWarnings("unused")
    public void setMinimalLod(LOD minimalLod) {
        this.minimalLod = minimalLod;
    }

    @SuppressWarnings("unused")
    public BuildingPartHandling getPartHandling() {
        return partHandling;
    }

    @SuppressWarnings("unused")
    public void setPartHandling(BuildingPartHandling partHandling) {
        this.partHandling = partHandling;
    }

    /**
     * Holds the y-axis settings as properties, so that switching between the fixed scale and
     * autoranging changes the chart only through bindings.
     */
    private static class YAxisViewModel {
        private final SimpleBooleanProperty yAxisAutoRanging = new SimpleBooleanProperty();
        private final SimpleIntegerProperty yAxisUpperBound = new SimpleIntegerProperty();
        private final SimpleIntegerProperty yAxisTickUnit = new SimpleIntegerProperty();
        private final SimpleBooleanProperty yAxisMinorTickVisible = new SimpleBooleanProperty();

        private void bind(NumberAxis yAxis) {
            yAxis.autoRangingProperty().bind(yAxisAutoRanging);
            // Autoranging is bound one way, so it can only be switched through this property.
            // Bound, tick unit and minor ticks are bidirectional, so the values the axis sets
            // while autoranging show up here and resetUI can overwrite them.
            yAxis.upperBoundProperty().bindBidirectional(yAxisUpperBound);
            yAxis.tickUnitProperty().bindBidirectional(yAxisTickUnit);
            yAxis.minorTickVisibleProperty().bindBidirectional(yAxisMinorTickVisible);
        }

        private void resetUI() {
            yAxisAutoRanging.set(false);
            yAxisUpperBound.set(100);
            yAxisTickUnit.set(10);
            yAxisMinorTickVisible.set(false);
        }
    }
}
