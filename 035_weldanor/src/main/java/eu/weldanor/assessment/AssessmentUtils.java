package eu.weldanor.assessment;

import java.io.File;

import javafx.stage.FileChooser;
import javafx.stage.Window;

/**
 * Helpers of the assessment views.
 */
public final class AssessmentUtils {

	private AssessmentUtils() {
	}

	/**
	 * Lets the user choose a library file.
	 *
	 * @return the path of the chosen XML file, or an empty text if none was chosen
	 */
	public static String source(Window window) {
		FileChooser chooser = new FileChooser();
		chooser.setTitle("Open library");
		chooser.getExtensionFilters().add(new FileChooser.ExtensionFilter("XML library", "*.xml"));
		File file = chooser.showOpenDialog(window);
		return file == null ? "" : file.getAbsolutePath();
	}
}
