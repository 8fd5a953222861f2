package de.brideza.hierarchicworkflow.gui;

import de.pelvera.stuttgart.weldanor2.controls.CustomFXMLControl;
import de.brideza.hierarchicworkflow.TopLevelWorkflow;
import de.brideza.hierarchicworkflow.Workflow;
import de.brideza.hierarchicworkflow.WorkflowStep;

import java.io.IOException;
import java.util.List;
import java.util.Optional;

import javafx.animation.FadeTransition;
import javafx.application.Platform;
import javafx.beans.InvalidationListener;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.geometry.Insets;
import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.control.MenuButton;
import javafx.scene.control.MenuItem;
import javafx.scene.control.ProgressBar;
import javafx.scene.control.TextField;
import javafx.scene.control.ToggleButton;
import javafx.scene.control.Tooltip;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.Region;
import javafx.util.Duration;

/**
 * Controls one step in a workflow. 
 */
public class WorkflowStepControl extends CustomFXMLControl {
	/**
	 * Filled with (level + 1) % 4, so styles cycle: level 0 gives workflow-level-1, level 3 gives
	 * workflow-level-0.
	 */
	private static final String STEP_CSS_CLASS_FORMAT = "workflow-level-%d";
	
	@FXML private ToggleButton selectStepToggle;

	@FXML private ProgressBar progressBar;

	@FXML private Label        stepTypeLabel;
	@FXML private Label        unitsProcessedTitle;
	@FXML private Label        unitsProcessedLabel;

	@FXML private MenuButton   selectWorkflowButton;
	@FXML private TextField    workflowName;
	@FXML private HBox         stepsPane;
	@FXML private GridPane     stepControlPane;

	
	/** Instance of workflow step controlled by this GUI component. */
	private final WorkflowStep<?, ?, ?> myStep;

	
	/** Top level controller. */
	private final WorkflowApplicationController topController;


	/** GUI to display output produced by this workflow step.
	 *  May be empty.
	 */
	private Optional<Region> outputGui;

	/** GUI to set parameters for workflow steps.
	 *  May be empty.
	 */
	private Optional<Pane> specialParametersGui;

	/** Level of this workflow step. */
	private int level;

	
	WorkflowStepControl(WorkflowApplicationController topController, WorkflowStep<?, ?, ?> step) {
		// The @FXML fields are used directly after this call, so they must already be injected
		// when it returns.
		super(WorkflowApplication.I18N);

		this.topController  = topController;
		myStep                = step;
		
		// A shared toggle group keeps at most one step selected, and the user data maps the
		// selected toggle back to this control.
		selectStepToggle.setToggleGroup(topController.getStepToggles());
		selectStepToggle.setUserData(this);
		selectStepToggle.setTooltip(new Tooltip(myStep.getDescription()));

		level = myStep.workflowLevel();
		stepsPane.getStyleClass().add(String.format(STEP_CSS_CLASS_FORMAT, (level+1) % 4));
		
		stepTypeLabel.setText(myStep.workflowStepLabel());

		if (isTopLevelWorkflow()) {
			// Create workflow name field and button "Select Workflow"
			workflowName = new TextField();
			getStepControlPane().add(workflowName, 1, 2);
			workflowName.setPadding(new Insets(0, 6, 0, 0));
			// Semi-transparent white, so the level colour of the pane still shows through.
			workflowName.setStyle("-fx-background-color: #FFFFFF50;");
			GridPane.setMargin(workflowName, new Insets(0, 6, 0, 6));
			workflowName.setText(myStep.getName());
			
			// Any focus change resets the text to the stored name; only pressing Enter in the
			// field renames.
			workflowName.focusedProperty()
			            .addListener((InvalidationListener) ev -> 
					workflowName.setText(myStep.getName()));
		
			workflowName.setOnAction(action -> renameWorkflow());
			workflowName.setTooltip(new Tooltip(WorkflowApplication.i18n("RenameWorkflow-TOOLTIP")));

			selectWorkflowButton = new MenuButton();
			selectWorkflowButton.setPrefSize(28, 20);
			selectWorkflowButton.setMinSize(28, 20);
			selectWorkflowButton.setTooltip(new Tooltip(WorkflowApplication.i18n("SelectWorkflowButton-TOOLTIP")));
			// The menu is rebuilt each time the mouse enters, so it lists the project's current
			// workflows.
			selectWorkflowButton.setOnMouseEntered(e -> fillWorkflowsMenu());
			getStepControlPane().add(selectWorkflowButton, 0, 2);
		}

		unitsProcessedTitle.setText(myStep.getUnitsCountTitle());
		unitsProcessedLabel.textProperty().bind(myStep.unitsProcessedProperty().asString());

		// A progress value of negative infinity hides the bar; any finite value shows it.
		progressBar.visibleProperty().bind(myStep.progressProperty().greaterThan(Float.NEGATIVE_INFINITY));
		progressBar.visibleProperty().addListener(observable -> {
			// Clearing removes every style class on the label, not only progressBarVisible.
			stepTypeLabel.getStyleClass().clear();
			if (progressBar.isVisible())
				stepTypeLabel.getStyleClass().add("progressBarVisible");});
		progressBar.progressProperty().bind(myStep.progressProperty());

		// The output GUI is left out only when maps are switched off and the step allows it.
		if (! getWorkflowApplication().prefShowMaps() && step.canOutputGuiBeDisabled())
			outputGui = Optional.empty();
		else
			outputGui = step.createOutputGui(selectStepToggle.selectedProperty());
		
		specialParametersGui = step.createSpecialParametersGui();
	}

