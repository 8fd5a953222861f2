/*
 * Base for one chart in the chart tab: holds the data as pairs of item and optional area, plus
 * lists describing the settings the chart exposes as numeric, boolean and text properties.
 * Subclasses supply resetGraphics, formatBars and exportCSV. addData marks the chart and its
 * TabChartsController as out of date, so setController must run before any data is added. reset
 * empties the data and then lets the subclass clear its drawing.
 */
package eu.weldanor.graphics.charts;

import eu.weldanor.graphics.Displayable;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Supplier;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.IntegerProperty;
import javafx.beans.property.Property;
import javafx.beans.property.ReadOnlyIntegerWrapper;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.StringProperty;
import javafx.geometry.Pos;
import javafx.scene.layout.VBox;
import javafx.util.Pair;

public abstract class Graphic<T> extends Displayable {

	protected List<NumberPropertyDetails> numberPropertyList;
	protected List<BooleanPropertyDetails> booleanPropertyList;
	protected List<StringPropertyDetails> stringPropertyList;
	protected String unit;

	protected VBox rootPane;

	protected TabChartsController controller;
	/**
	 * Live list shared with getDataList callers; a null area means none was given.
	 */
	protected List<Pair<T, Double>> dataList;

	protected boolean allowCSVBuildingExport = true;

	protected BooleanProperty showValuesProperty = new SimpleBooleanProperty(false);

	/**
	 * Number of places shown, taken from the constructor; public and mutable.
	 */
	public int places;
	protected Supplier<Path> pathToNode;

	public Graphic(int placesShown, Supplier<Path> wfsLocationGetter) {
		this.pathToNode = wfsLocationGetter;
		this.places = placesShown;

		rootPane = new VBox();
		rootPane.setAlignment(Pos.CENTER);
		dataList = new ArrayList<>();
		numberPropertyList = new ArrayList<>();
		booleanPropertyList = new ArrayList<>();
		stringPropertyList = new ArrayList<>();

		// Calls formatBars each time the show values flag flips; nothing runs at construction,
		// only on a later change.
		showValuesProperty.addListener((ob, ol, ne) -> formatBars());
	}

	public Graphic(String title, String unit, int placesShown, Supplier<Path> wfsLocationGetter) {
		// Title and unit are set after the base constructor, so the VBox and lists already exist.
		this(placesShown, wfsLocationGetter);
		setUnit(unit);
		setTitle(title);
	}

	@Override
	public final void reset() {
		dataList.clear();
		resetGraphics();
	}

	@Override
	public boolean isEmpty() {
		return dataList.isEmpty();
	}

	protected abstract void resetGraphics();

	public abstract void formatBars();

	public abstract void exportCSV();

	public void addData(Pair<T, Double> dat) {
		// Pairs with a null item are dropped silently; otherwise both the chart's refreshed flag
		// and the controller's building added flag are cleared, which throws NullPointerException
		// if setController was not called.
		if (dat.getKey() != null) {
			dataList.add(dat);
			refreshedProperty().set(false);
			controller.buildingAddedProperty().set(false);
		}
	}

	public void forceRefresh() {
		// Clears the refreshed flag first, then calls refresh.
		refreshedProperty().set(false);
		refresh();
	}

	public void disableCSVBuildingExport() {
		this.allowCSVBuildingExport = false;
	}

	/**
	 * Describes one numeric setting; the first constructor wraps a fixed places count in a
	 * ReadOnlyIntegerWrapper.
	 */
	public static class NumberPropertyDetails {
		public final String name;
		public final Property<Number> property;
		public final BooleanProperty auto;
		public final IntegerProperty places;

		public NumberPropertyDetails(String name, Property<Number> property, BooleanProperty auto, int placesShown) {
			this(name, property, auto, new ReadOnlyIntegerWrapper(placesShown));
		}

		public NumberPropertyDetails(String name, Property<Number> property, BooleanProperty auto,
				IntegerProperty places) {
			this.name = name;
			this.property = property;
			this.auto = auto;
			this.places = places;
		}
	}

	public static class BooleanPropertyDetails {
		public final String v1;
		public final String v2;
		public final BooleanProperty property;

		public BooleanPropertyDetails(String v1, String v2, BooleanProperty property) {
			this.v1 = v1;
			this.v2 = v2;
			this.property = property;
		}
	}

	public static class StringPropertyDetails {
		public final String name;
		public final StringProperty property;

		public StringPropertyDetails(String name, StringProperty property) {
			this.name = name;
			this.property = property;
		}
	}

	public List<NumberPropertyDetails> getNumberPropertyList() {
		// Read-only views: callers see later additions by subclasses but cannot change the lists.
		return Collections.unmodifiableList(numberPropertyList);
	}

	public List<BooleanPropertyDetails> getBooleanPropertyList() {
		return Collections.unmodifiableList(booleanPropertyList);
	}

	public List<StringPropertyDetails> getStringPropertyList() {
		return Collections.unmodifiableList(stringPropertyList);
	}

	@Override
	public String toString() {
		return title;
	}

	public List<Pair<T, Double>> getDataList() {
		// Returns the list itself, not a copy, so callers can change the chart's data.
		return dataList;
	}

	public boolean isShowValues() {
		return showValuesProperty.get();
	}

	public String getTitle() {
		return title;
	}

	public BooleanProperty showValuesProperty() {
		return showValuesProperty;
	}

	public VBox getRootPane() {
		return rootPane;
	}

	public void setRootPane(VBox rootPane) {
		this.rootPane = rootPane;
	}

	public void setUnit(String unit) {
		this.unit = unit;
	}

	public void setController(TabChartsController c) {
		this.controller = c;
	}
}
