package eu.weldanor.graphics.charts;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import javafx.beans.InvalidationListener;
import javafx.beans.binding.Bindings;
import javafx.beans.property.DoubleProperty;
import javafx.beans.property.SimpleDoubleProperty;
import javafx.scene.chart.BarChart;
import javafx.scene.chart.XYChart;
import javafx.util.Pair;

/*
 * The graph has 4 different series (only 1 is shown at a time) that need special treatment.
 */
@SuppressWarnings("MagicNumber")
public class GraphicCategoriesUsages extends GraphicAreaRelative<String> {

    private XYChart.Series<String, Number> seriesAreaAbsolute;
    private XYChart.Series<String, Number> seriesAreaRelative;
    private XYChart.Series<String, Number> seriesNumberAbsolute;
    private XYChart.Series<String, Number> seriesNumberRelative;
    private DoubleProperty totalAreaProperty;
    private DoubleProperty numberOfBuildings;
    private DoubleProperty numberOfMixed;

    private final Map<String, UsageCategory> categories = new HashMap<>();

    private final List<UsageData> usageTempList = new ArrayList<>();

    private static final String MIXED_STRING = "Mixed usage";

    /**
     * Passes 0 as placesShown to the superclass.
     */
    public GraphicCategoriesUsages(Supplier<Path> wfsLocationGetter) {
        super(0, wfsLocationGetter);
    }

    /**
     * The listeners re-run setSeries whenever either toggle changes, so the shown series always
     * matches the current isArea and isRelative pair.
     */
    public GraphicCategoriesUsages(String title, String label, Supplier<Path> wfsLocationGetter) {
        this(wfsLocationGetter);
        setTitle(title);
        xAxis.setLabel(label);

        // Update the chart if the showRelative or showArea options change
        relativeProperty.addListener((observable, oldValue, newValue) -> setSeries());
        areaProperty.addListener((observable, oldValue, newValue) -> setSeries());
    }

    // Refreshes the chart to only show 1 series. This is why the data is stored in 4 separate series.
    private void setSeries() {
        // Clearing first keeps exactly one series in the chart. Adding without clearing would draw
        // several series side by side.
        this.chart.getData().clear();
        chart.getData().add(getSeries(isArea(), isRelative()));
    }

    // There are 4 series:
    // 1. area, non-relative
    // 2. area, relative
    // 3. number, non-relative
    // 4. number, relative
    private XYChart.Series<String, Number> getSeries(boolean area, boolean relative) {
        // area picks the area pair or the number pair, and relative then picks the percentage
        // series of that pair. For example, area false and relative true gives
        // seriesNumberRelative.
        return area ? relative ? seriesAreaRelative : seriesAreaAbsolute :
               relative ? seriesNumberRelative : seriesNumberAbsolute;
    }

    /**
     * Here the chart is created and the series that will be used for the data are initialized.
     */
    @Override
    public void initChart() {
        chart = new BarChart<>(xAxis, yAxis);
        seriesAreaAbsolute = new XYChart.Series<>();
        seriesAreaRelative = new XYChart.Series<>();
        seriesNumberAbsolute = new XYChart.Series<>();
        seriesNumberRelative = new XYChart.Series<>();
        numberOfMixed = new SimpleDoubleProperty(0);
        totalAreaProperty = new SimpleDoubleProperty();
        numberOfBuildings = new SimpleDoubleProperty();
        // Until a toggle changes, the absolute number series is the one shown.
        chart.getData().add(seriesNumberAbsolute);
    }

    /**
     * Called every tick: here all data collected since the last tick is added to chart
     */
    @Override
    public void run() {
        // Each queued building is folded into its category. The queue is emptied after the loop,
        // so every entry is counted once.
        for (UsageData data : usageTempList) {
            final String category = data.cat;
            final Double area = data.area;

            // Create a new category {Mixed Usage) if there are shared buildings
            if (data.isShare && !categories.keySet().contains(MIXED_STRING)) {
                // Create 2 nodes for the 2 number series. They'll have their y-values supplied later
                XYChart.Data<String, Number> dataAreaAbs = new XYChart.Data<>(MIXED_STRING, 0.0), dataAreaRel =
                new XYChart.Data<>(MIXED_STRING, 0.0);

                // Now link the y-values to the (dynamic) numberOfMixed property
                numberOfMixed.addListener((InvalidationListener) ob -> {
                    // The relative value is a percent of opened buildings. For example, 3 mixed
                    // out of 12 buildings gives 25.0. A mixed count of 0 always gives 0.
                    dataAreaAbs.setYValue(getNumberOfMixed());
                    dataAreaRel.setYValue(getNumberOfMixed() == 0 ? 0 : 100.0 * getNumberOfMixed() / getNumberOfBuildings());
                });
                // Values are set once here because the listener only reacts to later changes of
                // numberOfMixed.
                dataAreaAbs.setYValue(getNumberOfMixed());
                dataAreaRel.setYValue(getNumberOfMixed() == 0 ? 0 : 100.0 * getNumberOfMixed() / getNumberOfBuildings());

                // Data to series
                seriesNumberAbsolute.getData().add(dataAreaAbs);
                seriesNumberRelative.getData().add(dataAreaRel);

                // Store null to signal data is already in chart
                categories.put(MIXED_STRING, null);
            }

            // If the category for the current building does not exist add it
            if (!categories.keySet().contains(category)) {
                // One UsageCategory object comprises 4 properties (with binded y-values)
                final UsageCategory cat = new UsageCategory();

                // These are the 4 nodes for the 4 series. They'll have their areas/y-values supplied later
                XYChart.Data<String, Number> dataBuilding = new XYChart.Data<>(category, 0.0),
                        dataArea = new XYChart.Data<>(category, 0.0), dataBuildingBound = new XYChart.Data<>(category, 0.0),
                        dataAreaBound = new XYChart.Data<>(category, 0.0);

                // Binded y-values
                cat.areaCount.addListener((InvalidationListener) ob -> dataBuilding.setYValue(cat.areaCount.get()));
                cat.buildingCount.addListener((InvalidationListener) ob -> dataArea.setYValue(cat.buildingCount.get()));
                cat.areaProportion.addListener((InvalidationListener) ob -> dataAreaBound.setYValue(cat.areaProportion.get()));
                cat.buildingProportion
                   .addListener((InvalidationListener) ob -> dataBuildingBound.setYValue(cat.buildingProportion.get()));


                // Data to series
                seriesAreaAbsolute.getData().add(dataBuilding);
                seriesNumberAbsolute.getData().add(dataArea);
                seriesAreaRelative.getData().add(dataAreaBound);
                seriesNumberRelative.getData().add(dataBuildingBound);

                // Storing the category makes later buildings of the same category reuse these
                // nodes instead of adding duplicate bars.
                categories.put(category, cat);
            }

            // Now update the area and the number list of buildings.
            final UsageCategory cat = categories.get(category);
            // The area is added as its absolute value, so a negative area still raises the total.
            // Only unshared buildings raise buildingCount.
            cat.areaCount.set(cat.areaCount.get() + Math.abs(area));
            if (!data.isShare) {
                cat.buildingCount.set(cat.buildingCount.get() + 1);
            }
        }
        usageTempList.clear();
        refreshedProperty().set(true); // Protocol that the temp list of that tick has been processed
        formatBars();
    }

