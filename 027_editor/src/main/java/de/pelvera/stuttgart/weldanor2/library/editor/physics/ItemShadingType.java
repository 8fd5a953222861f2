/*
 * Wraps one shading type's name, solar and visible transmittance, and external flag in JavaFX
 * properties for the editor. It is built empty or from a loaded ShadingLib.ShadingType. Every
 * property is registered on the shared action stack so edits can be undone, and copy() produces an
 * independent item registered the same way.
 */
package de.pelvera.stuttgart.weldanor2.library.editor.physics;

import de.pelvera.stuttgart.weldanor2.jaxb.physics.ShadingLib;
import de.pelvera.stuttgart.weldanor2.library.editor.Item;
import de.pelvera.stuttgart.weldanor2.library.editor.utils.ActionStack;
import de.pelvera.stuttgart.weldanor2.utility.Utils;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.DoubleProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleDoubleProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;

/** 
 * Encapsulation of {@link ShadingLib.ShadingType shading type}
 * to make it compatible with JavaFX controls.
 *
 */
public class ItemShadingType extends Item<MemoryPhysics> implements ActionStack.Linkable, ControllerShellProperties.Named{

	private StringProperty name = new SimpleStringProperty("New shading type");

	private DoubleProperty solarTransmittance = new SimpleDoubleProperty();

	private DoubleProperty visibleTransmittance = new SimpleDoubleProperty();

	/**
	 * Holds true when the shading is external, as set from isExternal().
	 */
	private BooleanProperty position = new SimpleBooleanProperty();

	/**
	 * This constructor does not register on the action stack, which is why copy() calls
	 * linkToStack itself.
	 */
	public ItemShadingType(MemoryPhysics m) {
		super(m);
	}

	public ItemShadingType(ShadingLib.ShadingType st, MemoryPhysics m) {
		super(m);
		// The displayed name is the loaded name passed through Utils.makeItReadable.
		name.set(Utils.makeItReadable(st.getName()));
		solarTransmittance.set(st.getSolarTransmittance());
		visibleTransmittance.set(st.getVisibleTransmittance());
		position.set(st.isExternal());
		linkToStack(((MainGuiControllerPhysics) ((MemoryPhysics) memory).mainGuiController).actionStack);
	}

	@Override
	public ItemShadingType copy() {
		// The clone gets its own properties holding the same values, so editing the clone leaves
		// this item unchanged.
		ItemShadingType clone = new ItemShadingType((MemoryPhysics) memory);
		clone.nameProperty().set(nameProperty().get());
		clone.solarTransmittance().set(solarTransmittance().get());
		clone.visibleTransmittance().set(visibleTransmittance().get());
		clone.position().set(position().get());
		clone.linkToStack(((MainGuiControllerPhysics) ((MemoryPhysics) memory).mainGuiController).actionStack);
		return clone;
	}

	@Override
	public void linkToStack(ActionStack stack) {
		stack.addObservable(name);
		stack.addObservable(solarTransmittance);
		stack.addObservable(visibleTransmittance);
		stack.addObservable(position);	
	}

	/**
	 * This overloads rather than overrides Object.equals. It compares the stored name with the raw
	 * loaded name, and it needs exact == equality of both transmittance doubles and of the
	 * external flag.
	 */
	public boolean equals(ShadingLib.ShadingType o) {
		return name.get().equals(o.getName()) && solarTransmittance.get() == o.getSolarTransmittance()
				&& visibleTransmittance.get() == o.getVisibleTransmittance() && position.get() == o.isExternal();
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

	public DoubleProperty solarTransmittance() {
		return solarTransmittance;
	}

	public DoubleProperty visibleTransmittance() {
		return visibleTransmittance;
	}

	public BooleanProperty position() {
		return position;
	}

	@Override
	public String toString() {
		return getName();
	}



}
