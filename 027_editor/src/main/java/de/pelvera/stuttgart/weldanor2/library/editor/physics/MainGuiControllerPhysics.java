/*
 * Builds the building physics editor window. The constructor creates the shared MemoryPhysics, the
 * library tree and one view controller per MiddlePane; initialize fills the construction and
 * shading tabs and the file menu once the FXML fields are injected. Selecting a tree element calls
 * update, which picks the controller for the element's getAskedPane and points it at the element.
 * The tree and the file menu change the libraries only through memory, whose lists the tree
 * follows.
 */
package de.pelvera.stuttgart.weldanor2.library.editor.physics;

import de.pelvera.stuttgart.weldanor2.jaxb.physics.BuildingPhysicsLibrary;
import de.pelvera.stuttgart.weldanor2.library.BuildingPhysics;
import de.pelvera.stuttgart.weldanor2.library.editor.Controller;
import de.pelvera.stuttgart.weldanor2.library.editor.FileStore;
import de.pelvera.stuttgart.weldanor2.library.editor.LibrariesTreeController;
import de.pelvera.stuttgart.weldanor2.library.editor.MainGuiController;
import de.pelvera.stuttgart.weldanor2.library.editor.SaveBoxController;

import java.io.File;
import java.net.URL;
import java.util.ResourceBundle;

import javax.xml.bind.JAXBException;
import javax.xml.transform.stream.StreamSource;

import javafx.fxml.FXML;
import javafx.scene.control.Alert;
import javafx.scene.control.Menu;
import javafx.scene.control.MenuItem;
import javafx.scene.control.SeparatorMenuItem;
import javafx.scene.control.SplitPane;
import javafx.scene.control.Tab;
import javafx.scene.control.TreeItem;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;

import org.xml.sax.SAXException;

/**
 * The main window of the building physics editor: the tree of the libraries with the pane of the selected element,
 * the construction types with the materials, and the shading types.
 */
public class MainGuiControllerPhysics extends MainGuiController<ItemBuildingPhysics<?, ?>, ItemPhysicsLibrary, MemoryPhysics, MainGuiControllerPhysics.MiddlePane> {

	public static final CommentPhysics COMMENTS = new CommentPhysics();

	/** The panes shown beside the tree, one for each level of the tree. */
	public enum MiddlePane {
		LIBRARY, BUILDING_TYPE, CATEGORY
	}

	@FXML
	private Tab constructionTab;
	@FXML
	private Tab shadingTab;

	/**
	 * memory is created first, because the tree and every view controller are handed it.
	 */
	public MainGuiControllerPhysics() {
		memory = new MemoryPhysics(this);
		librariesTreeController = new PhysicsTree(memory);
		// update looks controllers up by the element's asked pane, so every MiddlePane value an
		// element can return needs an entry here.
		controllerMap.put(MiddlePane.LIBRARY, new ControllerLibraryView(memory));
		controllerMap.put(MiddlePane.BUILDING_TYPE, new ControllerBuildingTypeView(memory));
		controllerMap.put(MiddlePane.CATEGORY, new ControllerCategoryView(memory));
	}

	@Override
	public void initialize(URL location, ResourceBundle resources) {
		// super.initialize runs first; the tabs and fileMenu used below are FXML fields that
		// JavaFX sets before initialize is called.
		super.initialize(location, resources);
		ControllerMaterials materials = new ControllerMaterials(memory);
		constructionTab.setContent(new SplitPane(new ControllerConstructionType(memory).getOutput(), materials.getOutput()));
		// The material categories are loaded into the materials panel after the panel has been
		// made.
		materials.initMaterialCategories(memory.materialCategories.values());
		shadingTab.setContent(new ControllerShadingType(memory).getOutput());
		// The file store adds its items to fileMenu in its own constructor, so no reference to it
		// is kept.
		new FileStorePhysics(fileMenu);
	}

	@Override
	protected void show(Controller<?, MemoryPhysics> controller) {
		// Replaces whatever the default pane showed and lets the new view take all free height.
		defaultPane.getChildren().setAll(controller.getOutput());
		VBox.setVgrow(controller.getOutput(), Priority.ALWAYS);
	}

	@Override
	protected void update(ItemBuildingPhysics<?, ?> item) {
		// getOutput is called before assignTo, and displayedPane is switched to the element's pane
		// last.
		Controller<?, MemoryPhysics> controller = controllerMap.get(item.getAskedPane());
		controller.getOutput();
		controller.assignTo(item);
		displayedPane.set(item.getAskedPane());
	}

	/** The tree of the libraries: the add button opens a new library; a menu adds, copies or removes an element. */
	private static class PhysicsTree extends LibrariesTreeController<ItemBuildingPhysics<?, ?>, MemoryPhysics> {

		PhysicsTree(MemoryPhysics mem) {
			super(mem);
		}

