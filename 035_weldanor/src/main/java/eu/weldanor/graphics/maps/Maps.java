/*
 * Displays one numeric value per element of type C across a set of buildings, through three
 * interchangeable views: raster, density and building. Subclasses choose the elements of a zone,
 * give each an id and combine the element values per building. Call setValueFunction before
 * addBuilding, which copies the building geometry, stores each element's value and per-view
 * scaling, records which building owns each element id, widens the shared Borders and marks every
 * view uncalculated. run then calculates the displayed view and puts its node into the wrapper;
 * setController must come first, because the wrapper sizes itself against the controller's scroll
 * pane.
 */
package eu.weldanor.graphics.maps;

import de.pelvera.stuttgart.weldanor2.datastructure.Zone;
import de.pelvera.stuttgart.weldanor2.math.Vector3d;
import de.pelvera.stuttgart.weldanor2.utils.CalculationTask;
import de.pelvera.stuttgart.weldanor2.utils.InterfaceUtils;

import eu.weldanor.graphics.ColorGradient;
import eu.weldanor.graphics.Displayable;
import eu.weldanor.graphics.UtilsGraphic;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Predicate;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.DoubleProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleDoubleProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.value.ChangeListener;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.control.Slider;
import javafx.scene.input.ScrollEvent;
import javafx.scene.shape.Polygon;
import javafx.util.Pair;

/**
 * C is the element type whose values are mapped, such as a surface or a zone.
 */
abstract public class Maps<C> extends Displayable {

	protected TabMapController controller;
	protected String description;

	/**
	 * The slider range is the content range times this ratio: with x from 10 to 20, Borders.update
	 * sets the slider to -10 to 40, a span of 50 = 5 × 10.
	 */
	public final static double SCROLL_PANE_RATIO = 5;

	protected final ViewRaster<C> rasterMap = new ViewRaster<>(this);
	protected final ViewDensity<C> densityMap = new ViewDensity<>(this);
	protected final ViewBuilding<C> buildingMap = new ViewBuilding<>(this);
	/**
	 * Starts on the building view, but the constructor's displayOther call may switch it to the
	 * first enabled view.
	 */
	protected final ObjectProperty<View<C, ?>> displayed = new SimpleObjectProperty<>(buildingMap);
	private final Label defaultLabel = new Label("No content to display");

	protected final ObjectProperty<Node> output = new SimpleObjectProperty<>(defaultLabel);
	private final ScrollPaneBackground<Node> wrapper = new ScrollPaneBackground<>();

	/**
	 * The 400 is only an initial value; the constructor binds both sizes to the displayed view.
	 */
	private final DoubleProperty width = new SimpleDoubleProperty(400);
	private final DoubleProperty height = new SimpleDoubleProperty(400);

	/**
	 * Keyed by building id; each entry is the instance built for this map in addBuilding, not the
	 * one passed in.
	 */
	protected final Map<String, GeometricDataBuildingForMaps> geomDataMap = new HashMap<>();
	protected Function<C, Double> valuesAction;
	protected Borders borders = new Borders(this);

	/**
	 * Element id to owning building id, so getCoordinates can find an element's polygons inside
	 * its building's entry.
	 */
	protected final Map<String, String> computationIdsToBuildingIds = new HashMap<>();

	/**
	 * Only the most recent exception reported through allertMissingValues is kept.
	 */
	private NullPointerException lastException;

	public Maps(String title) {
		this.title = title;

		// Refreshed turns false as soon as any view's calculated or colorized flag turns false;
		// when a flag turns true it is recomputed from isRefreshed().
		final ChangeListener<Boolean> listener = (observable, oldValue, newValue) -> refreshedProperty().set(newValue && isRefreshed());
		views(v -> v.calculated.addListener(listener));
		views(v -> v.colorized.addListener(listener));

		// Width and height of the output should correspond to width and height of main displayed View
		width.bind(displayOther().widthProperty());
		height.bind(displayOther().heightProperty());
		height.bind(buildingMap.heightProperty());
		// Each later change of the displayed view rebinds the size; bind replaces the previous
		// binding.
		displayed.addListener((observable, oldValue, newValue) -> {
			width.bind(newValue.widthProperty());
			height.bind(newValue.heightProperty());

		});
		// Because of this binding, setting output is what swaps the node shown in the wrapper.
		wrapper.contentProperty().bind(output);
		wrapper.setAlignment(Pos.CENTER);
		InterfaceUtils.fit(wrapper, width, height);
	}

