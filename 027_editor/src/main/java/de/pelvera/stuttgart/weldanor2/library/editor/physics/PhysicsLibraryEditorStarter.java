package de.pelvera.stuttgart.weldanor2.library.editor.physics;

import javafx.application.Application;
import javafx.fxml.FXMLLoader;
import javafx.scene.Scene;
import javafx.scene.control.Alert;
import javafx.stage.Stage;

/** Starts the building physics library editor. */
public class PhysicsLibraryEditorStarter {

	/** Tells the user that a function is not available yet. */
	public static final NotYetAlert NOT_YET_ALERT = new NotYetAlert();

	public static void main(String[] args) {
		Application.launch(PhysicsLibraryEditor.class, args);
	}

	/** The editor's application: its main window. */
	public static class PhysicsLibraryEditor extends Application {

		@Override
		public void start(Stage primaryStage) throws Exception {
			FXMLLoader loader = new FXMLLoader(MainGuiControllerPhysics.class.getResource("MainGuiPhysics.fxml"));
			loader.setController(new MainGuiControllerPhysics());
			primaryStage.setScene(new Scene(loader.load()));
			primaryStage.setTitle("Building Physics Library Editor");
			primaryStage.show();
		}
	}

	/** An alert made when it is shown, on the application's thread. */
	public static class NotYetAlert {

		public void show() {
			new Alert(Alert.AlertType.INFORMATION, "This function is not available yet.").show();
		}
	}
}
