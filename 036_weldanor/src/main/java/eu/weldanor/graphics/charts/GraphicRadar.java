/*
 * Wraps a RadarChart in the graphic's root pane, with a title label above the chart. The chart's
 * category count, maximum length and major tick are exposed as editable number properties, and CSV
 * export uses the chart's own export data. The chart does not refresh itself, so run and
 * formatBars each redraw it explicitly after data or the value display changes. addData passes
 * each key/value pair both to the inherited data list and to the chart.
 */
package eu.weldanor.graphics.charts;

import de.pelvera.stuttgart.weldanor2.utils.CSVExport;

import java.nio.file.Path;
import java.util.function.Supplier;

import javafx.beans.property.DoubleProperty;
import javafx.beans.property.IntegerProperty;
import javafx.beans.property.Property;
import javafx.geometry.Insets;
import javafx.scene.chart.XYChart;
import javafx.scene.control.Label;
import javafx.scene.layout.VBox;
import javafx.scene.text.Font;
import javafx.util.Pair;

public class GraphicRadar extends Graphic<Double> {

    @SuppressWarnings("MagicNumber")
    private static final int RADAR_RADIUS = 150; // Displayed radius, not data
    @SuppressWarnings("MagicNumber")
    private static final int N_CATEGORIES = 60;
    @SuppressWarnings("MagicNumber")
    private static final int MAX_LENGTH = 50;
    @SuppressWarnings("MagicNumber")
    private static final int MAJOR_TICK = 15;
    private RadarChart radarChart;
    private DoubleProperty maxLengthProperty;
    private IntegerProperty nCategoriesProperty;
    private Label titleLabel;
    private final CSVExport<XYChart.Data<Double, Double>> exporter = new CSVExport<>();


    public GraphicRadar(Supplier<Path> wfsLocationGetter) {
        super(0, wfsLocationGetter);
        // Built with radius 150, 60 categories, maximum length 50 and major tick 15; the second
        // constructor then overrides categories and maximum length.
        radarChart =
        new RadarChart(RADAR_RADIUS, N_CATEGORIES, (double) MAX_LENGTH, MAJOR_TICK);
        radarChart.setAnimated(false);
        // With autorefresh off, added data appears only after refresh(), which run and formatBars
        // call.
        radarChart.setAutorefreshing(false);

        // Title
        titleLabel = new Label(title);
        titleLabel.setFont(new Font(20));
        rootPane.getChildren().add(titleLabel);
        VBox.setMargin(titleLabel, new Insets(0, 0, 50, 0));

        // Radar
        rootPane.getChildren().add(radarChart);
        VBox.setMargin(radarChart, new Insets(20));

        maxLengthProperty = radarChart.maxLengthProperty();
        nCategoriesProperty = radarChart.nCategoriesProperty();

        // These entries pass null where the y-range entries of the XY charts pass the axis
        // auto-ranging property, and they use 0 places.
        numberPropertyList
                .add(new NumberPropertyDetails("Categories [-]", (Property) nCategoriesProperty, null, 0));
        numberPropertyList.add(new NumberPropertyDetails("Max length [-]", (Property) maxLengthProperty, null, 0));
        numberPropertyList
                .add(new NumberPropertyDetails("Major Tick [\u00b0]", (Property) radarChart.majorTicksProperty(), null, 0));

        exporter.setFileName(title);
        exporter.dataList.add(new CSVExport.CSVData<>("Range", XYChart.Data::getXValue));
        exporter.dataList.add(new CSVExport.CSVData<>("Value", XYChart.Data::getYValue));
    }

    public GraphicRadar(String title, String centerLabel, int numberOfValues, double maxLength, Supplier<Path> wfsLocationGetter) {
        this(wfsLocationGetter);

        radarChart.setCenterLabel(centerLabel);
        setTitle(title);
        // The label was created with the title as it stood during construction, so its text is set
        // again here.
        titleLabel.setText(title);

        nCategoriesProperty.set(numberOfValues);
        maxLengthProperty.set(maxLength);
    }

    @Override
    public void resetGraphics() {
        radarChart.reset();
    }

    @Override
    public void addData(Pair<Double, Double> data) {
        super.addData(data); // For export
        radarChart.addData(new XYChart.Data<>(data.getKey(), data.getValue()));
    }

    @Override
    public void formatBars() {
        radarChart.setHideValues(!showValuesProperty.get());
        radarChart.refresh();
    }

    // The radar chart is redrawn as a whole instead of being updated like the xyChart derivates.
    @Override
    public void run() {
        radarChart.refresh();
    }

    @Override
    public void exportCSV() {
        ((CSVExport.CSVData) exporter.dataList.get(0)).label =
        "Range +/- " + (180d / radarChart.nCategoriesProperty().get());
        exporter.write(radarChart.export(), pathToNode.get(), title);
    }

    @Override
    public final void setTitle(String s) {
        // Keeps the export file name equal to the title after every change.
        super.setTitle(s);
        exporter.setFileName(getTitle());
    }
}
