package de.pelvera.stuttgart.weldanor2.controls;

import javafx.scene.control.TextArea;

/** A text area that edits a string property as it is typed. */
public class PropertyEditorTextArea extends PropertyEditor<String> {

	public PropertyEditorTextArea(TextArea textArea) {
		super(textArea.textProperty());
	}
}
