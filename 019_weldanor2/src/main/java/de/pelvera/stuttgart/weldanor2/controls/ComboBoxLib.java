package de.pelvera.stuttgart.weldanor2.controls;

import java.util.function.Supplier;

import javafx.collections.ObservableList;
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.util.StringConverter;

/**
 * A combo box over a list of named items with buttons that add a new item and remove the chosen one; a protected
 * item cannot be removed. With editable names, the text typed in the box renames the chosen item.
 *
 * @param <T> the type of the items
 */
public class ComboBoxLib<T extends ComboBoxLib.Data> {

	/** An item of the list. */
	public interface Data {

		String getName();

		default void setName(String name) {
		}

		default boolean isProtection() {
			return false;
		}
	}

	private final ComboBox<T> comboBox;

	public ComboBoxLib(ComboBox<T> comboBox, Button addButton, Button removeButton, Supplier<T> creator) {
		this.comboBox = comboBox;
		comboBox.setConverter(new StringConverter<T>() {
			@Override
			public String toString(T item) {
				return item == null ? "" : item.getName();
			}

			@Override
			public T fromString(String name) {
				T selected = comboBox.getSelectionModel().getSelectedItem();
				if (selected != null && !selected.isProtection() && !name.isEmpty()) {
					selected.setName(name);
				}
				return selected;
			}
		});
		setNameEditable(true);
		addButton.setOnAction(e -> {
			T item = creator.get();
			if (item != null) {
				comboBox.getItems().add(item);
				comboBox.getSelectionModel().select(item);
			}
		});
		removeButton.disableProperty().bind(comboBox.getSelectionModel().selectedItemProperty().isNull());
		removeButton.setOnAction(e -> {
			T selected = comboBox.getSelectionModel().getSelectedItem();
			if (selected != null && !selected.isProtection()) {
				comboBox.getItems().remove(selected);
			}
		});
	}

	public void setList(ObservableList<T> list) {
		comboBox.setItems(list);
		if (!list.isEmpty() && comboBox.getSelectionModel().isEmpty()) {
			comboBox.getSelectionModel().select(0);
		}
	}

	public void setNameEditable(boolean editable) {
		comboBox.setEditable(editable);
	}
}
