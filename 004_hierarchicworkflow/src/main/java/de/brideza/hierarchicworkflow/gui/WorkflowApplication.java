package de.brideza.hierarchicworkflow.gui;

import de.pelvera.stuttgart.weldanor2.utils.InterfaceUtils;
import de.brideza.hierarchicworkflow.WorkflowStep;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.MessageFormat;
import java.util.Locale;
import java.util.Objects;
import java.util.Optional;
import java.util.ResourceBundle;
import java.util.Timer;
import java.util.TimerTask;
import java.util.prefs.Preferences;

import javafx.application.Application;
import javafx.application.Platform;
import javafx.fxml.FXMLLoader;
import javafx.scene.Cursor;
import javafx.scene.Scene;
import javafx.scene.control.Alert;
import javafx.scene.control.Alert.AlertType;
import javafx.scene.control.Dialog;
import javafx.scene.control.Label;
import javafx.scene.control.TextArea;
import javafx.scene.image.Image;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.Pane;
import javafx.scene.layout.Priority;
import javafx.stage.Stage;

/**
 * Base class for a GUI application based on workflows.
 */
public abstract class WorkflowApplication extends Application {
	/**
	 * Every key declared here is also removed in resetUserSettings, so a new key needs a matching
	 * remove call there to be reset.
	 */
	private static final String PREF_RECENT_REPOSITORY    = "RECENT_REPOSITORY";
	private static final String PREF_RECENT_PROJECT       = "RECENT_PROJECT";
	private static final String PREF_SHOW_ADD_STEPS       = "SHOW_ADD_STEPS";
	private static final String PREF_SHOW_SCROLLBARS      = "SHOW_SCROLLBARS";
	private static final String PREF_SHOW_MAPS            = "SHOW_MAPS";

	
	/**
	 * User preferences as key-value pairs.
	 */
	private final Preferences userPrefs = Preferences.userNodeForPackage(getClass());
	
	/**
	 * Texts (labels / messages / tooltips / ...)
	 */
	public final static ResourceBundle I18N = ResourceBundle.getBundle("de.brideza.hierarchicworkflow.gui.i18n");

	/**
	 * Return i18n text for key.
	 * 
	 * @param key key in i18n properties-file that is used to lookup text
	 * @return text for given key
	 */
	public static String i18n(String key) {
		// ResourceBundle.getString throws MissingResourceException for an unknown key, so every
		// key passed in must exist in the i18n properties file.
		return I18N.getString(key);
	}

	/**
	 * Return formatted i18n text for key.
	 * 
	 * @param key   key in i18n properties-file that is used to lookup text
	 * @param param parameter to be inserted
	 * @return formatted string containing given parameter
	 */
	public static String i18n(String key, Object... param) {
		// MessageFormat replaces {0}, {1}, ... with the parameters in order and treats single
		// quotes as quoting, so a literal apostrophe must be written as two. A call without
		// parameters binds to the one-argument overload and is not formatted.
		return MessageFormat.format(i18n(key), param);
	}

	/** Single instance of this class. */
	private static WorkflowApplication instance;

	/** Set {@link #instance} to this instance. */
	public WorkflowApplication() {
		// The instance is set by whichever subclass JavaFX constructs; a second construction would
		// replace it.
		instance = this;
	}

	/**
	 * @return single instance of this class.
	 */
	public static WorkflowApplication getInstance() {
		return instance;
	}

