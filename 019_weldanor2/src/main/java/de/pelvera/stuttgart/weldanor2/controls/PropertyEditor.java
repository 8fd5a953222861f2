package de.pelvera.stuttgart.weldanor2.controls;

import javafx.beans.property.Property;

/**
 * Links the value of a control to a property, both ways; linking to another property, or to null, drops the
 * link before.
 *
 * @param <T> the type of the value
 */
public abstract class PropertyEditor<T> {

	private final Property<T> controlValue;
	private Property<T> linked;

	protected PropertyEditor(Property<T> controlValue) {
		this.controlValue = controlValue;
	}

	public void linkTo(Property<T> property) {
		if (linked != null) {
			controlValue.unbindBidirectional(linked);
		}
		linked = property;
		if (property != null) {
			controlValue.bindBidirectional(property);
		}
	}

	/** @return the property the control is linked to, or null */
	public Property<T> linkedProperty() {
		return linked;
	}
}