    /**
     * Adds data (a building with only one usage) as not shared.
     */
    @Override
    public void addData(Pair<String, Double> data) {
        addData(data.getKey(), data.getValue(), false);
    }

    /**
     * Adds data (a building) to temp list
     *
     * @param category,
     *         category of this building
     * @param area,
     *         the wfsArea of the building
     * @param isShared,
     *         whether the building is shared between several usages
     */
    public void addData(String category, Double area, boolean isShared) {
        // A null category is queued again under "No usage", so every building ends up in some
        // category.
        if (category != null) {
            // This running total is the denominator of every category's areaProportion. Changing
            // it recomputes all of them.
            totalAreaProperty.set(getArea() + area);
            dataList.add(new Pair<>(category, area));
            usageTempList.add(new UsageData(category, area, isShared));
            // Marks the chart as stale until the next run has processed the queue.
            refreshedProperty().set(false);
            controller.buildingAddedProperty().set(false);
        } else {
            addData("No usage", area, isShared);
        }
    }

    /**
     * Each call raises the Mixed usage count. The Mixed nodes follow it through their listener.
     */
    public void openSharedBuilding() {
        numberOfMixed.set(getNumberOfMixed() + 1);
    }

    /**
     * This count is the denominator of buildingProportion and of the relative Mixed usage value.
     */
    public void openBuilding() {
        numberOfBuildings.set(getNumberOfBuildings() + 1);
    }

    /**
     * Resets all graphic elements.
     */
    @Override
    public void resetGraphics() {
        super.resetGraphics();
        // Reset categories and temp list
        categories.clear();
        // Clearing categories makes the next run create fresh nodes for every category and for
        // Mixed usage.
        usageTempList.clear();
        // Reset properties
        numberOfBuildings.set(0);
        totalAreaProperty.set(0);
        numberOfMixed.set(0);
        // Clear series
        seriesAreaAbsolute.getData().clear();
        seriesAreaRelative.getData().clear();
        seriesNumberAbsolute.getData().clear();
        seriesNumberRelative.getData().clear();
    }

    private double getArea() {
        return totalAreaProperty.get();
    }

    private double getNumberOfBuildings() {
        return numberOfBuildings.get();
    }

    private double getNumberOfMixed() {
        return numberOfMixed.get();
    }

    // This class is used to temporarily store data until it is processed in run()
    private class UsageData {

        private final String cat;
        private double area;
        private boolean isShare;

        public UsageData(String cat, double area, boolean isShare) {
            this.cat = cat;
            this.area = area;
            this.isShare = isShare;
        }
    }

    /**
     * An object that carries the currently relevant info for each category.
     * The y-values of the data nodes are coupled to the properties of this object. It provides a
     * data structure for calculating the proportions in both Area and Number graph.
     */
    private class UsageCategory {

        private final DoubleProperty buildingCount = new SimpleDoubleProperty();
        private final DoubleProperty areaCount = new SimpleDoubleProperty();
        private final DoubleProperty buildingProportion = new SimpleDoubleProperty();
        private final DoubleProperty areaProportion = new SimpleDoubleProperty();

        private UsageCategory() {
            // areaProportion is 100 * areaCount / total area, recomputed when either changes. For
            // example, 30 of 120 gives 25.0. It is 0 while the total is 0.
            areaProportion.bind(
                    Bindings.createDoubleBinding(() -> getArea() == 0 ? 0 : 100.0 * areaCount.get() / getArea(), areaCount,
                            totalAreaProperty)
                   );
            // buildingProportion is 100 * buildingCount / numberOfBuildings. For example, 5 of 20
            // gives 25.0. It is 0 while no building is counted.
            buildingProportion.bind(
                    Bindings.createDoubleBinding(
                            () -> getNumberOfBuildings() == 0 ? 0 : 100.0 * buildingCount.get() / getNumberOfBuildings(),
                            buildingCount, numberOfBuildings)
                   );
        }

        @Override
        public String toString() {
            return "UsageCategory [bc=" + buildingCount.get() + ", ac=" + areaCount.get() + ", bp="
                   + buildingProportion.get() + ", ap=" + areaProportion.get() + "]";
        }
    }
}
