/*
 * Base class for workflow steps whose extra settings come from an assessment controller.
 * createSpecialParametersGui builds the controller through the subclass and copies the current
 * scenario flag into it. It then listens to the controller's selected library index and scenario
 * flag, so GUI changes are kept in this step's fields. The default property sheet is turned off.
 */
package eu.weldanor.assessment;

import de.pelvera.stuttgart.weldanor2.assessment.GeneralXmlLibrary;

import eu.weldanor.graphics.WorkflowStepWithWeldaNorGraphics;

import java.util.List;
import java.util.Optional;

import javafx.beans.property.Property;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.scene.layout.Pane;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;

public abstract class WorkflowStepAssessment <X,Y,S, D extends GeneralXmlLibrary<?,?,?>> extends WorkflowStepWithWeldaNorGraphics<X, Y, S> {



	/**
	 * Filled by the subclass hook during this class's field initialisation, which runs before
	 * subclass fields are initialised, so the hook cannot rely on those fields.
	 */
	protected List<D> libraries = generateDefaultLibraries();
	/**
	 * Index into libraries, starting at 0.
	 */
	private Property<Number> selectedLibrary = new SimpleIntegerProperty(0);
	protected boolean useScenario;

	protected abstract GeneralGuiController<?, ?,D, ?,?, ?> createController();

	@Override
	public Optional<Pane> createSpecialParametersGui() {
		GeneralGuiController<?, ?,?, ?,?, ?> controller = createController();
		// Changes flow only from the GUI to the step here: the step's selected index is not pushed
		// into the controller.
		controller.selectedIndexProperty().addListener((observable, oldValue, newValue) -> setSelectedLibrary(newValue.intValue()));
		// The flag is copied before the listener is added, so this initial copy does not trigger
		// setUseScenario.
		controller.useScenario.set(isUseScenario());
		controller.useScenario.addListener((observable, oldValue, newValue) -> setUseScenario(newValue));
		VBox gui = controller.getInterface();
		// Lets the controller's box grow to fill the available vertical space.
		VBox.setVgrow(gui, Priority.ALWAYS);// pour agrandir le vbox

		return Optional.of(gui);

	}

	@Override
	public final boolean shallDisplayPropertySheet() {
		return false;
	}


	protected abstract List<D> generateDefaultLibraries();

	public List<D> getLibraries() {
		return libraries;
	}

	public void setLibraries(final List<D> libraries) {
		this.libraries = libraries;
	}

	public int getSelectedLibrary() {
		return ((Number) selectedLibrary.getValue()).intValue();
	}

	public void setSelectedLibrary(final int selectedLibraryValue) {
		this.selectedLibrary.setValue(selectedLibraryValue);
	}

	public Property<Number> selectedLibrary() {
		return selectedLibrary;
	}

	public boolean isUseScenario() {
		return useScenario;
	}

	public void setUseScenario(final boolean useScenario) {
		this.useScenario = useScenario;
	}
}
