package eu.weldanor.graphics.charts;

import de.pelvera.stuttgart.weldanor2.utils.RangedDoubleProperty;

import java.nio.file.Path;
import java.util.Locale;
import java.util.function.Supplier;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.DoubleProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.value.ChangeListener;
import javafx.scene.chart.BarChart;
import javafx.scene.chart.XYChart;

/**
 * Represents an histogram split in bars. Each bar represents a numeric range (value between perimeters or spatial Area)
 * and a label showing the number. The number of bars and their ranges are automatic or configurable.
 */
public class GraphicHistogram extends GraphicAreaRelative<Double> {
    /**
     * Shares its parameters with the properties registered below, so the UI edits the same values
     * that run() uses.
     */
    private HistogramParameters params;

    private XYChart.Series<String, Number> series;

    /**
     * Instantiates a GraphicHistogram with default parameters
     *
     * @param placesShown                 the decimals shown on the number label, on the x-axis ranges and
     *                                    on the tooltips.
     */
    public GraphicHistogram(int placesShown, Supplier<Path> wfsLocationGetter) {
        super(placesShown, wfsLocationGetter);
        this.params = new HistogramParameters(this);

        // Each editable bound is paired with its manage flag, which decides whether
        // calculateAutoParameters may overwrite it.
        numberPropertyList.add(new NumberPropertyDetails("x min", params.minProperty(), params.manageMinProperty(), placesShown));
        numberPropertyList.add(new NumberPropertyDetails("x max", params.maxProperty(), params.manageMaxProperty(), placesShown));
        numberPropertyList.add(new NumberPropertyDetails("width", params.widthProperty(), params.manageWidthProperty(), placesShown));
    }

    /**
     * Instantiates a GraphicHistogram with a title, an x-axis label and an x unit
     *
     */
    public GraphicHistogram(String title, String xAxisLabel, String xUnit, int placesShown, Supplier<Path> wfsLocationGetter) {
        this(placesShown, wfsLocationGetter);
        super.setXUnit(xUnit);

        this.setTitle(title);
        xAxis.setLabel(super.nameAndUnit(xAxisLabel, xUnit));
    }

    @Override
    public void initChart() {
        // Runs from the superclass constructor before this class's field initializers, so the
        // series assigned here must not get an initializer of its own.
        chart = new BarChart<>(xAxis, yAxis);
        this.series = new XYChart.Series<>();
        chart.getData().clear();
        chart.getData().add(this.series);
        ((BarChart<String, Number>) chart).setCategoryGap(0);
        ((BarChart<String, Number>) chart).setBarGap(0);
    }

    @Override
    public void run() {
        if(dataList.size()!=0){
            // Must stay ascending: allocate walks the list with one cursor across the bins, and
            // the auto parameters read the first and last entries as data min and max.
            dataList.sort((p1, p2)-> Double.compare(p1.getKey(), p2.getKey()));
            // Runs before allocate because the bin count and bounds come from the min, max and
            // width computed here.
            params.calculateAutoParameters();
            allocate();
            this.refreshedProperty().set(true);
        }
        // Runs even with no data, so bars from an earlier run are still formatted.
        formatBars();
    }

    /**
     * Generates the bars on the chart and, if relative, scales them as a percentage over the total. Needs a positively ordered list as an input.
     */
    private void allocate() {
        if (dataList.size() != 0) {
            this.series.getData().clear();
            int n = 0;
            //calculates the sum
            for (int i = 0; i < params.getNBins(); i++) {
                // Each bound is min + width * i rather than a running sum, so rounding error does
                // not build up over many bins.
                double currentMinF = params.getMin() + params.getWidth() * i;
                double currentMaxF = params.getMin() + params.getWidth() * (i + 1);
                double currentMin = currentMinF;
                double currentMax = currentMaxF;
                // Skips values below this bin; values below the histogram min are never counted.
                for (; n < dataList.size() && dataList.get(n).getKey() < currentMin; n++) ;

                int count = 0;

                // Bins are half-open [min, max). The last bin also takes a value equal to its
                // upper bound, so a data maximum that autoMax lands exactly on is not dropped.
                // Values above the last bound are ignored.
                for (; n < dataList.size() && dataList.get(n).getKey() >= currentMin && (dataList.get(n).getKey() < currentMax || (i == params.getNBins() - 1 && dataList.get(n).getKey() <= currentMax)); n++) {
                    count += isArea() ? dataList.get(n).getValue() : 1; //for areas the value is added, otherwise each entry counts as one
                }
                // Locale.ENGLISH keeps a dot as decimal separator, e.g. places 1, min 0, width 10
                // gives "[0.0 - 10.0]".
                String cat = String.format(Locale.ENGLISH, "[%." + places + "f - %." + places + "f]", currentMin, currentMax);
                this.series.getData().add(new XYChart.Data(cat, isRelative() ? count * 100.0 / getTotal() : count));
            }
        }
    }

