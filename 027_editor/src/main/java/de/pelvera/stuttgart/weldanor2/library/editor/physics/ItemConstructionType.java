/*
 * Models building constructions as ordered material layers and keeps each construction's U-value
 * up to date as a JavaFX binding. Layers and materials are built either from the JAXB library
 * classes or as blank editable items, and their properties are registered with the physics main
 * controller's ActionStack. A construction recomputes its U-value from the layer resistances plus
 * a pair of surface resistances chosen by its ConstructionCategoryType. The binding is rebuilt
 * whenever the layer list changes or a layer's material is replaced, because its dependencies
 * include each current material's conductivity property. The nested types cover layers, materials,
 * material categories and the category enums used for display and lookup.
 */
package de.pelvera.stuttgart.weldanor2.library.editor.physics;

import de.pelvera.stuttgart.weldanor2.jaxb.physics.ConstructionLib;
import de.pelvera.stuttgart.weldanor2.library.editor.Item;
import de.pelvera.stuttgart.weldanor2.library.editor.Report;
import de.pelvera.stuttgart.weldanor2.library.editor.utils.ActionStack;
import de.pelvera.stuttgart.weldanor2.utility.Utils;
import de.pelvera.stuttgart.weldanor2.utils.InterfaceUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javafx.beans.Observable;
import javafx.beans.binding.Bindings;
import javafx.beans.property.DoubleProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.ReadOnlyStringWrapper;
import javafx.beans.property.SimpleDoubleProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.util.Pair;

public class ItemConstructionType extends Item<MemoryPhysics> implements ControllerConstructionType.ConstructionItem, ActionStack.Linkable, ControllerShellProperties.Named {
	private StringProperty name = new SimpleStringProperty();
	private DoubleProperty uValueProperty = new SimpleDoubleProperty();
	
	private ObservableList<ItemLayer> layers = FXCollections.observableArrayList();
	/**
	 * Selects the surface resistances in getExtResistances; it is compared by value, so two
	 * constructions with different categories can still be equal.
	 */
	private ConstructionCategoryType constructionCategory;
	
	/**
	 * Surface resistance pairs read by getExtResistances: horizontal for WALL, upward for CEILING
	 * and ROOF, downward for GROUND.
	 */
	private static final double R_HORIZONTAL_INTERIOR = .13;
	private static final double R_HORIZONTAL_EXTERIOR = .04;
	
	private static final double R_UPWARD_INTERIOR = .1;
	private static final double R_UPWARD_EXTERIOR = .04;
	
	private static final double R_DOWNWARD_INTERIOR = .17;
	private static final double R_DOWNWARD_EXTERIOR = .04;
	
	/**
	 * Instantiates a new construction with no layers.
	 * @param cat
	 * @param m
	 */
	public ItemConstructionType(ConstructionCategoryType cat, MemoryPhysics m) {
		super(m);
		
		this.constructionCategory = cat;
		
		// Uses the internal category identifier, not the readable toString, so a WALL starts as
		// "New outWall".
		name.set("New "+cat.getName());
		// Unlike the library constructor, this one does not register with the ActionStack; copy
		// does that itself after filling the clone.
		createUValueBinding();
	}
	
	/**
	 * Instantiates from corresponding ConstructionType.
	 * @param ct
	 * @param cat
	 * @param map
	 * @param m
	 */
	public ItemConstructionType(ConstructionLib.ConstructionCategory.ConstructionType ct, ConstructionCategoryType cat, Map<Integer, ItemMaterial> map, MemoryPhysics m) {
		super(m);
		
		name.set(Utils.makeItReadable(ct.getName()));
		this.constructionCategory = cat;
		
		// Layers keep the library order, which equals compares index by index.
		for(ConstructionLib.ConstructionCategory.ConstructionType.Layer l : ct.getLayer()) {
			layers.add(new ItemLayer(l, map, memory));
		}
		
		// The binding is created after the layers are added, so the first bindUValue already
		// depends on them.
		createUValueBinding();
		linkToStack(((MainGuiControllerPhysics)memory.mainGuiController).actionStack);
	}
	
	@Override
	public ItemConstructionType copy() {
		// Starts from an empty construction of the same category; each layer added below fires the
		// list listener, which rebinds the clone's U-value.
		ItemConstructionType clone = new ItemConstructionType(this.constructionCategory, memory);
		
		clone.nameProperty().set(name.get());
		// Each layer copy keeps the same ItemMaterial instance, so material edits show up in both
		// the original and the clone.
		layers.forEach(l -> clone.getLayers().add(l.copy()));
		
		clone.linkToStack(((MainGuiControllerPhysics)memory.mainGuiController).actionStack);
		
		return clone;
	}
	
