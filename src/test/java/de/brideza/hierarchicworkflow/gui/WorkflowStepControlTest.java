/*
 * Starts the desktop app on a temporary repository that holds two shadow workflows and checks
 * three things: choosing another workflow swaps the control shown in "#stepsPane", a robot click
 * on a step's progress bar selects that step, and FileViewer's table lists only the files of its
 * last directory that pass its filter, with every change arriving on the JavaFX application
 * thread. showTwoWorkflows writes the project to disk before the app starts and then waits for the
 * pane to fill. Scene reads and edits go through onFx. Results that arrive later as events are
 * polled with short sleeps, and each GUI test posts its stage's close with Platform.runLater.
 */
package de.brideza.hierarchicworkflow.gui;

import static de.pelvera.stuttgart.weldanor2.preprocessing.usage.library.editor.UsageEditorTest.onFx;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.brideza.hierarchicworkflow.Project;
import de.brideza.hierarchicworkflow.TopLevelWorkflow;
import de.brideza.simstadtworkflows.shadow.ShadowCalculationRetrieveWorkflowProvider;
import de.brideza.simstadtworkflows.shadow.ShadowCalculationStoreWorkflowProvider;

import de.pelvera.stuttgart.weldanor2.preprocessing.usage.library.editor.UsageEditorTest;

import eu.weldanor.desktop.WeldaNorApp;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

import javafx.application.Platform;
import javafx.collections.ListChangeListener;
import javafx.geometry.Point2D;
import javafx.scene.Node;
import javafx.scene.control.TableView;
import javafx.scene.control.ToggleButton;
import javafx.scene.input.MouseButton;
import javafx.scene.input.TransferMode;
import javafx.scene.layout.Pane;
import javafx.scene.robot.Robot;
import javafx.stage.Stage;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The desktop program's controller shows one workflow, then another (needs a display, e.g. Xvfb). */
class WorkflowStepControlTest {

	/**
	 * JUnit gives each test a fresh directory, used as the repository by showTwoWorkflows and as
	 * the parent of the two watched folders in the file table test.
	 */
	@TempDir
	Path repository;

	@BeforeAll
	static void startToolkit() {
		// Startup is left to the helper shared with UsageEditorTest, so both test classes start
		// the toolkit the same way.
		UsageEditorTest.startToolkit();
	}

	@Test
	void selectingAnotherWorkflowReplacesTheShownOne() throws Exception {
		Stage stage = showTwoWorkflows();
		Pane shown = (Pane) stage.getScene().lookup("#stepsPane");
		WorkflowStepControl first = onFx(() -> (WorkflowStepControl) shown.getChildren().get(0));
		TopLevelWorkflow<?, ?> shownFirst = (TopLevelWorkflow<?, ?>) first.getStep();
		// The other workflow is found among the shown one's project workflows by identity, not by
		// name, so it is whichever of "store" and "retrieve" was not shown first; get() fails if
		// the project held only one.
		TopLevelWorkflow<?, ?> other = shownFirst.allWorkflowsInProject().filter(w -> w != shownFirst).findFirst().get();

		// The children are copied in the same call as the selection, so the assertions below read
		// a fixed list rather than the live one.
		List<Node> after = onFx(() -> {
			first.selectWorkflow(other);
			return List.copyOf(shown.getChildren());
		});
		Platform.runLater(stage::close);

		assertEquals(1, after.size());
		assertEquals(other, ((WorkflowStepControl) after.get(0)).getStep());
	}