	public void initValues(View<?, ?> view, double minValue, double maxValue, final String measure, final String unit) {
		view.setMinValue(minValue);
		view.setMaxValue(maxValue);
		view.setMeasure(measure);
		view.setUnit(unit);
	}

	/**
	 * The density view always works on the range 0 to 1; the measure and unit are just labels.
	 */
	public void initDensity(final String measure, final String unit, double minDensity, double... stops) {
		initValues(densityMap, 0, 1, measure, unit);
		densityMap.initStops(minDensity, stops);

	}

	@Override
	public void reset() {
		geomDataMap.clear();
		output.set(new Label("No content to display"));
		// A fresh, empty Borders replaces the old one, so anything still holding the old Borders
		// or its properties no longer affects the map.
		borders = new Borders(this);
		getBuildingView().reset();
		// Clearing these flags on all three views makes the next run recalculate from scratch.
		for (View<C, ?> v : new View[]{rasterMap, densityMap, buildingMap}) {
			v.calculated.set(false);
			v.colorized.set(false);
			v.firstRun = true;
		}
		computationIdsToBuildingIds.clear();
	}

	public void addBuilding(Zone zone, GeometricDataBuildingForMaps geomBuilding) {
		String buildingId = geomBuilding.getBuildingId();
		List<C> list = fromBuilding(zone);

		// Values and scalings are set on this new instance, which is the one stored, leaving
		// geomBuilding itself unchanged by this method.
		GeometricDataBuildingForMaps geomBuildingSpecific = new GeometricDataBuildingForMaps(geomBuilding);

		for (C c : list) {
			final String id = id(c);
			// Elements without an id get neither a value nor an entry in
			// computationIdsToBuildingIds.
			if (id == null || id.equals("")) {
				continue;
			}
			computationIdsToBuildingIds.put(id, buildingId);
			// valuesAction is the function given to setValueFunction; it is handed to
			// CalculationTask.secureLaunch for each element.
			geomBuildingSpecific.setValue(id, CalculationTask.secureLaunch(valuesAction, c));
			// Each view's scaling function yields a Number per element, stored in the order
			// raster, building, density.
			geomBuildingSpecific.setScaling(id, rasterMap.scaling.apply(c).doubleValue(), buildingMap.scaling.apply(c).doubleValue(), densityMap.scaling.apply(c).doubleValue());

		}
		// Runs after every element has its value, so the subclass can combine them into the
		// building value.
		completeValues(geomBuildingSpecific);

		geomDataMap.put(buildingId, geomBuildingSpecific);
		// Only one offset is kept: each added building overwrites the previous movedBy.
		borders.setMovedBy(geomBuilding.getMovedBy());
		borders.addPosition(geomBuilding.getMovedXCoord(), geomBuilding.getMovedYCoord());
		// Any added building invalidates all views, so the next run recalculates whichever one is
		// displayed.
		views(v -> v.setCalculated(false));
	}

	public void views(Consumer<View<?, ?>> call) {
		call.accept(rasterMap);
		call.accept(densityMap);
		call.accept(buildingMap);
	}

	public void informEmpty() {
		output.set(defaultLabel);
	}

	abstract protected List<C> fromBuilding(Zone zone);

	abstract public String id(C c);

	abstract public void completeValues(GeometricDataBuildingForMaps geomData);

	/**
	 * On an empty map the scroll event is consumed, so no later handler receives it.
	 */
	public void zoom(ScrollEvent event) {
		if (!isEmpty()) {
			getDisplayed().zoom(event);
		} else {
			event.consume();
		}
	}


	public void colorize(ColorGradient gradient) {
		getDisplayed().colorize(gradient);
	}

	@Override
	public boolean isEmpty() {
		return geomDataMap.isEmpty();
	}

	@Override
	public void run() {
		// Calculation must finish before getOutput is read; bindDimensions then expects that
		// output to be a StackPane.
		getDisplayed().calculate();
		output.set(getDisplayed().getOutput());
		wrapper.bindDimensions();
	}


	public void allertMissingValues(NullPointerException npe) {
		lastException = npe;
	}

	public String getDescription() {
		return description;
	}

	public ScrollPaneBackground<Node> getOutput() {
		return wrapper;
	}

	public String getTitle() {
		return title;
	}

	public Borders getBorders() {
		return borders;
	}

	public View<C, ?> getDisplayed() {
		return displayed.get();
	}

	public ObjectProperty<View<C, ?>> displayedProperty() {
		return displayed;
	}

	public void setDisplayed(View<C, ?> mode) {
		displayed.set(mode);
	}

