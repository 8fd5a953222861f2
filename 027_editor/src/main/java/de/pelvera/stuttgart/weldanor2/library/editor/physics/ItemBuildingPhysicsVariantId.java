package de.pelvera.stuttgart.weldanor2.library.editor.physics;

import de.pelvera.stuttgart.weldanor2.jaxb.physics.BuildingPhysicsVariantId;
import de.pelvera.stuttgart.weldanor2.library.editor.Item;
import de.pelvera.stuttgart.weldanor2.utility.Utils;
import de.pelvera.stuttgart.weldanor2.utils.InterfaceUtils;
import de.pelvera.stuttgart.weldanor2.utils.Namer;

import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;

/**
 * This class manages the "identity" side of a variant,
 * therefore its id and its description. The id gives
 * its name to the variants related to it.
 *
 */
public class ItemBuildingPhysicsVariantId extends Item<MemoryPhysics> {
	
	final private StringProperty id = new SimpleStringProperty();
	
	final private StringProperty description = new SimpleStringProperty("");
	
	final private ItemPhysicsLibrary parent;
	
	/**
	 * Note the id doesn't depend on the parents as it
	 * doesn't get inherited values. However the parent is
	 * needed to resolve name conflicts.
	 * @param newName
	 * @param library
	 * @param m 
	 */
	public ItemBuildingPhysicsVariantId(String newName,
			ItemPhysicsLibrary library, MemoryPhysics m) {
		super(m);
		id.set(newName);
		parent = library;
		InterfaceUtils.disableNoName(id);
		// Protection always follows the library's protection.
		protection.bind(library.protectionProperty());
	}
	
	public ItemBuildingPhysicsVariantId(BuildingPhysicsVariantId variantId,
			ItemPhysicsLibrary library, MemoryPhysics m) {
		this(variantId.getId(),library, m);
		// Runs after this(...), so it overrides the default empty description.
		description.set(variantId.getDescription());
	}
	
	public StringProperty idProperty() {
		return id;
	}
	
	public StringProperty descriptionProperty() {
		return description;
	}
	
	@Override
	public ItemBuildingPhysicsVariantId copy(){
		return copy(true);
	}
	
	public ItemBuildingPhysicsVariantId copy(boolean isBrother){
		// A brother copy gets a name resolved against all ids in the library to avoid clashes.
		// Otherwise the clone keeps the same name.
		final String name = isBrother? Namer.nameBracket(getName(),Utils.listString(parent.getListOfVariants(), v -> v.idProperty().get())) :
			getName();
		// The clone is not added to the library's variant list here.
		ItemBuildingPhysicsVariantId clone = new ItemBuildingPhysicsVariantId(name, parent, memory);
		clone.descriptionProperty().set(descriptionProperty().get());
		return clone;
	}
	
	@Override
	public String getName() {
		return idProperty().get();
	}
	
	@Override
	public void setName(String newName) {
		// Renaming is silently ignored when protected. idProperty() still allows direct changes
		// without this check.
		if(!isProtected()) {
			idProperty().set(newName);
		}
	}
	
}
