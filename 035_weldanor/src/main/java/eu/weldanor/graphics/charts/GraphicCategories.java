package eu.weldanor.graphics.charts;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.function.Supplier;

import javafx.scene.chart.BarChart;
import javafx.scene.chart.XYChart;
import javafx.util.Pair;

/**
 * One bar per category. Each category keeps a pair of data points (count, area), one in each of
 * two series, and only one series is on the chart at a time.
 */
public class GraphicCategories extends GraphicAreaRelative<String> {

	// The relative value on the graphic associated
	// with each category. (Bar)
	protected HashMap<String, Pair<XYChart.Data<String, Number>, XYChart.Data<String, Number>>> dataMap;
	// The data corresponding to areas
	protected XYChart.Series<String, Number> seriesArea;
	// The data corresponding to number of buildings
	protected XYChart.Series<String, Number> seriesNumber;
	
	// Used to refresh the values on the chart
	private double totalRefreshed;
	private double totalAreaRefreshed;

	public GraphicCategories(Supplier<Path> wfsLocationGetter) {
		super(0, wfsLocationGetter);
		this.dataMap = new HashMap<>();
	}

	public GraphicCategories(String title, String xAxisLabel, Supplier<Path> wfsLocationGetter) {
		this(wfsLocationGetter);
		this.setTitle(title);
		this.xAxis.setLabel(xAxisLabel);

		// Switching mode converts the existing values in place. For example, 3 of 12 becomes 25 %,
		// and 25 % of 12 becomes 3 again. Area points without a value are left untouched.
		relativeProperty.addListener((ob, ov, nv) -> {

			dataMap.values().forEach(e -> {
			
				e.getKey().setYValue(isRelative()
						? e.getKey().getYValue().doubleValue() * 100 / totalRefreshed
						: e.getKey().getYValue().doubleValue() * totalRefreshed / 100);

				if (e.getValue().getYValue() != null) {
					e.getValue().setYValue(isRelative() ? e.getValue().getYValue().doubleValue() * 100 / totalAreaRefreshed
							: e.getValue().getYValue().doubleValue() * totalAreaRefreshed / 100);
				}
			});

		});

		// Swaps the displayed series instead of recomputing values.
		areaProperty.addListener((ob, ov, nv) -> {
			setYAxisLabel();
			chart.getData().clear();
			chart.getData().add(nv ? seriesArea : seriesNumber);
		});
	}

	/**
	 * Create the data series 
	 * and put one in 
	 */
	@Override
	public void initChart() {
		// create the bar chart
		chart = new BarChart<>(xAxis, yAxis);
		seriesArea = new XYChart.Series<String, Number>();
		seriesNumber = new XYChart.Series<String, Number>();
		// The count series is shown first, matching areaProperty's default of false.
		chart.getData().add(seriesNumber); // add one serie
	}

	/**
	 * create the bars given the tempList of values to process
	 * and set the values accordingly
	 */
	@Override
	public void run() {
		List<Pair<String, Double>> tbr = new ArrayList<>(); // list of value to remove
		for (Pair<String, Double> p : tempList) {
			String s = p.getKey();
			
			// totalRefreshed counts the entries processed so far. It grows only while it is below
			// total, which addData has already raised.
			if (totalRefreshed < total) {
				totalRefreshed += 1;
			}

			if (dataMap.keySet().contains(s)) {
				dataMap.get(s).getKey().setYValue(newValue(dataMap.get(s).getKey(), 1, totalRefreshed, 1, false));

				if (p.getValue() != null) {
				
					if (totalAreaRefreshed < totalArea) {
						totalAreaRefreshed += p.getValue();
					}
					// The area point was created empty when the category's first entry had no
					// value. Here it gets its x value and its first y value.
					if (dataMap.get(s).getValue().getYValue() == null) {
						dataMap.get(s).getValue().setXValue(s);
						dataMap.get(s).getValue().setYValue(isRelative() ? 100 * p.getValue() / totalAreaRefreshed : p.getValue());
					} else {
						dataMap.get(s).getValue().setYValue(newValue(dataMap.get(s).getValue(), p.getValue(),
								totalAreaRefreshed, p.getValue(), true));
					}
				}
			}
			else {
				// If the data if not saved -> create data
				XYChart.Data<String, Number> dataN = new XYChart.Data<>(s, isRelative() ? 100 / totalRefreshed : 1.0);
				XYChart.Data<String, Number> dataA = new XYChart.Data<>();
				
				if (p.getValue() != null) {
					if (totalAreaRefreshed < totalArea) {
						totalAreaRefreshed += p.getValue();
					}
					dataA = new XYChart.Data<>(s, isRelative() ? 100 * p.getValue() / totalAreaRefreshed : p.getValue());
				}
				dataMap.put(s, new Pair<>(dataN, dataA));

				seriesNumber.getData().add(dataN);
				seriesArea.getData().add(dataA);
			}

			// if relative -> now division by 100 if not area
			// so each data does not represent 1 but 1/totalRefreshed.
			if (isRelative()) {
				// Every other bar is rescaled with nothing added, so all percentages refer to the
				// new total.
				for (String cat : dataMap.keySet()) {
					if (!s.equals(cat)) {
						// to not erase the old data with getYValue
						// the function does not add the value to make them "move" from 0 to their final value
						dataMap.get(cat).getKey()
								.setYValue(newValue(dataMap.get(cat).getKey(), 0.0, totalRefreshed, 1.0, false));

						if (p.getValue() != null && dataMap.get(cat).getValue().getYValue() != null) {
							dataMap.get(cat).getValue()
									.setYValue(newValue(dataMap.get(cat).getValue(), 0, totalAreaRefreshed, p.getValue(), true));
						}

					}
				}
			}
			
			tbr.add(p);
		}
		// remove from tempList
		for (Pair<String, Double> p : tbr) {
			// Processed entries are removed only after the loop, so tempList is not changed while
			// it is being iterated.
			this.tempList.remove(p);
		}
		
		// set refreshed property to true
		// to notify that all buildings have been added
		this.refreshedProperty().set(true); 
		formatBars();

	}

	@Override
	public void addData(Pair<String, Double> data) {
		// The superclass updates the totals; the entry is then queued for run.
		super.addData(data);
		this.tempList.add(data);
	}
	
	@Override
	public void resetGraphics() {
		super.resetGraphics();
		this.totalRefreshed = 0.0;
		this.totalAreaRefreshed = 0.0;
	
		this.dataMap.clear();
		this.seriesArea.getData().clear();
		this.seriesNumber.getData().clear();
	}
	
}
