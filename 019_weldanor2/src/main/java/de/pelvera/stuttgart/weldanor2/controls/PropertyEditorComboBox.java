package de.pelvera.stuttgart.weldanor2.controls;

import javafx.scene.control.ComboBox;

/** A combo box whose chosen item edits a property. */
public class PropertyEditorComboBox<T> extends PropertyEditor<T> {

	public PropertyEditorComboBox(ComboBox<T> comboBox) {
		super(comboBox.valueProperty());
	}
}
