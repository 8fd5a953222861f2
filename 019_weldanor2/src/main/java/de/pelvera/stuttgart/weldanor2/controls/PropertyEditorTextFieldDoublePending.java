package de.pelvera.stuttgart.weldanor2.controls;

import de.pelvera.stuttgart.weldanor2.utils.TextFormatters;

import javafx.scene.control.TextField;
import javafx.scene.control.TextFormatter;

/**
 * A text field for a decimal number: the typed value is pending until it is committed (Enter, or the field loses
 * the focus), then it is written to the linked property.
 */
public class PropertyEditorTextFieldDoublePending extends PropertyEditor<Number> {

	private static final int DEFAULT_PLACES = 2;

	public PropertyEditorTextFieldDoublePending(TextField textField) {
		this(textField, DEFAULT_PLACES);
	}

	public PropertyEditorTextFieldDoublePending(TextField textField, int places) {
		this(textField, TextFormatters.numberFormatter(places));
	}

	private PropertyEditorTextFieldDoublePending(TextField textField, TextFormatter<Number> formatter) {
		super(formatter.valueProperty());
		textField.setTextFormatter(formatter);
	}
}
