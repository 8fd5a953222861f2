/*
 * Edits one building year range: an inclusive span of years from and to, a display name, and the
 * building physics variants of that range. Both constructors create one variant item for each
 * variant id in the library. A ListFollow then keeps existingVariants and idsMap in step as ids
 * are added to or removed from the library. Changing either year renames the range and asks the
 * parent building type to validate. from, to and name are registered with the editor's action
 * stack.
 */
package de.pelvera.stuttgart.weldanor2.library.editor.physics;

import de.pelvera.stuttgart.weldanor2.jaxb.physics.BuildingYearRange;
import de.pelvera.stuttgart.weldanor2.library.editor.utils.ActionStack;
import de.pelvera.stuttgart.weldanor2.library.utils.DisplayUtils;
import de.pelvera.stuttgart.weldanor2.utility.Utils;
import de.pelvera.stuttgart.weldanor2.utils.ListFollow;
import de.pelvera.stuttgart.weldanor2.utils.Namer;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.IntegerProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;

import javax.xml.datatype.XMLGregorianCalendar;

public class ItemBuildingYearRange extends ItemBuildingPhysicsCategory<ItemBuildingPhysicsVariant, ItemBuildingType> {

	/**
	 * from starts at Integer.MIN_VALUE and to at Integer.MAX_VALUE, so a bound that is never set
	 * leaves that end of the range open.
	 */
	private IntegerProperty from = new SimpleIntegerProperty(Integer.MIN_VALUE);
	private IntegerProperty to = new SimpleIntegerProperty(Integer.MAX_VALUE);
	private StringProperty name = new SimpleStringProperty("Global");
	private BooleanProperty auto = new SimpleBooleanProperty(true);
	/**
	 * Keyed by the variant item's name; the XML constructor looks it up by variant id, and
	 * copySpecificParameters looks it up by child name.
	 */
	private Map<String, ItemBuildingPhysicsVariant> idsMap = new HashMap<>();
	/**
	 * Holds one item per library variant id, whether declared or not; getNextExistingVariant
	 * offers the ones that are not yet children.
	 */
	ObservableList<ItemBuildingPhysicsVariant> existingVariants = FXCollections.observableArrayList();

	public ItemBuildingYearRange(ItemBuildingType par, MemoryPhysics memory) {
		super(par, memory);
		level = 2;
		initName();
		generateByrManagement();
	}

	public ItemBuildingYearRange(BuildingYearRange byr, ItemBuildingType buildingType,
			Map<String, ItemConstructionType> ctMap, Map<String, ItemWindowType> wtMap,
			Map<String, ItemShadingType> stMap, MemoryPhysics memory) {
		super(buildingType, byr, ctMap, wtMap, stMap, memory);
		level = 2;
		initName();
		// A missing year falls back through assign to the open bound, for example
		// Integer.MIN_VALUE for from.
		assign(from, byr.getFromInclusive(), Integer.MIN_VALUE);
		assign(to, byr.getToInclusive(), Integer.MAX_VALUE);
		// A stored name is kept only if it is non-empty and differs from the generated display
		// text; otherwise the name keeps following the years.
		if (byr.getName() != null && !byr.getName().equals("") && !byr.getName().equals(DisplayUtils.displayer(byr))) {
			name.unbind();
			name.set(byr.getName());
		}
		// Must run before the loop, because idsMap is filled there; an XML variant id with no
		// matching library variant would make idsMap.get return null.
		generateByrManagement();
		byr.getBuildingPhysicsVariant().forEach(var -> {
			idsMap.get(var.getId()).takeValuesFrom(var,ctMap,wtMap,stMap);
			idsMap.get(var.getId()).setDeclared(true);
			});
	}
	
	
	private void generateByrManagement() {
		getLibItem().getListOfVariants().forEach(var ->{
			ItemBuildingPhysicsVariant itemVariant = new ItemBuildingPhysicsVariant(this, var,memory);
			itemVariant.inheritAllFields();
			existingVariants.add(itemVariant);
			idsMap.put(itemVariant.getName(), itemVariant);
		});
		// Mirrors the library's variant id list into existingVariants, so a new id gets a new
		// variant item through the creator.
		ListFollow<ItemBuildingPhysicsVariantId, ItemBuildingPhysicsVariant> follower = new ListFollow<>(getLibItem().getListOfVariants(),existingVariants);
		follower.setCreator(id ->{
			ItemBuildingPhysicsVariant newVariant = new ItemBuildingPhysicsVariant(this, id,memory);
			newVariant.inheritAllFields();
			idsMap.put(newVariant.getName(), newVariant);
			System.out.println("adding to variants list in :  " + getLibItem().getName() + " : " + newVariant.getName());
			return newVariant;
		});
		follower.setDeleteAction(var -> {
			System.out.println("removing to variants list in :  " + getLibItem().getName() + " : " + var.getName());
			// The two-argument remove deletes the entry only while it still maps to this exact
			// item.
			idsMap.remove(var.getName(),var);});
	
		// The parent's validation depends on this range's years, so every change to a bound
		// triggers it again.
		from.addListener((observable,oldValue,newValue)->parent.validate());
		to.addListener((observable,oldValue,newValue)->parent.validate());
		validate();
		linkToStack(((MainGuiControllerPhysics) memory.mainGuiController).actionStack);
	}
	
