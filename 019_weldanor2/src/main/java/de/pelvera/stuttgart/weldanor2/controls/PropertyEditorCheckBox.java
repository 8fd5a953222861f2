package de.pelvera.stuttgart.weldanor2.controls;

import javafx.scene.control.CheckBox;

/** A check box that edits a boolean property. */
public class PropertyEditorCheckBox extends PropertyEditor<Boolean> {

	public PropertyEditorCheckBox(CheckBox checkBox) {
		super(checkBox.selectedProperty());
	}
}
