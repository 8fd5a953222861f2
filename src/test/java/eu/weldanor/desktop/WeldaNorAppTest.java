/*
 * Starts the desktop main window on the JavaFX thread with a temporary repository recorded as the
 * most recent one. It then reads the window's title and project list and closes it.
 */
package eu.weldanor.desktop;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import javafx.application.Platform;
import javafx.scene.control.ComboBox;
import javafx.stage.Stage;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Starts the desktop program's main window (needs a display, e.g. Xvfb). */
class WeldaNorAppTest {

	@TempDir
	Path repository;

	@BeforeAll
	static void startToolkit() {
		try {
			// Same start as in UsageEditorTest: an IllegalStateException means the toolkit is
			// already running. Implicit exit stays off so that closing windows does not stop the
			// toolkit.
			Platform.startup(() -> Platform.setImplicitExit(false));
		} catch (IllegalStateException alreadyRunning) {
			// started by another test
		}
	}

	@Test
	void mainWindowReopensTheLastRepositoryWithItsProjects() throws Exception {
		// The only folder in the repository, expected as the single entry of the projects list.
		Files.createDirectory(repository.resolve("Demo.proj"));
		CompletableFuture<Stage> started = new CompletableFuture<>();
		Platform.runLater(() -> {
			WeldaNorApp app = new WeldaNorApp();
			// The repository is recorded before start, so the window opens it.
			app.prefSetRecentRepository(repository);
			Stage stage = new Stage();
			app.start(stage);
			started.complete(stage);
		});
		Stage stage = started.get(30, TimeUnit.SECONDS);
		CompletableFuture<String> title = new CompletableFuture<>();
		CompletableFuture<Integer> projects = new CompletableFuture<>();
		// Reading the scene and closing the stage must also happen on the application thread; the
		// futures carry the values back to the test.
		Platform.runLater(() -> {
			title.complete(stage.getTitle());
			projects.complete(((ComboBox<?>) stage.getScene().lookup("#projectsList")).getItems().size());
			stage.close();
		});
		// The title joins the program name and version with the repository path.
		assertEquals("WeldaNor2 2.0.0 - " + repository, title.get(10, TimeUnit.SECONDS));
		assertEquals(1, projects.get(10, TimeUnit.SECONDS));
		assertTrue(new WeldaNorApp().copyrightText().startsWith("WeldaNor"));
	}
}
