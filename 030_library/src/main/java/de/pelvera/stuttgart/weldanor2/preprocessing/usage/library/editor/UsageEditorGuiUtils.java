/*
 * Shared GUI helpers for the usage editor: the icon put on dialog windows and a routine that fills
 * a numeric text field.
 */
package de.pelvera.stuttgart.weldanor2.preprocessing.usage.library.editor;

import java.util.function.BooleanSupplier;

import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.image.Image;

public class UsageEditorGuiUtils {

	private UsageEditorGuiUtils() {
		
	}
	
	public static final Image LOGO = new Image("/weldanor_16.png");
	
	/**
	 * An inherited value becomes prompt text with the label shown; an own value becomes field text
	 * with the label hidden; null clears both.
	 */
	public static void insertValue(Number n, BooleanSupplier fromParent, TextField field, Label label) {
		if (n != null) {
			if (fromParent.getAsBoolean()) {
				label.setVisible(true);
				field.setPromptText(n.toString());
				field.setText(null);
			}
			else {
				label.setVisible(false);
				field.setText(n.toString());
				field.setPromptText(null);
			}
		}
		else {
			label.setVisible(false);
			field.setText(null);
			field.setPromptText(null);
		}
	}
	
}
