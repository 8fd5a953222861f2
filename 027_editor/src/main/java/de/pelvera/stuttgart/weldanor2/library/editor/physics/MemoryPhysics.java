/*
 * Holds the editor's shared state: the opened libraries, plus common lists of construction, window
 * and shading types and one material category per MaterialCategoryType. importLibrary adds a read
 * library's materials and types to these before it builds the library item; the exporter and the
 * panels read the same lists. assignToTreeRoot mirrors the libraries and all their descendants
 * into TreeItems that follow later changes.
 */
package de.pelvera.stuttgart.weldanor2.library.editor.physics;

import de.pelvera.stuttgart.weldanor2.jaxb.physics.BuildingPhysicsLibrary;
import de.pelvera.stuttgart.weldanor2.jaxb.physics.ConstructionLib;
import de.pelvera.stuttgart.weldanor2.jaxb.physics.ShadingLib;
import de.pelvera.stuttgart.weldanor2.jaxb.physics.WindowType;
import de.pelvera.stuttgart.weldanor2.library.editor.Item;
import de.pelvera.stuttgart.weldanor2.library.editor.Memory;
import de.pelvera.stuttgart.weldanor2.library.editor.physics.ItemConstructionType.ConstructionCategoryType;
import de.pelvera.stuttgart.weldanor2.library.editor.physics.ItemConstructionType.ItemMaterial;
import de.pelvera.stuttgart.weldanor2.library.editor.physics.ItemConstructionType.ItemMaterialCategory;
import de.pelvera.stuttgart.weldanor2.library.editor.physics.ItemConstructionType.MaterialCategoryType;
import de.pelvera.stuttgart.weldanor2.utils.ListFollow;

import java.io.File;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.scene.control.TreeItem;

/**
 * The memory of the building physics editor: the libraries opened, and the materials, construction, window and
 * shading types that they use.
 */
public class MemoryPhysics extends Memory<ItemBuildingPhysics<?, ?>, ItemPhysicsLibrary, MainGuiControllerPhysics, BuildingPhysicsLibrary> {

	/**
	 * These lists gather the types of every imported library; the types of one library stay here
	 * when another library is imported.
	 */
	public final ObservableList<ItemConstructionType> constructionTypes = FXCollections.observableArrayList();
	public final ObservableList<ItemWindowType> windowTypes = FXCollections.observableArrayList();
	public final ObservableList<ItemShadingType> shadingTypes = FXCollections.observableArrayList();
	/**
	 * The EnumMap keeps the categories in enum order; it is filled once in the constructor, so get
	 * never returns null for a valid type.
	 */
	public final Map<MaterialCategoryType, ItemMaterialCategory> materialCategories = new EnumMap<>(MaterialCategoryType.class);

	public MemoryPhysics(MainGuiControllerPhysics mainGuiController) {
		super(mainGuiController);
		for (MaterialCategoryType type : MaterialCategoryType.values()) {
			materialCategories.put(type, new ItemMaterialCategory(type, this));
		}
	}

	/**
	 * Reads a library with its materials and types, and adds it to the libraries opened. Its elements are protected
	 * if the library is.
	 *
	 * @param file the file it was read from, or null for a standard library
	 */
	public ItemPhysicsLibrary importLibrary(BuildingPhysicsLibrary bp, File file) {
		List<Item<MemoryPhysics>> read = new ArrayList<>();
		Map<Integer, ItemMaterial> materials = new HashMap<>();
		// Materials are read first, because construction types resolve their layers through this
		// id map.
		for (ConstructionLib.MaterialCategory category : bp.getConstructionLib().getMaterialCategory()) {
			ItemMaterialCategory itemCategory = materialCategories.get(MaterialCategoryType.fromCat(category));
			for (ConstructionLib.MaterialCategory.Material material : category.getMaterial()) {
				ItemMaterial itemMaterial = new ItemMaterial(material, this);
				// A repeated id overwrites the entry, so layers refer to the last material read
				// with that id, while both materials stay in the category.
				materials.put(material.getId(), itemMaterial);
				itemCategory.getMaterials().add(itemMaterial);
				read.add(itemMaterial);
			}
		}
		Map<String, ItemConstructionType> ctMap = new HashMap<>();
		for (ConstructionLib.ConstructionCategory category : bp.getConstructionLib().getConstructionCategory()) {
			for (ConstructionLib.ConstructionCategory.ConstructionType ct : category.getConstructionType()) {
				// Keyed by the id in the file, so the library's shells can find their types; the
				// same holds for window and shading types.
				ctMap.put(ct.getId(), new ItemConstructionType(ct, ConstructionCategoryType.fromCat(category), materials, this));
			}
		}
		Map<String, ItemWindowType> wtMap = new HashMap<>();
		for (WindowType wt : bp.getWindowLib().getWindowType()) {
			wtMap.put(wt.getId(), new ItemWindowType(wt, this));
		}
		Map<String, ItemShadingType> stMap = new HashMap<>();
		for (ShadingLib.ShadingType st : bp.getShadingLib().getShadingType()) {
			stMap.put(st.getId(), new ItemShadingType(st, this));
		}
		constructionTypes.addAll(ctMap.values());
		windowTypes.addAll(wtMap.values());
		shadingTypes.addAll(stMap.values());
		read.addAll(ctMap.values());
		read.addAll(wtMap.values());
		read.addAll(stMap.values());
		// Every material and type read takes the library's protection flag; for example, a
		// protected library gives protected materials.
		read.forEach(item -> item.protectionProperty().set(bp.isProtected()));

		ItemPhysicsLibrary library = new ItemPhysicsLibrary(bp, ctMap, wtMap, stMap, file, this);
		// init and loadImages run before the library is added to libraries, which the tree
		// follows; for a standard library loadImages gets null.
		library.init();
		library.loadImages(file);
		libraries.add(library);
		// Clearing the action stack means undo cannot step back past the import.
		mainGuiController.actionStack.clear();
		return library;
	}

	@Override
	public void unlock() {
		// Clears the protection of every library, every material and every type, not only that of
		// a single library.
		libraries.forEach(library -> library.protectionProperty().set(false));
		materialCategories.values().forEach(category -> category.getMaterials().forEach(m -> m.protectionProperty().set(false)));
		for (List<? extends Item<MemoryPhysics>> types : List.of(constructionTypes, windowTypes, shadingTypes)) {
			types.forEach(type -> type.protectionProperty().set(false));
		}
	}

	@Override
	public void assignToTreeRoot(TreeItem<ItemBuildingPhysics<?, ?>> root) {
		follow(libraries, root);
	}

	/** Keeps the children of the tree item in step with the items, and theirs with their children. */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	private void follow(ObservableList<? extends ItemBuildingPhysics<?, ?>> items, TreeItem<ItemBuildingPhysics<?, ?>> treeItem) {
		// ListFollow gets a creator for items added later, and the current items are added here.
		// Each created tree item follows its own children in turn, so the tree is mirrored all the
		// way down to the variants.
		ListFollow follower = new ListFollow(items, treeItem.getChildren());
		follower.setCreator(item -> treeItem((ItemBuildingPhysics<?, ?>) item));
		items.forEach(item -> treeItem.getChildren().add(treeItem(item)));
	}

	private TreeItem<ItemBuildingPhysics<?, ?>> treeItem(ItemBuildingPhysics<?, ?> item) {
		TreeItem<ItemBuildingPhysics<?, ?>> treeItem = new TreeItem<>(item);
		follow(item.getChildren(), treeItem);
		return treeItem;
	}
}
