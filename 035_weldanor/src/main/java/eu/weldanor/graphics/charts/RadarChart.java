package eu.weldanor.graphics.charts;

import de.pelvera.stuttgart.weldanor2.utils.InterfaceUtils;
import de.pelvera.stuttgart.weldanor2.utils.RangedDoubleProperty;
import de.pelvera.stuttgart.weldanor2.utils.RangedIntegerProperty;

import java.util.ArrayList;
import java.util.List;

import javafx.beans.property.DoubleProperty;
import javafx.beans.property.IntegerProperty;
import javafx.scene.chart.XYChart.Data;
import javafx.scene.control.Label;
import javafx.scene.layout.Pane;
import javafx.scene.layout.StackPane;
import javafx.scene.paint.Color;
import javafx.scene.shape.Arc;
import javafx.scene.shape.ArcType;
import javafx.scene.shape.Circle;
import javafx.scene.shape.Rectangle;
import javafx.scene.shape.StrokeLineJoin;

public class RadarChart extends StackPane {
	
	private Circle circle;
	private Pane arcsPane;
	private Decorator decorator;
	
	/**
	 * used to display the value labels of the sectors
	 */
	private StackPane pane;
	private List<Arc> arcsList;
	private Label centerLabel;
	public final List<Data<Double, Double>> data;
	private double[] valueList;

	/**
	 * Number of sectors of the circle
	 */
	private RangedIntegerProperty nCategoriesProperty = new RangedIntegerProperty(4, 2, 256);
	
	/**
	 * Radius added for the biggest category. The other are scaled accordingly.
	 */
	private RangedDoubleProperty maxLength;

	/**
	 * Separation in degree between two values
	 */
	private RangedIntegerProperty majorTicksProperty;

	/**
	 * if <code>true</code> the arc of the corresponding sector is updated each time
	 * a value is added.
	 */
	private boolean autoRefreshing = true;	

	private boolean animated = true;
	
	/**
	 * If true the graph hasn't any data at all.
	 */
	private boolean empty = true;

	private boolean hideValues = true;

	public RadarChart(double radius, int nCategories, double maxLength, int majorTick) {
		setWidth(4 * radius);
		setHeight(4 * radius);
		data = new ArrayList<>();

		circle = new Circle(radius, Color.FLORALWHITE);
		arcsList = new ArrayList<>();
		valueList = new double[nCategories];

		decorator = new Decorator(radius * .8);
		centerLabel = new Label();
		pane = new StackPane();
		pane.setMouseTransparent(true);
		decorator.setMouseTransparent(true);
		circle.setMouseTransparent(true);

		arcsPane = new Pane();
		arcsPane.setMaxHeight(0);
		arcsPane.setMaxWidth(0);

		this.getChildren().add(arcsPane);
		this.getChildren().add(circle);
		this.getChildren().add(decorator);
		this.getChildren().add(pane);
		this.getChildren().add(centerLabel);

		this.nCategoriesProperty.set(nCategories);
		this.maxLength = new RangedDoubleProperty(maxLength, 1, 200);
		this.majorTicksProperty = new RangedIntegerProperty(majorTick, 5, 180);
		
		nCategoriesProperty.addListener((ob, ol, ne) -> {
			reInitArcsList();
			this.refresh();
		});
		this.maxLength.addListener((ob, ol, ne) -> {
			this.refresh();
		});
		majorTicksProperty.addListener((ob, ol, ne) -> {
			this.refresh();
		});

		reInitArcsList();
		decorator.decorate(majorTick);
	}

	public DoubleProperty maxLengthProperty() {
		return maxLength;
	}

	public IntegerProperty nCategoriesProperty() {
		return nCategoriesProperty;
	}

	public IntegerProperty majorTicksProperty() {
		return majorTicksProperty;
	}

	public void setAutorefreshing(boolean b) {
		this.autoRefreshing = b;
	}

	public void setNCategories(int n) {
		if (n >= 2)
			nCategoriesProperty.set(n);
	}

	public void addData(Data<Double, Double> point) {
		data.add(point);
		int i = updateDataList(point);
		empty = false;
		if (autoRefreshing)
			updateArcWidth(i);
	}

	public void reset() {
		data.clear();
		this.valueList = new double[nCategoriesProperty.get()];
		empty = true;
		for (int n = 0; n < this.nCategoriesProperty.get(); n++)
			updateArcWidth(n);
		this.decorator.getChildren().clear();
	}

	public void refresh() {
		pane.getChildren().clear();
		double max = 0;
		for (double d : valueList)
			max = Math.max(max, d);

		for (int i = 0; i < nCategoriesProperty.get(); i++) {
			updateArcWidth(i);
			Arc arc = arcsList.get(i);
			
			double value = valueList[i];
			Label l = new Label(value == 0? "" : String.format("%.1f", value) + " m\u00b2");
			pane.getChildren().add(l);
			double distance = circle.getRadius() + maxLength.get() * valueList[i] / max + 15;
			l.setTranslateX(distance * Math.sin(2 * Math.PI * i / nCategoriesProperty.get()));
			l.setTranslateY(-distance * Math.cos(2 * Math.PI * i / nCategoriesProperty.get()));
			
			l.setOpacity(hideValues ? 0 : 1);
			
			arc.setOnMouseEntered(!hideValues ? null : e -> {
				l.setOpacity(1);
				arc.setFill(Color.valueOf("4eab77"));
			});
			
			arc.setOnMouseExited(!hideValues ? null : e -> {
				l.setOpacity(0);
				arc.setFill(Color.SEAGREEN);
			});
		}
		this.decorator.decorate(majorTicksProperty.get());
	}

