/*
 * Draws numeric x/y pairs as one line chart with point symbols and animation turned off, and
 * labels the y axis as the measure with its unit in brackets. resetGraphics puts in a new series
 * named after the title. run then appends every pair held in the inherited data list to that
 * series, so resetGraphics has to have run first. exportCSV writes the first series as two columns
 * named after the axis labels.
 */
package eu.weldanor.graphics.charts;

import de.pelvera.stuttgart.weldanor2.utils.CSVExport;

import java.nio.file.Path;
import java.util.function.Supplier;

import javafx.scene.chart.Axis;
import javafx.scene.chart.LineChart;
import javafx.scene.chart.NumberAxis;
import javafx.scene.chart.XYChart;

public class GraphicLineChart extends Graphic<Number> {

    protected LineChart<Number, Number> chart;
    protected Axis<Number> xAxis;
    protected Axis<Number> yAxis;
    protected XYChart.Series<Number, Number> lineValues;
    protected final CSVExport<XYChart.Data<Number, Number>> exporter = new CSVExport<>();

    public GraphicLineChart(int placesShown, Supplier<Path> wfsLocationGetter, String title, String labelX, String measure,
                            String unit) {
        super(placesShown, wfsLocationGetter);
        setTitle(title);

        // Create axes
        xAxis = new NumberAxis();
        yAxis = new NumberAxis();
        xAxis.setLabel(labelX);
        // With measure "Load" and unit "kW" the label reads "Load [kW]", and the same text heads
        // the second CSV column.
        final String yLabel = String.format("%s [%s]", measure, unit);
        yAxis.setLabel(yLabel);

        // Configure the chart
        chart = new LineChart<>(xAxis, yAxis);
        chart.setCreateSymbols(false);
        chart.setAnimated(false);
        rootPane.getChildren().add(chart);

        exporter.dataList.add(new CSVExport.CSVData<>(labelX, XYChart.Data::getXValue));
        exporter.dataList.add(new CSVExport.CSVData<>(yLabel, XYChart.Data::getYValue));
    }

    @Override
    public void run() {
        dataList.forEach(xy -> {
            final Number x = xy.getKey();
            final Double y = xy.getValue();
            lineValues.getData().add(new XYChart.Data<>(x, y));
        });
    }

    @Override
    protected void resetGraphics() {
        chart.getData().clear();
        // A new series object is created rather than the old one cleared, and it is added back so
        // the chart holds one series for exportCSV to read.
        lineValues = new XYChart.Series<>();
        lineValues.setName(title); // Series name equals Graphic title
        chart.getData().add(lineValues);
    }

    @Override
    public void formatBars() {
        // A line chart has no bars to format.
    }

    @Override
    public void exportCSV() {
        exporter.write(chart.getData().get(0).getData(), pathToNode.get(), title);
    }
}