	@Test
	void aClickOnAStepsProgressBarSelectsTheStep() throws Exception {
		Stage stage = showTwoWorkflows();
		Pane shown = (Pane) stage.getScene().lookup("#stepsPane");
		// The first shown control has its own "#stepsPane"; the test clicks the first step in it.
		WorkflowStepControl step = onFx(() -> (WorkflowStepControl) ((Pane) shown.getChildren().get(0).lookup("#stepsPane")).getChildren().get(0));
		step.getStep().setProgress(1f);
		ToggleButton toggle = onFx(() -> {
			Node bar = step.lookup("#progressBar");
			// Robot moves in screen coordinates, so the bar's local centre is converted first,
			// which works only while the stage is shown.
			Point2D centre = bar.localToScreen(bar.getBoundsInLocal().getCenterX(), bar.getBoundsInLocal().getCenterY());
			Robot robot = new Robot();
			robot.mouseMove(centre);
			robot.mouseClick(MouseButton.PRIMARY);
			return (ToggleButton) step.lookup("#selectStepToggle");
		});
		// The click is handled as a later event, so the toggle is polled up to 50 times at 100 ms,
		// about 5 s, stopping early once it is selected.
		for (int i = 0; i < 50 && !onFx(toggle::isSelected); i++) {
			Thread.sleep(100);
		}
		Platform.runLater(stage::close);

		assertTrue(onFx(toggle::isSelected));
	}

	@Test
	@SuppressWarnings("unchecked")
	void theFileTableFollowsOnlyItsDirectoryAndFilterOnTheApplicationThread() throws Exception {
		Path first = Files.createDirectory(repository.resolve("first"));
		Path second = Files.createDirectory(repository.resolve("second"));
		List<Boolean> onApplicationThread = new CopyOnWriteArrayList<>();
		TableView<ItemFile> table = onFx(() -> {
			// Path.endsWith compares whole name elements, so the filter drops a file named exactly
			// params.xml; the TransferMode array is empty.
			FileViewer viewer = new FileViewer(p -> !p.endsWith("params.xml"), new TransferMode[0]);
			viewer.setDirectory(first);
			// The second call replaces the first directory; old.csv, written into first, must
			// never show.
			viewer.setDirectory(second);
			TableView<ItemFile> files = (TableView<ItemFile>) viewer.lookup(".table-view");
			// The listener is attached after both setDirectory calls and records, for each change,
			// whether it ran on the application thread.
			files.getItems().addListener((ListChangeListener<ItemFile>) c -> onApplicationThread.add(Platform.isFxApplicationThread()));
			return files;
		});
		// The files are written only after the table exists, so they can reach it only through the
		// viewer's later updates.
		Files.writeString(first.resolve("old.csv"), "1");
		Files.writeString(second.resolve("params.xml"), "<params/>");
		Files.writeString(second.resolve("result.csv"), "1");
		// The loop waits up to 100 × 100 ms for the first item; the extra 500 ms gives late or
		// unwanted entries time to arrive before the exact list is compared.
		for (int i = 0; i < 100 && onFx(() -> table.getItems().size()) == 0; i++) {
			Thread.sleep(100);
		}
		Thread.sleep(500);

		assertEquals(List.of(second.resolve("result.csv")), onFx(() -> table.getItems().stream().map(ItemFile::getPath).collect(Collectors.toList())));
		assertFalse(onApplicationThread.contains(false));
	}

	/**
	 * Both workflows are added to project "Stuttgart" and saved on disk, and the app's recent
	 * repository and project preferences point at them before start, so the app opens that
	 * project; the stage is then polled up to 100 × 100 ms until "#stepsPane" has children.
	 */
	private Stage showTwoWorkflows() throws Exception {
		Project project = Project.openRepository(repository).createSubproject("Stuttgart");
		TopLevelWorkflow<?, ?> store = new ShadowCalculationStoreWorkflowProvider().createWorkflow("store");
		TopLevelWorkflow<?, ?> retrieve = new ShadowCalculationRetrieveWorkflowProvider().createWorkflow("retrieve");
		for (TopLevelWorkflow<?, ?> workflow : List.of(store, retrieve)) {
			project.addWorkflow(workflow);
			workflow.createDirectoriesAndSaveWorkflow();
		}
		Stage stage = onFx(() -> {
			WeldaNorApp app = new WeldaNorApp();
			app.prefSetRecentRepository(repository);
			app.prefSetRecentProject("Stuttgart");
			Stage started = new Stage();
			app.start(started);
			return started;
		});
		Pane shown = (Pane) stage.getScene().lookup("#stepsPane");
		for (int i = 0; i < 100 && onFx(() -> shown.getChildren().isEmpty()); i++) {
			Thread.sleep(100);
		}
		return stage;
	}
}
