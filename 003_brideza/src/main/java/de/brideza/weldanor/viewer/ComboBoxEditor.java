/*
 * Property-sheet editor that shows a ComboBoxProperty as a ComboBox backed by the property's own
 * string list and two-way bound to its selected item. Changes to that list reset the selection to
 * the first entry, and the property's visible flag can reveal the box.
 */
package de.brideza.weldanor.viewer;

import javafx.application.Platform;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.ListChangeListener;
import javafx.collections.ObservableList;
import javafx.scene.Node;
import javafx.scene.control.ComboBox;

import org.controlsfx.control.PropertySheet;
import org.controlsfx.property.editor.PropertyEditor;

public class ComboBoxEditor<T> implements PropertyEditor<T> {

    private final ComboBox<String> comboBox;
    /**
     * The actual value of the editor
     */
    private final ObjectProperty<T> value = new SimpleObjectProperty<T>();
    
    private final ComboBoxProperty property;

    public ComboBoxEditor(final PropertySheet.Item item) {
    	final Object value = item.getValue();
    	if (!(value instanceof ComboBoxProperty)) {
    		throw new IllegalArgumentException("Can only get values for the combobox from a ComboBoxProperty");
    	}
    	property = (ComboBoxProperty) value;
    	ObservableList<String> items = property.getSelection();
        comboBox = new ComboBox<String>(items);
        items.addListener(new ListChangeListener<String>() {
            @Override
            public void onChanged(javafx.collections.ListChangeListener.Change<? extends String> c) {
            	// runLater defers the selection until the list change has finished, and runs it on
            	// the JavaFX application thread.
            	Platform.runLater(new Runnable() {
            	    public void run() { comboBox.getSelectionModel().select(0); }
            	});
            }
        });
        if (!property.getVisibleProperty().get()) {
        	comboBox.setVisible(false);
        }
        property.getVisibleProperty().addListener(new ChangeListener<Boolean>() {
			@Override
			public void changed(ObservableValue<? extends Boolean> ov, Boolean old,
					Boolean newValue) {
				// Only a change to true is applied, so setting visible back to false does not hide
				// a box that is already shown.
				if (newValue) {
					comboBox.setVisible(newValue);
				}
			}
		});
        // bindBidirectional first copies the combo box value, still null here, into the selected
        // item, so any preset selection is replaced. select(0) then makes the first entry the
        // selection on both sides.
        property.getSelectedItemProperty().bindBidirectional(comboBox.valueProperty());
        if (items.size() > 0) {
        	comboBox.getSelectionModel().select(0);
        }
    }

    @Override
	public Node getEditor() {
        return comboBox;
    }

    @Override
    public T getValue() {
        return value.get();
    }

    @Override
    public void setValue(T value) {
        this.value.set(value);
    }
}