	/**
	 * A null calendar makes getYear throw NullPointerException, which is caught here and replaced
	 * by defaultValue.
	 */
	private void assign(IntegerProperty property, XMLGregorianCalendar date, Integer defaultValue) {
		try {
			property.set(date.getYear());
		} catch (NullPointerException ex) {
			property.set(defaultValue);
		}
	}

	private void initName() {
		// Any change to a bound rewrites the name, including a name the user set.
		from.addListener((observable, oldValue, newValue) -> name.set(Utils.displayer(from.get(), to.get())));
		to.addListener((observable, oldValue, newValue) -> name.set(Utils.displayer(from.get(), to.get())));
		// Integer.MAX_VALUE is the open value for to, so if it lands in from it is reset to
		// MIN_VALUE; that set fires the naming listeners again.
		from.addListener((observable, oldValue, newValue) -> {
			if ((Integer) newValue == Integer.MAX_VALUE) {
				from.set(Integer.MIN_VALUE);
			}
		});

	}

	@Override
	public ItemBuildingYearRange copySpecificParameters(ItemBuildingType targetParent) {
		// The new constructor builds its variant items from the target parent's library, not from
		// this one.
		ItemBuildingYearRange clone = new ItemBuildingYearRange(targetParent, memory);
		clone.fromProperty().set(fromProperty().get());
		clone.toProperty().set(toProperty().get());
		if (!isAuto()) { // after the years, whose listeners name the range
			clone.setAuto(false);
			clone.setName(getName());
		}
		getChildren().forEach(var -> {
			System.out.println("Search " + var.getName() + " in " + clone.idsMap);
			// The clone must hold a variant with the same name; otherwise cloneVar is null.
			ItemBuildingPhysicsVariant cloneVar = clone.idsMap.get(var.getName());
			cloneVar.setDeclared(true);
			var.transferProperties(var, cloneVar, clone);
		});
		return clone;
	}

	@Override
	public ItemPhysicsLibrary getLibItem() {
		return parent.getParent();
	}

	@Override
	public ItemBuildingType getBtItem() {
		return parent;
	}

	@Override
	public ItemBuildingYearRange getByrItem() {
		return this;
	}
	
	@Override
	public String getGenericString() {
		return "variant";
	}

	@Override
	public String toString() {
		return name.get() + " (" + getBtItem().getName() + ")";
	}

	public boolean isAuto() {
		return auto.get();
	}

	public void setAuto(boolean value) {
		auto.set(value);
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

	public IntegerProperty toProperty() {
		return to;
	}

	public IntegerProperty fromProperty() {
		return from;
	}

	@Override
	public ItemBuildingPhysicsVariant createChild() {
		// May open a dialog, or may add a new variant id to the library, through
		// getNextExistingVariant.
		return getNextExistingVariant();
	}

	@Override
	public void linkToStack(ActionStack stack) {
		super.linkToStack(stack);
		stack.addObservable(from);
		stack.addObservable(to);
		stack.addObservable(name);
	}

	public ItemBuildingPhysicsVariant getNextExistingVariant() {
		List<ItemBuildingPhysicsVariant> remaining = existingVariants.stream().filter(v -> !getChildren().contains(v))
				.collect(Collectors.toList());
		if (remaining.isEmpty()) {
			String newId = Namer.nameBracket("New variant", Utils.listString(getLibItem().getListOfVariants(), variantId -> variantId.getName()));
			ItemBuildingPhysicsVariantId id = new ItemBuildingPhysicsVariantId(newId, getLibItem(), memory);
			// Adding the id runs the follower's creator, which appends the new item to
			// existingVariants; that is why the last element is taken next.
			getLibItem().getListOfVariants().add(id);
			ItemBuildingPhysicsVariant result = existingVariants.get(existingVariants.size() - 1);
			result.linkToStack(((MainGuiControllerPhysics) memory.mainGuiController).actionStack);
			result.inheritAllFields();
			return result;
		}
		// When undeclared variants exist, the user picks one of them instead of a new id being
		// created.
		return BuildingVariantChooseDialog.display(remaining);
	}

	public boolean haveAYearInCommon(ItemBuildingYearRange byr2) {
		int from1 = fromProperty().get();
		int to1 = toProperty().get();
		int from2 = byr2.fromProperty().get();
		int to2 = byr2.toProperty().get();
		// Inclusive overlap test. 1950–1970 and 1970–1990 share 1970 through the first clause.
		// 1950–1969 and 1970–1990 meet no clause.
		return (from1 <= from2 && from2 <= to1) || (from1 <= to2) && (to2 <= to1)
				|| (from2 <= from1 && from1 <= to2) || (from2 <= to1 && to1 <= to2);
	}

}
