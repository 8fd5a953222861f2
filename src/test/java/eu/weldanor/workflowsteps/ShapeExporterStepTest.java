/*
 * Starts the JavaFX toolkit, copies the example repository into a temporary folder, and opens the
 * Stuttgart project's shape export workflow. The last of its selected steps is taken as the
 * exporter; that step's output view is built on the FX thread before the workflow runs. Each test
 * ticks check boxes in that view and calls export. Export fires the view's button, checks the four
 * shapefile parts, then reads them with GDAL's ogrinfo and counts 9 features, each with a polygon.
 */
package eu.weldanor.workflowsteps;

import static de.pelvera.stuttgart.weldanor2.preprocessing.usage.library.editor.UsageEditorTest.onFx;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.brideza.hierarchicworkflow.Project;
import de.brideza.hierarchicworkflow.TopLevelWorkflow;
import de.brideza.hierarchicworkflow.WorkflowStep;
import de.pelvera.stuttgart.weldanor2.preprocessing.usage.library.editor.UsageEditorTest;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.List;
import java.util.stream.Stream;

import javafx.beans.property.SimpleBooleanProperty;
import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.layout.Region;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The example's shape export workflow in the desktop program's way: the step's view is made before the run, then
 * attributes are ticked and its button writes the shapefile set, which GDAL's ogrinfo reads (needs a display).
 */
class ShapeExporterStepTest {

	@TempDir
	static Path repository;

	static WorkflowStep<?, ?, ?> exporter;

	static Region view;

	@BeforeAll
	static void runTheExampleWorkflow() throws Exception {
		// The toolkit must run before onFx hands any work to the FX thread.
		UsageEditorTest.startToolkit();
		Path example = Path.of("example/repository");
		try (Stream<Path> files = Files.walk(example)) {
			for (Path file : (Iterable<Path>) files::iterator) {
				Files.copy(file, repository.resolve(example.relativize(file).toString()), StandardCopyOption.REPLACE_EXISTING);
			}
		}
		TopLevelWorkflow<?, ?> workflow = Project.openRepository(repository).projectNamed("Stuttgart").get().getWorkflows()
				.stream().filter(w -> w.getName().equals("shape export")).findFirst().get();
		List<?> steps = workflow.selectedSteps();
		// The exporter is taken to be the last selected step.
		exporter = (WorkflowStep<?, ?, ?>) steps.get(steps.size() - 1);
		view = onFx(() -> {
			Region gui = exporter.createOutputGui(new SimpleBooleanProperty()).get();
			// The view gets a Scene and its CSS applied before the tests look up nodes in it by
			// style class and id.
			new Scene(gui).getRoot().applyCss();
			return gui;
		});
		// The run comes after the view is built, which is the order the desktop program uses.
		workflow.initAndRun();
	}

	/** The features of the written shapefile set as GDAL's ogrinfo reads them: each building part and each tree. */
	static String export() throws Exception {
		onFx(() -> {
			((Button) view.lookup(".button")).fire();
			return null;
		});
		// The step's location is the folder that the button writes the files into.
		Path folder = exporter.getLocation();
		for (String extension : List.of("shp", "shx", "dbf", "prj")) {
			assertTrue(Files.size(folder.resolve("Stuttgart." + extension)) > 0, extension);
		}
		// ogrinfo runs read-only (-ro), lists every feature of every layer (-al) and leaves out
		// the summary lines (-q).
		Process ogrinfo = new ProcessBuilder("ogrinfo", "-ro", "-al", "-q", folder.resolve("Stuttgart.shp").toString())
				.redirectErrorStream(true).start();
		String features = new String(ogrinfo.getInputStream().readAllBytes());
		assertEquals(0, ogrinfo.waitFor(), features);
		// Splitting at a marker gives one piece more than the number of markers. For example, 9
		// feature headers split the text into 10 pieces, hence the minus 1.
		assertEquals(9, features.split("OGRFeature\\(Stuttgart\\)").length - 1, features);
		assertEquals(9, features.split("\n  (MULTI)?POLYGON \\(\\(").length - 1, features);
		// An empty geometry or an error message fails the export.
		assertFalse(features.contains("EMPTY") || features.contains("ERROR"), features);
		return features;
	}

	@Test
	void theButtonWritesTheTickedAttributesAndTheTreesCrowns() throws Exception {
		onFx(() -> {
			for (Node node : view.lookupAll(".check-box")) {
				CheckBox box = (CheckBox) node;
				// Only these three attribute boxes are ticked; the rest keep their state.
				if (List.of("buildingFunction", "heatedArea", "yearOfConstruction").contains(box.getText())) {
					box.setSelected(true);
				}
			}
			return null;
		});
		String features = export();
		// The buildingFunction field shows up as buildingFu because dBase field names hold at most
		// 10 characters.
		assertTrue(features.contains("heatedArea (Real) = ") && features.contains("buildingFu (String) = 2020"), features);
		// each tree as its crown's outline, a square of the crown's diameter
		String oak = features.substring(features.indexOf("TREE_0003"));
		// The corners 513050 5402005 and 513060 5402015 are 10 apart on both axes, which makes a
		// 10 m square.
		assertTrue(oak.contains("  POLYGON ((") && oak.contains("513050 5402005") && oak.contains("513060 5402015"), oak);
	}

	@Test
	void allBuildingAttributesGetAFieldEach() throws Exception {
		onFx(() -> {
			CheckBox all = (CheckBox) view.lookup("#exportBuildingsBox");
			// Each fire toggles the box. Firing twice leaves it as it was, after its handlers have
			// run for both changes.
			all.fire();
			all.fire();
			return null;
		});
		String features = export();
		// heatedArea and heatedAreaPerHouseholdDistribution share their first 10 characters
		assertTrue(features.contains("heatedArea (Real) = 172.8") && features.contains("heatedAre1 (String) = "), features);
	}
}
