package eu.weldanor.workflowsteps;

import static de.pelvera.stuttgart.weldanor2.preprocessing.usage.library.editor.UsageEditorTest.onFx;
import static org.junit.jupiter.api.Assertions.assertEquals;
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

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The example's shape export workflow in the desktop program's way: the step's view is made before the run, then
 * attributes are ticked and its button writes the shapefile set, which GDAL's ogrinfo reads (needs a display).
 */
class ShapeExporterStepTest {

	@TempDir
	Path repository;

	@Test
	void theButtonWritesTheTickedAttributesAsAShapefileThatGdalReads() throws Exception {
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
		WorkflowStep<?, ?, ?> exporter = (WorkflowStep<?, ?, ?>) steps.get(steps.size() - 1);
		Region view = onFx(() -> {
			Region gui = exporter.createOutputGui(new SimpleBooleanProperty()).get();
			new Scene(gui).getRoot().applyCss();
			return gui;
		});
		workflow.initAndRun();

		onFx(() -> {
			for (Node node : view.lookupAll(".check-box")) {
				CheckBox box = (CheckBox) node;
				if (List.of("buildingFunction", "heatedArea", "yearOfConstruction").contains(box.getText())) {
					box.setSelected(true);
				}
			}
			((Button) view.lookup(".button")).fire();
			return null;
		});

		Path folder = exporter.getLocation();
		for (String extension : List.of("shp", "shx", "dbf", "prj")) {
			assertTrue(Files.size(folder.resolve("Stuttgart." + extension)) > 0, extension);
		}
		Process ogrinfo = new ProcessBuilder("ogrinfo", "-ro", "-al", "-q", folder.resolve("Stuttgart.shp").toString())
				.redirectErrorStream(true).start();
		String features = new String(ogrinfo.getInputStream().readAllBytes());
		assertEquals(0, ogrinfo.waitFor(), features);
		// each building part with its roof, each tree with its crown
		assertEquals(9, features.split("OGRFeature\\(Stuttgart\\)").length - 1, features);
		assertTrue(features.contains("heatedArea (Real) = ") && features.contains("buildingFu (String) = 2020"), features);
		assertTrue(features.contains("MULTIPOLYGON"), features);
	}
}
