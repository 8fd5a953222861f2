/*
 * Connects an energy-system scenario's percentage map to one table row per energy system. Both
 * constructors fill the rows from the library before loading stored values, because
 * initFieldsFromScenarioData walks those rows.
 */
package eu.weldanor.assessment;

import de.pelvera.stuttgart.weldanor2.datastructure.EndUseType;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;

public class SystemGuiScenario extends
	GeneralGuiScenario<SystemXmlScenario> {

	/**
	 * The rows the controller shows when this scenario is selected; each scenario owns its own row
	 * objects.
	 */
	public final ObservableList<SystemGuiController.System2TableCategory> items = FXCollections.observableArrayList();

	public SystemGuiScenario(final String name, final SystemGuiLibrary lib, final boolean original) {
		super(name, lib, original);
		lib.getLibrary().getLibrary().getEnergySystem().forEach(sys -> items.add(new SystemGuiController.System2TableCategory(sys)));
		initFieldsFromScenarioData();
	}

	public SystemGuiScenario(final SystemXmlScenario wrappedDataProfile, final SystemGuiLibrary lib) {
		super(wrappedDataProfile);
		lib.getLibrary().getLibrary().getEnergySystem().forEach(sys -> items.add(new SystemGuiController.System2TableCategory(sys)));
		initFieldsFromScenarioData();
	}

	@Override
	protected <T extends GeneralGuiLibrary<?, ?, ?, ?, ?>> SystemXmlScenario initWrapped(final T lib) {
		return new SystemXmlScenario(((SystemGuiLibrary) lib).getLibrary());
	}

	@Override
	protected void initFieldsFromScenarioData() {
		items.forEach(category -> {
			Integer id = category.id;
			// i follows the enum order, which matches the index layout of each row's percentages
			// array.
			int i = 0;
			for (EndUseType endUseType : EndUseType.values()) {
				Double d = wrapped.getPercentagesMap().get(new SystemXmlKey(id, endUseType));
				// Only keys with a non-null value are loaded and linked; an end use stored as
				// null, or not stored at all, is skipped. In a map built from the library,
				// non-null values appear only for provided end uses, which are exactly the slots
				// that hold a property.
				if (d != null) {
					category.percentages[i].set(d);
					// Every later edit is written back under a new key with the same id and end
					// use.
					category.percentages[i].addListener((observable, oldValue, newValue) ->
						wrapped.getPercentagesMap().put(new SystemXmlKey(id, endUseType), newValue.doubleValue()));
				}
				i++;
			}
		});
	}


}
