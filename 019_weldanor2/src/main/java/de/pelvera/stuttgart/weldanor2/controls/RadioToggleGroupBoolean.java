/*
 * Binds two toggle buttons to true and false; the true button comes first, so it starts selected
 * and the value starts true.
 */
package de.pelvera.stuttgart.weldanor2.controls;

import javafx.scene.control.ToggleButton;

/** Two toggle buttons for true and false. */
public class RadioToggleGroupBoolean extends RadioToggleGroup<Boolean> {

	public RadioToggleGroupBoolean(ToggleButton trueButton, ToggleButton falseButton) {
		super(new ToggleButton[] { trueButton, falseButton }, new Boolean[] { true, false });
	}
}
