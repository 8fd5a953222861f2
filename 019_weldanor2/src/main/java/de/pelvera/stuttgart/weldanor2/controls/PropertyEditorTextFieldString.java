package de.pelvera.stuttgart.weldanor2.controls;

import javafx.scene.control.TextField;

/** A text field that edits a string property as it is typed. */
public class PropertyEditorTextFieldString extends PropertyEditor<String> {

	public PropertyEditorTextFieldString(TextField textField) {
		super(textField.textProperty());
	}
}
