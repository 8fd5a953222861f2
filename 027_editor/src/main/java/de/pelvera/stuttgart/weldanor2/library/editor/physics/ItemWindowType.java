package de.pelvera.stuttgart.weldanor2.library.editor.physics;

import de.pelvera.stuttgart.weldanor2.jaxb.physics.WindowType;
import de.pelvera.stuttgart.weldanor2.library.editor.Item;
import de.pelvera.stuttgart.weldanor2.library.editor.utils.ActionStack;
import de.pelvera.stuttgart.weldanor2.utility.Utils;

import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;

/**
 * A window type of the library, to be chosen for a shell; it keeps the values it was read with.
 */
public class ItemWindowType extends Item<MemoryPhysics> implements ActionStack.Linkable, ControllerShellProperties.Named {

	private final StringProperty name = new SimpleStringProperty();

	private final WindowType windowType;

	public ItemWindowType(WindowType wt, MemoryPhysics m) {
		super(m);
		windowType = wt;
		name.set(Utils.makeItReadable(wt.getName()));
		linkToStack(((MainGuiControllerPhysics) memory.mainGuiController).actionStack);
	}

	/** @return the window type as read, with the name it has now */
	public WindowType getWindowType() {
		windowType.setName(name.get());
		return windowType;
	}

	@Override
	public ItemWindowType copy() {
		throw new UnsupportedOperationException();
	}

	@Override
	public void linkToStack(ActionStack stack) {
		stack.addObservable(name);
	}

	@Override
	public String getName() {
		return name.get();
	}

	@Override
	public void setName(String newName) {
		name.set(newName);
	}

	@Override
	public StringProperty nameProperty() {
		return name;
	}

	@Override
	public String toString() {
		return getName();
	}
}
