/*
 * Model behind ComboBoxEditor: an observable list of choices, the selected string and a visibility
 * flag, exposed as JavaFX properties so an editor can bind to them. Visibility starts as false.
 */
package de.brideza.weldanor.viewer;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;

public class ComboBoxProperty {
	private final ObservableList<String> selection = FXCollections.observableArrayList();
	private StringProperty selectedItem = new SimpleStringProperty();
	private BooleanProperty visible = new SimpleBooleanProperty(false);
	
	public ObservableList<String> getSelection() {
		return selection;
	}
	
	public void setSelectedItem(String item) {
		selectedItem.set(item);
	}
	
	public StringProperty getSelectedItemProperty() {
		return selectedItem;
	}
	
	public void setVisible(boolean visible) {
		this.visible.set(visible);
	}
	
	public BooleanProperty getVisibleProperty() {
		return visible;
	}
	
	/**
	 * Returns the StringProperty's own description rather than the bare selected string.
	 */
	@Override
	public String toString() {
		return getSelectedItemProperty().toString();
	}
}
