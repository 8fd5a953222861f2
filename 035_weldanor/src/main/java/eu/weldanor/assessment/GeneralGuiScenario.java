/*
 * Wraps one scenario's data for the GUI, exposing its name as a property plus a protection flag,
 * either copied from existing data or given directly while a subclass builds new data for a
 * library.
 */
package eu.weldanor.assessment;

import de.pelvera.stuttgart.weldanor2.assessment.GeneralXmlScenario;
import de.pelvera.stuttgart.weldanor2.controls.ComboBoxLib;

import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;

public abstract class GeneralGuiScenario<SCENARIO_DATA extends GeneralXmlScenario> implements ComboBoxLib.Data {

	protected StringProperty name;
	private boolean protection;

	protected SCENARIO_DATA wrapped;

	public GeneralGuiScenario(SCENARIO_DATA wrappedDataScenario) {
		name = new SimpleStringProperty(wrappedDataScenario.getName());
		
		wrapped = wrappedDataScenario;
		protection = wrappedDataScenario.isProtection();
	}

	public <T extends GeneralGuiLibrary<?,?,?,?,?>>GeneralGuiScenario(String s, T lib, boolean b) {
		name = new SimpleStringProperty(s);
		protection = b;
		// Assigned last, so initWrapped runs with name and protection already set while
		// getWrapped() still returns null.
		wrapped = initWrapped(lib);
	}

	protected abstract void initFieldsFromScenarioData();
	
	protected abstract <T extends GeneralGuiLibrary<?,?,?,?,?>> SCENARIO_DATA initWrapped(T lib);

	public boolean getProtection() {
		return protection;
	}

	public void setName(String s) {
		this.name.set(s);

		// The new name reaches the data only when data exists; the property is updated either way.
		if (wrapped != null) {
			wrapped.setName(s);
		}
	}

	public String getName() {
		return name.get();
	}

	public SCENARIO_DATA getWrapped() {
		return wrapped;
	}

}
