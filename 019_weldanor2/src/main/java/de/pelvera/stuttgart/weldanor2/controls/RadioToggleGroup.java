package de.pelvera.stuttgart.weldanor2.controls;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.scene.control.ToggleButton;
import javafx.scene.control.ToggleGroup;

/**
 * Toggle buttons of which one is always selected, each standing for a value.
 *
 * @param <T> the type of the values
 */
public class RadioToggleGroup<T> {

	private final ObjectProperty<T> value = new SimpleObjectProperty<>();

	public RadioToggleGroup(ToggleButton[] buttons, T[] values) {
		ToggleGroup group = new ToggleGroup();
		for (int i = 0; i < buttons.length; i++) {
			ToggleButton button = buttons[i];
			T buttonValue = values[i];
			button.setToggleGroup(group);
			button.setUserData(buttonValue);
			// a selected button cannot be deselected by clicking it again
			button.setOnAction(e -> button.setSelected(true));
		}
		group.selectedToggleProperty().addListener((observable, oldValue, newValue) -> {
			if (newValue != null) {
				@SuppressWarnings("unchecked")
				T selected = (T) newValue.getUserData();
				value.set(selected);
			}
		});
		value.addListener((observable, oldValue, newValue) -> {
			for (ToggleButton button : buttons) {
				if (button.getUserData().equals(newValue)) {
					button.setSelected(true);
				}
			}
		});
		buttons[0].setSelected(true);
	}

	public ObjectProperty<T> valueProperty() {
		return value;
	}

	public void setValue(T newValue) {
		value.set(newValue);
	}
}
