/*
 * Supplies PropertySheet editors: properties of primitive double or int type get a text-field
 * editor with a numeric TextFormatter, and all other types fall back to the default factory. The
 * editor writes to the item only when its field loses focus.
 */
package de.brideza.hierarchicworkflow.gui;

import de.pelvera.stuttgart.weldanor2.utils.TextFormatters;

import javafx.beans.value.ChangeListener;
import javafx.scene.Node;
import javafx.scene.control.TextField;
import javafx.scene.control.TextFormatter;

import org.controlsfx.control.PropertySheet;
import org.controlsfx.property.editor.DefaultPropertyEditorFactory;
import org.controlsfx.property.editor.PropertyEditor;

/**
 * Custom Property Editor for various data types.
 *
 */
public class CustomPropertyEditorFactory extends DefaultPropertyEditorFactory {

	@Override
	public PropertyEditor<?> call(PropertySheet.Item item) {
		Class<?> type = item.getType();
		// Double.TYPE is primitive double only, so a boxed Double property gets the default
		// editor.
		if (Double.TYPE == type) {
			return new NumberPropertyEditor<Double>(item, TextFormatters.doubleFormatter(1));
		}
		if (Integer.TYPE == type) {
			return new NumberPropertyEditor<Integer>(item, TextFormatters.intFormatter());
		}
		return super.call(item);
	}

	public class NumberPropertyEditor<X extends Number> implements PropertyEditor<X> {

		private TextField tf = new TextField();
		private TextFormatter<X> formatter;
		private X lastCorrectValue;

		public NumberPropertyEditor(PropertySheet.Item item, TextFormatter<X> formatter) {

			this.formatter = formatter;
			setValue((X) item.getValue());
			tf.setTextFormatter(formatter);
			// Enter moves focus to the parent, which fires the focus listener below and so commits
			// the value.
			tf.setOnAction(e -> tf.getParent().requestFocus());
			tf.focusedProperty().addListener((ChangeListener<Boolean>) (ob, oldValue, newValue) -> {
				// On focus loss, setValue reformats the text and records the value as the fallback
				// before the item is updated.
				if (Boolean.FALSE.equals(newValue)) {
					setValue(getValue());
					item.setValue(getValue());
				}
			});
		}

		@Override
		public Node getEditor() {
			return tf;
		}

		@Override
		public X getValue() {
			// An empty field yields the last committed value, so clearing the text and leaving
			// restores the previous number.
			return tf.getText().isEmpty() ? lastCorrectValue : formatter.getValueConverter().fromString(tf.getText());
		}

		@Override
		public void setValue(X value) {
			this.lastCorrectValue = value;
			tf.setText(formatter.getValueConverter().toString(value));
		}

	}

}
