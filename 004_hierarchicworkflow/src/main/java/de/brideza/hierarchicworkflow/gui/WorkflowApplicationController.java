/*
 * Main-window controller of the JavaFX front end: workflow providers found by ServiceLoader fill
 * the new-workflow menu, and a chosen repository and project fill the project list and file
 * viewers. The selected project's first top-level workflow is shown as a row of
 * WorkflowStepControl nodes in stepsPane, and the shared ToggleGroup's selection decides what the
 * property sheet, visualization pane and step file viewer show. A background Service runs the
 * workflow by draining the last step's stream, and counts each unit on the UI thread. FXMLLoader
 * calls the constructor, then injects the @FXML fields and calls initialize(); setup() must come
 * later, once the root sits in a scene.
 */
package de.brideza.hierarchicworkflow.gui;

import static de.brideza.hierarchicworkflow.WorkflowUtils.deleteDirectory;
import static de.brideza.hierarchicworkflow.WorkflowUtils.formatDuration;
import static de.brideza.hierarchicworkflow.gui.WorkflowApplication.i18n;
import static javafx.beans.binding.Bindings.createBooleanBinding;
import static javafx.beans.binding.Bindings.createStringBinding;

import de.brideza.hierarchicworkflow.Project;
import de.brideza.hierarchicworkflow.TopLevelWorkflow;
import de.brideza.hierarchicworkflow.WorkflowBuilder;
import de.brideza.hierarchicworkflow.WorkflowProvider;
import de.brideza.hierarchicworkflow.WorkflowStep;
import de.brideza.hierarchicworkflow.WorkflowUtils;
import de.brideza.hierarchicworkflow.dependencies.AppendableStep;
import de.brideza.hierarchicworkflow.dependencies.StepDependencies;
import de.jensd.fx.glyphs.fontawesome.FontAwesomeIcon;
import de.jensd.fx.glyphs.fontawesome.FontAwesomeIconView;

import java.beans.PropertyDescriptor;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.Comparator;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.ServiceLoader;
import java.util.stream.StreamSupport;

import javafx.application.Platform;
import javafx.beans.binding.Bindings;
import javafx.beans.binding.BooleanBinding;
import javafx.beans.binding.ObjectBinding;
import javafx.beans.property.IntegerProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.collections.ObservableList;
import javafx.concurrent.Service;
import javafx.concurrent.Task;
import javafx.concurrent.Worker.State;
import javafx.fxml.FXML;
import javafx.geometry.HPos;
import javafx.geometry.VPos;
import javafx.scene.Cursor;
import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.control.Alert;
import javafx.scene.control.Alert.AlertType;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.CheckMenuItem;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Menu;
import javafx.scene.control.MenuButton;
import javafx.scene.control.MenuItem;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.ScrollPane.ScrollBarPolicy;
import javafx.scene.control.SeparatorMenuItem;
import javafx.scene.control.SplitPane;
import javafx.scene.control.Tab;
import javafx.scene.control.TextInputDialog;
import javafx.scene.control.Toggle;
import javafx.scene.control.ToggleButton;
import javafx.scene.control.ToggleGroup;
import javafx.scene.control.Tooltip;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyCodeCombination;
import javafx.scene.input.TransferMode;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.Priority;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.stage.DirectoryChooser;

import org.controlsfx.control.PropertySheet;
import org.controlsfx.control.PropertySheet.Item;
import org.controlsfx.property.BeanProperty;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Also serves as the registry of step controls, so WorkflowStepControl instances call back into it
 * for their own control, the toggle group and the application.
 */
public class WorkflowApplicationController {
    /**
     * Named by the package name, so every class that asks for a logger with that name writes to
     * this same logger.
     */
    private static final Logger logger = LoggerFactory.getLogger(WorkflowApplicationController.class.getPackage().getName());

    private final WorkflowApplication workflowApp;

    // The properties and fields relevant for the state of the controller.
    private final ObjectProperty<Project> repository = new SimpleObjectProperty<>(null);
    /**
     * Set only by projectChanged, and never reset to null there; while it is null the new-workflow
     * menu stays disabled, so createWorkflow can rely on a project being present.
     */
    private final ObjectProperty<Project> selectedProject = new SimpleObjectProperty<>(null);
    // The current top-level workflow in the GUI.
    private ObjectBinding<TopLevelWorkflow<?,?>> topLevelWorkflow;

    /**
     * Maps workflow steps (in the backend) to their visual representations in the GUI. Steps are
     * compared by identity.
     */
    private final Map<WorkflowStep<?, ?, ?>, WorkflowStepControl> stepControls = new IdentityHashMap<>();
    // The ToggleGroup used for managing the toggles responsible for GUI step selection.
    private final ToggleGroup stepToggles = new ToggleGroup();
    // Toggle responsible for the currently selected WorkflowStep.
    private Toggle selectedStepToggle = null;
    /**
     * Built in code, not in FXML, and moved by selectStep into the grid of whichever top-level
     * step control is selected.
     */
    private final Button deleteWorkflowButton;
    private final Button helpButton;
    /**
     * Path.endsWith(String) compares whole name elements, so only files named exactly params.xml
     * are hidden; a file like myparams.xml still shows.
     */
    private final FileViewer fileViewerCurrentStep = new FileViewer(p -> !Files.isDirectory(p) && !p.endsWith("params.xml"),
            // Dragging moves or copies files by default...but we don't want this here.
            TransferMode.NONE, TransferMode.COPY);
    /**
     * Lists regular files of the selected project; unlike the step viewer it permits copy or move
     * in both transfer directions.
     */
    private final FileViewer fileViewerProject = new FileViewer(p -> !Files.isDirectory(p), TransferMode.COPY_OR_MOVE, TransferMode.COPY_OR_MOVE);
    /**
     * Same set-up as the project viewer, but pointed at the repository root by switchToRepository.
     */
    private final FileViewer fileViewerRepositoryRoot = new FileViewer(p -> !Files.isDirectory(p), TransferMode.COPY_OR_MOVE, TransferMode.COPY_OR_MOVE);
    /**
     * Captured from the FXML before any project is loaded and used as the upper bound for the
     * visible rows, e.g. a limit of 10 with 3 projects shows 3 rows, with 25 projects it shows 10.
     */
    private int projectsListMaxRowCount;
    private PropertySheet propertySheet;
    /**
     * The instance of the workflow runner that runs the workflow. Set by
     * {@link #defineRunnerServices()}.
     */
    private Service<Void> workflowRunner;
    // Helpers for managing the Divider movements.
    private DividerSlider mainPaneSlider;
    /**
     * Its first panel is the parameters panel and its second the files panel, as the divider
     * listeners in guiTweaks map them to paramsPanelToggle and filesPanelToggle.
     */
    private DividerSlider sideBarSlider;

