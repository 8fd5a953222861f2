package eu.weldanor.desktop;

import de.pelvera.stuttgart.weldanor2.utils.InterfaceUtils;
import de.brideza.hierarchicworkflow.WorkflowStep;
import de.brideza.hierarchicworkflow.gui.WorkflowApplication;

import java.awt.Desktop;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.stream.Collectors;

import javafx.scene.image.Image;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WeldaNorApp extends WorkflowApplication {

	private static final Logger logger = LoggerFactory.getLogger(WeldaNorApp.class);

	public static void main(String[] args) {
		launch(args);
	}

	/**
	 * The icons are decoded from resources beside this class once, when the class is first loaded,
	 * and every caller shares the same Image objects.
	 */
	public static final Image APP_ICON_16 = new Image(WeldaNorApp.class.getResourceAsStream("weldanor_16.png"));
	public static final Image APP_ICON_32 = new Image(WeldaNorApp.class.getResourceAsStream("weldanor_32.png"));
	public static final Image APP_ICON_48 = new Image(WeldaNorApp.class.getResourceAsStream("weldanor_48.png"));

	@Override
	protected String applicationTitle() {
		return "WeldaNor2";
	}


	@Override
	protected String applicationVersion(){
		return InterfaceUtils.getApplicationVersion();
	}

	@Override
	protected Image applicationIcon16() {
		return APP_ICON_48;
	}

		
	@Override
	public String copyrightText() {
		try (BufferedReader bufferedReader = new BufferedReader(
				 new InputStreamReader(getClass().getResourceAsStream("/Copyright.txt"), "UTF-8"))) {
			return bufferedReader.lines().collect(Collectors.joining("\n"));
		} catch (Exception ex) {
			return "<<< Could not read Copyright.txt from weldanor-desktop.jar >>>";
		}
	}

	@Override
	protected void showHelpFor(WorkflowStep<?, ?, ?> wstep) {
		// The step argument is ignored, so every step opens the same documentation page in the
		// system browser. I/O and URI errors are only logged, never rethrown.
		final String helpURL = "http://docs.example/";
		try {
			logger.info("Opening {}", helpURL);
			Desktop.getDesktop().browse(new URL(helpURL).toURI());
		} catch (IOException | URISyntaxException ex) {
			logger.warn("Couldn't show help. {}", helpURL);
		}
	}
}