    @Override
    public void resetGraphics() {
        super.resetGraphics();
        // Cleared before params.reset(): re-enabling the manage flags fires the listener, which
        // recalculates only when data is present.
        dataList.clear();
        this.series.getData().clear();
        params.reset();
    }

    /**
     * @return the parameters of the histogram
     */
    public HistogramParameters getParameters() {
        return params;
    }

    public static class HistogramParameters {
        private int magnitudePow;
        private RangedDoubleProperty minProperty;
        private RangedDoubleProperty maxProperty;

        private RangedDoubleProperty widthProperty;

        private BooleanProperty manageMinProperty;
        private BooleanProperty manageMaxProperty;
        private BooleanProperty manageWidthProperty;
        private GraphicHistogram histogram;

        public HistogramParameters(GraphicHistogram relatedGraph) {
            histogram = relatedGraph;
            manageMinProperty = new SimpleBooleanProperty(true);
            manageMaxProperty = new SimpleBooleanProperty(true);
            manageWidthProperty = new SimpleBooleanProperty(true);

            minProperty = new RangedDoubleProperty(0);
            maxProperty = new RangedDoubleProperty(100);
            // The range 1/10^places to 100 is replaced below by bindings: width stays between (max
            // - min) / 100 and max - min, e.g. 0..100 allows widths 1 to 100.
            widthProperty = new RangedDoubleProperty(10, 1 / Math.pow(10, relatedGraph.places), 100d);

            // Keeps min and max at least one width apart, so there is always at least one bin.
            minProperty.maxValue().bind(maxProperty.subtract(widthProperty));
            maxProperty.minValue().bind(minProperty.add(widthProperty));

            widthProperty.maxValue().bind(maxProperty.subtract(minProperty));
            widthProperty.minValue().bind(maxProperty.subtract(minProperty).divide(100));

            // Turning a flag back on recalculates at once. Turning it off keeps the current value.
            ChangeListener<Boolean> listener = (ob, ol, ne) -> {
                if (ne && !histogram.getDataList().isEmpty())
                    calculateAutoParameters();
            };

            manageMinProperty.addListener(listener);
            manageMaxProperty.addListener(listener);
            manageWidthProperty.addListener(listener);

        }

        /**
         * Call to reset all parameters
         */
        public void reset() {
            manageMinProperty.set(true);
            manageMaxProperty.set(true);
            manageWidthProperty.set(true);

            minProperty.set(0);
            maxProperty.set(100);
            widthProperty.set(10);
            // Matches the default width 10 = 10^(2 - 1).
            magnitudePow = 2;
        }

        /**
         * If values are automatically generated , it calculates magnitutePow, minimum and maximum for the x-axis
         * and the width of the buckets.
         *
         */
        public void calculateAutoParameters() {
            // The magnitude comes first because the other three use it. Width comes last because
            // the bin count depends on min and max.
            calcMagnitudepow();
            autoMin();
            autoMax();
            autoTick();
        }