    // A List of all controls (GUI elements) from the FXML file.
    @FXML
    private Pane topLevelPane;

    @FXML
    private HBox stepsPane;
    @FXML
    private ScrollPane stepsPaneScroller;
    @FXML
    private ComboBox<Project> projectsList;
    @FXML
    private Button addProjectButton;
    @FXML
    private MenuButton newWorkflowList;
    @FXML
    private MenuButton addStepList;
    @FXML
    private ToggleButton runButton;
    @FXML
    private Button saveButton;
    @FXML
    private Button stopButton;
    @FXML
    private MenuButton settingsButton;
    @FXML
    private CheckMenuItem showScrollbarsCMI;
    @FXML
    private CheckMenuItem showMapsCMI;
    @FXML
    private CheckMenuItem showAddStepsCMI;
    @FXML
    private BorderPane centralBorderPane;
    @FXML
    private StackPane visualizationPane;
    @FXML
    private SplitPane mainSplitPane;
    @FXML
    private SplitPane sideBarSplitPane;
    @FXML
    private ToggleButton filesPanelToggle;
    @FXML
    private ToggleButton paramsPanelToggle;
    @FXML
    private VBox parametersPane;
    @FXML
    private Tab workflowStepTab;
    @FXML
    private Tab projectTab;
    @FXML
    private Tab repositoryRootTab;

    /**
     * Runs before FXML injection, so only the two non-FXML buttons can be built here; their sizes,
     * tooltips and actions are set later in defineListenersAndBindings.
     */
    public WorkflowApplicationController() {
        workflowApp = WorkflowApplication.getInstance();

        deleteWorkflowButton = new Button();
        deleteWorkflowButton.setGraphic(new FontAwesomeIconView(FontAwesomeIcon.BAN));

        helpButton = new Button();
        helpButton.setGraphic(new FontAwesomeIconView(FontAwesomeIcon.INFO_CIRCLE));
    }

    /**
     * The order matters: the runner service must exist before the bindings use its running
     * property. The property sheet must exist before any step can be selected, and
     * switchToRepository comes last because opening a project displays a workflow and selects its
     * top-level step.
     */
    public void initialize() {
        populateNewWorkflowsMenu();
        defineRunnerServices();
        defineListenersAndBindings();
        configurePropertySheet();
        configureFileViewer();
        guiTweaks();
        readUserPreferences();
        switchToRepository();
    }

    /**
     * Four cases: params on while files shown restores the stored side-bar split; params on alone
     * gives the parameters the whole side bar and reopens the main divider. Params off while files
     * shown hands the side bar to the files; with both off the main divider moves to its minimum.
     */
    @FXML
    void paramsPanelToggleSwitched()
    {
        if (paramsPanelToggle.isSelected())
            if(filesPanelToggle.isSelected())
            {
                sideBarSlider.slideToStoredPos();
            } else
            {
                sideBarSlider.slideToMax();
                mainPaneSlider.slideToStoredPos();
            }
        else{
            if (filesPanelToggle.isSelected())
            {
                sideBarSlider.slideToMin();
            } else
            {
                mainPaneSlider.slideToMin();
            }
        }
    }

    /**
     * Mirror image of paramsPanelToggleSwitched: files on alone slides the side-bar divider to its
     * minimum, so the second panel takes the side bar, and restores the main divider.
     */
    @FXML
    void fileViewToggleSwitched()
    {
        if (filesPanelToggle.isSelected())
            if(paramsPanelToggle.isSelected())
            {
                sideBarSlider.slideToStoredPos();
            } else
            {
                sideBarSlider.slideToMin();
                mainPaneSlider.slideToStoredPos();
            }
        else{
            if (paramsPanelToggle.isSelected())
            {
                sideBarSlider.slideToMax();
            } else
            {
                mainPaneSlider.slideToMin();
            }
        }
    }


    /**
     * Creates the listing of all MenuItems in the Workflows Menu.
     */
    private void populateNewWorkflowsMenu() {
        // Each provider is sorted by its workflowName and placed either in the main menu or in the
        // "Experimental" submenu. The separator and the submenu are always appended last, even
        // when no provider is experimental.
        Menu experimentalWorkflowsMenu = new Menu("Experimental");
        ObservableList<MenuItem> experimentalWorkflowItems = experimentalWorkflowsMenu.getItems();
        ObservableList<MenuItem> workflowItems = newWorkflowList.getItems();
        StreamSupport.stream(ServiceLoader.load(WorkflowProvider.class).spliterator(), false)
                .sorted(Comparator.comparing(WorkflowProvider::workflowName))
                .forEach(wfProvider -> {
                    MenuItem menuItem = new MenuItem(wfProvider.workflowName());
                    // Captures the provider, so each item creates a workflow of that provider in
                    // the project selected when it is clicked.
                    menuItem.setOnAction(event -> createWorkflow(wfProvider));
                    (wfProvider.isExperimental() ? experimentalWorkflowItems : workflowItems).add(menuItem);
                });
        workflowItems.add(new SeparatorMenuItem());
        workflowItems.add(experimentalWorkflowsMenu);
    }

