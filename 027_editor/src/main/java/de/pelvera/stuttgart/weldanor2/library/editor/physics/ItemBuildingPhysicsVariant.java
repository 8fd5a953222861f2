package de.pelvera.stuttgart.weldanor2.library.editor.physics;

import de.pelvera.stuttgart.weldanor2.jaxb.physics.BuildingPhysicsVariant;
import de.pelvera.stuttgart.weldanor2.library.editor.utils.ActionStack;

import java.util.Arrays;
import java.util.Map;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.StringProperty;
import javafx.beans.value.ChangeListener;

/**
 * We can consider this the end of the line as we can't put
 * other items here and therefore we have a few adjustements
 * to do, like overriding hierarchy related functions.
 * 
 *
 */
public class ItemBuildingPhysicsVariant
extends ItemBuildingPhysicsCategory<ItemBuildingPhysicsVariant, ItemBuildingYearRange> {
	
	/**
	 * The variant id that gives this variant its name.
	 */
	private final ObjectProperty<ItemBuildingPhysicsVariantId> relatedVariantId
	 = new SimpleObjectProperty<>();
	
	/**
	 * Variants start undeclared and are not among their year range's children.
	 */
	private final BooleanProperty declared = new SimpleBooleanProperty(false);
	
	/**
	 * JavaFX fires this only on an actual change. Setting the same value twice neither adds nor
	 * removes the variant a second time.
	 */
	private ChangeListener<Boolean> declaredListener = (ob,ol,ne) -> {
		if(ne) {
			parent.getChildren().add(this);
		}else {
			parent.getChildren().remove(this);
		}
	};
	
	/**
	 * The variant is not declared by default; declaring it adds it
	 * to the children of its year range, undeclaring it removes it.
	 * @param itemBuildingYearRange
	 * @param varId
	 * @param m 
	 */
	public ItemBuildingPhysicsVariant(ItemBuildingYearRange itemBuildingYearRange,
			ItemBuildingPhysicsVariantId varId, MemoryPhysics m) {
		super(itemBuildingYearRange, m);
		// Level 3 is never exempt from the level != 1 checks in verify.
		level = 3;
		relatedVariantId.set(varId);
		// Besides the inherited values, registers relatedVariantId so that a changed id can be
		// undone.
		linkToStack(((MainGuiControllerPhysics)((MemoryPhysics) memory).mainGuiController).actionStack);
		declared.addListener(declaredListener);
		validate();
	}
	
	public void takeValuesFrom(BuildingPhysicsVariant var,
			Map<String,ItemConstructionType> ctMap,
			Map<String,ItemWindowType> wtMap,
			Map<String,ItemShadingType> stMap) {
		linkToCat(var, ctMap, wtMap, stMap);
		// Rebinds the outer shells' protection to the year range after loading, as the
		// constructors do.
		for(ItemShell t : Arrays.asList(outWalls,groundShell,pitchedRoof,topCeiling)) {
			t.protectionProperty().bind(parent.protectionProperty());
		}
	}
	
	@Override
	public ItemBuildingPhysicsVariant copySpecificParameters(ItemBuildingYearRange targetParent) {
		// Reuses a variant from the target year range rather than creating one. The copied values
		// then overwrite its own.
		ItemBuildingPhysicsVariant clone = targetParent.getNextExistingVariant();
		return clone;
	}
	
	//*******************************************
	//OVERRIDE ALL "HIERARCHY" RELATED PROPERTIES 
	//*******************************************
	
	@Override
	public ItemPhysicsLibrary getLibItem() {
		return parent.getLibItem();
	}
	
	@Override
	public ItemBuildingType getBtItem() {
		return parent.getBtItem();
	}
	
	@Override
	public ItemBuildingYearRange getByrItem() {
		return parent.getByrItem();
	}
	
	@Override
	public String getGenericString() {
		return "variant";
	}
	
	@Override
	public String toString() {
		// Requires relatedVariantId to be set. Otherwise this throws NullPointerException.
		return relatedVariantId.get().getName() + " ("
				+ getBtItem().getName() +" : " +
				getByrItem().getName() +")";
	}
	
	//To get id variant.
	@Override
	public String getName() {
		return relatedVariantId.get().getName();
	}
	
	@Override
	public void setName(String newName) {
		relatedVariantId.get().setName(newName);
	}
	
	@Override
	public StringProperty nameProperty() {
		// The name is the shared id's property. Renaming it renames every variant linked to that
		// id.
		return relatedVariantId.get().idProperty();
	}
	
	public ObjectProperty<ItemBuildingPhysicsVariantId> relatedVariantIdProperty(){
		return relatedVariantId;
	}
	
	//Also saves the variant id on the stack.
	@Override
	public void linkToStack(ActionStack stack) {
		super.linkToStack(stack);
		stack.addObservable(relatedVariantId);
	}
	
	@Override
	public ItemBuildingPhysicsVariant createChild(){
		// Variants are leaves and never have children.
		return null;
	}
	
	public void setDeclared(boolean b) {
		declared.set(b);
	}

	/**
	 * Changes the flag without adding to or removing from the parent's children, e.g. when the
	 * children list is already built.
	 */
	public void setDeclaredWithoutListening(boolean b) {
		declared.removeListener(declaredListener);
		declared.set(b);
		declared.addListener(declaredListener);
	}
	
}