        private void calcMagnitudepow() {
            // A single value has no range, and log10(0) is -Infinity, so the value itself sets the
            // magnitude.
            if (histogram.getDataList().size() != 1) {
                double min = isManageMin() ? histogram.getDataList().get(0).getKey() : getMin();
                double max = isManageMax() ? histogram.getDataList().get(histogram.getDataList().size() - 1).getKey() : getMax();
                // The +0.2 moves the rounding point to about 2x a power of ten: range 20 gives
                // round(1.50) = 2, range 19 gives round(1.48) = 1.
                magnitudePow = (int) Math.round(0.2 + Math.log10(max - min));
            } else {
                magnitudePow = (int) Math.round(0.2 + Math.log10(histogram.getDataList().get(0).getKey()));
            }
        }

        private void autoMin() {
            if (manageMinProperty.get()) {
                // Floors to a multiple of 10^(magnitudePow - 1), e.g. magnitudePow 2 and first key
                // 37 give 30.
                minProperty.set(Math.pow(10, (magnitudePow - 1)) * Math.floor(histogram.getDataList().get(0).getKey() / Math.pow(10, (magnitudePow - 1))));
            }
        }

        private void autoMax() {
            if (manageMaxProperty.get()) {
                // Ceils the same way, e.g. last key 84 gives 90.
                maxProperty.set(Math.pow(10, (magnitudePow - 1)) * Math.ceil(histogram.getDataList().get(histogram.getDataList().size() - 1).getKey() / Math.pow(10, (magnitudePow - 1))));
            }
        }

        private void autoTick() {
            if (manageWidthProperty.get()) {
                double base = Math.pow(10, (magnitudePow - 1));
                widthProperty.set(base);
                int ideal = (int) Math.ceil(2 * Math.pow(histogram.getDataList().size(), 0.333));//2*cubic root of the number of values
                // Tries widths of 2 to 5 bases while the bin count is still at least the ideal.
                // The check follows each set, so the result may have fewer bins than ideal. For
                // example, 8 values give ideal 4; on 0..100 with base 10, widths 20 (5 bins) and
                // 30 (4 bins) pass and 40 (3 bins) stops the loop.
                for (int n = 2; getNBins() >= ideal && n < 6; n++) {
                    widthProperty.set(base * n);
                }
            }
        }

        /**
         * Property representing the maximum value in the x axis.
         *
         * @return maxProperty.
         */
        public DoubleProperty maxProperty() {
            return maxProperty;
        }

        /**
         * Property representing the minimum value in the x axis, which starts from it and ends at the value of maxProperty.
         *
         * @return minProperty.
         */
        public DoubleProperty minProperty() {
            return minProperty;
        }

        /**
         * Property representing each bucket's width and, therefore the number of buckets considering the maxProperty.
         *
         * @return widthProperty.
         */
        public DoubleProperty widthProperty() {
            return widthProperty;
        }

        public BooleanProperty manageMinProperty() {
            return manageMinProperty;
        }

        public BooleanProperty manageMaxProperty() {
            return manageMaxProperty;
        }

        public BooleanProperty manageWidthProperty() {
            return manageWidthProperty;
        }

        /**
         * @return the number of buckets considering min, max and width.
         */
        public double getNBins() {
            // Ceil counts a partial last bin, which then reaches past max, e.g. (90 - 30) / 25 =
            // 2.4 gives 3 bins ending at 105.
            return (int) Math.ceil((maxProperty.get() - minProperty.get()) / widthProperty.get());
        }

        /**
         * @return the width of each bucket.
         */
        public double getWidth() {
            return widthProperty.get();
        }

        /**
         * @return the minimum value of the x-axis(the first bucket's left limit).
         */
        public double getMin() {
            return minProperty.get();
        }

        /**
         * @return the maximum value of the x-axis(the last bucket's right limit).
         */
        public double getMax() {
            return maxProperty.get();
        }


        /**
         * @return true, if manageMax is true
         */
        public boolean isManageMax() {
            return manageMaxProperty.get();
        }

        /**
         * @return true, if manageMin is true
         */
        public boolean isManageMin() {
            return manageMinProperty.get();
        }

        /**
         * @return true, if manageWidth is true
         */
        public boolean isManageWidth() {
            return manageWidthProperty.get();
        }
    }
}