    /**
     * Creates the listing of all MenuItems possible for a workflow which is currently selected.
     */
    private <Y> void populateWorkflowstepsMenu(TopLevelWorkflow<?,Y> workflow) {
        // Cleared first so showing another workflow does not pile up items from the previous one;
        // an empty list makes noAvailableStep true and disables the menu.
        ObservableList<MenuItem> workflowstepsItems = addStepList.getItems();
        workflowstepsItems.clear();
        // The candidates depend on the workflow's output type Y, so the menu is rebuilt each time
        // a workflow is displayed.
        for(AppendableStep<Y,?> appendableStep : StepDependencies.getAppendableSteps(workflow))
        {
            MenuItem menuItem = new MenuItem(appendableStep.getName());
            menuItem.setOnAction(event -> appendStep(workflow, appendableStep));
            workflowstepsItems.add(menuItem);
        }
    }

    /**
     * Append a given AppendableStep {@code appendableStep} to a given TopLevelWorkflow {@code workflow}.
     * The WorkflowStepControls are cleared and the workflow is displayed anew afterwards.
     */
    private <Y> void appendStep(TopLevelWorkflow<?,Y> workflow, AppendableStep<Y,?> appendableStep)
    {
        // After appending, the whole row is cleared and rebuilt, and displayTopLevelWorkflow also
        // refreshes the step menu, so steps that now become appendable show up.
        logger.info("Trying to append {} to {}", appendableStep.getName(), workflow);
        try {
            WorkflowStep<?, ?, ?> nextStep = WorkflowBuilder.append(workflow, appendableStep);
            nextStep.createDirectoriesAndSaveWorkflow();
            clearStepControls();
            displayTopLevelWorkflow(workflow);
            logger.info("{} has been added to {}", nextStep, workflow);
        } catch (IOException ex) {
            logger.error("Could not append {} to {}", appendableStep.getName(), workflow, ex);
        }
    }

    /**
     * Create the service instance of type {@link Service} that runs the AbstractWorkflow as a
     * background task, moving the actual time consuming work off the GUI (JavaFX application)
     * thread.
     * <p>
     * This method is to be invoked during the initialization in {@link #initialize()}.
     */
    private void defineRunnerServices() {
        // A Service builds a fresh Task on every start, which lets the same runner be reset and
        // started again by runWorkflow.
        workflowRunner = new Service<>() {
            @Override
            protected Task<Void> createTask() {
                return new Task<>() {
                    @Override
                    protected Void call() throws Exception {
                        // The counter is reset on the UI thread before any unit is counted, so the
                        // per-unit increments below start from zero.
                        WorkflowUtils.runInUIThreadIfExistingOrElsewhere(() -> topLevelWorkflow.getValue().unitsProcessedProperty().set(0));

                        long startTime = System.nanoTime();
                        // count() is the terminal operation that pulls every unit through the
                        // whole step chain; the map only adds the side effect of bumping the
                        // counter once per unit and passes each element on unchanged.
                        topLevelWorkflow.getValue()
                                .getLastSubWorkflowStep()
                                .streamInitialized()
                                .map(x -> {
                                    // Each increment is posted separately to the UI thread,
                                    // because the property is bound into the GUI and must not be
                                    // changed from the worker thread.
                                    WorkflowUtils.runInUIThreadIfExistingOrElsewhere(() -> {
                                        IntegerProperty unitsProcessedProperty = topLevelWorkflow.getValue().unitsProcessedProperty();
                                        unitsProcessedProperty.set(unitsProcessedProperty.get() + 1);
                                    });
                                    return x;
                                })
                                .count();
                        // The guard skips formatting the duration when info logging is off.
                        if (logger.isInfoEnabled())
                            logger.info("Computation time was {}", formatDuration(Duration.ofNanos(System.nanoTime() - startTime)));

                        return null;
                    }
                };
            }
        };
        // Service handlers run on the JavaFX thread, so workflowStopped may touch the cursor and
        // run button directly.
        workflowRunner.setOnSucceeded(event -> workflowStopped());
        // On failure the exception is logged and shown in a dialog, and the run button is
        // deselected so the user can start again.
        workflowRunner.setOnFailed(event -> {
            Throwable ex = workflowRunner.exceptionProperty().get();
            logger.error("WorkflowRunner failed: ", ex);
            Platform.runLater(() -> workflowApp.showErrorDialog("UnexpectedThrowable-HEADER",
                    "Something unexpected happened during the simulation.\nPlease contact WeldaNor dev team with the text below.",
                    ex));
            runButton.setSelected(false);
        });
    }

