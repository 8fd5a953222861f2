/*
 * Holds the inheritable shell settings of one construction category for a building-physics
 * category: construction, window and shading type, window ratio, short-wave reflectance, and an
 * undeclared flag. Each setting is an InheritedProperties that can follow the matching setting of
 * a parent shell; setParent wires that link and bind() switches a setting to the inherited value.
 * getFrom fills the settings from loaded ShellProperties, resolving ids through the type maps. The
 * functions list lets copy, inheritAllFields, setParent and linkToStack handle the five settings
 * uniformly, and any change revalidates the owning category.
 */
package de.pelvera.stuttgart.weldanor2.library.editor.physics;

import de.pelvera.stuttgart.weldanor2.jaxb.physics.ShellProperties;
import de.pelvera.stuttgart.weldanor2.library.editor.Item;
import de.pelvera.stuttgart.weldanor2.library.editor.utils.ActionStack;
import de.pelvera.stuttgart.weldanor2.utils.InheritedProperties;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.Property;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.value.ChangeListener;

/**
 * An item representing shell properties for the corresponding tab in the
 * building type item tree.
 * 
 *
 */
public class ItemShell extends Item<MemoryPhysics> implements ActionStack.Linkable {

	private InheritedProperties<ItemConstructionType> constructionType = new InheritedProperties<>("Construction type");

	private InheritedProperties<ItemWindowType> windowType = new InheritedProperties<>("Window type");

	private InheritedProperties<ItemShadingType> shadingType = new InheritedProperties<>("Shading type");

	private InheritedProperties<Double> windowRatio = new InheritedProperties<>("Window ratio");

	private InheritedProperties<Double> shortWaveReflectance = new InheritedProperties<>("Short wave reflectance");

	/**
	 * Construction category this shell describes; getName and toString are derived from it.
	 */
	final ItemConstructionType.ConstructionCategoryType shell;

	/**
	 * Set when the loaded data has no shell properties for this category; it sits outside
	 * functions, so copy() transfers it separately.
	 */
	private BooleanProperty undeclared = new SimpleBooleanProperty(false);

	public final Function<ItemShell, InheritedProperties<?>> p1 = e -> e.constructionTypeProperty();
	public final Function<ItemShell, InheritedProperties<?>> p2 = e -> e.shortWaveReflectanceProperty();
	public final Function<ItemShell, InheritedProperties<?>> p3 = e -> e.windowTypeProperty();
	public final Function<ItemShell, InheritedProperties<?>> p4 = e -> e.windowRatioProperty();
	public final Function<ItemShell, InheritedProperties<?>> p5 = e -> e.shadingTypeProperty();
	/**
	 * Accessors for the five inheritable settings; undeclared is deliberately absent, so
	 * linkToStack does not register it.
	 */
	public final List<Function<ItemShell, InheritedProperties<?>>> functions = Arrays.asList(p1, p2, p3, p4, p5);

	public ItemShell(ItemConstructionType.ConstructionCategoryType type, ItemBuildingPhysicsCategory<?, ?> relatedCategory,
			MemoryPhysics m) {
		super(m);
		this.shell = type;

		// revalidate the related category whenever a shell property changes
		ChangeListener<? super Object> listener = (ob, ol, ne) -> relatedCategory.validate();
		// All six properties, including undeclared, revalidate the related category when they
		// change.
		for (Property<?> p : new Property[] { windowRatio, shortWaveReflectance, constructionType, windowType,
				shadingType, undeclared }) {
			p.addListener(listener);
		}

		linkToStack(((MainGuiControllerPhysics) ((MemoryPhysics) this.memory).mainGuiController).actionStack);
	}

	public void copy(ItemShell clone, ItemBuildingPhysicsCategory<?, ?> relatedCategory) {
		// The clone's settings take this shell's values or inheritance state through assignClone,
		// one setting at a time.
		functions.forEach(f -> ItemBuildingPhysicsCategory.assignClone(f.apply(clone), f.apply(this)));
		clone.undeclaredProperty().set(undeclared.get());
		clone.linkToStack(((MainGuiControllerPhysics) ((MemoryPhysics) this.memory).mainGuiController).actionStack);
	}

	public void inheritAllFields() {
		functions.forEach(f -> f.apply(this).bind());
	}

	public void setParent(ItemShell parentShell) {
		// The raw cast is needed because the wildcard types cannot be matched statically. The same
		// function pairs each setting with its counterpart on parentShell.
		functions.forEach(f -> ((InheritedProperties) f.apply(this)).setParent(f.apply(parentShell)));
	}

	public void getFrom(ShellProperties shellP, Map<String, ItemConstructionType> ctMap,
			Map<String, ItemWindowType> wtMap, Map<String, ItemShadingType> stMap) {
		// A missing ShellProperties only marks the shell undeclared and leaves every setting as it
		// is.
		if (shellP == null) {
			undeclared.set(true);
		} else {
			// A null id means the type is inherited from the parent. Otherwise it is looked up in
			// the map, and an id absent from the map yields null.
			if (shellP.getConstructionTypeId() == null)
				constructionType.bind();
			else
				constructionType.set(ctMap.get(shellP.getConstructionTypeId()));

			if (shellP.getWindowTypeId() == null) {
				windowType.bind();
			} else {
				windowType.set(wtMap.get(shellP.getWindowTypeId()));
			}
			if (shellP.getShadingTypeId() == null) {
				shadingType.bind();
			} else {
				shadingType.set(stMap.get(shellP.getShadingTypeId()));
			}

			// Window ratio and reflectance go through assignProperty instead of the id lookup used
			// for the types above.
			ItemBuildingPhysicsCategory.assignProperty(windowRatio, shellP.getWindowRatio());
			ItemBuildingPhysicsCategory.assignProperty(shortWaveReflectance, (shellP.getShortWaveReflectance()));
		}
		linkToStack(((MainGuiControllerPhysics) ((MemoryPhysics) this.memory).mainGuiController).actionStack);
	}

	public InheritedProperties<Double> windowRatioProperty() {
		return windowRatio;
	}

	public InheritedProperties<Double> shortWaveReflectanceProperty() {
		return shortWaveReflectance;
	}

	public InheritedProperties<ItemConstructionType> constructionTypeProperty() {
		return constructionType;
	}

	public InheritedProperties<ItemWindowType> windowTypeProperty() {
		return windowType;
	}

	public InheritedProperties<ItemShadingType> shadingTypeProperty() {
		return shadingType;
	}

	public ItemConstructionType.ConstructionCategoryType getShell() {
		return shell;
	}

	public BooleanProperty undeclaredProperty() {
		return undeclared;
	}

	public boolean isUndeclared() {
		return undeclared.get();
	}

	@Override
	public void linkToStack(ActionStack stack) {
		functions.forEach(f -> stack.addObservable(f.apply(this)));
	}

	@Override
	public String getName() {
		return "shell " + shell;
	}

	@Override
	public void setName(String newName) {}

	@Override
	public ItemShell copy() {
		// Always throws, because a shell copy needs the related category; use copy(ItemShell,
		// ItemBuildingPhysicsCategory) instead.
		throw new IllegalAccessError("Shell copy should always precise the related category in parameters");
	}
	
	@Override
	public String toString() {
		return shell.getName();
	}
}
