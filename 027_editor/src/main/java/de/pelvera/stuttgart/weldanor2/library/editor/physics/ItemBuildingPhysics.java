package de.pelvera.stuttgart.weldanor2.library.editor.physics;

import de.pelvera.stuttgart.weldanor2.library.editor.ItemBuilding;

import javafx.collections.ObservableList;

/**
 * An element of the building physics tree: a library (level 0), a building type (1), a year range (2) or a variant
 * (3). It knows the elements above it and the pane that shows it.
 *
 * @param <U> the type of the children
 * @param <V> the type of the parent
 */
public abstract class ItemBuildingPhysics<U extends ItemBuildingPhysics<?, ?>, V extends ItemBuildingPhysics<?, ?>>
		extends ItemBuilding<U, V, MemoryPhysics> {

	public ItemBuildingPhysics(V par, MemoryPhysics m) {
		super(par, m);
	}

	public abstract ItemPhysicsLibrary getLibItem();

	public abstract ItemBuildingType getBtItem();

	public abstract ItemBuildingYearRange getByrItem();

	/** @return this element if it is a variant, else null */
	public ItemBuildingPhysicsVariant getVarItem() {
		return isVar() ? (ItemBuildingPhysicsVariant) this : null;
	}

	/** @return the middle pane that shows this element */
	public abstract MainGuiControllerPhysics.MiddlePane getAskedPane();

	@Override
	public ObservableList<U> getChildren() {
		return children;
	}

	@Override
	public int getLevel() {
		return level;
	}

	@Override
	public boolean isLib() {
		return level == 0;
	}

	public boolean isByr() {
		return level == 2;
	}

	@Override
	public boolean isVar() {
		return level == 3;
	}
}