    /**
     * Bind the UI controls to properties, and set any additional properties defined in the FXML to
     * values that are computed.
     * <p>
     * This method is to be invoked during the initialization in {@link #initialize()}.
     */
    private void defineListenersAndBindings() {
        // Deselection reaches selectStep too, with a null toggle, which tears down the side
        // panels.
        stepToggles.selectedToggleProperty().addListener(observable -> selectStep(stepToggles.getSelectedToggle()));

        // The title is recomputed whenever the repository property changes, showing its location
        // or a placeholder when none is open.
        workflowApp.getMainWindow().titleProperty().bind(createStringBinding(() -> i18n("Application-Main-TITLE",
                workflowApp.applicationTitle(), workflowApp.applicationVersion(),
                (repository.get() == null) ? i18n("Application-NoRepository-TITLE")
                        : repository.get().getLocation().toString()), repository));
        projectsList.disableProperty().bind(repository.isNull());
        // Read before switchToRepository shrinks the visible row count to the number of projects.
        projectsListMaxRowCount = projectsList.getVisibleRowCount();

        addProjectButton.disableProperty().bind(repository.isNull());

        stepsPane.getStyleClass().add("workflow-level-0");

        // Fixed size so the small icon buttons keep their shape inside the step control's grid.
        deleteWorkflowButton.setPrefSize(28, 20);
        deleteWorkflowButton.setMinSize(28, 20);
        deleteWorkflowButton.setTooltip(new Tooltip(i18n("DeleteWorkflow-TOOLTIP")));
        deleteWorkflowButton.setOnAction(event -> deleteWorkflow());
        helpButton.setPrefSize(28, 20);
        helpButton.setMinSize(28, 20);
        helpButton.setTooltip(new Tooltip(i18n("Help-TOOLTIP")));
        helpButton.setOnAction(event -> helpForWorkflow());

        newWorkflowList.disableProperty().bind(selectedProject.isNull());

        settingsButton.setGraphic(new FontAwesomeIconView(FontAwesomeIcon.WRENCH));

        // The binding is recomputed each time there is a change
        // in the stepsPane's children...
        topLevelWorkflow = Bindings.createObjectBinding(() -> {
            // The first child of stepsPane is always the top-level control; an empty row yields
            // null.
            ObservableList<Node> ctrls = stepsPane.getChildren();
            if (ctrls.isEmpty()) {
                return null;
            }
            // Evaluating the binding also selects the top-level control's toggle as a side effect,
            // which drives selectStep for that step.
            WorkflowStepControl wsCtrl = (WorkflowStepControl) ctrls.get(0);
            wsCtrl.setSelected(true);
            return (TopLevelWorkflow<?,?>) wsCtrl.getStep();
        }, stepsPane.getChildren());

        // True when no workflow is displayed or the workflow has no provider; save, run and the
        // step menu all depend on it.
        BooleanBinding notExecutableWorkflow = createBooleanBinding(
                () -> (topLevelWorkflow.getValue() == null) || (topLevelWorkflow.getValue().getWorkflowProvider() == null),
                topLevelWorkflow);
        BooleanBinding noAvailableStep = createBooleanBinding(
                () -> addStepList.getItems().isEmpty(),
                addStepList.getItems());

        saveButton.disableProperty().bind(notExecutableWorkflow);
        // Also disabled while the runner is busy, so a second run cannot start during the first.
        runButton.disableProperty().bind(notExecutableWorkflow.or(workflowRunner.runningProperty()));
        // Visible follows the settings checkbox and managed follows visible, so a hidden menu
        // takes no layout space.
        addStepList.disableProperty().bind(notExecutableWorkflow.or(noAvailableStep));
        addStepList.visibleProperty().bind(showAddStepsCMI.selectedProperty());
        addStepList.managedProperty().bind(addStepList.visibleProperty());

        // Enabled only while a run is in progress and no stop has been requested yet.
        stopButton
                .disableProperty()
                .bind(notExecutableWorkflow
                        .or(workflowRunner.runningProperty().not())
                        .or(WorkflowStep.allowedToRunProperty().not()));
    }

    /**
     * Replaces whatever the FXML put into parametersPane with a single property sheet, which
     * selectStep later refills per step.
     */
    private void configurePropertySheet() {
        propertySheet = new PropertySheet();
        // Custom property editor factory
        propertySheet.setPropertyEditorFactory(new CustomPropertyEditorFactory());
        propertySheet.setStyle("-fx-border-color: gray; -fx-border-width: 1px;");
        propertySheet.setPrefWidth(350);
        propertySheet.setModeSwitcherVisible(false);
        propertySheet.setSearchBoxVisible(false);
        parametersPane.setPrefWidth(350);
        parametersPane.getChildren().clear();
        parametersPane.getChildren().add(propertySheet);
        VBox.setVgrow(propertySheet, Priority.SOMETIMES);
    }

    /**
     * Each tab shows one of the three file viewers; the step and project viewers stay empty until
     * a step or project is chosen.
     */
    private void configureFileViewer() {
        projectTab.setContent(fileViewerProject);
        workflowStepTab.setContent(fileViewerCurrentStep);
        repositoryRootTab.setContent(fileViewerRepositoryRoot);
    }

    /**
     * Both sliders wrap the first divider of their split pane. A main position of 1.0 gives the
     * whole width to the first panel (the side bar), and 0.6 leaves room for the maps.
     */
    private void guiTweaks() {
        // Setup divider controls
        mainPaneSlider = new DividerSlider(mainSplitPane.getDividers().get(0));
        sideBarSlider = new DividerSlider(sideBarSplitPane.getDividers().get(0));
        // Slider for collapsable side-bars
        mainSplitPane.setDividerPosition(0, workflowApp.prefShowMaps() ? 0.6 : 1.0);
        // Keeps the two panel toggles in step with dragging: when the side bar is hidden by the
        // main divider, both toggles turn off whatever the inner divider shows.
        mainSplitPane.getDividers().get(0).positionProperty().addListener(prop -> {
            boolean sideBarVisible = mainPaneSlider.firstPanelVisible();
            paramsPanelToggle.setSelected(sideBarVisible && sideBarSlider.firstPanelVisible());
            filesPanelToggle.setSelected(sideBarVisible && sideBarSlider.secondPanelVisible());
        });
        // Only the inner divider is checked here, unlike the main-divider listener above.
        sideBarSplitPane.getDividers().get(0).positionProperty().addListener(prop -> {
            paramsPanelToggle.setSelected(sideBarSlider.firstPanelVisible());
            filesPanelToggle.setSelected(sideBarSlider.secondPanelVisible());
        });
    }

