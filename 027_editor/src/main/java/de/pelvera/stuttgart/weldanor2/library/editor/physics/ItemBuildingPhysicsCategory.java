/*
 * Base class for the editor's building physics categories. Each one holds five numeric properties
 * that can be inherited, plus seven ItemShell parts. The `functions` and `parts` lists hold
 * accessor lambdas, and every bulk step walks them: parent linking, stack registration, cloning,
 * full inheritance and verification. Whenever the parent is also a category, each listed property
 * and shell gets the parent's matching object as its parent. Values read from a
 * BuildingPhysicsCategory are applied after the parents are linked, and a null entry leaves its
 * property inheriting.
 */
package de.pelvera.stuttgart.weldanor2.library.editor.physics;

import static de.pelvera.stuttgart.weldanor2.library.editor.Report.rapportNoValueInherited;

import de.pelvera.stuttgart.weldanor2.jaxb.physics.BuildingPhysicsCategory;
import de.pelvera.stuttgart.weldanor2.library.editor.Item;
import de.pelvera.stuttgart.weldanor2.library.editor.Report.ReportUnit;
import de.pelvera.stuttgart.weldanor2.library.editor.physics.ItemConstructionType.ConstructionCategoryType;
import de.pelvera.stuttgart.weldanor2.library.editor.physics.MainGuiControllerPhysics.MiddlePane;
import de.pelvera.stuttgart.weldanor2.library.editor.utils.ActionStack;
import de.pelvera.stuttgart.weldanor2.utils.InheritedProperties;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Function;

import javafx.scene.image.Image;

/**
 * Class to centralize properties shared between the building physics
 * categories, such as ItemBuildingYearRange and ItemBuildingPhysicsVariant.
 * 
 */
