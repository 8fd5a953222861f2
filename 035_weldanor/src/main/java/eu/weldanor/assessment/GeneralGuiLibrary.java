/*
 * Wraps one data library for the GUI: it holds the loaded library, its name, a protection flag, an
 * observable list of scenario wrappers and the selected scenario index. One constructor builds
 * from existing library data and writes each later scenario selection back into that data. The
 * other builds from a file path and starts with a single original scenario. Subclasses supply the
 * loading, naming and scenario creation.
 */
package eu.weldanor.assessment;

import de.pelvera.stuttgart.weldanor2.assessment.GeneralXmlLibrary;
import de.pelvera.stuttgart.weldanor2.assessment.GeneralXmlScenario;
import de.pelvera.stuttgart.weldanor2.controls.ComboBoxLib;
import de.pelvera.stuttgart.weldanor2.library.DefaultDataLibrary;
import de.pelvera.stuttgart.weldanor2.utils.ListFollow;

import java.io.File;

import javafx.beans.property.IntegerProperty;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;

public abstract class GeneralGuiLibrary<
	LIBRARY, 
	ENUM_LIBRARY extends DefaultDataLibrary.LibraryEnum<LIBRARY>, 
	SCENARIO extends GeneralGuiScenario<SCENARIO_DATA>,
	SCENARIO_DATA extends GeneralXmlScenario,
	LIB_DATA extends GeneralXmlLibrary<LIBRARY, ENUM_LIBRARY, SCENARIO_DATA>
> implements ComboBoxLib.Data {

	protected LIBRARY library;

	protected final ObservableList<SCENARIO> scenario;

	protected String name;
	protected boolean protection;
	protected LIB_DATA dataLibWrapped;

	protected final IntegerProperty selectedScenarioIndex = new SimpleIntegerProperty(0);

	public GeneralGuiLibrary(LIB_DATA wrapped) {
		scenario = FXCollections.observableArrayList();

		protection = wrapped.isProtected();

		dataLibWrapped = wrapped;
		library = (LIBRARY) wrapped.getLibrary();

		name = getLibraryName(library);

		// These overrides run from the superclass constructor, after scenario, library and name
		// are set but before any subclass field initializers.
		initScenariiFromWrapped();
		initFieldsFromLibData();

		// Set before the listener is added, so copying the stored selection does not write back to
		// the data.
		selectedScenarioIndex.set(wrapped.getSelectedScenario());

		ListFollow<SCENARIO, SCENARIO_DATA> follower = new ListFollow(scenario, wrapped.getScenarii());
		follower.setCreator(p -> p.getWrapped());
		
		// Every later change, including those from the combo box binding in
		// GeneralGuiController.displayLib, is stored in the data library.
		selectedScenarioIndex.addListener((observable, oldValue, newValue) -> {
			wrapped.setSelectedScenario(newValue.intValue());
		});
	}

	/** Creates a new library from the given library file. */
	public GeneralGuiLibrary(String path) {
		name = (new File(path)).getName();

		// library is assigned before originalScenario() runs, but getWrapped() stays null until
		// the last step.
		library = initLibrary(path);

		scenario = FXCollections.observableArrayList();
		scenario.add(originalScenario());

		protection = false;

		dataLibWrapped = initWrapped(path);
	}
	
	protected abstract LIBRARY initLibrary(String path);

	protected abstract LIB_DATA initWrapped(String path);

	protected abstract void initScenariiFromWrapped();

	protected abstract void initFieldsFromLibData();

	protected abstract String getLibraryName(LIBRARY current);

	public abstract SCENARIO originalScenario();

	public final SCENARIO getSelectedScenario() {
		// Throws IndexOutOfBoundsException when the index is outside the list, for example -1
		// while no scenario is selected.
		return getScenarii().get(selectedScenarioIndex.get());
	}

	public ObservableList<SCENARIO> getScenarii() {
		return scenario;
	}

	public LIBRARY getLibrary() {
		return library;
	}

	public String getName() {
		return name;
	}

	public boolean isProtection() {
		return protection;
	}

	@Override
	public String toString() {
		return getName();
	}

	public LIB_DATA getWrapped() {
		return dataLibWrapped;
	}

}