    /**
     * Each setter also writes the value back to the preferences and syncs its check menu item.
     */
    private void readUserPreferences() {
        setScrollbarsVisibility(workflowApp.prefShowScrollbars());
        setMapsVisibility(workflowApp.prefShowMaps());
        setAddStepsVisibility(workflowApp.prefShowAddSteps());
    }

    /**
     * Errors and the directory chooser are deferred with runLater so they open after
     * initialization has finished.
     */
    private void switchToRepository() {
        Optional<Path> recentRepo = workflowApp.prefRecentRepository();
        if (recentRepo.isPresent()) {
            try {
                // The remembered path is normalized before opening, so the stored preference
                // written by switchToRepository uses that normalized location.
                Project repo = Project.openRepository(recentRepo.get().normalize());
                switchToRepository(repo);
            } catch (Exception ex) {
                Platform.runLater(() -> workflowApp.showErrorDialog("OpenRepository-CMD",
                        i18n("OpenRepository-ERROR", recentRepo.get()), ex));
            }
        } else {
            Platform.runLater(this::selectRepository);
        }
    }

    /**
     * Package-private accessors used by WorkflowStepControl.
     */
    WorkflowApplication getWorkflowApplication() {
        return workflowApp;
    }

    /**
     * Lets projectChanged tell whether a workflow still has a cached control, and so whether
     * display can run without blocking the GUI.
     */
    boolean existsStepControlFor(WorkflowStep<?, ?, ?> step) {
        return stepControls.containsKey(step);
    }

    WorkflowStepControl stepControlFor(WorkflowStep<?, ?, ?> step) {
        // Creates at most one control per step object, keyed by identity, and returns the cached
        // one on later calls.
        return stepControls.computeIfAbsent(step, s -> new WorkflowStepControl(this, s));
    }

    /**
     * After release the next stepControlFor call builds a fresh control for that step.
     */
    void releaseStepControlFor(WorkflowStep<?, ?, ?> step) {
        stepControls.remove(step);
    }

    ToggleGroup getStepToggles() {
        return stepToggles;
    }

    /**
     * The toggle's user data holds its step control; callers must check selectedStepToggle for
     * null first.
     */
    private WorkflowStepControl selectedStepController() {
        assert selectedStepToggle != null;
        return (WorkflowStepControl) selectedStepToggle.getUserData();
    }

    /**
     * A still-set allowedToRun flag means the run ended on its own; otherwise stopWorkflow
     * requested it, so the wait cursor it set is reset here.
     */
    private void workflowStopped() {
        if (WorkflowStep.isAllowedToRun()) {
            logger.info("Workflow stopped regularly!");
        } else {
            stopButton.getScene().setCursor(Cursor.DEFAULT);
            logger.warn("Workflow was stopped manually!");
        }
        runButton.setSelected(false);
    }

    /**
     * Replaces the project list and file viewer contents and stores the location as the recent
     * repository.
     */
    private void switchToRepository(Project repositoryRoot) {
        assert repositoryRoot != null;
        repository.set(repositoryRoot);
        projectsList.getItems().clear();
        repository.get().getProjects().forEach(proj -> projectsList.getItems().add(proj));
        // Shrinks the list to its item count, but never above the FXML limit, e.g. limit 10 with 3
        // projects gives 3 rows.
        projectsList.setVisibleRowCount(Math.min(projectsListMaxRowCount, projectsList.getItems().size()));
        fileViewerRepositoryRoot.setDirectory(repositoryRoot.getLocation());
        workflowApp.prefSetRecentRepository(repositoryRoot.getLocation());
        Optional<String> recentProjectName = workflowApp.prefRecentProject();
        // A remembered project is selected again only if one of that name exists in this
        // repository; projectChanged then runs on a later pulse to display it.
        if (recentProjectName.isPresent()) {
            Optional<Project> recentProject = repositoryRoot.projectNamed(recentProjectName.get());
            if (recentProject.isPresent()) {
                projectsList.getSelectionModel().select(recentProject.get());
                Platform.runLater(this::projectChanged);
            }
        }
    }

    // == Methods called by the GUI elements == //

    @FXML
    private void selectRepository() {
        // Cancelling the chooser returns null and leaves the current repository open.
        DirectoryChooser fileChooser = new DirectoryChooser();
        fileChooser.setTitle(workflowApp.appHeader("OpenRepository-CMD"));
        fileChooser.setInitialDirectory(new File("."));
        File repoLocation = fileChooser.showDialog(workflowApp.getMainWindow());
        if (repoLocation != null) {
            Path repoPath = repoLocation.toPath();
            try {
                Project repo = Project.openRepository(repoPath);
                switchToRepository(repo);
            } catch (Exception ex) {
                workflowApp.showErrorDialog("OpenRepository-CMD", i18n("OpenRepository-ERROR", repoPath), ex);
            }
        }
    }