	private void createUValueBinding() {
		// On every list change the U-value is rebound and a material listener is attached to each
		// current layer, so replacing a layer's material rebinds against the new material's
		// conductivity.
		InterfaceUtils.simpleListListener(
				layers, 
				c -> {
					bindUValue();
					
					for(ItemLayer l : layers) {
						l.materialProperty().addListener((ob, ol, ne) -> {
							bindUValue();
						});
					}
				}
		);
		
		// Initial binding for the layers present now, since the list listener only fires on later
		// changes.
		bindUValue();
	}
	
	/**
	 * For each layer, collects its thickness, its material property and the conductivity property
	 * of the material it holds at this moment; a later material swap needs a rebind to follow the
	 * new conductivity.
	 */
	private List<Observable> observablesFrom(List<ItemLayer> layers) {
		List<Observable> obsList = new ArrayList<>();

		for(ItemLayer l : layers) {
			obsList.add(l.thicknessProperty());
			obsList.add(l.materialProperty());
			obsList.add(l.materialProperty().get().conductivityProperty());
		}
		
		return obsList;
	}
	
	/**
	 * Calling bind again replaces any earlier binding on uValueProperty, so repeated calls do not
	 * stack bindings.
	 */
	private void bindUValue() {
		List<Observable> obsList = observablesFrom(layers);
		
		Observable[] obsArray = new Observable[obsList.size()];
		for(int i = 0; i < obsList.size(); i++) {
			obsArray[i] = obsList.get(i);
		}

		uValueProperty.bind(Bindings.createDoubleBinding(
				() -> {
					return calculateUValue();
				}, 
				obsArray
		));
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
	
	public ObservableList<ItemLayer> getLayers() {
		return layers;
	}
	
	public ConstructionCategoryType getConstructionCategory() {
		return constructionCategory;
	}

	@Override
	public String toString() {
		return getName();
	}
	
	@Override
	public StringProperty getANameProperty() {
		return nameProperty();
	}
	
	public DoubleProperty uValueProperty() {
		return uValueProperty;
	}
	
	/**
	 * Computes U = 1 / (sum of layer resistances + interior + exterior surface resistance),
	 * rounded to three decimals. Example: a WALL with one 24 cm layer of conductivity 0.8 gives
	 * 0.24/0.8 = 0.3, total 0.3 + 0.13 + 0.04 = 0.47, U = 2.1277, rounded to 2.128.
	 */
	private double calculateUValue() {
		
		
		Pair<Double, Double> resistances = getExtResistances();
		
		double uValue = 1 / (calculateSumLayerResistance(getLayers()) + resistances.getKey() + resistances.getValue());
		// With zero total resistance, such as no layers in a category that falls to the default
		// case, the division gives infinity and Math.round clamps it to Long.MAX_VALUE before the
		// division by 1000.
		return  Math.round(uValue * 1_000) / 1_000.;
		
	}

	/**
	 * Returns the interior resistance as the key and the exterior resistance as the value.
	 */
	private Pair<Double, Double> getExtResistances() {
		double rSi = 0;
		double rSe = 0;
		
		switch(constructionCategory) {
		case CEILING:
			rSi = R_UPWARD_INTERIOR;
			rSe = R_UPWARD_EXTERIOR;
			break;
		case GROUND:
			rSi = R_DOWNWARD_INTERIOR;
			rSe = R_DOWNWARD_EXTERIOR;
			break;
		case ROOF:
			rSi = R_UPWARD_INTERIOR;
			rSe = R_UPWARD_EXTERIOR;
			break;
		case WALL:
			rSi = R_HORIZONTAL_INTERIOR;
			rSe = R_HORIZONTAL_EXTERIOR;
			break;
		// SHARED_WALL, INTERNAL_WALL and INTERMEDIARY_FLOOR land here and keep both resistances at
		// 0.
		default:;	
		}
		return new Pair<>(rSi, rSe);
	}

	/**
	 * Thickness is stored in centimetres, so it is divided by 100 to get metres before dividing by
	 * conductivity. Example: 12 cm at 0.04 gives 0.12/0.04 = 3.0.
	 */
	private double calculateSumLayerResistance(List<ItemLayer> listOfLayers) {
		return listOfLayers.stream().
				mapToDouble(l -> (l.thicknessProperty().get() / 100.) / l.materialProperty().get().conductivityProperty().get()).
				sum();
	}
	
	/**
	 * Returns the thickness in centimetres that the given material needs to reach goalUValue, with
	 * all other layers kept as they are. Example: a WALL, goal 0.25, other layers summing 0.3:
	 * 1/0.25 - 0.3 - 0.13 - 0.04 = 3.53, times conductivity 0.04 times 100 gives 14.12 cm.
	 */
	public double calculateThicknessForUValue(double goalUValue, ItemMaterial material) {
		if(goalUValue > 0) {
			// Layers are excluded by reference identity, so every layer holding this same material
			// instance is left out, not just one.
			List<ItemLayer> otherLayers = getLayers().stream().filter(l -> l.materialProperty().get() != material).collect(Collectors.toList());
			double sumOtherResistances = calculateSumLayerResistance(otherLayers);
		
			Pair<Double, Double> resistances = getExtResistances();
			double goalResistance = 1 / goalUValue - sumOtherResistances - resistances.getKey() - resistances.getValue();
			
			// A negative result means the other layers already reach the goal, so it is clamped to
			// 0. A goal of 0 or below returns 0 without any calculation.
			return Math.max(0, goalResistance * material.conductivityProperty().get() * 100);
		}
		return 0;		
	}

	@Override
	public void linkToStack(ActionStack stack) {
		// Only the name is registered here; layer and material edits are registered by those items
		// themselves.
		stack.addObservable(nameProperty());
	}
	
	/**
	 * Overloads rather than overrides Object.equals, so collections and other code typed as Object
	 * do not use it. It compares the name, the layer count, and then each layer's material and its
	 * exact thickness in order; the category is not compared.
	 */
	public boolean equals(ItemConstructionType o) {
		boolean b = this.name.get().equals(o.nameProperty().get()) && this.getLayers().size() == o.getLayers().size();
		if (b)
		{
			for(int i = 0; i < this.getLayers().size(); i++)
			{
				// The static type is ItemMaterial, so this calls ItemMaterial's overloaded equals
				// and compares values rather than references.
				if (!this.getLayers().get(i).materialProperty().get().equals(o.getLayers().get(i).materialProperty().get())
						|| this.getLayers().get(i).thicknessProperty().get() != o.getLayers().get(i).thicknessProperty().get())
				{
					return false;
				}
			}
			return true;
		}
		return false;
	}

	/**
	 * A single layer: a material reference plus a thickness in centimetres, with a name property
	 * that follows the material's name.
	 */
	public static class ItemLayer extends Item<MemoryPhysics> implements ActionStack.Linkable {
		private DoubleProperty thickness = new SimpleDoubleProperty();
		private ObjectProperty<ItemMaterial> material = new SimpleObjectProperty<>();
		private StringProperty name = new SimpleStringProperty();
		
		/**
		 * Leaves the material unset and the name unlinked; callers must set a material and then
		 * call linkName, as copy does.
		 */
		public ItemLayer(MemoryPhysics m) {
			super(m);
		}
		
		/**
		 * Instantiates a new ItemLayer, from a given Layer object.
		 * @param layer
		 * @param map materials by id, used to resolve the layer's material
		 * @param m
		 */
		public ItemLayer(ConstructionLib.ConstructionCategory.ConstructionType.Layer layer, Map<Integer, ItemMaterial> map, MemoryPhysics m) {
			super(m);
			
			material.set(map.get(layer.getMaterialId()));
			// Library thicknesses are scaled by 100 into the centimetre unit used by the editor
			// and by calculateSumLayerResistance.
			thickness.set(layer.getThickness()*100);
			
			this.linkName();
			
			this.linkToStack(((MainGuiControllerPhysics)memory.mainGuiController).actionStack);
		}
		
		public ItemLayer(ItemMaterial aMaterial, MemoryPhysics m) {
			super(m);			
			material.set(aMaterial);
			thickness.set(0.);
			
			this.linkName();
			this.linkToStack(((MainGuiControllerPhysics)memory.mainGuiController).actionStack);
		}
		
		/**
		 * Binds the layer name bidirectionally to the current material's name, and moves that
		 * binding when the material changes so the name keeps following the selected material. It
		 * needs a material to be set first.
		 */
		private void linkName() {
			name.set(material.getName());
			name.bindBidirectional(material.get().nameProperty());
			
			material.addListener((ob, ol, ne) -> {
				// The old binding is removed first; otherwise edits to the layer name would still
				// reach the previous material.
				name.unbindBidirectional(ol.nameProperty());
				name.set(ne.getName());
				name.bindBidirectional(ne.nameProperty());
			});
		}
		
		public DoubleProperty thicknessProperty() {
			return thickness;
		}
		
		public ObjectProperty<ItemMaterial> materialProperty() {
			return material;
		}
		
		@Override
		public ItemLayer copy() {
			ItemLayer clone = new ItemLayer(memory);
			
			// The material is set before linkName, which reads material.get().
			clone.materialProperty().set(material.get());
			clone.thicknessProperty().set(thickness.get());
			
			clone.linkName();
			
			clone.linkToStack(((MainGuiControllerPhysics)memory.mainGuiController).actionStack);
			
			return clone;
		}

		@Override
		public String getName() {
			// Builds the display text from live values, e.g. "Layer Brick : 24.0 cm".
			return "Layer " + material.get().nameProperty().get() + " : " + thickness.get() + " cm";
		}

		@Override
		public void setName(String newName) {}

		@Override
		public void linkToStack(ActionStack stack) {
			stack.addObservable(material);
			stack.addObservable(thickness);
		}
		
		public StringProperty nameProperty() {
			return name;
		}
	}
	
	/**
	 * Common view over materials and material categories, so one editor can show either;
	 * categories return null for every value and report themselves as not writable.
	 */
	public interface MaterialDisplayable {
		public DoubleProperty conductivityProperty();
		public DoubleProperty densityProperty();
		public DoubleProperty heatCapacityProperty();
		
		public DoubleProperty embodiedEnergyProperty();
		public DoubleProperty embodiedCarbonProperty();
		public StringProperty constructionDescriptionProperty();
		
		public DoubleProperty disposalEnergyProperty();
		public DoubleProperty disposalCarbonProperty();
		public StringProperty disposalDescriptionProperty();
		
		public StringProperty nameProperty();
		
		public boolean isWritable();
	}
	
	/**
	 * Groups materials under a MaterialCategoryType.
	 */
	public static class ItemMaterialCategory extends Item<MemoryPhysics> implements MaterialDisplayable {
		private ObservableList<ItemMaterial> materials = FXCollections.observableArrayList();
		private MaterialCategoryType type = MaterialCategoryType.OTHERS;
		private StringProperty icon = new SimpleStringProperty();
		
		public ItemMaterialCategory(MaterialCategoryType typ, MemoryPhysics m) {
			super(m);
			this.type = typ;
		}
		
		public ObservableList<ItemMaterial> getMaterials() {
			return materials;
		}
		
		public MaterialCategoryType getType() {
			return type;
		}
		
		public void setType(MaterialCategoryType newType) {
			this.type = newType;
		}
		
		public StringProperty iconProperty() {
			return icon;
		}
		
		@Override
		public StringProperty nameProperty() {
			// Creates a new wrapper on each call, so listeners on a returned property do not see
			// later type changes.
			return new ReadOnlyStringWrapper(type.toString());
		}
		
		@Override
		public boolean isWritable() {
			return false;
		}

		@Override
		public DoubleProperty conductivityProperty() {
			return null;
		}

		@Override
		public DoubleProperty densityProperty() {
			return null;
		}

		@Override
		public DoubleProperty heatCapacityProperty() {
			return null;
		}

		@Override
		public Item<MemoryPhysics> copy() {
			return null;
		}

		@Override
		public String getName() {
			return type.toString();
		}

		@Override
		public void setName(String newName) {}

		@Override
		public DoubleProperty embodiedEnergyProperty() {
			return null;
		}

		@Override
		public DoubleProperty embodiedCarbonProperty() {
			return null;
		}

		@Override
		public StringProperty constructionDescriptionProperty() {
			return null;
		}

		@Override
		public DoubleProperty disposalEnergyProperty() {
			return null;
		}

		@Override
		public DoubleProperty disposalCarbonProperty() {
			return null;
		}

		@Override
		public StringProperty disposalDescriptionProperty() {
			return null;
		}
	}
	
	public enum MaterialCategoryType {
		BRICK("Brick"),
		CONCRETE("Concrete"),
		GROUND("Ground covering"),
		INSULATION("Insulation"),
		METAL("Metal"),
		PLASTER("Plaster"),
		STONE("Stone"),
		TILE("Tile"),
		WOOD("Wood"),
		OTHERS("Others");
		
		private String name;
		
		MaterialCategoryType(String s1){
			name = s1;
		}
		
		/**
		 * Matches the library name against the readable label, not the constant name, so "Ground
		 * covering" maps to GROUND. When nothing matches, the result is OTHERS.
		 */
		public static MaterialCategoryType fromCat(ConstructionLib.MaterialCategory category) {
			MaterialCategoryType result = OTHERS;
			for(MaterialCategoryType type : values()) {
				if(type.toString().equals(category.getName())) {
					result = type;
				}
			}
			
			return result;

		}
		
		public String toString() {
			return name;
		}
	}
	
	/**
	 * An editable material whose seven numeric properties each rerun validate() when they change.
	 */
	public static class ItemMaterial extends Item<MemoryPhysics> implements MaterialDisplayable, ActionStack.Linkable {
		private DoubleProperty 
		conductivity = new SimpleDoubleProperty(),
		density = new SimpleDoubleProperty(),
		heatCapacity = new SimpleDoubleProperty(),
		embodiedEnergy = new SimpleDoubleProperty(),
		embodiedCarbon = new SimpleDoubleProperty(),
		disposalEnergy = new SimpleDoubleProperty(),
		disposalCarbon = new SimpleDoubleProperty();

		private StringProperty
		constructionDescription = new SimpleStringProperty(""),
		disposalDescription = new SimpleStringProperty(""),
		name = new SimpleStringProperty("");
		
		public ItemMaterial(MemoryPhysics m) {
			super(m);
			
			// Blank materials start unprotected, so isWritable returns true for them.
			protectionProperty().set(false); // not protected to be modifiable
			validateListeners();
		}
		
		public ItemMaterial(ConstructionLib.MaterialCategory.Material mat, MemoryPhysics m) {
			super(m);
			
			conductivity.set(mat.getConductivity());
			density.set(mat.getDensity());
			heatCapacity.set(mat.getHeatCapacity());
			// Optional library fields are copied only when present; absent ones keep 0 or "",
			// which verify then reports for the numeric ones.
			if(mat.getEmbodiedEnergy() != null) embodiedEnergy.set(mat.getEmbodiedEnergy());
			if(mat.getEmbodiedCarbon() != null) embodiedCarbon.set(mat.getEmbodiedCarbon());
			if(mat.getConstructionDescription() != null) constructionDescription.set(mat.getConstructionDescription());
			if(mat.getDisposalEnergy() != null) disposalEnergy.set(mat.getDisposalEnergy());
			if(mat.getDisposalCarbon() != null) disposalCarbon.set(mat.getDisposalCarbon());
			if(mat.getDisposalDescription() != null) disposalDescription.set(mat.getDisposalDescription());
			name.set(mat.getName());
			
			this.linkToStack(((MainGuiControllerPhysics)memory.mainGuiController).actionStack);
			validateListeners();
		}
		
		/**
		 * Adds a change listener to each numeric property, then validates once, because the values
		 * may already be set by the time this runs.
		 */
		private void validateListeners() {
			for(DoubleProperty p : new DoubleProperty[] {
					conductivity, density, heatCapacity,
					embodiedEnergy, embodiedCarbon, disposalEnergy, disposalCarbon
			}) {
				p.addListener((ob, ol, ne) -> validate());
			}
			
			validate();
		}
		
		@Override
		public DoubleProperty conductivityProperty() {
			return conductivity;
		}

		@Override
		public DoubleProperty densityProperty() {
			return density;
		}

		@Override
		public DoubleProperty heatCapacityProperty() {
			return heatCapacity;
		}
		
		@Override
		public DoubleProperty embodiedEnergyProperty() {
			return embodiedEnergy;
		}

		@Override
		public DoubleProperty embodiedCarbonProperty() {
			return embodiedCarbon;
		}
		
		@Override
		public DoubleProperty disposalEnergyProperty() {
			return disposalEnergy;
		}
		
		@Override
		public DoubleProperty disposalCarbonProperty() {
			return disposalCarbon;
		}
		
		@Override
		public StringProperty constructionDescriptionProperty() {
			return constructionDescription;
		}

		@Override
		public StringProperty disposalDescriptionProperty() {
			return disposalDescription;
		}

		
		@Override
		public StringProperty nameProperty() {
			return name;
		}
		
		@Override
		public ItemMaterial copy() {
			// The blank constructor has already attached the validation listeners, so each set
			// below triggers validate on the clone.
			ItemMaterial clone = new ItemMaterial(memory);
			
			clone.densityProperty().set(density.get());
			clone.heatCapacityProperty().set(heatCapacity.get());
			clone.conductivityProperty().set(conductivity.get());
			
			clone.embodiedEnergyProperty().set(embodiedEnergy.get());
			clone.embodiedCarbonProperty().set(embodiedCarbon.get());
			clone.constructionDescriptionProperty().set(constructionDescription.get());
			
			clone.disposalEnergyProperty().set(disposalEnergy.get());
			clone.disposalCarbonProperty().set(disposalCarbon.get());
			clone.disposalDescriptionProperty().set(disposalDescription.get());
			
			clone.nameProperty().set(name.get());
			
			clone.linkToStack(((MainGuiControllerPhysics)memory.mainGuiController).actionStack);

			return clone;
		}
		
		@Override
		public boolean isWritable() {
			return !isProtected();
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
		public void linkToStack(ActionStack stack) {
			stack.addObservable(name);
			stack.addObservable(density);
			stack.addObservable(heatCapacity);
			stack.addObservable(conductivity);
			stack.addObservable(embodiedEnergy);
			stack.addObservable(embodiedCarbon);
			stack.addObservable(constructionDescription);
			stack.addObservable(disposalEnergy);
			stack.addObservable(disposalCarbon);
			stack.addObservable(disposalDescription);
		}
		
		/**
		 * Overload of equals that compares the name and every numeric property exactly; the two
		 * description texts are not compared.
		 */
		public boolean equals(ItemMaterial o) {
			return  nameProperty().get().equals(o.nameProperty().get()) &&
					conductivityProperty().get() == o.conductivityProperty().get() &&
					heatCapacityProperty().get() == o.heatCapacityProperty().get() &&
					densityProperty().get() == o.densityProperty().get() &&
					embodiedEnergyProperty().get() == o.embodiedEnergyProperty().get() &&
					embodiedCarbonProperty().get() == o.embodiedCarbonProperty().get() &&
					disposalEnergyProperty().get() == o.disposalEnergyProperty().get() &&
					disposalCarbonProperty().get() == o.disposalCarbonProperty().get();
			
		}
		
		@Override
		public List<Report.ReportUnit<?>> verify() {
			// Adds one report per numeric property equal to 0, so a material with three zero
			// values gets three reports on top of the inherited ones.
			List<Report.ReportUnit<?>> previousReports = super.verify();
			
			for(DoubleProperty p : new DoubleProperty[] {
					density, 
					heatCapacity,
					conductivity, 
					embodiedEnergy, 
					embodiedCarbon,  
					disposalEnergy, 
					disposalCarbon
			}) {
				if(p.get() == 0)
					previousReports.add(ReportsPhysics.reportNullMaterialProperty(this));
			}
			
			return previousReports;
		}
		
	}
	
	/**
	 * Construction categories with the internal identifiers used in the library; toString gives
	 * the readable form.
	 */
	public static enum ConstructionCategoryType implements ControllerConstructionType.ConstructionItem {
		WALL("outWall"), 
		GROUND("groundShell"), 
		ROOF("pitchedRoof"), 
		CEILING("topCeiling"),
		SHARED_WALL("sharedWall"),
		INTERNAL_WALL("internalWall"),
		INTERMEDIARY_FLOOR("intermediaryFloor");
		
		private String name;
		
		ConstructionCategoryType(String s1){
			name = s1;
		}
		
		/**
		 * Compares against the internal identifier and returns null when nothing matches, unlike
		 * MaterialCategoryType.fromCat, which falls back to OTHERS.
		 */
		public static ConstructionCategoryType fromCat(ConstructionLib.ConstructionCategory category) {
			ConstructionCategoryType result = null;
			for(ConstructionCategoryType type : values()) {
				if(type.getName().equals(category.getName())) {
					result = type;
				}
			}
			
			return result;
		}
		
		/**
		 * Returns a readable String containing the name of the construction category, prepared to be displayed to the user.
		 */
		public String toString() {
			return Utils.makeItReadable(this.name);
		}
		
		/**
		 * Returns the name of the category, which is mostly used internally, but can be used for Jaxb creation.
		 * @return the real String that corresponds to the name of a Construction Category type.
		 */
		public String getName() {
			return name;
		}
		
		@Override
		public StringProperty getANameProperty() {
			// Returns a new read-only wrapper on each call, holding the readable name.
			return new ReadOnlyStringWrapper(toString());
		}
	}
}
