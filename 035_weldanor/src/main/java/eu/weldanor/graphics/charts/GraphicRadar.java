/*
 * Wraps a RadarChart, set up with radius 150, 60 categories, max length 50 and major tick 15,
 * under a 20 pt title label in rootPane. The category count, max length and major tick are exposed
 * as editable number properties. addData feeds each pair both to the base data list and to the
 * radar chart. Because autorefresh is off, the chart redraws only when run or formatBars calls
 * refresh. exportCSV writes the chart's exported points as range and value columns.
 */
package eu.weldanor.graphics.charts;

import de.pelvera.stuttgart.weldanor2.utils.CSVData;
import de.pelvera.stuttgart.weldanor2.utils.CSVExport;

import java.nio.file.Path;
import java.util.function.Supplier;

import javafx.beans.property.DoubleProperty;
import javafx.beans.property.IntegerProperty;
import javafx.geometry.Insets;
import javafx.scene.chart.XYChart;
import javafx.scene.control.Label;
import javafx.scene.layout.VBox;
import javafx.scene.text.Font;
import javafx.util.Pair;

public class GraphicRadar extends Graphic<Double> {
    private RadarChart radarChart;

    private DoubleProperty maxLengthProperty;
    private IntegerProperty nCategoriesProperty;
    private Label titleLabel;

    private final static int RADAR_RADIUS = 150;
    private final static int N_CATEGORIES = 60;
    private final static int MAX_LENGTH = 50;
    private final static int MAJOR_TICK = 15;

    private final CSVExport<XYChart.Data<Double, Double>> exporter = new CSVExport<>();

    public GraphicRadar(Supplier<Path> wfsLocationGetter) {
        super(0, wfsLocationGetter);
        radarChart = new RadarChart(RADAR_RADIUS, N_CATEGORIES, MAX_LENGTH, MAJOR_TICK);
        radarChart.setAnimated(false);
        // Turns off autorefresh so adding points does not redraw the chart each time.
        radarChart.setAutorefreshing(false);

        // Takes the title as it is at construction time. The second constructor updates the label
        // text afterwards.
        titleLabel = new Label(title);
        titleLabel.setFont(new Font(20));
        rootPane.getChildren().add(titleLabel);
        VBox.setMargin(titleLabel, new Insets(0,0,50,0));
        rootPane.getChildren().add(radarChart);
        VBox.setMargin(radarChart, new Insets(20));

        // Keeps references to the chart's own properties, so setting them here or through the
        // editors changes the chart directly.
        maxLengthProperty = radarChart.maxLengthProperty();
        nCategoriesProperty = radarChart.nCategoriesProperty();


        // Passes null as the third argument, so these have no automatic-mode toggle, and shows 0
        // decimals.
        numberPropertyList.add(new NumberPropertyDetails("Categories [-]", nCategoriesProperty, null, 0));
        numberPropertyList.add(new NumberPropertyDetails("Max length [-]", maxLengthProperty, null, 0));
        numberPropertyList.add(new NumberPropertyDetails("Major Tick [°]", radarChart.majorTicksProperty(), null, 0));

        // Later calls to setTitle keep the file name in sync with the title.
        exporter.setFileName(title);
        exporter.dataList.add(new CSVData<>("Range", XYChart.Data::getXValue));
        exporter.dataList.add(new CSVData<>("Value", XYChart.Data::getYValue));
    }

    public GraphicRadar(String title, String centerLabel, int nCat, double maxLength, Supplier<Path> wfsLocationGetter) {
        this(wfsLocationGetter);
        radarChart.setCenterLabel(centerLabel);
        this.setTitle(title);
        titleLabel.setText(title);

        // These override the defaults of 60 categories and max length 50.
        nCategoriesProperty.set(nCat);
        maxLengthProperty.set(maxLength);
    }

    @Override
    public void resetGraphics() {
        radarChart.reset();
    }

    @Override
    public void addData(Pair<Double, Double> data) {
        super.addData(data);
        // The pair's key becomes the point's x value and its value the y value.
        radarChart.addData(new XYChart.Data<>(data.getKey(), data.getValue()));
    }

    @Override
    public void formatBars() {
        // Hiding values is the inverse of showValuesProperty.
        radarChart.setHideValues(!showValuesProperty.get());
        radarChart.refresh();
    }

    @Override
    public void run() {
        radarChart.refresh();
    }

    @Override
    public void exportCSV() {
        // Rebuilds the header on every export from 180 divided by the current category count, so
        // 60 categories give "Range +/- 3.0".
        exporter.dataList.get(0).label = "Range +/- " + 180d/radarChart.nCategoriesProperty().get();
        exporter.write(radarChart.export(), pathToNode.get(), title);
    }

    @Override
    public final void setTitle(String title) {
        // Declared final because the second constructor calls it; it also keeps the CSV file name
        // equal to the title.
        super.setTitle(title);
        exporter.setFileName(getTitle());
    }
}
