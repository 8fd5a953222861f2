/*
 * Loads the building physics editor from its FXML with a fresh MainGuiControllerPhysics, and
 * before each test imports the built-in German typology into the controller's MemoryPhysics. The
 * tests then check, from several sides, undo and redo with an export and re-import round trip, the
 * password lock, values a year range inherits and that export leaves out, the U-value arithmetic
 * of layered constructions, and how two property controllers treat typed input. Exported files are
 * read back with WeldaNorLibraryImport and compared with the built-in library. Edits run after
 * memory.unlock() and inside onFx.
 */
package de.pelvera.stuttgart.weldanor2.library.editor.physics;

import static de.pelvera.stuttgart.weldanor2.preprocessing.usage.library.editor.UsageEditorTest.onFx;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.pelvera.stuttgart.weldanor2.library.BuildingPhysics;
import de.pelvera.stuttgart.weldanor2.library.BuildingPhysicsCategoryResolved;
import de.pelvera.stuttgart.weldanor2.library.editor.Locker;
import de.pelvera.stuttgart.weldanor2.library.editor.physics.ItemConstructionType.ConstructionCategoryType;
import de.pelvera.stuttgart.weldanor2.library.editor.physics.ItemConstructionType.ItemLayer;
import de.pelvera.stuttgart.weldanor2.library.editor.physics.ItemConstructionType.ItemMaterial;
import de.pelvera.stuttgart.weldanor2.library.utils.WeldaNorLibraryImport;
import de.pelvera.stuttgart.weldanor2.preprocessing.usage.library.editor.UsageEditorTest;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Optional;

import javafx.fxml.FXMLLoader;
import javafx.scene.Scene;
import javafx.scene.control.Label;
import javafx.scene.control.MenuItem;
import javafx.scene.control.PasswordField;
import javafx.scene.control.TextField;
import javafx.scene.control.TreeView;
import javafx.stage.Stage;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The building physics library editor, opened as its starter opens it (needs a display, e.g. Xvfb). */
class PhysicsLibraryEditorTest {

	@TempDir
	Path folder;

	/**
	 * Set anew by openGermanLibrary before each test, together with memory, the controller's
	 * library state, and german, the imported German typology.
	 */
	MainGuiControllerPhysics controller;
	MemoryPhysics memory;
	ItemPhysicsLibrary german;

	@BeforeAll
	static void startToolkit() {
		UsageEditorTest.startToolkit();
	}

	@BeforeEach
	void openGermanLibrary() throws Exception {
		controller = onFx(() -> {
			FXMLLoader loader = new FXMLLoader(MainGuiControllerPhysics.class.getResource("MainGuiPhysics.fxml"));
			// The controller is set before load, so getController returns this same instance.
			loader.setController(new MainGuiControllerPhysics());
			Stage stage = new Stage();
			stage.setScene(new Scene(loader.load()));
			stage.show();
			return loader.getController();
		});
		memory = controller.getMemory();
		// Imported with a null file, unlike the reload at the end of the first test, which passes
		// the saved file and comes back unprotected.
		german = onFx(() -> memory.importLibrary(BuildingPhysics.Library.GERMAN_BUILDING_TYPOLOGY.get().getLibrary(), null));
	}