    @FXML
    private void addNewProject() {
        // Reachable only through the add button, which is disabled while no repository is open, so
        // repository.get() is non-null here.
        TextInputDialog dlg = new TextInputDialog();
        workflowApp.setupDialog(dlg, "NewProject-CMD");
        dlg.setHeaderText(null);
        dlg.setContentText(i18n("NewProject-DIALOG"));
        // Whitespace is trimmed, and a cancelled or blank entry yields an empty Optional, so
        // nothing is created.
        Optional<String> projectName = dlg.showAndWait().map(String::trim).filter(x -> !x.isEmpty());
        projectName.ifPresent(pn -> {
            try {
                Project newProject = repository.get().createSubproject(pn);
                projectsList.getItems().add(newProject);
                projectsList.setVisibleRowCount(Math.min(projectsListMaxRowCount, projectsList.getItems().size()));
            } catch (Exception ex) {
                // A failure shows only an information dialog naming the project; the exception is
                // neither logged nor shown.
                workflowApp.showInformationDialog("NewProject-CMD", i18n("NewProjectCannotCreate-DIALOG", projectName.get()));
            }
        });
    }

    @FXML
    private void about() {
        workflowApp.showAboutDialog();
    }

    @FXML
    private void documentation() {
        workflowApp.showInformationDialog("Documentation-CMD", "Here should be a link to WeldaNor documentation & PDF.");
    }

    @FXML
    private void toggleScrollbarsVisibility() {
        setScrollbarsVisibility(showScrollbarsCMI.isSelected());
    }

    @FXML
    private void toggleAddStepsVisibility() {
        // The warning appears only when the feature is switched on, not when it is switched off.
        if(showAddStepsCMI.isSelected())
        {
            workflowApp.showWarningDialog("ShowAddSteps-CMD","This is an experimental feature.\n" +
                    "Please be careful : You might build inconsistent Workflows.\n" +
                    "Have fun, but you are on your own!");
        }
        setAddStepsVisibility(showAddStepsCMI.isSelected());
    }

    @FXML
    private void toggleMapsVisibility() {
        // The setting changes only the stored preference, which is read when a workflow is created
        // or run or when the GUI starts, so the current layout stays as it is.
        workflowApp.showInformationDialog("ShowMaps-CMD", "Maps and graphics "
                + (showMapsCMI.isSelected() ? "will" : "will not") + " be displayed.\nWeldaNor should be "
                + "restarted or a new workflow should be created in order for this change to take effect.");
        setMapsVisibility(showMapsCMI.isSelected());
    }

    /**
     * This and the following two setters keep the check menu item and the stored preference equal,
     * so they serve both for user toggles and for loading preferences at start-up.
     */
    private void setAddStepsVisibility(boolean showAddSteps) {
        showAddStepsCMI.setSelected(showAddSteps);
        workflowApp.prefSetShowAddSteps(showAddSteps);
    }

    private void setMapsVisibility(boolean showMaps) {
        showMapsCMI.setSelected(showMaps);
        workflowApp.prefSetShowMaps(showMaps);
    }

    private void setScrollbarsVisibility(boolean showScrollbars) {
        showScrollbarsCMI.setSelected(showScrollbars);
        // Only the horizontal bar is affected, since the workflow row grows sideways.
        stepsPaneScroller.setHbarPolicy(showScrollbars ? ScrollBarPolicy.ALWAYS : ScrollBarPolicy.NEVER);
        workflowApp.prefSetShowScrollbars(showScrollbars);
    }

    @FXML
    private void resetUserSettings() {
        // Settings are reset only when OK is pressed; Cancel or closing the dialog does nothing.
        Alert alert = new Alert(AlertType.WARNING, i18n("ResetUserSettings-DIALOG"),
                ButtonType.OK, ButtonType.CANCEL);
        workflowApp.setupDialog(alert, "ResetUserSettings-CMD");
        alert.setWidth(500);
        alert.setHeaderText(null);
        alert.showAndWait().filter(response -> response == ButtonType.OK)
                .ifPresent(response -> workflowApp.resetUserSettings());
    }

    @FXML
    private void runWorkflow() {
        // A Service can only be started from READY, so a run that has succeeded, failed or been
        // cancelled is reset first.
        if (workflowRunner.getState() != State.READY) {
            workflowRunner.reset();
        }
        // The selected parameters are saved before the run starts; the run button is disabled
        // without a workflow, so the exception in saveWorkflow is not hit from here.
        saveWorkflow();
        if (workflowApp.prefShowMaps()) {
            // With maps shown, the main divider moves from its default 0.6 to 0.4, giving the
            // second panel more width during the run.
            mainSplitPane.setDividerPosition(0, 0.4);
        }
        logger.info("Starting Workflow");
        workflowRunner.start();
    }

    @FXML
    private void saveWorkflow() {
        logger.info("Saving Workflow");
        if (topLevelWorkflow.getValue() == null) {
            throw new IllegalStateException("No workflow present!");
        }
        try {
            topLevelWorkflow.getValue().saveSelectedWorkflowParameters();
        } catch (IOException ex) {
            workflowApp.showErrorDialog("UnexpectedThrowable-HEADER", ex);
        }
    }

    @FXML
    private void stopWorkflow() {
        // Only sets a stop request for all steps; the background task ends by itself, and
        // workflowStopped later restores the cursor.
        WorkflowStep.stopASAP();
        stopButton.getScene().setCursor(Cursor.WAIT);
    }

    private Optional<WorkflowStepControl> topLevelWorkflowStepControl() {
        ObservableList<Node> nodes = stepsPane.getChildren();
        // Empty when no workflow is displayed; otherwise the first node is the top-level control,
        // as in the topLevelWorkflow binding.
        return nodes.isEmpty() ? Optional.empty() : Optional.of((WorkflowStepControl) nodes.get(0));
    }

