package de.pelvera.stuttgart.weldanor2.controls;

import java.util.function.Consumer;

import javafx.scene.control.TextField;

/** A text field that edits a string property as it is typed. */
public class PropertyEditorTextFieldString extends PropertyEditor<String> {

	private final TextField textField;
	private Consumer<String> errorConsumer = text -> {
	};

	public PropertyEditorTextFieldString(TextField textField) {
		super(textField.textProperty());
		this.textField = textField;
	}

	/** @param errorConsumer gets the typed text when the linked property refuses it */
	public void setErrorConsumer(Consumer<String> errorConsumer) {
		this.errorConsumer = errorConsumer;
	}

	/**
	 * Writes the field's text to the linked property.
	 *
	 * @param force also when the property holds that text already
	 */
	public void append(boolean force) {
		if (linkedProperty() != null && (force || !textField.getText().equals(linkedProperty().getValue()))) {
			try {
				linkedProperty().setValue(textField.getText());
			} catch (RuntimeException ex) {
				errorConsumer.accept(textField.getText());
			}
		}
	}
}
