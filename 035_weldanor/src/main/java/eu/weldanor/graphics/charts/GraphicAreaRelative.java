package eu.weldanor.graphics.charts;

import de.pelvera.stuttgart.weldanor2.utils.CSVData;
import de.pelvera.stuttgart.weldanor2.utils.InterfaceUtils;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.value.ChangeListener;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.chart.NumberAxis;
import javafx.scene.chart.XYChart;
import javafx.scene.control.Label;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.paint.Color;
import javafx.util.Pair;

/**
 * Adds the Relative/Absolute and Area/Buildings switches to an XY chart. It keeps two running
 * totals: the entry count and the sum of non-null values.
 */
public abstract class GraphicAreaRelative<T> extends GraphicXYChart<T> {

	// Used to control the total.
	protected double total;
	protected double totalArea;

	protected final BooleanProperty relativeProperty = new SimpleBooleanProperty(false);
	protected final BooleanProperty areaProperty = new SimpleBooleanProperty(false);

	protected boolean allowAreaNumberSwitch = true;
	protected boolean allowRelativeAbsoluteSwitch = true;
	

	public GraphicAreaRelative(int placesShown, Supplier<Path> wfsLocationGetter) {
		super(placesShown, wfsLocationGetter);
		booleanPropertyList.add(new BooleanPropertyDetails("Relative", "Absolute", relativeProperty));
		booleanPropertyList.add(new BooleanPropertyDetails("Area", "Buildings", areaProperty));

				
		// Either toggle rewrites the y-axis label. The call below sets the label for the defaults
		// (both false gives "Number of buildings").
		ChangeListener<Boolean> listener = (ob, ov, nv) -> this.setYAxisLabel();
		this.relativeProperty.addListener(listener);
		this.areaProperty.addListener(listener);
		setYAxisLabel();
		
		yMax.places.set(0);
		yMin.places.set(0);
		// Whenever the y range spans 3 or less, ticks are forced to steps of 1. Larger spans leave
		// the tick unit as it is.
		this.yMaxProperty.addListener((observable, oldValue, newValue) -> formatAxis(newValue.doubleValue() - this.yMinProperty.get()));
		this.yMinProperty.addListener((observable, oldValue, newValue) -> formatAxis(this.yMaxProperty.get() - newValue.doubleValue()));
		
	}

	private void formatAxis(double diff) {
		if(diff <= 3) {
			((NumberAxis) yAxis).setTickUnit(1);
		}
	}

	public GraphicAreaRelative(String title, String unit, int placesShown, Supplier<Path> wfsLocationGetter) {
		this(placesShown, wfsLocationGetter);
		this.setUnit(unit);
		this.setTitle(title);
	}
	
	/**
	 * Same as super but also increment total and totalArea
	 */
	@Override
	public void addData(Pair<T, Double> data) {
		super.addData(data);
		// Every entry is counted, but only non-null values add to the area. In area mode getTotal
		// therefore leaves out entries without a value.
		this.total += 1;
		if (data.getValue() != null) {
			this.totalArea += data.getValue();
		}
	}

	/**
	 * add a bar label on each bar, telling which values it represents
	 */
	@Override
	public void formatBars() {
		// for each category (bar) in the graphic
		for (XYChart.Series<String, Number> s : chart.getData()) {
			for (XYChart.Data<String, Number> data : s.getData()) {
				
				// Bars without a node yet are skipped. They are labelled on a later call.
				if (data.getNode() != null) {
					
					// clear the labels
					List<Node> labels = new ArrayList<>();
					
					((Pane)data.getNode()).getChildren().forEach(n -> {
						if(n.getId().equals("barValue")) {
							labels.add(n);
						}
					});
					
					((Pane) data.getNode()).getChildren().removeAll(labels);
					
					
					// Earlier "barValue" labels are removed first, so repeated calls replace the
					// label instead of stacking a new one on top.
					data.getNode().setId("bar");

					// Relative values are rounded to one decimal with " %" (33.333 gives "33.3
					// %"). Absolute values show no decimals, followed by the unit (12.6 in area
					// mode gives "13 m²").
					Label l = new Label(isRelative() ? String.format("%.1f", (Math.round(data.getYValue().doubleValue() * 10.0) / 10.0)) + " %"
							: String.format("%.0f", data.getYValue().doubleValue()) + unit());

					// With values hidden, the label stays transparent and only fades in while the
					// pointer is over the bar. With values shown, both handlers are null and the
					// label stays visible.
					l.setOpacity(isShowValues() ? 1.0 : 0.0);
					HBox h = new HBox(l);
					h.setAlignment(Pos.TOP_CENTER);
					
					
					((Pane) data.getNode()).heightProperty().addListener((observable, oldValue, newValue) -> {
						apply(l, (Double) newValue);
					});
					// The label is placed once now; the listener above places it again whenever
					// the bar height changes.
					apply(l, ((Pane) data.getNode()).getHeight());
					
					h.setId("barValue");
					((Pane) data.getNode()).getChildren().add(h);
					
					// What to do when one hover over a bar in the graphic
					data.getNode().setOnMouseEntered(!isShowValues()
							? event -> InterfaceUtils.transition(l.opacityProperty(), 0, 1, 20) : null);

					data.getNode().setOnMouseExited(!isShowValues()
							? event -> InterfaceUtils.transition(l.opacityProperty(), 1, 0, 50) : null);

				}
			}
		}
	}

