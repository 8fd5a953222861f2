/*
 * Counts buildings and building area per usage category and shows them as one bar chart. The bars
 * can be switched between area or building count and absolute or percentage. addData queues each
 * entry and adds its area to the running total. run then turns the queue into per-category
 * property updates, and listeners copy those values into four parallel series of chart points.
 * Only one series is on the chart at a time, chosen by the area and relative flags. initChart must
 * run before addData, run or resetGraphics, because it creates the series and the counter
 * properties they use.
 */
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

public class GraphicCategoriesUsages extends GraphicAreaRelative<String> {

	/**
	 * Each category has exactly one point in each of these four series, so switching series never
	 * recomputes values.
	 */
	private XYChart.Series<String, Number> seriesAreaAbsolute;
	private XYChart.Series<String, Number> seriesAreaRelative;
	private XYChart.Series<String, Number> seriesNumberAbsolute;
	private XYChart.Series<String, Number> seriesNumberRelative;
	
	/**
	 * Total area of all queued entries; it is the divisor of every category's area percentage.
	 */
	private DoubleProperty totalAreaProperty;
	/**
	 * Raised only by openBuilding, not by addData; it is the divisor for building percentages.
	 */
	private DoubleProperty numberOfBuildings;
	private DoubleProperty numberOfMixed;
	
	/**
	 * Maps a category name to its counters; the mixed-usage key maps to null and only marks that
	 * its bars exist.
	 */
	private final Map<String, UsageCategory> categories = new HashMap<>();

	/**
	 * Entries added since the last run; run empties it.
	 */
	private final List<UsageData> usageTempList = new ArrayList<>();
	private static final String MIXED_STRING = "Mixed usage";

	public GraphicCategoriesUsages(Supplier<Path> wfsLocationGetter) {
		super(0, wfsLocationGetter);
	}
	
	public GraphicCategoriesUsages(String title, String xAxisLabel, Supplier<Path> wfsLocationGetter) {
		this(wfsLocationGetter);
		this.setTitle(title);
		this.xAxis.setLabel(xAxisLabel);
		
		// Either flag change swaps the displayed series; the values are already kept up to date in
		// all four series.
		relativeProperty.addListener((ob, ov, nv) -> {
			setSeries();
		});
		areaProperty.addListener((ob, ov, nv) -> {
			setSeries();
		});
	}

	private void setSeries() {
		chart.getData().clear();
		chart.getData().add(getSeries(isArea(), isRelative()));
	}
	
	/**
	 * For example, area=false and relative=true selects seriesNumberRelative.
	 */
	private XYChart.Series<String, Number> getSeries(boolean area, boolean relative) {
		return area 
				? relative ? seriesAreaRelative : seriesAreaAbsolute
						: relative ? seriesNumberRelative : seriesNumberAbsolute;
	}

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
		