	public double getResolution() {
		return borders.resolutionProperty.get();
	}

	public TabMapController getController() {
		return controller;
	}

	public ViewRaster<C> getRaster() {
		return rasterMap;
	}

	public ViewDensity<C> getDensity() {
		return densityMap;
	}

	public ViewBuilding<C> getBuildingView() {
		return buildingMap;
	}

	public Function<C, Double> getValuesAction() {
		return valuesAction;
	}

	/**
	 * A building id returns the building's moved position. An element id is first mapped to its
	 * building, and the coordinates come from that element's boundary polygons. Any other id
	 * throws IllegalArgumentException.
	 */
	public Pair<Double, Double> getCoordinates(String id) {
		if (geomDataMap.keySet().contains(id)) {
			GeometricDataBuildingForMaps geomData = geomDataMap.get(id);
			return new Pair<>(geomData.getMovedXCoord(), geomData.getMovedYCoord());
		} else if (computationIdsToBuildingIds.keySet().contains(id)) {
			return UtilsGraphic.getCoords(geomDataMap.get(computationIdsToBuildingIds.get(id)).getBoundarySurfacePolygons().get(id));
		}
		throw new IllegalArgumentException("No geom data found with id " + id);
	}

	@Override
	public String toString() {
		return title;
	}

	public NullPointerException getLastException() {
		return lastException;
	}

	public Map<String, GeometricDataBuildingForMaps> getGeomDataMap() {
		return geomDataMap;
	}

	public Map<String, String> getComputationIdsToBuildingIds() {
		return computationIdsToBuildingIds;
	}

	public void setDescription(String text) {
		this.description = text;
	}

	public void setValueFunction(Function<C, Double> action) {
		this.valuesAction = action;
	}

	public void setController(TabMapController tabController) {
		controller = tabController;
		// The density colour bar is refreshed only when that view is enabled; the building colour
		// bar always is.
		wrapper.setRelatedScrollPane(tabController.getScrollPane());
		if (densityMap.isEnabled())
			tabController.getColorBar().actualizeColorBarDensity(densityMap);
		tabController.getColorBar().actualizeColorBarDensity(buildingMap);
	}

	/**
	 * The predicate is tested once per building id, and every boundary polygon of that building
	 * receives the same opacity.
	 */
	public void applyOpacityConditionally(Predicate<String> opaqueOrTransparent, double opaque, double transparent) {
		for (Map.Entry<String, GeometricDataBuildingForMaps> entry : getGeomDataMap().entrySet()) {
			String buildingId = entry.getKey();
			GeometricDataBuildingForMaps someBuilding = entry.getValue();
			double opacity = opaqueOrTransparent.test(buildingId) ? opaque : transparent;

			for (List<Polygon> polygons : someBuilding.getBoundarySurfacePolygons().values())
				for (Polygon polygon : polygons)
					polygon.setOpacity(opacity);
		}
	}

	/**
	 * Prefers the building view, then raster, then density; if none is enabled it throws
	 * IllegalAccessError.
	 */
	public View<?, ?> displayOther() {
		if (buildingMap.isEnabled()) {
			displayed.set(buildingMap);
			return buildingMap;
		} else if (rasterMap.isEnabled()) {
			displayed.set(rasterMap);
			return rasterMap;
		} else if (densityMap.isEnabled()) {
			displayed.set(densityMap);
			return densityMap;
		}
		throw new IllegalAccessError("No enabled views for map " + title);
	}

	/**
	 * Tracks the bounding box of the building positions. The plain fields hold the automatic
	 * extents. The properties hold the extents in use, which can be edited, and each change to
	 * them or to the resolution notifies the raster and density views.
	 */
	public static class Borders {

		private BooleanProperty autoDimensionsProperty;
		private BooleanProperty autoResolutionProperty;
		private DoubleProperty xMinProperty;
		private DoubleProperty xMaxProperty;
		private DoubleProperty yMinProperty;
		private DoubleProperty yMaxProperty;
		private DoubleProperty resolutionProperty;
		private double xMin;
		private double xMax;
		private double yMin;
		private double yMax;
		private Maps<?> map;
		boolean empty = true;
		private Vector3d movedBy;