    private void createWorkflow(WorkflowProvider<?> workflowProvider) {
        // The new workflow is added to the project before its directories are saved, so an
        // IOException leaves it in the project while only an error dialog is shown.
        workflowApp.runWhileBlockingGui(() -> {
            TopLevelWorkflow<?,?> workflow = workflowProvider.createWorkflow(getPossibleWorkflowName(selectedProject.get(), workflowProvider));
            selectedProject.get().addWorkflow(workflow);
            try {
                workflow.createDirectoriesAndSaveWorkflow();
                // The old row is removed before the new workflow is shown, keeping the top-level
                // control as the first child.
                topLevelWorkflowStepControl().ifPresent(WorkflowStepControl::removeStepControlsStartingWithMe);
                displayTopLevelWorkflow(workflow);
                mainSplitPane.setDividerPosition(0, workflowApp.prefShowMaps() ? 0.6 : 1.0);
            } catch (IOException ex) {
                workflowApp.showErrorDialog("NewWorkflow-CMD", ex);
            }
        });
    }

    /**
     * Joins the project's string form and the provider's short name, e.g. a project shown as Alpha
     * and a short name of ABC gives Alpha_ABC.
     */
    private String getPossibleWorkflowName(Project project, WorkflowProvider<?> workflowProvider) {
        return String.format("%s_%s", project, workflowProvider.shortName());
    }

    /**
     * With no step selected it only logs; otherwise it shows help for the selected step, top-level
     * or not.
     */
    private void helpForWorkflow() {
        if (selectedStepToggle == null) {
            logger.warn("Nothing to show.");
        } else {
            WorkflowStepControl selectedStepController = selectedStepController();
            WorkflowStep<?, ?, ?> selectedStep = selectedStepController.getStep();
            workflowApp.showHelpFor(selectedStep);
        }
    }

    /**
     * Only a selected top-level workflow can be deleted; sub-steps are refused with a warning.
     */
    private void deleteWorkflow() {
        if (selectedStepToggle == null) {
            logger.warn("Nothing to delete.");
            return;
        }
        WorkflowStepControl toBeDeletedStepController = selectedStepController();
        if (!toBeDeletedStepController.isTopLevelWorkflow()) {
            logger.warn("Cannot delete a workflowstep.");
            return;
        }
        TopLevelWorkflow<?,?> toBeDeletedStep = (TopLevelWorkflow<?,?>) toBeDeletedStepController.getStep();
        // Picks the first other workflow of the same project, compared by identity, to show after
        // the deletion.
        Optional<TopLevelWorkflow<?,?>> alternativeStep = toBeDeletedStep.allWorkflowsInProject().filter(step -> toBeDeletedStep != step).findFirst();
        Alert alert = new Alert(AlertType.CONFIRMATION);
        workflowApp.setupDialog(alert, "DeleteWorkflow-CMD");
        alert.setHeaderText(i18n("DeleteWorkflow-HEADER"));
        alert.setContentText(i18n("DeleteWorkflow-DIALOG", toBeDeletedStep.getName()));
        alert.getDialogPane().setPrefHeight(200);
        // On OK the display first moves to the alternative workflow, or the row is cleared when
        // there is none, before the workflow is detached.
        alert.showAndWait().filter(r -> r == ButtonType.OK).ifPresent(response -> {
            if (alternativeStep.isPresent()) {
                toBeDeletedStepController.selectWorkflow(alternativeStep.get());
            } else {
                assert toBeDeletedStep instanceof TopLevelWorkflow;
                toBeDeletedStepController.removeStepControlsStartingWithMe();
            }
            try {
                // The location is read before removeFromParent, so the directory can still be
                // deleted afterwards.
                Path loc = toBeDeletedStep.getLocation();
                toBeDeletedStep.removeFromParent();
                deleteDirectory(loc);
            } catch (IOException ex) {
                logger.warn("Deletion of Workflow failed!", ex);
                workflowApp.showErrorDialog("DeleteWorkflow-CMD", ex);
            }
        });
    }

    @FXML
    private void projectChanged() {
        // Only when a project was already selected are the old row and project viewer cleared; on
        // the first selection stepsPane is still empty.
        if ((selectedProject.get() != null))
        {
            clearStepControls();
            fileViewerProject.setToNoDirectory();
        }
        Project newlySelectedProject = projectsList.getSelectionModel().getSelectedItem();
        // A null selection keeps the previous selectedProject, so the new-workflow menu stays
        // enabled.
        if (newlySelectedProject != null) {
            selectedProject.set(newlySelectedProject);
            List<TopLevelWorkflow<?,?>> workflows = newlySelectedProject.getWorkflows();
            // Only the first workflow of the project is displayed; the others are reached through
            // the step control's workflow selector.
            if (!workflows.isEmpty()) {
                TopLevelWorkflow<?,?> tlw = workflows.get(0);
                // A cached control is displayed directly; otherwise building it runs while the GUI
                // is blocked.
                if (existsStepControlFor(tlw)) {
                    displayTopLevelWorkflow(tlw);
                } else {
                    workflowApp.runWhileBlockingGui(() -> displayTopLevelWorkflow(tlw));
                }
            }
            fileViewerProject.setDirectory(newlySelectedProject.getLocation());
            workflowApp.prefSetRecentProject(newlySelectedProject.toString());
        }
    }

    /**
     * Removing from the first control removes the whole chain of step controls after it.
     */
    private void clearStepControls() {
        ObservableList<Node> controls = stepsPane.getChildren();
        if (!controls.isEmpty()) {
            ((WorkflowStepControl) controls.get(0)).removeStepControlsStartingWithMe();
        }
    }

    /**
     * Callers clear the row first, because the topLevelWorkflow binding reads only the first child
     * of stepsPane.
     */
    void displayTopLevelWorkflow(TopLevelWorkflow<?,?> workflow) {
        WorkflowStepControl topLevelWSC = stepControlFor(workflow);
        // Adding the node changes stepsPane's children, which invalidates topLevelWorkflow;
        // evaluating it then selects this control.
        stepsPane.getChildren().add(topLevelWSC);
        topLevelWSC.appendSubSteps(workflow.selectedSteps());
        populateWorkflowstepsMenu(workflow);
    }