	private void reInitArcsList() {
		arcsList.clear();
		this.arcsPane.getChildren().clear();

		int n = nCategoriesProperty.get();
		valueList = new double[n];

		for (Data<Double, Double> d : data)
			updateDataList(d);

		double gap = 10.0 / n;
		for (int i = 0; i < n; i++) {
			Arc arc = new Arc(0, 0, circle.getRadius(), circle.getRadius(), 90 - ((i + .5) * getSectorAngle() + gap),
					getSectorAngle() - 2 * gap); // centerX, centerY, radiusX, radiusY,
													// start angle, length
			arc.setFill(Color.SEAGREEN);
			arc.setStroke(Color.WHITE);
			arc.setStrokeWidth(2);
			arc.setType(ArcType.ROUND);
			arc.setStrokeLineJoin(StrokeLineJoin.ROUND);

			arcsList.add(arc);
			updateArcWidth(i);
			arcsPane.getChildren().add(arc);
		}
	}

	private double getSectorAngle() {
		return 360. / nCategoriesProperty.get();
	}

	/**
	 * Updates the values of {@link #valueList} in the index corresponding to the angle of the data <code>d</code>
	 * (rounded to the nearest sector). The value is the cumulative of the y-value and the currently
	 * stored value.
	 * @param d
	 * @return the index modified
	 */
	private int updateDataList(Data<Double, Double> d) {
		int sectorIndex = getSectorIndex(modulo360(d.getXValue()));
		valueList[sectorIndex] += d.getYValue();		
		return sectorIndex;
	}

	/**
	 * Obtain the index of {@link #valueList} associated with the given <code>angle</code>
	 * @param angle - in degrees
	 * @return
	 */
    private int getSectorIndex(final double angle) {
        return (int) Math.round(angle / getSectorAngle()) % nCategoriesProperty.get();
    }

	private void updateArcWidth(int n) {
		double max = 0;
		for (double d : valueList)
			max = Math.max(max, d);
		if (empty) {
			arcsList.get(n).setRadiusX(circle.getRadius());
			arcsList.get(n).setRadiusY(circle.getRadius());
		} else if (animated) {
			InterfaceUtils.transition(arcsList.get(n).radiusXProperty(), arcsList.get(n).radiusXProperty().get(), circle.getRadius() + maxLength.get() * valueList[n] / max, 300);
			InterfaceUtils.transition(arcsList.get(n).radiusYProperty(), arcsList.get(n).radiusYProperty().get(), circle.getRadius() + maxLength.get() * valueList[n] / max, 300);
		} else {
			arcsList.get(n).setRadiusX(circle.getRadius() + maxLength.get() * valueList[n] / max);
			arcsList.get(n).setRadiusY(circle.getRadius() + maxLength.get() * valueList[n] / max);
		}
			
	}

	/**
	 * a real modulo operation... <code>-1 % 360</code> yields <code>359</code>
	 * @param angle
	 * @return
	 */
    private double modulo360(final double angle)
    {
        return (angle % 360.0 + 360.0) % 360.0;
    }

	public void setAnimated(boolean b) {
		this.animated = b;
	}

	private class Decorator extends StackPane {
		private double distance;

		private Decorator(double distance) {
			this.distance = distance;
		}

		private void decorate(int i) { // i : increment of degree
			this.getChildren().clear();
			for (int degree = 0; degree < 360; degree += i) {
				double rad = degree * Math.PI / 180.;
				Label l = new Label(String.valueOf(degree));
				this.getChildren().add(l);
				l.setTranslateY(-distance * Math.cos(rad));
				l.setTranslateX(distance * Math.sin(rad));

				Rectangle tick = new Rectangle(1, 5);
				this.getChildren().add(tick);
				tick.setTranslateY(-(distance / .8 - 2.5) * Math.cos(rad));
				tick.setTranslateX((distance / .8 - 2.5) * Math.sin(rad));
				tick.setRotate(degree);
			}
		}
	}
	
	public void setMaxLength(double d) {
		this.maxLength.set(d);
	}

	public void setHideValues(boolean b) {
		this.hideValues = b;
	}

	public void setCenterLabel(String s) {
		centerLabel.setText(s);
	}
	
	/**
	 * Generate (and returns) a list of {@link Data} composed of two elements: {angle, value}
	 * <div> <code>angle</code> is the int*{@link #getSectorAngle()} and the <code>value</code> is the corresponding field of {@link #valueList}</div>
	 */
	public List<Data<Double, Double>> export() {
		List<Data<Double, Double>> result = new ArrayList<>();
		for (int i = 0; i < valueList.length; i++)
		   result.add(new Data<Double, Double>(i * getSectorAngle(), valueList[i]));
		   
		return result;
	}
}