	@Test
	void anEditIsUndoneRedoneAndSavedForThePhysicsPreprocessing() throws Exception {
		File saved = folder.resolve("edited.xml").toFile();
		// The first period of the first building type; after the reload it is read back as the EFH
		// period holding 1900 and named "-1948".
		ItemBuildingYearRange oldest = german.getChildren().get(0).getChildren().get(0);
		// With a second library open, the exporter has to be told which one to write, through
		// setSavedLibrary(german).
		onFx(() -> memory.importLibrary(BuildingPhysics.Library.NYC_BUILDING_TYPOLOGY.get().getLibrary(), null));
		onFx(() -> {
			memory.unlock();
			// 3.1 is set, undo brings back the original 2.5, and redo restores 3.1, the value the
			// export must carry.
			oldest.averageStoreyHeightProperty().set(3.1);
			controller.actionStack.undo();
			assertEquals(2.5, oldest.averageStoreyHeightProperty().get());
			controller.actionStack.redo();
			LibraryExporterPhysics exporter = new LibraryExporterPhysics(memory);
			exporter.setSavedLibrary(german);
			exporter.export(saved);
			return null;
		});

		BuildingPhysics reloaded = WeldaNorLibraryImport.buildingPhysics(saved.getPath());
		// Only the edited period changes: 1900 reads 3.1, while 1960 keeps the original 2.5.
		assertEquals(3.1, reloaded.resolvedCategory("EFH", Optional.of(1900), Optional.empty()).getAverageStoreyHeight());
		assertEquals(2.5, reloaded.resolvedCategory("EFH", Optional.of(1960), Optional.empty()).getAverageStoreyHeight());
		BuildingPhysics builtIn = BuildingPhysics.Library.GERMAN_BUILDING_TYPOLOGY.get();
		// For five MFH periods, the wall, pitched roof and ground U-values must match the built-in
		// library within 1e-9, so the export keeps every construction it refers to.
		for (int year : new int[] { 1900, 1960, 1985, 2000, 2015 }) {
			BuildingPhysicsCategoryResolved expected = builtIn.resolvedCategory("MFH", Optional.of(year), Optional.empty());
			BuildingPhysicsCategoryResolved actual = reloaded.resolvedCategory("MFH", Optional.of(year), Optional.empty());
			assertEquals(expected.getOutWalls().getUValue(), actual.getOutWalls().getUValue(), 1e-9);
			assertEquals(expected.getPitchedRoof().getUValue(), actual.getPitchedRoof().getUValue(), 1e-9);
			assertEquals(expected.getGroundShell().getUValue(), actual.getGroundShell().getUValue(), 1e-9);
		}
		// These pin the built-in values themselves, 1.7 for the oldest MFH walls and 0.24 for
		// 2015.
		assertEquals(1.7, builtIn.resolvedCategory("MFH", Optional.of(1900), Optional.empty()).getOutWalls().getUValue(), 0.02);
		assertEquals(0.24, builtIn.resolvedCategory("MFH", Optional.of(2015), Optional.empty()).getOutWalls().getUValue(), 0.01);
		// Construction types are counted over all categories, so a lost or duplicated type changes
		// the sum.
		assertEquals(builtIn.getLibrary().getConstructionLib().getConstructionCategory().stream().mapToInt(c -> c.getConstructionType().size()).sum(),
				reloaded.getLibrary().getConstructionLib().getConstructionCategory().stream().mapToInt(c -> c.getConstructionType().size()).sum());
		assertEquals("-1948", reloaded.getBuildingTypes().get(0).getBuildingYearRange().get(0).getName());
		// the schema refuses a misspelt element
		Path misspelt = Files.writeString(folder.resolve("misspelt.xml"), Files.readString(saved.toPath()).replace("infiltrationRate>", "infiltrationRte>"));
		// A file that breaks the schema gives null, not a library.
		assertNull(WeldaNorLibraryImport.buildingPhysics(misspelt.toString()));
		ItemPhysicsLibrary opened = onFx(() -> memory.importLibrary(reloaded.getLibrary(), saved));
		assertFalse(opened.isProtected());
		// The tree root holds one child per import in this test: German, NYC, and the reloaded
		// file.
		assertEquals(3, ((TreeView<?>) controller.getStage().getScene().lookup(".tree-view")).getRoot().getChildren().size());
		assertEquals(3.1, opened.getChildren().get(0).getChildren().get(0).averageStoreyHeightProperty().get());
	}

	@Test
	void protectionIsOnlyTurnedOffByThePassword() throws Exception {
		// Built-in imports start protected.
		assertTrue(german.getChildren().get(0).isProtected());
		onFx(() -> {
			MenuItem root = new MenuItem();
			// Locker puts a PasswordField as the menu item's graphic and takes "unlock" as its
			// password: a wrong entry ("open") leaves both the locker and the building types
			// locked, and the right one unlocks both.
			Locker locker = new Locker(root, memory, "unlock");
			PasswordField field = (PasswordField) root.getGraphic();
			field.setText("open");
			field.fireEvent(new javafx.event.ActionEvent());
			assertTrue(locker.isLocked());
			assertTrue(german.getChildren().get(0).isProtected());
			field.setText("unlock");
			field.fireEvent(new javafx.event.ActionEvent());
			assertFalse(locker.isLocked());
			return null;
		});
		assertFalse(german.getChildren().get(0).isProtected());
		// Unlocking also clears protection from construction types, not only from building types.
		assertFalse(memory.constructionTypes.get(0).isProtected());
	}