    /**
     * The previous selection is torn down first: its buttons leave its grid, and the sheet,
     * visualization, step viewer and parameters pane are emptied.
     */
    private void selectStep(Toggle toggle) {
        if (selectedStepToggle != null) {
            WorkflowStepControl selectedStepController = selectedStepController();
            ObservableList<Node> controls = selectedStepController.getStepControlPane().getChildren();
            controls.remove(deleteWorkflowButton);
            controls.remove(helpButton);
            propertySheet.getItems().clear();
            visualizationPane.getChildren().clear();
            fileViewerCurrentStep.setToNoDirectory();
            parametersPane.getChildren().clear();
        }

        if (toggle == null) {
            selectedStepToggle = null;
        } else {
            selectedStepToggle = toggle;
            WorkflowStepControl selectedStepController = selectedStepController();
            WorkflowStep<?,?,?> selectedStep = selectedStepController.getStep();

            boolean isTopLevelWorkflow = selectedStepController.isTopLevelWorkflow();
            // The delete button goes only on top-level controls, at column 0, row 0, spanning two
            // rows; every step gets the help button at row 3.
            if (isTopLevelWorkflow) {
                selectedStepController.getStepControlPane().add(deleteWorkflowButton, 0, 0);
                GridPane.setRowSpan(deleteWorkflowButton, 2);
                GridPane.setValignment(deleteWorkflowButton, VPos.BOTTOM);
                GridPane.setHalignment(deleteWorkflowButton, HPos.RIGHT);
            }

            selectedStepController.getStepControlPane().add(helpButton, 0, 3);
            GridPane.setValignment(helpButton, VPos.TOP);
            GridPane.setHalignment(helpButton, HPos.RIGHT);

            fileViewerCurrentStep.setDirectory(selectedStep.getLocation());
            // A top-level workflow opens the project tab, while any other step opens the step's
            // own file tab.
            workflowStepTab.getTabPane().getSelectionModel().select(isTopLevelWorkflow ? projectTab : workflowStepTab);

            // Each item is assumed to be a BeanProperty; its label and description are looked up
            // by the read method's declaring class and property name.
            List<Item> editableProperties = selectedStep.getEditableProperties();
            for (Item prop : editableProperties) {
                PropertyDescriptor descr = ((BeanProperty) prop).getPropertyDescriptor();
                Class<?> declaringClass = descr.getReadMethod().getDeclaringClass();
                String resourceName = descr.getName();
                String displayName = WorkflowUtils.Resource.LABEL.lookup(declaringClass, resourceName);
                descr.setDisplayName(displayName);
                descr.setShortDescription(WorkflowUtils.Resource.completeDescription(declaringClass, resourceName));
            }
            propertySheet.getItems().addAll(editableProperties);

            selectedStepController.getOutputGui()
                    .ifPresent(gui -> visualizationPane.getChildren().add(gui));

            // The sheet is added only for steps that ask for it, and a special parameters GUI, if
            // any, is placed below it and takes the spare height.
            parametersPane.getChildren().clear();
            if (selectedStepController.getStep().shallDisplayPropertySheet()) {
                parametersPane.getChildren().add(propertySheet);
            }
            propertySheet.setPrefHeight(400);

            selectedStepController.getSpecialParametersGui().ifPresent(gui -> {
                parametersPane.getChildren().add(gui);
                VBox.setVgrow(gui, Priority.ALWAYS);
            });

            logger.trace(selectedStep.toString());
        }
    }

    // == Misc stuff required for the GUI == //
    public void setup() {
        // getScene() returns null until the root is attached, so shortcuts cannot be registered in
        // initialize.
        final Scene scene = runButton.getScene();
        addKeyboardShortcuts(scene);
    }

    private void addKeyboardShortcuts(Scene scene) {
        // SHORTCUT_DOWN means Ctrl on most platforms and Cmd on macOS; Button.fire does nothing on
        // a disabled button, so each shortcut respects the same enabled state as its button.
        addCtrlShortcut(scene, KeyCode.N, newWorkflowList::show);
        addCtrlShortcut(scene, KeyCode.S, saveButton::fire);
        addCtrlShortcut(scene, KeyCode.H, helpButton::fire);
        addCtrlShortcut(scene, KeyCode.W, deleteWorkflowButton::fire);
        addCtrlShortcut(scene, KeyCode.R, runButton::fire);
        addCtrlShortcut(scene, KeyCode.P, projectsList::show);
        addCtrlShortcut(scene, KeyCode.Z, stopButton::fire);
        // Ctrl+Tab opens the workflow selector only when a top-level step is selected.
        addCtrlShortcut(scene, KeyCode.TAB, () -> {
            if (selectedStepToggle != null && selectedStepController().isTopLevelWorkflow()) {
                selectedStepController().getSelectWorkflowButton().show();
            }
        });
        addCtrlShortcut(scene, KeyCode.Q, () -> closeApplication("Ctrl+Q has been pressed. Exiting."));
    }

    private void addCtrlShortcut(Scene scene, KeyCode letter, Runnable action) {
        KeyCodeCombination keyCombination = new KeyCodeCombination(letter, KeyCodeCombination.SHORTCUT_DOWN);
        // put replaces any accelerator already bound to the same key combination.
        scene.getAccelerators().put(keyCombination, action);
    }

    /**
     * Logs the reason, ends the JavaFX runtime and then the JVM with exit status 0.
     */
    private void closeApplication(String message) {
        logger.error(message);
        Platform.exit();
        System.exit(0);
    }
}
