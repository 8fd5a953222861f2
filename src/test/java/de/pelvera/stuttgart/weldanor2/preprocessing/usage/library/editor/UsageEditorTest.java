/*
 * Opens the usage library editor in a fresh window before each test and loads the standard German
 * library through a controller. The tests then check saving, reloading and two CSV imports.
 * startToolkit and onFx are public so that other window tests start the JavaFX toolkit and run
 * their steps on its application thread in the same way.
 */
package de.pelvera.stuttgart.weldanor2.preprocessing.usage.library.editor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import de.pelvera.stuttgart.weldanor2.preprocessing.usage.library.jaxb.BuildingUsageLibrary;
import de.pelvera.stuttgart.weldanor2.preprocessing.usage.library.jaxb.FunctionMapping;
import de.pelvera.stuttgart.weldanor2.preprocessing.usage.library.jaxb.StandardUsageLibrary;
import de.pelvera.stuttgart.weldanor2.preprocessing.usage.library.jaxb.ZoneUsageType;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

import javafx.application.Platform;
import javafx.scene.control.TextArea;
import javafx.stage.Stage;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The usage library editor's window and its controller (needs a display, e.g. Xvfb). */
public class UsageEditorTest {

	@TempDir
	Path folder;

	UsageEditor editor;
	Stage stage;

	@BeforeAll
	public static void startToolkit() {
		// startup throws IllegalStateException when the toolkit is already running. Turning
		// implicit exit off keeps the toolkit alive after a test closes its last window, so later
		// tests can open new ones.
		try {
			Platform.startup(() -> Platform.setImplicitExit(false));
		} catch (IllegalStateException alreadyRunning) {
			// started by another test
		}
	}

	/**
	 * Runs the action on the application thread and waits up to 30 seconds for its value. A
	 * timeout surfaces as TimeoutException. A failure of the action is rethrown as its own
	 * exception, not wrapped in ExecutionException.
	 */
	public static <T> T onFx(Callable<T> action) throws Exception {
		CompletableFuture<T> result = new CompletableFuture<>();
		Platform.runLater(() -> {
			try {
				// Catching Throwable completes the future even when an assertion fails on the FX
				// thread, so the waiting test does not hang.
				result.complete(action.call());
			} catch (Throwable t) {
				result.completeExceptionally(t);
			}
		});
		try {
			return result.get(30, TimeUnit.SECONDS);
		} catch (ExecutionException ex) {
			throw (Exception) ex.getCause();
		}
	}

	@BeforeEach
	void openEditor() throws Exception {
		// A new editor for each test; its window is started on the application thread.
		editor = new UsageEditor();
		stage = onFx(() -> {
			Stage s = new Stage();
			editor.start(s);
			return s;
		});
	}

	/**
	 * Loads the German standard library into a new controller for this test's editor and selects
	 * the first entry of the function tree.
	 */
	UsageEditorController germany() throws Exception {
		return onFx(() -> {
			UsageEditorController controller = new UsageEditorController(editor);
			controller.loadLibrary(StandardUsageLibrary.GERMANY);
			editor.getFunctionTree().getSelectionModel().select(0);
			return controller;
		});
	}

	@Test
	void anEditedUsageTypeIsSavedAndLoadsBack() throws Exception {
		UsageEditorController controller = germany();
		Path saved = folder.resolve("edited.xml");
		onFx(() -> {
			// Selecting the second tree entry shows the usage type whose description is edited
			// before the save.
			editor.getFunctionTree().getSelectionModel().select(1);
			((TextArea) stage.getScene().lookup("#descriptionField")).setText("Edited residential usage");
			controller.saveLibrary(saved.toFile());
			stage.close();
			return null;
		});

		// A second controller reads the saved file. Its first zone usage type must be residential
		// with the edited description, and its function mapping count must equal the standard
		// library's.
		BuildingUsageLibrary reloaded = onFx(() -> {
			UsageEditorController other = new UsageEditorController(editor);
			other.loadLibrary(saved.toFile());
			return other.getCurrentLibrary();
		});
		ZoneUsageType residential = reloaded.getZoneUsageTypes().get(0);
		assertEquals("residential", residential.getId());
		assertEquals("Edited residential usage", residential.getDescription());
		assertEquals(BuildingUsageLibrary.loadStandardLibrary(StandardUsageLibrary.GERMANY).getFunctionMappings().size(),
				reloaded.getFunctionMappings().size());
	}

	@Test
	void importsFunctionMappingsAndUsageTypes() throws Exception {
		UsageEditorController controller = germany();
		// Semicolon-separated with a header row. Commas inside a cell separate function codes, so
		// "1010, 1020" gives two trimmed codes, and a missing secondary column gives null.
		Path mappings = Files.writeString(folder.resolve("mappings.csv"),
				"functions;primary;secondary\n1010, 1020;residential\n2020;office;residential\n");
		List<FunctionMapping> imported = onFx(() -> {
			controller.importMappingFile(mappings.toFile());
			return controller.getCurrentLibrary().getFunctionMappings();
		});
		assertEquals(2, imported.size());
		assertEquals(List.of("1010", "1020"), imported.get(0).getFunctions());
		assertNull(imported.get(0).getSecondaryZoneUsageTypeId());
		assertEquals("residential", imported.get(1).getSecondaryZoneUsageTypeId());

		// The garage row names a third level without a second level, so the import throws. The
		// trade and shop rows before it stay in the library.
		Path types = Files.writeString(folder.resolve("types.csv"), "level 1;level 2;level 3;profile;description;kWh/m2a;;heated\n"
				+ "trade;;;G0;Trade and services;40;;HEATED\n" + "trade;shop;;G4;Shops;;;HEATED\n" + ";;garage;;Garages;;;NOT_HEATED\n");
		// onFx rethrows the unwrapped cause, so assertThrows sees the IllegalStateException
		// itself.
		Exception noSecondLevel = assertThrows(IllegalStateException.class, () -> onFx(() -> {
			controller.importUsageTypeFile(types.toFile());
			return null;
		}));
		assertEquals("A third level usage type name is given but no second level.", noSecondLevel.getMessage());
		ZoneUsageType trade = controller.getCurrentLibrary().getZoneUsageTypes().get(0);
		assertEquals("shop", trade.getSubUsageTypes().get(0).getId());
		// The 40 comes from the kWh/m2a cell of the trade row; the shop sub-type's winter weekday
		// profile holds 96 values.
		assertEquals(40, trade.getEndUses().getAllElectricalAppliances().getAverageConsumptionPerSqmAndYear(), 1e-9);
		assertEquals(96, trade.getSubUsageTypes().get(0).getEndUses().getAllElectricalAppliances().getProfiles().getWinterWeekday().getValues().size());
		onFx(() -> {
			stage.close();
			return null;
		});
	}
}