		chart.getData().add(seriesNumberAbsolute);
	}

	/**
	 * Uses four {@link XYChart.Data} for one category
	 */
	@Override
	public void run() {
		
		for (UsageData data : usageTempList) {
			String category = data.cat;
			Double area = data.area;
			
			// if this is a share building, with more than one usage
			if(data.isShare && !categories.keySet().contains(MIXED_STRING)) {
				// create it if not existent
				XYChart.Data<String, Number> mixedDataAbsolute = new XYChart.Data<String, Number>(MIXED_STRING, 0.0);
				XYChart.Data<String, Number> mixedDataRelative = new XYChart.Data<String, Number>(MIXED_STRING, 0.0);
				
				// Keeps both mixed bars in step with the counters, e.g. 2 mixed out of 8 buildings
				// gives 2 and 25.0.
				InvalidationListener mixedListener = observable -> {
					mixedDataAbsolute.setYValue(getNumberOfMixed());
					mixedDataRelative.setYValue(getNumberOfMixed() == 0 ? 0 : 100 * getNumberOfMixed() / getNumberOfBuildings());
				};
				numberOfMixed.addListener(mixedListener);
				numberOfBuildings.addListener(mixedListener);
				
				mixedDataAbsolute.setYValue(getNumberOfMixed());
				mixedDataRelative.setYValue(getNumberOfMixed() == 0 ? 0 : 100 * getNumberOfMixed() / getNumberOfBuildings());
				
				seriesNumberAbsolute.getData().add(mixedDataAbsolute);
				seriesNumberRelative.getData().add(mixedDataRelative);
				
				// Mixed bars exist only in the two number series, not in the area series.
				categories.put(MIXED_STRING, null);
			}
			
			// A new category gets four points starting at 0.0, each updated by a listener on one
			// counter or proportion.
			if(!categories.keySet().contains(category)) {
				UsageCategory cat = new UsageCategory();
				XYChart.Data<String, Number> dataArea = new XYChart.Data<String, Number>(category, 0.0);
				XYChart.Data<String, Number> dataBuilding = new XYChart.Data<String, Number>(category, 0.0);
				XYChart.Data<String, Number> dataAreaBound = new XYChart.Data<String, Number>(category, 0.0);
				XYChart.Data<String, Number> dataBuildingBound = new XYChart.Data<String, Number>(category, 0.0);
				
				// add listener to each property
				cat.areaCount.addListener(observable -> {
					dataArea.setYValue(cat.areaCount.get());
				});
				cat.buildingCount.addListener(observable -> {
					dataBuilding.setYValue(cat.buildingCount.get());
				});
				cat.areaProportion.addListener(observable -> {
					dataAreaBound.setYValue(cat.areaProportion.get());
				});
				cat.buildingProportion.addListener(observable -> {
					dataBuildingBound.setYValue(cat.buildingProportion.get());
				});
				
				seriesAreaAbsolute.getData().add(dataArea);
				seriesNumberAbsolute.getData().add(dataBuilding);
				seriesAreaRelative.getData().add(dataAreaBound);
				seriesNumberRelative.getData().add(dataBuildingBound);
				
				categories.put(category, cat);
			}

			UsageCategory cat = categories.get(category);
			// The absolute area is added, so a negative value still increases the category's bar.
			cat.areaCount.set(cat.areaCount.get() + Math.abs(area));
			// A shared entry adds area but no building, since the building is counted as mixed
			// through openSharedBuilding.
			if (!data.isShare) {
				cat.buildingCount.set(cat.buildingCount.get() + 1);
			}

		}
		// Clearing after the loop means entries are processed once; refreshed is set true only
		// after all of them.
		usageTempList.clear();
		this.refreshedProperty().set(true); // set refreshed property to true
		// to notify that all buildings have been added
		formatBars();
	}

	/**
	 * call {@link #addData(String, Double, boolean)} with isSharedUsage false;
	 */
	@Override
	public void addData(Pair<String, Double> data) {
		// Plain pairs are treated as non-shared usages.
		addData(data.getKey(), data.getValue(), false);
	}
	
	/**
	 * Same as {@link #addData(Pair)} with second parameter as a Pair
	 * @param category
	 * @param area
	 * @param isSharedUsage
	 */
	public void addData(String category, Double area, boolean isSharedUsage) {
		if (category != null) { // if null -> the building has no category of usages
			// Updating the total here, before run, makes all area percentages rebind at once to
			// the new total.
			this.totalAreaProperty.set(getArea() + area);
			this.dataList.add(new Pair<String, Double>(category, area));
			this.usageTempList.add(new UsageData(category, area, isSharedUsage));
			// Marks the chart as stale until run processes the queue.
			this.refreshedProperty().set(false); // set refreshed property to false
													// to notify that a new building is going to be added
			this.controller.buildingAddedProperty().set(false);
		}
		else {
			// A missing category is filed under "No usage", so every entry reaches a bar.
			addData("No usage", area, isSharedUsage);
		}
	}


	/**
	 * Each increment fires the mixed listener and refreshes both mixed bars.
	 */
	public void openSharedBuilding() {
		numberOfMixed.set(getNumberOfMixed() + 1);
	}
	
	/**
	 * Each increment recomputes every category's building percentage and the mixed percentage.
	 */
	public void openBuilding() {
		numberOfBuildings.set(getNumberOfBuildings() + 1);
	}
	
	@Override
	public void resetGraphics() {
		super.resetGraphics();
		
		categories.clear();
		usageTempList.clear();
		
		// Zeroing the counters fires listeners on the old points before the series are cleared
		// below.
		this.numberOfBuildings.set(0);
		this.totalAreaProperty.set(0);
		this.numberOfMixed.set(0);
		
		this.seriesAreaAbsolute.getData().clear();
		this.seriesAreaRelative.getData().clear();
		this.seriesNumberAbsolute.getData().clear();
		this.seriesNumberRelative.getData().clear();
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

	
	/**
	 * A category represents one column on the bar chart
	 * but does not representes one {@link XYChart.Data} on the graphic
	 * but is used to compute them.
	 * <p>
	 * The proportion are binded with their value and the total.
	 */
	private class UsageCategory {
		private final DoubleProperty buildingCount = new SimpleDoubleProperty();
		private final DoubleProperty areaCount = new SimpleDoubleProperty();
		private final DoubleProperty buildingProportion = new SimpleDoubleProperty();
		private final DoubleProperty areaProportion = new SimpleDoubleProperty();

		private UsageCategory() {
			// Percentages are bound, not stored, e.g. areaCount 50 of total 200 gives 25.0, and a
			// zero total gives 0 instead of a division by zero.
			this.areaProportion.bind(Bindings.createDoubleBinding(
					() -> getArea() == 0 ? 0 : (100 * areaCount.get()) / getArea(), areaCount, totalAreaProperty));
			this.buildingProportion.bind(Bindings.createDoubleBinding(
					() -> getNumberOfBuildings() == 0 ? 0 : (100 * buildingCount.get()) / getNumberOfBuildings(), buildingCount,
					numberOfBuildings));
		}

		@Override
		public String toString() {
			return "UsageCategory [bc=" + buildingCount.get() + ", ac=" + areaCount.get() + ", bp=" + buildingProportion.get()
					+ ", ap=" + areaProportion.get() + "]";
		}
	}
	
	/**
	 * A class to store data of a usage category
	 */
	private class UsageData {
		/**
		 * Holds one queued entry until run turns it into counter updates.
		 */
		private final String cat;
		private double area;
		private boolean isShare;
		
		/**
		 * @param cat
		 * @param area
		 * @param isShare
		 */
		public UsageData(String cat, double area, boolean isShare) {
			this.cat = cat;
			this.area = area;
			this.isShare = isShare;
		}
		
	}
	

}