public abstract class ItemBuildingPhysicsCategory<U extends ItemBuildingPhysics<?, ?>
	, V extends ItemBuildingPhysics<?, ?>> extends ItemBuildingPhysics<U, V> {
	
	/**
	 * Default picture, loaded from a resource next to the Item class; it is kept whenever
	 * findImage finds nothing better.
	 */
	private Image image = new Image(Item.class.
			getResourceAsStream("physics/aHouse.png"));
	/**
	 * Makes getImage call findImage only on its first call for each instance.
	 */
	public boolean isAttachedToImage = false;
	
	protected InheritedProperties<Double> averageStoreyHeight
	= new InheritedProperties<>("Average storey height");
	protected InheritedProperties<Double> buildingEffectiveThermalCapacity
	= new InheritedProperties<>("Effective thermal capacity");
	protected InheritedProperties<Double> thermalBridgeUValue
	= new InheritedProperties<>("Thermal bridge U-value");
	protected InheritedProperties<Double> indirectlyHeatedAreaRatio
	= new InheritedProperties<>("Indirectly heated area ratio");
	protected InheritedProperties<Double> infiltrationRate
	= new InheritedProperties<>("Infiltration rate");
	
	/**
	 * Field initializers run after the super constructor returns, so each shell sees the memory
	 * value already held by the superclass and gets this category as its owner.
	 */
	protected ItemShell outWalls = new ItemShell(ConstructionCategoryType.WALL, this,(MemoryPhysics) memory);
	protected ItemShell groundShell = new ItemShell(ConstructionCategoryType.GROUND, this,(MemoryPhysics) memory);
	protected ItemShell pitchedRoof = new ItemShell(ConstructionCategoryType.ROOF, this,(MemoryPhysics) memory);
	protected ItemShell topCeiling = new ItemShell(ConstructionCategoryType.CEILING, this,(MemoryPhysics) memory);
	protected ItemShell sharedWalls = new ItemShell(ConstructionCategoryType.SHARED_WALL, this,(MemoryPhysics) memory);
	protected ItemShell intermediaryFloors = new ItemShell(ConstructionCategoryType.INTERMEDIARY_FLOOR, this,(MemoryPhysics) memory);
	protected ItemShell interiorWalls = new ItemShell(ConstructionCategoryType.INTERNAL_WALL, this,(MemoryPhysics) memory);
	
	/**
	 * These accessor lambdas let one loop reach the same member on this item, its parent or a
	 * clone.
	 */
	public final Function<ItemBuildingPhysicsCategory<?, ?>,
	InheritedProperties<Double>> p1 = (e)-> e.averageStoreyHeightProperty();
	public final Function<ItemBuildingPhysicsCategory<?, ?>,
	InheritedProperties<Double>> p2 = (e)-> e.thermalBridgeUValueProperty();
	public final Function<ItemBuildingPhysicsCategory<?, ?>,
	InheritedProperties<Double>> p3 = (e)-> e.indirectlyHeatedAreaRatioProperty();
	public final Function<ItemBuildingPhysicsCategory<?, ?>,
	InheritedProperties<Double>> p4 = (e)-> e.buildingEffectiveThermalCapacityProperty();
	public final Function<ItemBuildingPhysicsCategory<?, ?>,
	InheritedProperties<Double>> p9 = (e)-> e.infiltrationRateProperty();
	
	public final Function<ItemBuildingPhysicsCategory<?, ?>,
	ItemShell> p5 = (e)-> e.getOutWalls();
	
	public final Function<ItemBuildingPhysicsCategory<?, ?>,
	ItemShell> p6 = (e)-> e.getGroundShell();
	
	public final Function<ItemBuildingPhysicsCategory<?, ?>,
	ItemShell> p7 = (e)-> e.getTopCeiling();
	
	public final Function<ItemBuildingPhysicsCategory<?, ?>,
	ItemShell> p8 = (e)-> e.getPitchedRoof();
	
	/**
	 * Bulk steps act on these five properties in this order; the last entry is the infiltration
	 * rate.
	 */
	public final List<Function<ItemBuildingPhysicsCategory<?, ?>,
	InheritedProperties<Double>>> functions = 
		Arrays.asList(p1,
				p2,p3,
				p4,p9);
	
	/**
	 * Only these four shells are parent-linked, copied, fully inherited and verified by the bulk
	 * loops. Shared walls, intermediary floors and interior walls are filled only by linkToCat.
	 */
	public final List<Function<ItemBuildingPhysicsCategory<?, ?>,ItemShell>> parts = 
			Arrays.asList(p5, p6,p7,p8);
	
	/**
	 * Creates an empty category under par. Each of the four main shells has its protection bound
	 * to the parent's, so it follows any later change of the parent's protection.
	 */
	public ItemBuildingPhysicsCategory(V par, MemoryPhysics m) {
		super(par, m);
		linkToParent(par);
		for(ItemShell t : Arrays.asList(outWalls,groundShell,pitchedRoof,topCeiling)) {
			t.protectionProperty().bind(par.protectionProperty());
		}
	}
	
	/**
	 * Constructor that relates a physics category to a BuildingPhysicsCategory,
	 * "reading" the xml entry.
	 * The parent is used to link the inherited fields, and the values
	 * are taken from cat.
	 * @param par
	 * @param cat
	 * @param m 
	 */
	public ItemBuildingPhysicsCategory(V par, BuildingPhysicsCategory cat,
			Map<String,ItemConstructionType> ctMap,
			Map<String,ItemWindowType> wtMap,
			Map<String,ItemShadingType> stMap, 
			MemoryPhysics m) {
		// Parents are linked before the XML values are applied, so the bind() calls for missing
		// entries act on properties that already know their parent.
		super(par, m);
		linkToParent(par);
		linkToCat(cat,ctMap,wtMap,stMap);
		for(ItemShell t : Arrays.asList(outWalls,groundShell,pitchedRoof,topCeiling)) {
			t.protectionProperty().bind(par.protectionProperty());
		}
	}
	
	protected void linkToCat(BuildingPhysicsCategory cat,
			Map<String,ItemConstructionType> ctMap,
			Map<String,ItemWindowType> wtMap,
			Map<String,ItemShadingType> stMap) {
		// Each scalar is either set from the XML or, when absent, left to inherit; see
		// assignProperty.
		assignProperty(averageStoreyHeight, cat.getAverageStoreyHeight());
		assignProperty(buildingEffectiveThermalCapacity, cat.getBuildingEffectiveThermalCapacity());
		assignProperty(thermalBridgeUValue, cat.getThermalBridgeUValue());
		assignProperty(indirectlyHeatedAreaRatio, cat.getIndirectlyHeatedAreaRatio());
		assignProperty(infiltrationRate, cat.getInfiltrationRate());
		// Each shell reads its own XML part, and the three name-keyed maps are passed on so it can
		// resolve referenced construction, window and shading types.
		outWalls.getFrom(cat.getOutWalls(),ctMap,wtMap,stMap);
		groundShell.getFrom(cat.getGroundShell(),ctMap,wtMap,stMap);
		pitchedRoof.getFrom(cat.getPitchedRoof(),ctMap,wtMap,stMap);
		topCeiling.getFrom(cat.getTopCeiling(),ctMap,wtMap,stMap);
		sharedWalls.getFrom(cat.getSharedWalls(),ctMap,wtMap,stMap);
		interiorWalls.getFrom(cat.getInteriorWalls(),ctMap,wtMap,stMap);
		intermediaryFloors.getFrom(cat.getIntermediaryFloors(),ctMap,wtMap,stMap);
	}
	
	/**
	 * Sets the property to the given value, or makes it inherit
	 * from its parent when the value is null.
	 * @param <T>
	 * @param property
	 * @param value the value extracted from cat.
	 */
	static<T> void assignProperty(InheritedProperties<T> property, T value) {
		// For example, a null average storey height binds the property so that it shows the
		// parent's value, while 2.7 is stored as this item's own value.
		if(value == null) {
			property.bind();
		}else{
			property.set(value);
		}
	}
	
	/**
	 * With a parent that is not a category, the properties and shells get no parent at all. The
	 * validate listener is still attached in every case.
	 */
	protected void linkToParent(ItemBuildingPhysics<?,?> par) {
		if(par instanceof ItemBuildingPhysicsCategory<?, ?>) {
			ItemBuildingPhysicsCategory<?,?> parCat = (ItemBuildingPhysicsCategory<?, ?>) par;
			functions.forEach(f -> f.apply(this).setParent(f.apply(parCat)));
			parts.forEach(f -> f.apply(this).setParent(f.apply(parCat)));
		}
		// A listener is added each time this runs, so changing any of the five values re-runs
		// validate(). A second call on the same item would register a second listener.
		functions.forEach(f -> f.apply(this).addListener((ob,ol,ne)->validate()));
	}
	
	@Override
	public void linkToStack(ActionStack stack) {
		// Only the five scalar properties are registered here; subclasses add their own
		// observables, as the variant does with its variant id.
		functions.forEach(f -> stack.addObservable(f.apply(this)));
	}
	
	/**
	 * Searches for image at any level lower than "item".
	 */
	void findImage() {
		// Runs only when the library has attached images. Building types keep the default picture,
		// and a variant uses its parent year range's image, which resolves lazily through
		// getImage.
		if(getLibItem().hasAttachedImages()) {
		if(this instanceof ItemBuildingType) {
			return;
		}else if(this instanceof ItemBuildingPhysicsVariant) {
			image = ((ItemBuildingYearRange)parent).getImage();
		}else {
			// Any other subclass is cast to ItemBuildingYearRange, so this branch expects year
			// ranges. A null result keeps the current image.
			Image im = getLibItem().getImage((ItemBuildingYearRange)this);
			image = im == null ? image : im;
		}}
	}

	/**
	 * Always throws, because a category can only be copied under an explicit parent through
	 * copy(V).
	 */
	@Override
	public final ItemBuildingPhysicsCategory<U,V> copy() throws IllegalAccessError {throw new IllegalAccessError();}
	
	/**
	 * Supplies the clone object under targetParent; the variant, for instance, takes the year
	 * range's next existing variant.
	 */
	public abstract ItemBuildingPhysicsCategory<U, V> copySpecificParameters(V targetParent);
	
	/**
	 * Makes the clone property inherit if the original is bound,
	 * otherwise copies the original value.
	 */
	static<U,V> void assignClone(InheritedProperties<U> cloneProperty,
			InheritedProperties<V> originalProperty) {
		// A bound original makes the clone inherit from its own parent rather than freeze the
		// inherited value. An unbound original has its value copied through an unchecked cast.
		if(originalProperty.isBound()) {
			cloneProperty.bind();
		}else {
			cloneProperty.set((U) originalProperty.get());
		}
	}
	
	/**
	 * Copies this category under targetParent: the clone is obtained
	 * from copySpecificParameters, receives the physical properties
	 * and is linked to the action stack.
	 * @param targetParent
	 * @return 
	 */
	public ItemBuildingPhysicsCategory<U,V> copy(V targetParent){
		// Steps run in a fixed order: the subclass creates the clone, the values and parents are
		// transferred, and only then is the clone registered on the action stack.
		final ItemBuildingPhysicsCategory<U,V> clone = copySpecificParameters(targetParent);
		transferProperties(this,clone,targetParent);
		// The action stack is reached through the memory's main GUI controller.
		clone.linkToStack(((MainGuiControllerPhysics)((MemoryPhysics) memory).mainGuiController).actionStack);
		return clone;
	}
	
	/**
	 * Transfers all physical fields from source to clone,
	 * manages the parents properly.
	 * @param source
	 * @param clone
	 */
	protected void transferProperties(ItemBuildingPhysicsCategory<?,?> source,
			ItemBuildingPhysicsCategory<?,?> clone,V targetParent) {
		// Values are assigned before the parents are set. Afterwards, properties bound by
		// assignClone belong to clones whose parent is targetParent's matching property.
		functions.forEach(f -> assignClone(f.apply(clone), f.apply(source)));
		if(targetParent instanceof ItemBuildingPhysicsCategory<?,?>) {
			ItemBuildingPhysicsCategory<?,?> cast = (ItemBuildingPhysicsCategory<?, ?>) targetParent;
			functions.forEach(f -> f.apply(clone).setParent(f.apply(cast)));
			parts.forEach(f -> f.apply(clone).setParent(f.apply(cast)));
		}
		// Shells are copied last, after their parents are set, with clone passed as the owner of
		// each copied shell.
		parts.forEach(f -> f.apply(source).copy(f.apply(clone),clone));
	}

	@Override
	public void inheritAllFields() {
		// Every scalar becomes inherited, and each of the four listed shells is asked to inherit
		// all of its own fields.
		functions.forEach(f -> f.apply(this).bind());
		parts.forEach(f -> f.apply(this).inheritAllFields());
	}
	
	@Override
	protected List<ReportUnit<?>> verify() {
		// New reports are appended to the list returned by the superclass check.
		List<ReportUnit<?>> previousReports = super.verify();
		functions.forEach(f -> verifyInherited(this, f.apply(this)).ifPresent(r -> previousReports.add(r)));
		// Shell fields are checked through each shell's own `functions` list.
		parts.stream().map(f -> f.apply(this)).forEach(s -> s.functions
				.forEach(f -> verifyInherited(s, f.apply(s)).ifPresent(r -> previousReports.add(r))));
		return previousReports;
	}
	
	private Optional<ReportUnit<?>> verifyInherited(ItemShell source, InheritedProperties<?> property){
		// Level 1 and undeclared shells are never reported. A ground shell is reported only for an
		// empty "Construction type", so a ground shell with only its other fields empty passes.
		if(!source.isUndeclared() && property.get() == null && level != 1) {
			if(source.shell!=ConstructionCategoryType.GROUND) {
				return Optional.of(rapportNoValueInherited(source, property));
			}
			if(property.getName().equals("Construction type")) {
				return Optional.of(rapportNoValueInherited(source, property));
			}
		}
		return Optional.empty();
	}
	
	private Optional<ReportUnit<?>> verifyInherited(ItemBuildingPhysicsCategory<?,?> source, InheritedProperties<?> property){
		// Every null value is reported, except at level 1.
		if(property.get() == null && level != 1) {
			return Optional.of(rapportNoValueInherited(source, property));
		}
		return Optional.empty();
	}

	public InheritedProperties<Double> averageStoreyHeightProperty() {
		return averageStoreyHeight;
	}

	public InheritedProperties<Double> buildingEffectiveThermalCapacityProperty() {
		return buildingEffectiveThermalCapacity;
	}

	public InheritedProperties<Double> thermalBridgeUValueProperty() {
		return thermalBridgeUValue;
	}

	public InheritedProperties<Double> indirectlyHeatedAreaRatioProperty() {
		return indirectlyHeatedAreaRatio;
	}

	public InheritedProperties<Double> infiltrationRateProperty() {
		return infiltrationRate;
	}

	public ItemShell getOutWalls() {
		return outWalls;
	}

	public void setOutWalls(ItemShell outWalls) {
		// Only swaps the field: the new shell gets no parent link, protection binding or copy of
		// values here.
		this.outWalls = outWalls;
	}

	public ItemShell getGroundShell() {
		return groundShell;
	}

	public void setGroundShell(ItemShell groundShell) {
		this.groundShell = groundShell;
	}

	public ItemShell getPitchedRoof() {
		return pitchedRoof;
	}

	public void setPitchedRoof(ItemShell pitchedRoof) {
		this.pitchedRoof = pitchedRoof;
	}

	public ItemShell getTopCeiling() {
		return topCeiling;
	}

	public ItemShell getSharedWalls() {
		return sharedWalls;
	}

	public ItemShell getIntermediaryFloors() {
		return intermediaryFloors;
	}

	public ItemShell getInteriorWalls() {
		return interiorWalls;
	}

	public void setTopCeiling(ItemShell topCeiling) {
		this.topCeiling = topCeiling;
	}

	public Image getImage() {
		// The image is resolved once; later calls return the cached or default picture.
		if(!isAttachedToImage) {
			findImage();
			isAttachedToImage = true;
		}
		return image;
	}
	
	@Override
	public MiddlePane getAskedPane() {
		// Makes categories open the category pane unless a subclass overrides this.
		return MiddlePane.CATEGORY;
	}

}
