/*
 * Wraps a SystemXmlScenario for the GUI. It builds one table row per energy system of the library
 * and ties each row's per-end-use percentage properties to the wrapped percentages map. Both
 * constructors fill items first and then call initFieldsFromScenarioData. That method copies
 * stored values into the rows and adds listeners that write later edits back into the map.
 */
package eu.weldanor.assessment;

import de.pelvera.stuttgart.weldanor2.datastructure.EndUseType;
import de.pelvera.stuttgart.weldanor2.jaxb.energysystemandfuel.EnergySystemAndFuelLibrary;

import javafx.beans.value.ChangeListener;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;

public class SystemGuiScenario extends GeneralGuiScenario<SystemXmlScenario> {

    public final ObservableList<SystemGuiController.System2TableCategory> items = FXCollections.observableArrayList();

    public SystemGuiScenario(final String name, final SystemGuiLibrary lib, final boolean singleLibraryModel) {
        super(name, lib, singleLibraryModel);
        // The table items will be initialized with the energy systems of this library
        ((EnergySystemAndFuelLibrary) lib.getLibrary().getLibrary()).getEnergySystem()
                .forEach(sys -> items.add(new SystemGuiController.System2TableCategory(sys)));
        // Called only after items is filled, because initFieldsFromScenarioData walks the existing
        // rows; with an empty library nothing is bound.
        initFieldsFromScenarioData();
    }

    public SystemGuiScenario(final SystemXmlScenario wrappedDataProfile, final SystemGuiLibrary lib) {
        super(wrappedDataProfile);
        ((EnergySystemAndFuelLibrary) lib.getLibrary().getLibrary()).getEnergySystem()
                .forEach(sys -> items.add(new SystemGuiController.System2TableCategory(sys)));
        initFieldsFromScenarioData();
    }

    @Override
    protected <T extends GeneralGuiLibrary<?, ?, ?, ?, ?>> SystemXmlScenario initWrapped(final T lib) {
        // A new SystemXmlScenario built from the library stores 0.0 for each end use a system
        // provides and null for the others.
        return new SystemXmlScenario(((SystemGuiLibrary) lib).getLibrary());
    }

    @Override
    protected void initFieldsFromScenarioData() {
        items.forEach(category -> {
            Integer id = category.id;
            // i advances for every EndUseType, including skipped ones, so percentages[i] always
            // pairs with the i-th constant in declaration order.
            int i = 0;
            for (final EndUseType endUseType : EndUseType.values()) {
                Double d = wrapped.getPercentagesMap().get(new SystemXmlKey(id, endUseType));
                // A null value, which is how the XML scenario marks an end use the system does not
                // provide, leaves the row's property untouched and unlistened.
                if (d != null) {
                    category.percentages[i].set(d);
                    category.percentages[i]
                            .addListener((ChangeListener<Number>) (observable, oldValue, newValue) -> {
                                // Each edit is written straight into the wrapped map, so the XML
                                // scenario holds the table's current values.
                                wrapped.getPercentagesMap().put(new SystemXmlKey(id, endUseType), newValue.doubleValue());
                            });
                }
                i++;
            }
        });
    }
}
