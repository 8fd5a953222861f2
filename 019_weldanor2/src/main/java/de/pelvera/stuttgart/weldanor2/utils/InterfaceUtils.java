/*
 * Stateless helpers for the JavaFX interface: the application version, property animation, sizing
 * and anchoring of nodes, number formatting, and listeners for lists and names. The class cannot
 * be instantiated.
 */
package de.pelvera.stuttgart.weldanor2.utils;

import java.util.Locale;
import java.util.function.Consumer;

import javafx.animation.KeyFrame;
import javafx.animation.KeyValue;
import javafx.animation.Timeline;
import javafx.beans.property.DoubleProperty;
import javafx.beans.property.StringProperty;
import javafx.beans.value.ObservableDoubleValue;
import javafx.collections.ListChangeListener;
import javafx.collections.ObservableList;
import javafx.scene.Node;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.Region;
import javafx.util.Duration;

public final class InterfaceUtils {

	private static final String APPLICATION_VERSION = "2.0.0";

	private InterfaceUtils() {
	}

	public static String getApplicationVersion() {
		return APPLICATION_VERSION;
	}

	/** Animates the property from one value to another in the given milliseconds. */
	public static void transition(DoubleProperty property, double from, double to, int millis) {
		// Two key frames, at zero and at millis, interpolate the property linearly; for example,
		// from 0 to 1 over 200 ms passes 0.5 at 100 ms. The timeline is not returned, so callers
		// cannot stop it.
		Timeline timeline = new Timeline(new KeyFrame(Duration.ZERO, new KeyValue(property, from)),
				new KeyFrame(Duration.millis(millis), new KeyValue(property, to)));
		timeline.play();
	}

	public static void bindDimensions(Region region, double width, double height) {
		// Equal min, pref and max sizes pin the region to exactly this size, whatever its parent
		// offers.
		region.setMinSize(width, height);
		region.setPrefSize(width, height);
		region.setMaxSize(width, height);
	}

	public static void fit(Region region, ObservableDoubleValue width, ObservableDoubleValue height) {
		region.prefWidthProperty().bind(width);
		region.prefHeightProperty().bind(height);
	}

	public static void fitInAnchorPane(Node node) {
		AnchorPane.setTopAnchor(node, 0.0);
		AnchorPane.setBottomAnchor(node, 0.0);
		AnchorPane.setLeftAnchor(node, 0.0);
		AnchorPane.setRightAnchor(node, 0.0);
	}

	public static String format(double value, int places) {
		// Locale.ROOT keeps the decimal point a dot, so format(3.14159, 2) gives "3.14".
		return String.format(Locale.ROOT, "%." + places + "f", value);
	}

	public static double ignoreNullOrNan(Double value) {
		return value == null || value.isNaN() ? 0 : value;
	}

	/** Calls the consumer once for each step of every change of the list. */
	public static <T> void simpleListListener(ObservableList<T> list,
			Consumer<ListChangeListener.Change<? extends T>> consumer) {
		list.addListener((ListChangeListener<T>) c -> {
			// next() must be called before a step can be read, and one change may hold several
			// steps, such as a removal followed by an addition.
			while (c.next()) {
				consumer.accept(c);
			}
		});
	}

	/** Keeps a name from being emptied: an empty value is reset to the previous one. */
	public static void disableNoName(StringProperty name) {
		name.addListener((observable, oldValue, newValue) -> {
			if (newValue == null || newValue.trim().isEmpty()) {
				// Setting the old value back fires the listener again; with a non-empty old value,
				// the listener then stops.
				name.set(oldValue);
			}
		});
	}
}
