package de.brideza.hierarchicworkflow.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;

import de.brideza.hierarchicworkflow.Project;
import de.brideza.hierarchicworkflow.TopLevelWorkflow;
import de.brideza.simstadtworkflows.shadow.ShadowCalculationRetrieveWorkflowProvider;
import de.brideza.simstadtworkflows.shadow.ShadowCalculationStoreWorkflowProvider;

import eu.weldanor.desktop.WeldaNorApp;

import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import javafx.application.Platform;
import javafx.scene.Node;
import javafx.scene.layout.Pane;
import javafx.stage.Stage;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The desktop program's controller shows one workflow, then another (needs a display, e.g. Xvfb). */
class WorkflowStepControlTest {

	@TempDir
	Path repository;

	@BeforeAll
	static void startToolkit() {
		try {
			Platform.startup(() -> Platform.setImplicitExit(false));
		} catch (IllegalStateException alreadyRunning) {
			// started by another test
		}
	}

	@Test
	void selectingAnotherWorkflowReplacesTheShownOne() throws Exception {
		Project project = Project.openRepository(repository).createSubproject("Stuttgart");
		TopLevelWorkflow<?, ?> store = new ShadowCalculationStoreWorkflowProvider().createWorkflow("store");
		TopLevelWorkflow<?, ?> retrieve = new ShadowCalculationRetrieveWorkflowProvider().createWorkflow("retrieve");
		for (TopLevelWorkflow<?, ?> workflow : List.of(store, retrieve)) {
			project.addWorkflow(workflow);
			workflow.createDirectoriesAndSaveWorkflow();
		}
		CompletableFuture<Stage> started = new CompletableFuture<>();
		Platform.runLater(() -> {
			WeldaNorApp app = new WeldaNorApp();
			app.prefSetRecentRepository(repository);
			app.prefSetRecentProject("Stuttgart");
			Stage stage = new Stage();
			app.start(stage);
			started.complete(stage);
		});
		Stage stage = started.get(30, TimeUnit.SECONDS);
		Pane shown = (Pane) stage.getScene().lookup("#stepsPane");
		for (int i = 0; i < 100 && onFxThread(() -> shown.getChildren().isEmpty()); i++) {
			Thread.sleep(100);
		}
		WorkflowStepControl first = onFxThread(() -> (WorkflowStepControl) shown.getChildren().get(0));
		TopLevelWorkflow<?, ?> shownFirst = (TopLevelWorkflow<?, ?>) first.getStep();
		TopLevelWorkflow<?, ?> other = shownFirst.allWorkflowsInProject().filter(w -> w != shownFirst).findFirst().get();

		List<Node> after = onFxThread(() -> {
			first.selectWorkflow(other);
			return List.copyOf(shown.getChildren());
		});
		Platform.runLater(stage::close);

		assertEquals(1, after.size());
		assertEquals(other, ((WorkflowStepControl) after.get(0)).getStep());
	}

	private static <T> T onFxThread(java.util.concurrent.Callable<T> task) throws Exception {
		CompletableFuture<T> result = new CompletableFuture<>();
		Platform.runLater(() -> {
			try {
				result.complete(task.call());
			} catch (Throwable t) {
				result.completeExceptionally(t);
			}
		});
		return result.get(10, TimeUnit.SECONDS);
	}
}