	@Test
	void aYearRangeInheritsWhatItDoesNotSetAndTheExportLeavesItOut() throws Exception {
		File saved = folder.resolve("inherited.xml").toFile();
		String copiedName = onFx(() -> {
			memory.unlock();
			ItemBuildingType efh = german.getChildren().get(0);
			// createChild does not attach the child; it is added to efh only after its years, 1800
			// to 1850, are set and all its fields are made inherited.
			ItemBuildingYearRange added = efh.createChild();
			added.fromProperty().set(1800);
			added.toProperty().set(1850);
			added.inheritAllFields();
			efh.getChildren().add(added);
			// Because the new period inherits every field, a change on the building type shows in
			// it at once.
			efh.infiltrationRateProperty().set(0.9);
			assertEquals(0.9, added.infiltrationRateProperty().get());
			assertTrue(added.haveAYearInCommon(efh.getChildren().get(0)));
			// The name is set with auto switched off, and the copy made from efh must keep it.
			added.setAuto(false);
			added.setName("Founders' years");
			return added.copySpecificParameters(efh).getName();
		});
		assertEquals("Founders' years", copiedName);
		onFx(() -> { // after the building type has sorted its periods, the new one first
			LibraryExporterPhysics exporter = new LibraryExporterPhysics(memory);
			exporter.setSavedLibrary(german);
			exporter.export(saved);
			return null;
		});
		BuildingPhysics reloaded = WeldaNorLibraryImport.buildingPhysics(saved.getPath());
		// The exported 1800 period has no infiltration rate of its own, yet the resolved category
		// for 1820 still gets 0.9 from its building type.
		assertNull(reloaded.getBuildingTypes().get(0).getBuildingYearRange().stream()
				.filter(r -> r.getFromInclusive() != null && r.getFromInclusive().getYear() == 1800).findAny().get()
				.getInfiltrationRate());
		assertEquals(0.9, reloaded.resolvedCategory("EFH", Optional.of(1820), Optional.empty()).getInfiltrationRate());
	}

	@Test
	void theUValueFollowsTheLayersAndGivesTheThicknessForATarget() throws Exception {
		onFx(() -> {
			ItemConstructionType wall = new ItemConstructionType(ConstructionCategoryType.WALL, memory);
			ItemMaterial brick = new ItemMaterial(memory);
			brick.conductivityProperty().set(0.8);
			ItemLayer layer = new ItemLayer(brick, memory);
			layer.thicknessProperty().set(24);
			wall.getLayers().add(layer);
			// Thickness 24 counts as 0.24 m: R = 0.24 / 0.8 = 0.3, plus 0.13 and 0.04, gives 0.47
			// and U ≈ 2.13.
			assertEquals(1 / (0.24 / 0.8 + 0.13 + 0.04), wall.uValueProperty().get(), 1e-3);
			// For U = 1 the brick must supply R = 1 − 0.17 = 0.83, that is 0.664 m, returned as
			// 66.4 in the thickness property's unit.
			double thickness = wall.calculateThicknessForUValue(1, brick);
			layer.thicknessProperty().set(thickness);
			assertEquals(1, wall.uValueProperty().get(), 1e-3);
			// A negative target U-value gives a thickness of 0.
			assertEquals(0, wall.calculateThicknessForUValue(-1, brick));
			return null;
		});
	}

	@Test
	void theWindowRatioFieldEditsTheWindowRatioAndSaysSo() throws Exception {
		ItemShell walls = german.getChildren().get(0).getChildren().get(0).getOutWalls();
		String comment = onFx(() -> {
			memory.unlock();
			ControllerShellProperties shellController = new ControllerShellProperties(ConstructionCategoryType.WALL, memory);
			Label label = (Label) shellController.getOutput().lookupAll(".label").stream()
					.filter(l -> "Window ratio".equals(((Label) l).getText())).findFirst().get();
			// The window ratio field is the second child of the parent of the label that reads
			// "Window ratio".
			TextField windowRatio = (TextField) label.getParent().getChildrenUnmodifiable().get(1);
			// assignTo comes before the typing, so the committed value is written to walls.
			shellController.assignTo(walls);
			windowRatio.setText("0.35");
			windowRatio.commitValue();
			return windowRatio.getTooltip().getText();
		});
		assertEquals(0.35, walls.windowRatioProperty().get());
		assertTrue(comment.startsWith("Share of the shell area that is windows"));
	}

	@Test
	void aShadingValueIsRefusedUnlessItIsANumberOfAtMostOne() throws Exception {
		ItemShadingType shading = memory.shadingTypes.get(0);
		onFx(() -> {
			memory.unlock();
			ControllerShadingType shadingController = new ControllerShadingType(memory);
			TextField solar = (TextField) shadingController.getOutput().lookup("#tf6");
			shadingController.assignTo(shading);
			// "abc" is rejected at once and the field shows the current value "1.00"; a committed
			// 1.5 leaves the transmittance at 1.
			solar.setText("abc");
			assertEquals("1.00", solar.getText());
			solar.setText("1.5");
			solar.commitValue();
			return null;
		});
		assertEquals(1, shading.solarTransmittance().get());
	}
}