	@Override
	public void start(Stage primaryStage) {
		// Any startup failure is only printed to the console; no dialog is shown and the
		// application keeps running.
		try {
			mainWindow = primaryStage;
			primaryStage.getIcons()
					.addAll(applicationIcon16());

			// Passing I18N lets the FXML file resolve %key texts from the same bundle.
			FXMLLoader         loader         = new FXMLLoader(WorkflowApplication.class.getResource("WorkflowApplicationGui.fxml"), I18N);
			Pane               root           = loader.load();
			WorkflowApplicationController mainController = loader.getController();

			// 1200 x 700 is only the size before maximizing and after the user restores the
			// window.
			Scene scene = new Scene(root, 1200, 700);
			scene.getStylesheets().add(WorkflowApplication.class.getResource("WorkflowApplicationGui.css").toExternalForm());

			primaryStage.setScene(scene);
			primaryStage.setMaximized(true);
			primaryStage.show();
			// setup runs after the stage is shown, so the scene and main window already exist when
			// the controller uses them.
			mainController.setup();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// =================================================================================================================
	// Main application window
	//

	/**
	 * The main application window.
	 */
	private Stage mainWindow;

	/**
	 * @return the main application window.
	 */
	public Stage getMainWindow() {
		return mainWindow;
	}

	
	/**
	 * @return application title e.g. WeldaNor, SimLandscape, ...
	 */
	protected abstract String applicationTitle();

	
	/**
	 * @return copyright text.
	 */
	protected abstract String copyrightText();

	
	/**
	 * @return application version.
	 */
	protected abstract String applicationVersion();

	
	/**
	 * @return icon for GUI of size 16 x 16 pixels.
	 */
	protected abstract Image applicationIcon16();

	
	/**
	 * @return text to be used as header of a GUI dialog.
	 */
	public String appHeader(String commandSymbol) {
		// commandSymbol must be an i18n key; the result is the title, then the delimiter text,
		// then the command's text.
		StringBuilder sb = new StringBuilder(applicationTitle());
		sb.append(i18n("HeaderDelimiter-DIALOG"));
		sb.append(i18n(commandSymbol));
		return sb.toString();
	}

	/**
	 * @return application title and version, separated by a blank
	 */
	public String applicationTitleAndVersion() {
		StringBuilder sb = new StringBuilder(applicationTitle());
		sb.append(' ');
		sb.append(applicationVersion());
		return sb.toString();
	}

	
	/**
	 * Read and written only on the JavaFX application thread, which is enforced by the check below
	 * and by resetting it inside Platform.runLater.
	 */
	private boolean blockingGui = false;


	/**
	 * Block gui. 
	 * Disable {@link Scene} and display hourglass cursor, then run the given task
	 * on the JavaFX application thread after a short delay and unblock the gui afterwards.
	 * 
	 * @param task code to be executed while the gui is blocked
	 */
	void runWhileBlockingGui(Runnable task) {
		if (!Platform.isFxApplicationThread())
			throw new IllegalStateException("Can block gui only from JavaFX main application thread!");
		// Nested blocking is refused, because the inner task would re-enable the GUI while the
		// outer one is still running.
		if (blockingGui)
			throw new IllegalStateException("Cannot block gui twice!");
		
		blockingGui = true;
		Scene scene = getMainWindow().getScene();
		scene.getRoot().setDisable(true);
		scene.setCursor(Cursor.WAIT);
		
		// The task runs 250 ms later through Platform.runLater rather than directly. This leaves
		// the application thread free to paint the disabled scene and the wait cursor before the
		// task occupies it.
		TimerTask tt = new TimerTask() {
			@Override
			public void run() {
				Platform.runLater(()->{
					try {
						task.run();
					}  finally {
						scene.getRoot().setDisable(false);
						scene.setCursor(Cursor.DEFAULT);
						blockingGui = false;
					}	
				});
			}};
		new Timer().schedule(tt, 250);
	}
	
	/**
	 * Standard command "about" dialog displaying the current application version and some system information.
	 */
	void showAboutDialog() {
		// Each row pads the label to 25 characters, e.g. "user.home" followed by 16 spaces, then
		// ":  " and the value. The nine uses of tabFormat match the nine label rows below; the
		// vendor goes in parentheses, and OS version and architecture follow after " / ".
		String tabFormat = "%n%-25s:  %s";
		String info = String.format("%s"
		        + "%n"
		        + "%nSystem-Info:"
		        + tabFormat + " (%s)" //java.vendor
		        + tabFormat + tabFormat + tabFormat 
		        + tabFormat + tabFormat + tabFormat
		        + tabFormat + tabFormat + " / %s / %s",
			copyrightText(), 
			"java.version (vendor)", System.getProperty("java.version"), System.getProperty("java.vendor"),
			"java.home"            , System.getProperty("java.home"),
			"user.home"            , System.getProperty("user.home"),
			"user.dir"             , System.getProperty("user.dir"),
			"Max heap space"       , Runtime.getRuntime().maxMemory(),
			"Log config"           , System.getProperty("java.util.logging.config.file"),
			"Default locale"       , Locale.getDefault(),
			"System temp folder"   , System.getProperty("java.io.tmpdir"),
			"Operating system"     , System.getProperty("os.name"), System.getProperty("os.version"), System.getProperty("os.arch")                        		
		);
		
		showDialog(AlertType.INFORMATION, "About-CMD", applicationTitleAndVersion(), info, 600, 400);
	}

	
	/**
	 * Setup dialog corresponding to given command, e.g. "About-CMD".
	 * 
	 * @param dialog        dialog to be set up
	 * @param commandSymbol key of the command, e.g. "About-CMD"
	 */
	protected void setupDialog(Dialog<?> dialog, String commandSymbol) {
		dialog.setTitle(appHeader(commandSymbol));
		// initOwner throws once a stage has been shown, so this method must run before
		// showAndWait.
		Stage stage = (Stage) dialog.getDialogPane().getScene().getWindow();
		stage.getIcons().add(applicationIcon16());
		stage.initOwner(getMainWindow());
	}

	
	/**
	 * Show generic information dialog.
	 * 
	 * @param commandSymbol symbol for command for which the message is displayed 
	 * @param headerText text to be displayed as header
	 */
	protected void showInformationDialog(String commandSymbol, String headerText) {
		// Zero sizes make showDialog keep the alert's default dimensions.
		showDialog(AlertType.INFORMATION, commandSymbol, headerText, null, 0, 0);
	}

	
	/**
	 * Show generic warning dialog.
	 * 
	 * @param commandSymbol symbol for command for which the message is displayed 
	 * @param headerText text to be displayed as header
	 */
	protected void showWarningDialog(String commandSymbol, String headerText) {
		showDialog(AlertType.WARNING, commandSymbol, headerText, null, 0, 0);
	}
	
	
	/**
	 * Show GUI "alert" of the given <code>alertType</code>.<p>
	 * Content is optional. Unless both <code>prefWidth</code> and <code>prefHeight</code> 
	 * are larger than zero, the default dimensions are used.
	 * 
	 * @param alertType   Type of the alert
	 * @param commandSymbol  command key to be used for determining text for window title
	 * @param headerText  header message to be displayed
	 * @param contentText optional content message
	 * @param prefWidth   preferred width, used if both dimensions are larger than zero
	 * @param prefHeight  preferred height, used if both dimensions are larger than zero
	 */
	private void showDialog(AlertType alertType, String commandSymbol, String headerText, String contentText, double prefWidth, double prefHeight) {
		Alert alert = new Alert(alertType, contentText);
		alert.setHeaderText(headerText);

		// Both dimensions must be positive; one positive value alone is ignored.
		if (prefWidth > 0 && prefHeight > 0)
			alert.getDialogPane().setPrefSize(prefWidth, prefHeight);

		setupDialog(alert, commandSymbol);
		alert.showAndWait();
	}

	
	/**
	 * Show GUI error notification for a <code>throwable</code>. 
	 * Stack trace is printed to dialog.
	 * 
	 * @param commandSymbol  key for corresponding command for which the error occurred
	 * @param throwable      must have a <code>getMessage()</code> method which generates an 
	 *                       non empty user friendly error message 
	 */
	public void showErrorDialog(String commandSymbol, Throwable throwable) {
		showErrorDialog(commandSymbol, i18n("UnexpectedThrowable-HEADER"), throwable);
	}
	
	/**
	 * Show GUI error notification for a <code>throwable</code>. 
	 * Stack trace is printed to dialog.
	 * 
	 * @param commandSymbol  symbol for command for which the error message is displayed 
	 * @param message        background message that is printed as dialog header
	 * @param throwable      must have a <code>getMessage()</code> method which generates an 
	 *                       non empty user friendly error message 
	 */
	protected void showErrorDialog(String commandSymbol, String message, Throwable throwable) {
		Alert alert = new Alert(AlertType.ERROR);

		alert.setHeaderText(message);
		// toString gives the exception class name, followed by the message if there is one.
		alert.setContentText(throwable.toString());
		setupDialog(alert, commandSymbol);

		StringWriter sw = new StringWriter();
		PrintWriter pw  = new PrintWriter(sw);
		throwable.printStackTrace(pw);
		String exceptionText = sw.toString();

		Label label    = new Label(i18n("Stacktrace-LABEL"));
		// The text starts with the version from InterfaceUtils, then a blank line, then the full
		// stack trace.
		TextArea textArea = new TextArea(String.format("WeldaNor: %s%n%n%s", InterfaceUtils.getApplicationVersion(), exceptionText));
		textArea.setEditable(false);
		textArea.setWrapText(true);

		// Unbounded maximum sizes plus ALWAYS grow let the text area fill the expanded pane when
		// the dialog is resized.
		textArea.setMaxWidth(Double.MAX_VALUE);
		textArea.setMaxHeight(Double.MAX_VALUE);
		GridPane.setVgrow(textArea, Priority.ALWAYS);
		GridPane.setHgrow(textArea, Priority.ALWAYS);

		GridPane expContent = new GridPane();
		expContent.setMaxWidth(Double.MAX_VALUE);
		expContent.add(label, 0, 0);
		expContent.add(textArea, 0, 1);

		alert.getDialogPane().setExpandableContent(expContent);
        // The stack trace is shown expanded from the start instead of hidden behind the details
        // toggle.
        alert.getDialogPane().setExpanded(true);
		alert.showAndWait();
	}


	// =================================================================================================================
	//	Preferences
	//

	public boolean prefShowScrollbars() {
		// Unset preferences default to true for scrollbars and maps and to false for add-steps.
		return userPrefs.getBoolean(PREF_SHOW_SCROLLBARS, true);
	}

	public void prefSetShowScrollbars(boolean showScrollbars) {
		userPrefs.putBoolean(PREF_SHOW_SCROLLBARS, showScrollbars);
	}

	public boolean prefShowMaps() {
		return userPrefs.getBoolean(PREF_SHOW_MAPS, true);
	}

	public void prefSetShowMaps(boolean showMaps) {
		userPrefs.putBoolean(PREF_SHOW_MAPS, showMaps);
	}

	public boolean prefShowAddSteps() {
		return userPrefs.getBoolean(PREF_SHOW_ADD_STEPS, false);
	}

	public void prefSetShowAddSteps(boolean showAddSteps) {
		userPrefs.putBoolean(PREF_SHOW_ADD_STEPS, showAddSteps);
	}

	/**
	 * Empty if nothing has been stored yet; a stored string that is not a valid path makes
	 * Paths.get throw InvalidPathException.
	 */
	public Optional<Path> prefRecentRepository() {	
		return Optional.ofNullable(userPrefs.get(PREF_RECENT_REPOSITORY, null))
				       .map(repositoryName -> Paths.get(repositoryName));
	}

	public Optional<String> prefRecentProject() {
		return Optional.ofNullable(userPrefs.get(PREF_RECENT_PROJECT, null));		      
	}

	public void prefSetRecentRepository(Path repositoryPath) {
		// Null is rejected here because Preferences cannot store null values.
		Objects.requireNonNull(repositoryPath);
		userPrefs.put(PREF_RECENT_REPOSITORY, repositoryPath.toString()); 
	}

	public void prefSetRecentProject(String projectName) {
		Objects.requireNonNull(projectName);
		userPrefs.put(PREF_RECENT_PROJECT, projectName);
	}

	/**
	 * After removal the getters fall back to their defaults and the recent repository and project
	 * are empty.
	 */
	public void resetUserSettings() {
		userPrefs.remove(PREF_SHOW_SCROLLBARS);
		userPrefs.remove(PREF_RECENT_REPOSITORY);
		userPrefs.remove(PREF_RECENT_PROJECT);
		userPrefs.remove(PREF_SHOW_MAPS);
		userPrefs.remove(PREF_SHOW_ADD_STEPS);
	}
	
	/**
	 * Start GUI application.
	 * 
	 * @param args command line parameters
	 */
	public static void main(String[] args) {
		launch(args);
	}

	protected abstract void showHelpFor(WorkflowStep<?, ?, ?> topLevelWorkflow);
}
