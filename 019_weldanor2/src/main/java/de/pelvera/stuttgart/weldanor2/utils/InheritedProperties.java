package de.pelvera.stuttgart.weldanor2.utils;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.value.ObservableValue;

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
}