		public Borders(Maps<?> map) {
			xMinProperty = new SimpleDoubleProperty(0);
			xMaxProperty = new SimpleDoubleProperty(0);
			yMinProperty = new SimpleDoubleProperty(0);
			yMaxProperty = new SimpleDoubleProperty(0);
			autoDimensionsProperty = new SimpleBooleanProperty(true);
			resolutionProperty = new SimpleDoubleProperty(0);
			autoResolutionProperty = new SimpleBooleanProperty(true);
			this.map = map;
			// Toggling automatic resolution makes the density view update its parameters.
			autoResolutionProperty.addListener((observable, oldValue, newValue) -> map.getDensity().updateParameters());
			for (DoubleProperty prop : new DoubleProperty[]{xMinProperty, xMaxProperty, yMinProperty, yMaxProperty, resolutionProperty}) {
				prop.addListener(map.rasterMap.calculationChange);
				prop.addListener(map.densityMap.calculationChange);
			}
		}

		public void setMovedBy(Vector3d movedBy) {
			this.movedBy = movedBy;
		}

		/**
		 * The first call seeds both the fields and the properties with the point; every call then
		 * widens them. Positions (2,5) and then (-1,8) give x from -1 to 2 and y from 5 to 8. The
		 * properties widen from their current, possibly edited, values.
		 */
		public void addPosition(double x, double y) {
			if (empty) {
				xMin = x;
				xMax = x;
				yMin = y;
				yMax = y;
				xMinProperty.set(x);
				xMaxProperty.set(x);
				yMinProperty.set(y);
				yMaxProperty.set(y);
				empty = false;
			}

			xMin = Math.min(x, xMin);
			xMax = Math.max(x, xMax);
			yMin = Math.min(y, yMin);
			yMax = Math.max(y, yMax);

			xMinProperty.set(Math.min(x, xMinProperty.get()));
			xMaxProperty.set(Math.max(x, xMaxProperty.get()));
			yMinProperty.set(Math.min(y, yMinProperty.get()));
			yMaxProperty.set(Math.max(y, yMaxProperty.get()));

		}

		/**
		 * Restores the properties from the automatic extents collected by addPosition.
		 */
		public void reverseToAuto(){
			xMinProperty.set(xMin);
			xMaxProperty.set(xMax);
			yMinProperty.set(yMin);
			yMaxProperty.set(yMax);

		}

		public DoubleProperty xMinProperty() {
			return xMinProperty;
		}

		public DoubleProperty resolutionProperty() {
			return resolutionProperty;
		}

		public BooleanProperty autoResolutionProperty() {
			return autoResolutionProperty;
		}

		public DoubleProperty xMaxProperty() {
			return xMaxProperty;
		}

		public DoubleProperty yMinProperty() {
			return yMinProperty;
		}

		public DoubleProperty yMaxProperty() {
			return yMaxProperty;
		}

		public BooleanProperty autoDimensionsProperty() {
			return autoDimensionsProperty;
		}

		public double getXRange() {
			return xMaxProperty.get() - xMinProperty.get();
		}


		public double getYRange() {
			return yMaxProperty.get() - yMinProperty.get();
		}

		public void update(Slider xSlider, Slider ySlider) {
			// Both ranges are zero when no position was added or all positions coincide; the map
			// then shows its empty label.
			if (this.getXRange() == 0 && this.getYRange() == 0) {
				map.informEmpty();
			} else {
				xSlider.setMin(xMinProperty.get() - this.getXRange() * (SCROLL_PANE_RATIO - 1) / 2 + movedBy.getX());
				xSlider.setMax(xMaxProperty.get() + this.getXRange() * (SCROLL_PANE_RATIO - 1) / 2 + movedBy.getX());
				// The y slider works on negated y bounds, so yMax maps to the slider minimum; both
				// sliders are shifted by the movedBy offset.
				ySlider.setMin(-yMaxProperty.get() - this.getYRange() * (SCROLL_PANE_RATIO - 1) / 2 + movedBy.getY());
				ySlider.setMax(-yMinProperty.get() + this.getYRange() * (SCROLL_PANE_RATIO - 1) / 2 + movedBy.getY());
				// Major ticks split the range into 20 steps, with 4 minor ticks between each pair.
				xSlider.setMajorTickUnit(this.getXRange() / 20);
				ySlider.setMajorTickUnit(this.getYRange() / 20);
				xSlider.setMinorTickCount(4);
				ySlider.setMinorTickCount(4);
			}
		}

		/**
		 * Uses Insets only to carry four numbers: left and right become x min and max, bottom and
		 * top become y min and max.
		 */
		public void set(Insets insets) {
			xMinProperty.set(insets.getLeft());
			xMaxProperty.set(insets.getRight());
			yMinProperty.set(insets.getBottom());
			yMaxProperty.set(insets.getTop());
		}
	}
}
