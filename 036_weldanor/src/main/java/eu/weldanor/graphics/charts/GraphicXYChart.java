/*
 * Base for charts with a category x axis and a numeric y axis: it builds both axes, lets the
 * subclass create the chart in initChart, then adds the chart to the root pane. The y axis bounds
 * are offered as "y max" and "y min" number properties. Whenever either bound changes while
 * auto-ranging is off, the tick unit is recomputed from the range. formatBars puts a value label
 * on every data node of every series, and exportCSV writes the first series as category and amount
 * columns.
 */
package eu.weldanor.graphics.charts;

import de.pelvera.stuttgart.weldanor2.utils.CSVExport;
import de.pelvera.stuttgart.weldanor2.utils.InterfaceUtils;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.function.Supplier;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.DoubleProperty;
import javafx.beans.property.Property;
import javafx.beans.value.ChangeListener;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.chart.Axis;
import javafx.scene.chart.CategoryAxis;
import javafx.scene.chart.NumberAxis;
import javafx.scene.chart.ValueAxis;
import javafx.scene.chart.XYChart;
import javafx.scene.control.Label;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.paint.Color;
import javafx.util.Pair;

public abstract class GraphicXYChart<X> extends Graphic<X> {

    protected XYChart<String, Number> chart;
    protected DoubleProperty yMinProperty;
    protected DoubleProperty yMaxProperty;
    protected BooleanProperty autoYMaxProperty;
    protected BooleanProperty autoYMinProperty;
    protected List<Pair<X, Double>> tempList;
    protected Axis<String> xAxis;
    protected Axis<Number> yAxis;
    protected String xUnit;
    protected final NumberPropertyDetails yMax;
    protected final NumberPropertyDetails yMin;
    protected final CSVExport<XYChart.Data<String, Number>> exporter = new CSVExport<>();

    public GraphicXYChart(int placesShown, Supplier<Path> wfsLocationGetter) {
        super(placesShown, wfsLocationGetter);
        // Create axes
        xAxis = new CategoryAxis();
        yAxis = new NumberAxis();
        tempList = new ArrayList<>();

        // Configure the chart
        initChart();
        chart.setAnimated(false);
        chart.legendVisibleProperty().set(false);
        ((ValueAxis) (Object) chart.getYAxis()).setMinorTickVisible(false);

        // Used for "Range" control
        yMinProperty = ((ValueAxis) (Object) chart.getYAxis()).lowerBoundProperty();
        yMaxProperty = ((ValueAxis) (Object) chart.getYAxis()).upperBoundProperty();
        ((ValueAxis) (Object) chart.getYAxis()).autoRangingProperty();

        // Both entries use the same auto-ranging property of the y axis, paired with its upper or
        // lower bound.
        yMax = new NumberPropertyDetails("y max", (Property) yMaxProperty,
                                         ((ValueAxis) (Object) chart.getYAxis()).autoRangingProperty(), placesShown);
        yMin = new NumberPropertyDetails("y min", (Property) yMinProperty,
                                         ((ValueAxis) (Object) chart.getYAxis()).autoRangingProperty(), placesShown);
        numberPropertyList.add(yMax);
        numberPropertyList.add(yMin);

        // If range is changed set ticks accordingly
        ChangeListener<Number> listener = (observable, oldValue, newValue) -> {
            if (!((ValueAxis) (Object) chart.getYAxis()).isAutoRanging()) {
                // The tick unit is one power of ten below the rounded magnitude of the range: 0 to
                // 500 gives log10(500) ≈ 2.7, rounded to 3, so ticks every 100.
                double range = yMaxProperty.get() - yMinProperty.get();
                final int mag = (int) Math.round(Math.log10(range));
                ((NumberAxis) chart.getYAxis()).setTickUnit(Math.pow(10, mag - 1));
            }
        };

        yMinProperty.addListener(listener);
        yMaxProperty.addListener(listener);

        rootPane.getChildren().add(chart);

        // nameAndUnit puts "-" in the brackets when the unit is null, so a header can read
        // "Category [-]".
        exporter.dataList.add(new CSVExport.CSVData<>(nameAndUnit("Category", xUnit), x -> (String) x.getXValue()));
        exporter.dataList.add(new CSVExport.CSVData<>(nameAndUnit("Amount", unit), x -> (Number) x.getYValue()));
    }

    protected void setXUnit(String xUnit) {
        this.xUnit = xUnit;
    }

    protected String nameAndUnit(String name, String unit) {
        return String.format("%s [%s]", name, Objects.toString(unit, "-"));
    }

    @Override
    protected void resetGraphics() {

        // Series stay in the chart and only their points are emptied; the x axis is cast to
        // CategoryAxis, which the constructor created.
        chart.getData().forEach(series -> series.getData().clear());
        ((CategoryAxis) chart.getXAxis()).getCategories().clear();
    }

    protected abstract void initChart();

    @Override
    public void formatBars() {
        // For each bar: add label and settings
        chart.getData().stream().flatMap(s -> s.getData().stream()).forEach(data -> {

            // Clear the nodes' values
            ((Pane) data.getNode()).getChildren().clear();
            data.getNode().setId("bar");

            // The label shows String.valueOf of the y value, with no rounding applied.
            final Label l = new Label(String.valueOf(data.getYValue()));
            l.setOpacity(isShowValues() ? 1 : 0);

            final HBox h = new HBox(l);
            h.setAlignment(Pos.TOP_CENTER);
            HBox.setMargin(l, new Insets(7, 0, 0, 0));
            l.setTextFill(Color.BLACK);

            ((Pane) data.getNode()).getChildren().add(h);
            data.getNode().setOnMouseEntered(!isShowValues() ? e -> InterfaceUtils.transition(l.opacityProperty(), 0, 1, 20) : null);
            data.getNode().setOnMouseExited(!isShowValues() ? e -> InterfaceUtils.transition(l.opacityProperty(), 1, 0, 50) : null);
        });
    }

    @Override
    public void exportCSV() {
        // Only the first series is written; with no series in the chart, get(0) throws
        // IndexOutOfBoundsException.
        exporter.write(chart.getData().get(0).getData(), pathToNode.get(), title);
    }

    @Override
    public final void setTitle(String title) {
        super.setTitle(title);
        exporter.setFileName(getTitle());
        // Entry 1 is the amount column; its header becomes the title with the unit, for example
        // "Heat [kWh]", or "Heat [-]" when the unit is null.
        exporter.dataList.get(1).label = nameAndUnit(title, unit);
    }
}
