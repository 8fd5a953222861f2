package de.pelvera.stuttgart.weldanor2.library.editor.physics;

import java.util.List;

import javafx.scene.control.ChoiceDialog;

/** Asks which of the variants not yet declared in a building period is to be declared. */
public final class BuildingVariantChooseDialog {

	private BuildingVariantChooseDialog() {
	}

	/** @return the variant chosen, or null if the user cancels */
	public static ItemBuildingPhysicsVariant display(List<ItemBuildingPhysicsVariant> variants) {
		ChoiceDialog<ItemBuildingPhysicsVariant> dialog = new ChoiceDialog<>(variants.get(0), variants);
		dialog.setTitle("Add a variant");
		dialog.setHeaderText("Variant to declare in this building period:");
		return dialog.showAndWait().orElse(null);
	}
}