	/**
	 * Bars under 20 px are too short to hold text. The label then sits 20 px above the bar in
	 * black; otherwise it sits 7 px inside the bar in white.
	 */
	private void apply(Label l, double height) {
		if (height < 20) {
			HBox.setMargin(l, new Insets(-20, 0, 0, 0));
			l.setTextFill(Color.BLACK);
		} else {
			HBox.setMargin(l, new Insets(7, 0, 0, 0));
			l.setTextFill(Color.WHITE);
		}					
	}

	/**
	 * Same as super but does also resets total and totalArea
	 */
	@Override
	protected void resetGraphics() {
		super.resetGraphics();
		this.total = 0.0;
		this.totalArea = 0.0;
	}

	/**
	 * set the label of y Axis according to the actual properties
	 * relative/absolute
	 * area/buildings
	 */
	protected void setYAxisLabel() {
		chart.getYAxis().setLabel(
				isRelative() ? (isArea() ? "Building Area (%)" : "Percentage of buildings (%)")
						: (isArea() ? "Building Area (m\u00B2)" : "Number of buildings"));
	}

	
	/**
	 * utility method to compute the new value if there is the computation of
	 * an absolute value or a percentage
	 * 
	 * @param data         the current data
	 * @param toAdd        the amount to add
	 * @param newTotal     the new total
	 * @param addedToTotal the value added to total
	 * @param isArea       if the value is an area
	 * @return the new value
	 */
	protected double newValue(XYChart.Data<String, Number> data, double toAdd, double newTotal, double addedToTotal, boolean isArea) {
		// In relative mode the old percentage is turned back into a count, the new amount is
		// added, and the result is divided by the new total. Example: 50 % of an old total of 4
		// (newTotal 5, addedToTotal 1, toAdd 1) gives (2 + 1) / 5 × 100 = 60 %.
		return isRelative() 
				// if relative -> new value multiply by old total
				// add the value to add, and then divide by the new total.
				? (((data.getYValue().doubleValue() * (newTotal - addedToTotal) / 100) + toAdd) / newTotal) * 100
				// newValue = oldValue + toAdd
				: data.getYValue().doubleValue() + toAdd;
	}
	
	/**
	 * @return the String of the unit depending 
	 * of the actual value represented.
	 */
	protected String unit() {
		return isArea() ? " m\u00B2" : "";
	}

	/**
	 * After the call, the only choice between 
	 * area and number value will be propose in the {@link GraphicDialog}.
	 */
	public void disableRelativeAbsolute() {
		// Replaces the dialog choices so that only the Area/Number toggle remains.
		allowAreaNumberSwitch = false;
		booleanPropertyList.clear();
		booleanPropertyList.add(new BooleanPropertyDetails("Area", "Number", areaProperty));
	}
	
	/**
	 * After the call, the only choice between 
	 * relative and absolute value will be propose in the {@link GraphicDialog}.
	 */
	public void disableAreaNumber() {
		// Replaces the dialog choices so that only the Relative/Absolute toggle remains.
		allowRelativeAbsoluteSwitch = false;
		booleanPropertyList.clear();
		booleanPropertyList.add(new BooleanPropertyDetails("Relative", "Absolute", relativeProperty));
	}


	/**
	 * @return the total number of buildings
	 * or the total built area depending on the areaProperty.
	 * <p>
	 * total of buildings if the areaProperty is false;
	 * total built area of buildings if the areaProperty is true.
	 */
	public double getTotal() {
		return areaProperty.get() ? totalArea : total;
	}

	/**
	 * @return if the value to use is relative;
	 */
	public boolean isRelative() {
		return relativeProperty.get();
	}
	/**
	 * @return if the value to use is an area;
	 */
	public boolean isArea() {
		return areaProperty.get();
	}

	/**
	 * @return the areaProperty
	 */
	public BooleanProperty areaProperty() {
		return areaProperty;
	}

	/**
	 * @return the relativeProperty
	 */
	public BooleanProperty relativeProperty() {		
		return relativeProperty;
	}

	/**
	 * @param b if the value to use is relative;
	 */
	public void setRelative(boolean b) {
		relativeProperty.set(b);
	}

	/**
	 * @param value if the value to use is area;
	 */
	public void setArea(boolean value) {
		areaProperty.set(value);
	}
	
	@Override
	public void exportCSV() {
		((CSVData) exporter.dataList.get(1)).label = isRelative() ? (isArea() ? "Area ratio (%)" : "Ratio (%)") : (isArea() ? "Area (m\u00B2)" : "Number");
		// Only the first series shown on the chart is written.
		exporter.write(chart.getData().get(0).getData(), pathToNode.get(), title);
	}

}
