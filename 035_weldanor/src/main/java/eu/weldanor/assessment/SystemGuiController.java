/*
 * Drives the energy-system assessment view: a single-selection table with one row per energy
 * system, where editable percentage columns appear only for space heating and space cooling. The
 * generic controller base calls the overrides here to list the predefined libraries, create a
 * library from a chosen file, create new scenarios and redraw the table. Selecting a library
 * rebuilds the columns. Selecting a scenario swaps the table's rows for that scenario's own
 * category items, so its edits land in its own properties.
 */
package eu.weldanor.assessment;

import de.pelvera.stuttgart.weldanor2.datastructure.EndUseType;
import de.pelvera.stuttgart.weldanor2.jaxb.energysystemandfuel.EnergySystem;
import de.pelvera.stuttgart.weldanor2.library.EnergySystemAndFuels;
import de.pelvera.stuttgart.weldanor2.library.utils.WeldaNorLibraryImport;
import de.pelvera.stuttgart.weldanor2.table.TableCellEditPercentage;
import de.pelvera.stuttgart.weldanor2.utility.Utils;
import de.pelvera.stuttgart.weldanor2.utils.RangedDoubleProperty;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.stream.Collectors;

import javafx.beans.property.DoubleProperty;
import javafx.beans.property.ReadOnlyObjectWrapper;
import javafx.scene.control.Control;
import javafx.scene.control.Label;
import javafx.scene.control.SelectionMode;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.layout.StackPane;
import javafx.stage.Window;
import javafx.util.Pair;

public class SystemGuiController extends
	GeneralGuiController<SystemGuiLibrary, SystemGuiScenario, SystemXmlLibrary, SystemXmlScenario, EnergySystemAndFuels, EnergySystemAndFuels.Library> {

	/**
	 * Created in initControl; any method that uses it needs that call to have run first.
	 */
	TableView<System2TableCategory> table;

	/**
	 * Kept across redraws: displayLibInTable clears the columns and re-adds this same column
	 * object.
	 */
	private final TableColumn<System2TableCategory, String> nameColumn = new TableColumn<>("System");

	public SystemGuiController(final List<SystemXmlLibrary> XMLLibs, final int index) {
		super(XMLLibs, index);
	}

	@Override
	protected Collection<SystemGuiLibrary> predefinedLibraries() {
		// Creates one GUI library for each value of the predefined library enum, each wrapping a
		// new XML library built from that value.
		return Arrays.asList(EnergySystemAndFuels.Library.values()).stream()
			.map(l -> new SystemGuiLibrary(new SystemXmlLibrary(l))).collect(Collectors.toList());
	}

	@Override
	protected void displayScenario(final SystemGuiScenario item) {
		// A null selection leaves the previous rows on screen.
		if (item != null) {
			table.setItems(item.items);
		}
	}

	@Override
	protected SystemGuiLibrary createLibrary(final SystemXmlLibrary d) {
		return new SystemGuiLibrary(d);
	}

	@Override
	protected SystemGuiLibrary createLibrary() {
		// Asks the user for a source file through the table's window, so the table must already be
		// in a shown scene. Only the path from the returned pair is used here, and an empty path
		// yields null, meaning no library is created.
		String path = energySystems(table.getScene().getWindow()).getValue();
		return path.equals("") ? null : new SystemGuiLibrary(path);
	}

	/**
	 * Imports the library at the chosen path and returns it together with that path.
	 */
	private static Pair<EnergySystemAndFuels, String> energySystems(final Window window) {
		String path = AssessmentUtils.source(window);
		return new Pair<>(WeldaNorLibraryImport.energySystems(path), path);
	}

	@Override
	protected SystemGuiScenario createStatus() {
		// New scenarios belong to the library currently selected in the library combo box and are
		// not marked as original.
		return new SystemGuiScenario("New scenario", libraryCB.getValue(), false);
	}

	@Override
	public Control initControl() {
		table = new TableView<>();
		table.setEditable(true);
		table.getSelectionModel().setCellSelectionEnabled(false);
		table.getSelectionModel().setSelectionMode(SelectionMode.SINGLE);
		table.setPlaceholder(new StackPane(new Label("No refurbishment state created")));
		nameColumn.setEditable(false);
		// Names are shown with their first letter capitalised, in a read-only column.
		nameColumn.setCellValueFactory(cellData -> new ReadOnlyObjectWrapper<>(Utils.firstLetterUp(cellData.getValue().name)));
		nameColumn.setMinWidth(200);
		label1.setOnMouseClicked(e -> System.out.println(stateCB.getValue().getWrapped()));

		return table;
	}

	@Override
	protected void customizeLabels() {
		label1.setText("Energy system and fuels library : ");
		label2.setText("Scenario : ");
		label3.setText("Categories");
	}

	@Override
	protected void displayLibInTable(final SystemGuiLibrary item) {
		if (item != null) {
			table.getColumns().clear();
			table.getColumns().add(nameColumn);
			// i counts every end-use type, not just the displayed ones, so each column's index
			// stays aligned with the full percentages array. For example, if space heating were
			// the fifth enum value, its column would read percentages[4].
			int i = 0;
			for (EndUseType id : EndUseType.values()) {
				TableColumn<System2TableCategory, Number> endUseColumn = new TableColumn<>(Utils.makeItReadable(id.value()));
				endUseColumn.setEditable(true);
				int index = i;
				// For an end use that the system does not provide, this slot holds null.
				endUseColumn.setCellValueFactory(cellData -> cellData.getValue().percentages[index]);
				endUseColumn.setCellFactory(cell -> new TableCellEditPercentage<System2TableCategory>());
				i++;
				// A column is built for every end use, but only the space cooling and space
				// heating columns are added to the table.
				if ((id == EndUseType.SPACE_COOLING) || (id == EndUseType.SPACE_HEATING)) {
					table.getColumns().add(endUseColumn);
				}
			}
		}
	}

	/**
	 * One table row per energy system, where percentages holds one slot for each end-use type in
	 * enum order.
	 */
	public static class System2TableCategory {
		public final String name;
		public final DoubleProperty[] percentages;
		public final Integer id;

		public System2TableCategory(final EnergySystem system) {
			name = system.getName();
			percentages = new DoubleProperty[EndUseType.values().length];
			id = system.getId();

			for (int i = 0; i < EndUseType.values().length; i++) {
				// Only the end uses the system provides get a property, ranged from 0 to 1 and
				// starting at 0; all other slots stay null.
				if (system.getProvidedEndUses().contains(Arrays.asList(EndUseType.values()).get(i))) {
					percentages[i] = new RangedDoubleProperty(0.0, 0.0, 1.0);
				}
			}		}
	}
}
