/*
 * Holds one content node in a StackPane and resizes itself against a related scroll pane. Setting
 * the content replaces the only child. bindDimensions needs setRelatedScrollPane to have been
 * called and the content to be a StackPane.
 */
package eu.weldanor.graphics.maps;

import javafx.beans.binding.Bindings;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.scene.Node;
import javafx.scene.control.ScrollPane;
import javafx.scene.layout.StackPane;

public class ScrollPaneBackground<T extends Node> extends StackPane {

	final ObjectProperty<T> prop = new SimpleObjectProperty<>();
	ScrollPane relatedScrollPane;

	public ScrollPaneBackground() {
		init();
	}

	private void init() {
		// Clearing first keeps exactly one child, the current content.
		prop.addListener((observable, oldValue, newValue) -> {
			getChildren().clear();
			getChildren().add(newValue);
		});
	}

	public void setRelatedScrollPane(ScrollPane relatedScrollPane) {
		this.relatedScrollPane = relatedScrollPane;
	}

	public ObjectProperty<T> contentProperty() {
		return this.prop;
	}

	public void setContent(T t) {
		prop.set(t);
	}

	public T getContent() {
		return prop.get();
	}

	/**
	 * Each bound size is the larger of the scroll pane's size and the content's size times
	 * SCROLL_PANE_RATIO. With a content minimum height of 200 and a scroll pane 600 high, the
	 * minimum height becomes max(600, 1000) = 1000.
	 */
	public void bindDimensions() {
		StackPane output = (StackPane) getContent();
		minHeightProperty().bind(Bindings.createDoubleBinding(() -> Math.max(relatedScrollPane.getHeight(),
				output.minHeightProperty().get() * Maps.SCROLL_PANE_RATIO), output.minHeightProperty(), relatedScrollPane.heightProperty()));
		maxHeightProperty().bind(Bindings.createDoubleBinding(() -> Math.max(relatedScrollPane.getHeight(),
				output.maxHeightProperty().get() * Maps.SCROLL_PANE_RATIO), output.minHeightProperty(), relatedScrollPane.heightProperty()));
		minWidthProperty().bind(Bindings.createDoubleBinding(() -> Math.max(relatedScrollPane.getWidth(),
				output.minWidthProperty().get() * Maps.SCROLL_PANE_RATIO), output.minHeightProperty(), relatedScrollPane.widthProperty()));
		maxWidthProperty().bind(Bindings.createDoubleBinding(() -> Math.max(relatedScrollPane.getWidth(),
				output.maxWidthProperty().get() * Maps.SCROLL_PANE_RATIO), output.minHeightProperty(), relatedScrollPane.widthProperty()));

	}

}
