/*
 * Bindings that recompute from one observable: a boolean mapped to 1.0 or 0.0, and the current
 * size of a list.
 */
package de.pelvera.stuttgart.weldanor2.utils;

import javafx.beans.binding.Bindings;
import javafx.beans.binding.DoubleBinding;
import javafx.beans.binding.IntegerBinding;
import javafx.beans.property.BooleanProperty;
import javafx.collections.ObservableList;

public class SpecialBindings {
	
	public static DoubleBinding booleanTo01Binding(BooleanProperty property) {
		return Bindings.createDoubleBinding(() -> property.get() ? 1.0 : 0.0, property);
	}
	
	public static IntegerBinding listSizeBinding(ObservableList<?> list) {
		// Passing the list as the dependency makes any add or remove invalidate the binding.
		return Bindings.createIntegerBinding(() -> list.size(), list);
	}
}
