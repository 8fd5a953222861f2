package de.pelvera.stuttgart.weldanor2.utils;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Control;
import javafx.scene.control.TextField;
import javafx.scene.control.TextFormatter;

/**
 * A value that is either inherited from a parent value (then it is bound to it) or set on its own.
 *
 * @param <T> the type of the value
 */
public class InheritedProperties<T> extends SimpleObjectProperty<T> {

	private final ObjectProperty<T> parentValue = new SimpleObjectProperty<>();

	public InheritedProperties(String name) {
		super(null, name);
	}

	/**
	 * @param parent the value inherited
	 * @param value  an own value, or null to inherit the parent's
	 */
	public InheritedProperties(ObservableValue<T> parent, T value) {
		setParent(parent);
		if (value == null) {
			bind();
		} else {
			set(value);
		}
	}

	/** Inherits the parent's value from now on. */
	public void bind() {
		bind(parentValue);
	}

	/** Sets an own value; the property no longer inherits. */
	@Override
	public void set(T value) {
		if (isBound()) {
			unbind();
		}
		super.set(value);
	}

	public void setParent(ObservableValue<T> parent) {
		parentValue.unbind();
		if (parent != null) {
			parentValue.bind(parent);
		}
	}

	/** @return the parent's value, as inherited */
	public ObjectProperty<T> getParentProperty() {
		return parentValue;
	}

	/**
	 * A control that shows an inherited value, inherited or own, in grey italics when inherited; a value entered in
	 * it becomes the own value.
	 */
	private abstract static class InheritedEditor<T> {

		protected InheritedProperties<T> linked;
		private final ChangeListener<T> show = (ob, ol, ne) -> showValue();

		public void linkTo(InheritedProperties<T> property) {
			if (linked != null) {
				linked.removeListener(show);
			}
			linked = property;
			property.addListener(show);
			showValue();
		}

		protected void showValue() {
			control().setStyle(linked.isBound() ? "-fx-font-style: italic; -fx-text-fill: grey;" : "");
		}

		protected abstract Control control();
	}

	/** A text field for an inherited decimal value. */
	public static class InheritedDoubleTextField extends InheritedEditor<Double> {

		private final TextField textField;
		private final TextFormatter<Number> formatter;

		public InheritedDoubleTextField(TextField textField, int decimals) {
			this.textField = textField;
			this.formatter = TextFormatters.numberFormatter(decimals);
			textField.setTextFormatter(formatter);
			formatter.valueProperty().addListener((ob, ol, ne) -> {
				if (linked != null && ne != null && !ne.equals(linked.get())) {
					linked.set(ne.doubleValue());
				}
			});
		}

		@Override
		protected void showValue() {
			formatter.setValue(linked.get());
			super.showValue();
		}

		@Override
		protected Control control() {
			return textField;
		}
	}

	/** A combo box for an inherited value. */
	public static class InheritedEditorComboBox<T> extends InheritedEditor<T> {

		private final ComboBox<T> comboBox;

		public InheritedEditorComboBox(ComboBox<T> comboBox) {
			this.comboBox = comboBox;
			comboBox.valueProperty().addListener((ob, ol, ne) -> {
				if (linked != null && ne != linked.get()) {
					linked.set(ne);
				}
			});
		}

		@Override
		protected void showValue() {
			comboBox.setValue(linked.get());
			super.showValue();
		}

		@Override
		protected Control control() {
			return comboBox;
		}
	}
}
