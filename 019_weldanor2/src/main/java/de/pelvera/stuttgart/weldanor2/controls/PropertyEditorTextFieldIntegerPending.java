package de.pelvera.stuttgart.weldanor2.controls;

import de.pelvera.stuttgart.weldanor2.utils.TextFormatters;

import javafx.scene.control.TextField;
import javafx.scene.control.TextFormatter;

/**
 * A text field for a whole number: the typed value is pending until it is committed (Enter, or the field loses
 * the focus), then it is written to the linked property.
 */
public class PropertyEditorTextFieldIntegerPending extends PropertyEditor<Number> {

	public PropertyEditorTextFieldIntegerPending(TextField textField) {
		this(textField, TextFormatters.numberFormatter(0));
	}

	private PropertyEditorTextFieldIntegerPending(TextField textField, TextFormatter<Number> formatter) {
		super(formatter.valueProperty());
		textField.setTextFormatter(formatter);
	}
}
