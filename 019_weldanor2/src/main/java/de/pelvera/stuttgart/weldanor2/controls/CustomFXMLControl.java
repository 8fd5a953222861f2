package de.pelvera.stuttgart.weldanor2.controls;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ResourceBundle;

import javafx.fxml.FXMLLoader;
import javafx.scene.layout.VBox;

/**
 * A control made of the view <code>&lt;SimpleName&gt;.fxml</code> beside its class: an <code>fx:root</code>
 * VBox whose controller is the control itself.
 */
public abstract class CustomFXMLControl extends VBox {

	protected CustomFXMLControl() {
		this(null);
	}

	protected CustomFXMLControl(ResourceBundle resources) {
		FXMLLoader loader = new FXMLLoader(getClass().getResource(getClass().getSimpleName() + ".fxml"), resources);
		loader.setRoot(this);
		loader.setController(this);
		try {
			loader.load();
		} catch (IOException ex) {
			throw new UncheckedIOException(ex);
		}
	}
}