	boolean isTopLevelWorkflow() {
		return level == 0;
	}

	private WorkflowApplication getWorkflowApplication() {
		return topController().getWorkflowApplication();
	}

	GridPane getStepControlPane() {
		return stepControlPane;
	}

	public WorkflowStep<?, ?, ?> getStep() {
		return myStep;
	}

	void setSelected(boolean selected) {
		selectStepToggle.setSelected(selected);
	}
	
	private void fillWorkflowsMenu() {
		selectWorkflowButton.getItems().clear();

		// fill with all top-level workflows of current project
		((TopLevelWorkflow<?,?>) myStep).allWorkflowsInProject()
			.forEach(flow -> {
				String label = flow.getName();
				label += " (" + flow.workflowStepLabel() + ")";

				MenuItem mi = new MenuItem(label);
				mi.setOnAction(action -> {
					if (topController().existsStepControlFor(flow)) {
						// Deferred so this control is removed only after the menu action handler
						// has returned.
						Platform.runLater(() -> selectWorkflow(flow));
					} else {
						// new workflow not yet in top-controller, so create GUI
						getWorkflowApplication().runWhileBlockingGui(
		            		() -> selectWorkflow(flow));
					}
				});
				selectWorkflowButton.getItems().add(mi);
			});
	}
	
	void selectWorkflow(TopLevelWorkflow<?,?> flow) {
		// Reference comparison: choosing the workflow already shown does nothing.
		if (myStep != flow) {
			removeStepControlsStartingWithMe();
			topController().displayTopLevelWorkflow(flow);
		}
	}	
	
	private void renameWorkflow() {
		// set workflow name
		String newName = workflowName.getText().trim();
		String oldName = myStep.getName();
		// Blank or whitespace-only names are rejected and the field shows the old name again.
		if (newName.isEmpty()) {
			workflowName.setText(oldName);
			return;
		}

		myStep.setName(newName);
		
		// store parameter of flow (renaming implies store-operation)
		try {
			myStep.saveParameters();
		} catch (IOException ex) {
			getWorkflowApplication().showErrorDialog("UnexpectedThrowable-HEADER", ex);
			workflowName.setText(oldName);
			myStep.setName(oldName);
		}

		// fade in workflow name for user feedback
		workflowName.getParent().requestFocus();
		FadeTransition ft = new FadeTransition(Duration.millis(300), workflowName);
        ft.setFromValue(0.2);
        ft.setToValue(1.0);
        ft.play();
	}

	
	/**
	 * Find top or bottom left step control pane for this step control,
	 * and remove all following steps.
	 */
	void removeStepControlsStartingWithMe() {
		// Every sibling from this control onward must be a WorkflowStepControl, or the cast below
		// fails.
		ObservableList<Node> nodes = ((Pane) getParent()).getChildren();
		int idx = nodes.indexOf(this);
		if (idx < 0)
			return;
		
		int n = nodes.size();
		// Each removed control is deselected and its substeps cleared recursively before the range
		// goes.
		for (int i = idx; i < n; i++) {
			WorkflowStepControl toBeRemoved = (WorkflowStepControl) nodes.get(i);
			toBeRemoved.setSelected(false);
			toBeRemoved.removeSubstepsIfAny();
		}
			
		// Removes indices idx to n-1, e.g. with children A, B, C, D and this being B, all of B, C
		// and D are removed.
		nodes.remove(idx, n);
	}


	/**
	 * If this step control has a panes of substeps, then remove it and all steps contained therein.
	 */
	void removeSubstepsIfAny() {
		// Only the first child is needed, because removing from it onward clears the whole
		// substeps pane.
		ObservableList<Node> controls = stepsPane.getChildren();
		if (controls.isEmpty())
			return;
		
		((WorkflowStepControl) controls.get(0)).removeStepControlsStartingWithMe();
	}

	
	/**
	 * Add the given steps as children of this step control.
	 * 
	 * @param <S> Only for this method to be type compatible with step class.
	 * @param steps children of a parent workflow
	 */
	<S> void appendSubSteps(List<WorkflowStep<?, ?, S>> steps) {
		for (WorkflowStep<?, ?, S> step : steps) {
			WorkflowStepControl stepControl = topController().stepControlFor(step);
			stepsPane.getChildren().add(stepControl);
			// Recurses so that each nested workflow shows its selected steps inside its own
			// control.
			if (step instanceof Workflow) {
				stepControl.appendSubSteps(((Workflow) step).selectedSteps());
			}
		}
	}

	
	//	JavaFX getters...
	
	public WorkflowApplicationController topController() {
		return topController;
	}

	Optional<Region> getOutputGui() {
		return outputGui;
	}

	Optional<Pane> getSpecialParametersGui() {
		return specialParametersGui;
	}


	@Override
	public String toString() {
		return String.format("WorkflowStepControl [myStep=%s]", myStep);
	}
	
	/**
	 * Refills the menu on every call, so callers get entries matching the current project.
	 */
	public synchronized MenuButton getSelectWorkflowButton() {
		fillWorkflowsMenu();
		return selectWorkflowButton;
	}
}
