package de.pelvera.stuttgart.weldanor2.library.editor.physics;

import de.pelvera.stuttgart.weldanor2.library.editor.physics.ItemConstructionType.ItemMaterial;
import de.pelvera.stuttgart.weldanor2.library.editor.physics.ItemConstructionType.ItemMaterialCategory;
import de.pelvera.stuttgart.weldanor2.library.editor.physics.ItemConstructionType.MaterialCategoryType;
import de.pelvera.stuttgart.weldanor2.library.editor.physics.ItemConstructionType.MaterialDisplayable;
import de.pelvera.stuttgart.weldanor2.table.TreeTableCellEditDouble;
import de.pelvera.stuttgart.weldanor2.table.TreeTableCellEditString;

import javafx.scene.input.ClipboardContent;
import javafx.scene.input.DataFormat;
import javafx.scene.input.TransferMode;
import javafx.util.Pair;

/** The cells of the materials panel; a material is dragged from its name onto the layers of a construction. */
public final class MaterialCell {

	/** Carries the name and the category of a dragged material. */
	public static final DataFormat KEY_MAT = new DataFormat("weldanor/material");

	private MaterialCell() {
	}

	/** A material's value, editable unless the material is protected; a category shows none. */
	public static class AMaterialCellValues extends TreeTableCellEditDouble<MaterialDisplayable> {

		public AMaterialCellValues(int decimals) {
			super(decimals);
		}

		@Override
		protected void update(Number item) {
			if (getTableRow().getItem() instanceof ItemMaterial) {
				super.update(item);
				tf.setDisable(!getTableRow().getItem().isWritable());
			} else {
				setGraphic(null);
			}
		}
	}

	/** A material's or category's name; a material is dragged from it. */
	public static class AMaterialCellName extends TreeTableCellEditString<MaterialDisplayable> {

		public AMaterialCellName() {
			setOnDragDetected(e -> {
				if (getTableRow().getItem() instanceof ItemMaterial) {
					MaterialCategoryType category = ((ItemMaterialCategory) getTableRow().getTreeItem().getParent()
							.getValue()).getType();
					ClipboardContent content = new ClipboardContent();
					content.put(KEY_MAT, new Pair<>(getTableRow().getItem().nameProperty().get(), category));
					startDragAndDrop(TransferMode.COPY).setContent(content);
					e.consume();
				}
			});
		}

		@Override
		protected void update(String item) {
			super.update(item);
			tf.setDisable(!getTableRow().getItem().isWritable());
		}
	}
}
