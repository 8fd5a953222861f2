/*
 * Shows twelve monthly values as a line chart with English month names as the x categories.
 * setMonthlyData adds each value both to the plotted series and to the base data list. run only
 * derives the number of decimals from the plotted values. formatBars then uses that count to label
 * each point. Point nodes are narrowed to 10 px and given a value label that is either always
 * visible or fades in on hover.
 */
package eu.weldanor.graphics.charts;

import de.pelvera.stuttgart.weldanor2.utils.InterfaceUtils;

import eu.weldanor.graphics.UtilsGraphic;

import java.nio.file.Path;
import java.time.Month;
import java.time.format.TextStyle;
import java.util.Locale;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import javafx.scene.chart.LineChart;
import javafx.scene.chart.XYChart;
import javafx.scene.control.Label;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.Pane;
import javafx.util.Pair;

public class GraphicMonthly extends GraphicXYChart<String> {
    protected XYChart.Series<String, Number> monthlyValues;

    public GraphicMonthly(String title, String unit, String xAxisLabel, String measure, Supplier<Path> wfsLocationGetter) {
        // Starts with 0 decimals, which run later replaces with a value derived from the data.
        super(0, wfsLocationGetter);

        super.setUnit(unit);
        setTitle(title);
        xAxis.setLabel(xAxisLabel);
        yAxis.setLabel(String.format("%s [%s]",measure, unit));
    }

    @Override
    protected void initChart() {
        chart = new LineChart<>(xAxis,yAxis);
    }

    @Override
    public void run() {
        // Sets places, which formatBars uses to format the labels, so run should come before
        // formatBars.
        places = UtilsGraphic.getDecimals(monthlyValues.getData().stream().map(e->e.getYValue().doubleValue()).collect(Collectors.toList()));
    }

    /**
     * The array must hold at least twelve entries, January at index 0. Each call appends to the
     * series without clearing it.
     */
    public void setMonthlyData(double[] monthlyAverages) {
        for (Month month : Month.values()) {
            String monthName = month.getDisplayName(TextStyle.FULL, Locale.ENGLISH);
            // Month.getValue() is 1 for January through 12 for December, so subtracting one gives
            // the array index.
            Double monthValue = monthlyAverages[month.getValue() - 1];
            monthlyValues.getData().add(new XYChart.Data<>(monthName, monthValue));
            addData(new Pair<>(monthName, monthValue));
        }
    }

    @Override
    protected void resetGraphics() {
        // monthlyValues is null until this runs, and setMonthlyData depends on it.
        monthlyValues = new XYChart.Series<>();
        chart.getData().clear();
        chart.getData().add(monthlyValues);
    }


    @Override
    public void formatBars() {
        monthlyValues.getData().forEach(data -> {
            //Removes existing labels
            ((Pane)data.getNode()).getChildren().clear();
            // The base formatBars sets the id "bar" here, while this version clears the id.
            data.getNode().setId(null);
            ((Pane)data.getNode()).setMaxWidth(10);
            ((Pane)data.getNode()).setMinWidth(10);
            ((Pane)data.getNode()).setPrefWidth(10);

            //Inserts a Value Label on top of the bar
            Label label = new Label(InterfaceUtils.format(data.getYValue().doubleValue(),places));
            AnchorPane ap = new AnchorPane();
            ap.setPrefHeight(0);
            ap.setPrefWidth(0);
            ap.getChildren().add(label);
            // A top anchor of -20 places the label 20 px above the node's top edge.
            AnchorPane.setTopAnchor(label, -20d);
            ((Pane)data.getNode()).getChildren().add(ap);
            // When values are shown the hover handlers are set to null, which removes any set by
            // an earlier call. Otherwise the label starts hidden and InterfaceUtils.transition
            // fades it in and out.
            label.setOpacity(isShowValues()?1:0);
            data.getNode().setOnMouseEntered(isShowValues()? null :e-> InterfaceUtils.transition(label.opacityProperty(),0,1,100));
            data.getNode().setOnMouseExited(isShowValues()? null :e->InterfaceUtils.transition(label.opacityProperty(),1,0,101));
        });
    }
}