		@Override
		protected void addNewItem() {
			// A new empty library becomes a tree root through memory.libraries, which the tree
			// follows.
			memory.libraries.add(new ItemPhysicsLibrary(memory));
		}

		@Override
		public void addChild(TreeItem<ItemBuildingPhysics<?, ?>> parent) {
			// A null child leaves the tree unchanged; otherwise the parent is expanded to show the
			// new child.
			ItemBuildingPhysics<?, ?> child = parent.getValue().createChild();
			if (child != null) {
				attach(parent.getValue(), child);
				parent.setExpanded(true);
			}
		}

		@Override
		protected void remove(TreeItem<ItemBuildingPhysics<?, ?>> t) {
			ItemBuildingPhysics<?, ?> item = t.getValue();
			// A library leaves memory; a variant only becomes undeclared and stays in its period;
			// any other element is removed from its parent's children, and its subtree goes with
			// it in the tree.
			if (item.isLib()) {
				memory.libraries.remove(item);
			} else if (item.isVar()) {
				((ItemBuildingPhysicsVariant) item).setDeclared(false);
			} else {
				item.getParent().getChildren().remove(item);
			}
		}

		@Override
		@SuppressWarnings({ "rawtypes", "unchecked" })
		protected void copy(TreeItem<ItemBuildingPhysics<?, ?>> t) {
			ItemBuildingPhysics<?, ?> item = t.getValue();
			if (item.isLib()) {
				memory.libraries.add(((ItemPhysicsLibrary) item).copy());
			} else {
				ItemBuildingPhysics parent = item.getParent();
				// A non-library element is copied under the same parent and attached like a new
				// child, so copying a variant declares the copy.
				attach(parent, ((ItemBuildingPhysicsCategory) item).copy(parent));
			}
		}

		/** A variant is declared in its period; other elements are added to their parent's children. */
		@SuppressWarnings({ "rawtypes", "unchecked" })
		private static void attach(ItemBuildingPhysics parent, ItemBuildingPhysics<?, ?> child) {
			if (child.isVar()) {
				((ItemBuildingPhysicsVariant) child).setDeclared(true);
			} else {
				parent.getChildren().add(child);
			}
		}
	}

	/** The file menu: new library, import from a file or a standard library, save, save as, quit. */
	private class FileStorePhysics extends FileStore<ItemPhysicsLibrary, MemoryPhysics, MainGuiControllerPhysics, BuildingPhysicsLibrary, BuildingPhysics.Library> {

		private final LibraryExporterPhysics exporter = new LibraryExporterPhysics(memory);

		FileStorePhysics(Menu fileMenu) {
			super(fileMenu, MainGuiControllerPhysics.this);
			// One import item is made for each standard library, labelled by the library's
			// toString.
			for (BuildingPhysics.Library library : BuildingPhysics.Library.values()) {
				MenuItem item = new MenuItem(library.get().toString());
				item.setOnAction(e -> importStandard(library));
				importStandardMenuItem.getItems().add(item);
			}
			newLibraryItem.setOnAction(e -> memory.libraries.add(new ItemPhysicsLibrary(memory)));
			// Save as opens a box in saveStage that hands the chosen library to saveAs.
			controller = new SaveBoxController<>(memory, saveStage, this::saveAs);
			fileMenu.getItems().addAll(newLibraryItem, importMenuItem, importStandardMenuItem, saveMenuItem,
					saveAsMenuItem, new SeparatorMenuItem(), closeMenuItem);
		}

		private void saveAs(ItemPhysicsLibrary library) {
			exporter.setSavedLibrary(library);
			exporter.export(getStage());
		}

		@Override
		protected void save() {
			// With nothing selected, save does nothing. Otherwise the selected element's library
			// is written to the file it came from, or a save dialog opens when it has none.
			if (observedTreeItem.get() != null) {
				ItemPhysicsLibrary library = observedTreeItem.get().getValue().getLibItem();
				exporter.setSavedLibrary(library);
				library.initialFile().ifPresentOrElse(exporter::export, () -> exporter.export(getStage()));
			}
		}

		@Override
		protected void importStandard(BuildingPhysics.Library library) {
			// A standard library has no file, so null is passed and the library is not tied to a
			// path.
			continueImport(library.get().getLibrary(), false, null);
		}

		@Override
		protected void continueImport(BuildingPhysicsLibrary base, boolean replace, File file) {
			memory.importLibrary(base, file);
		}

		@Override
		protected void importLibFromPath(String path, boolean replace) {
			try {
				continueImport(new BuildingPhysics(new StreamSource(new File(path))).getLibrary(), replace, new File(path));
			} catch (JAXBException | SAXException | RuntimeException ex) {
				new Alert(Alert.AlertType.ERROR, "Cannot read " + path + ": " + ex.getMessage()).show();
			}
		}
	}
}
