/*
 * Specializes the assessment panel for building physics, showing a tree table whose rows are the
 * library, its building types and their year ranges, with one percentage column per id of the
 * selected library. Each row is a PhysicsTableCategory whose percentages inherit from the row
 * above, reject values outside 0 to 1, and mark the row activated while they differ from the
 * parent's. New libraries come from a file the user chooses, and new scenarios start unprotected
 * under the selected library.
 */
package eu.weldanor.assessment;

import de.pelvera.stuttgart.weldanor2.assessment.PhysicsXmlKey;
import de.pelvera.stuttgart.weldanor2.assessment.PhysicsXmlLib;
import de.pelvera.stuttgart.weldanor2.assessment.PhysicsXmlScenario;
import de.pelvera.stuttgart.weldanor2.jaxb.physics.BuildingPhysicsLibrary;
import de.pelvera.stuttgart.weldanor2.jaxb.physics.BuildingType;
import de.pelvera.stuttgart.weldanor2.jaxb.physics.BuildingYearRange;
import de.pelvera.stuttgart.weldanor2.library.BuildingPhysics;
import de.pelvera.stuttgart.weldanor2.library.utils.DisplayUtils;
import de.pelvera.stuttgart.weldanor2.library.utils.WeldaNorLibraryImport;
import de.pelvera.stuttgart.weldanor2.table.InheritedTreeTableCellPercentage;
import de.pelvera.stuttgart.weldanor2.table.OpacityChangingNameCell;
import de.pelvera.stuttgart.weldanor2.utils.InheritedProperties;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.stream.Collectors;

import javafx.beans.binding.Bindings;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.ReadOnlyObjectWrapper;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.scene.control.Control;
import javafx.scene.control.Label;
import javafx.scene.control.SelectionMode;
import javafx.scene.control.TreeItem;
import javafx.scene.control.TreeTableColumn;
import javafx.scene.control.TreeTableView;
import javafx.scene.layout.StackPane;
import javafx.stage.Window;
import javafx.util.Pair;

public class PhysicsGuiController
		extends
		GeneralGuiController<PhysicsGuiLibrary, PhysicsGuiScenario, PhysicsXmlLib, PhysicsXmlScenario, BuildingPhysics, BuildingPhysics.Library> {

	TreeTableView<PhysicsTableCategory> tree;
	/**
	 * A single column instance, added again each time displayLibInTable rebuilds the columns.
	 */
	private final TreeTableColumn<PhysicsTableCategory, String> nameColumn = new TreeTableColumn<>(
			"Name");

	public PhysicsGuiController(List<PhysicsXmlLib> dataLibs, int index) {
		super(dataLibs, index);
	}

	@Override
	protected Collection<PhysicsGuiLibrary> predefinedLibraries() {
		// One wrapper for each BuildingPhysics.Library constant, each over fresh XML data.
		return Arrays.asList(BuildingPhysics.Library.values()).stream()
				.map(l -> new PhysicsGuiLibrary(new PhysicsXmlLib(l))).collect(Collectors.toList());
	}

	@Override
	protected void displayScenario(PhysicsGuiScenario item) {
		// A null scenario leaves the previous root in place.
		if (item != null) {
			tree.setRoot(item.getRoot());
		}
	}

	@Override
	protected PhysicsGuiLibrary createLibrary(PhysicsXmlLib d) {
		return new PhysicsGuiLibrary(d);
	}

	@Override
	protected PhysicsGuiLibrary createLibrary() {
		// Asks the user for a source through AssessmentUtils.source and keeps only the returned
		// path.
		String path = buildingPhysics(tree.getScene().getWindow()).getValue();

		// An empty path yields null instead of a library.
		return path.equals("") ? null : new PhysicsGuiLibrary(path);
	}

	private Pair<BuildingPhysics, String> buildingPhysics(Window window) {
		String path = AssessmentUtils.source(window);
		return new Pair<>(WeldaNorLibraryImport.buildingPhysics(path), path);
	}

	@Override
	protected PhysicsGuiScenario createStatus() {
		// The new scenario belongs to the library currently selected in the combo box.
		return new PhysicsGuiScenario("New scenario", libraryCB.getValue(), false);
	}

	@Override
	public Control initControl() {
		tree = new TreeTableView<>();
		tree.setEditable(true);
		tree.setShowRoot(true);
		tree.getSelectionModel().setCellSelectionEnabled(false);
		tree.getSelectionModel().setSelectionMode(SelectionMode.SINGLE);
		// Shown while the tree has no root, that is before any scenario is displayed.
		tree.setPlaceholder(new StackPane(new Label("No refurbishment state created")));

		nameColumn.setEditable(false);
		nameColumn.setSortable(false);

		nameColumn.setCellValueFactory(
				cellData -> new ReadOnlyObjectWrapper<String>(cellData.getValue().getValue().name));
		nameColumn.setMinWidth(200);

		nameColumn.setCellFactory(column -> {
			return new OpacityChangingNameCell<PhysicsTableCategory>(){
				@Override
				protected void bindActivatedProperty() {
					// Binds only when the cell has a row item, tying the cell's activated state to
					// that category's activated property.
					getRowItem()
							.ifPresent(rowItem ->  activatedProperty.bind(rowItem.activated));
				}
			};
		});
		return tree;
	}

	@Override
	protected void customizeLabels() {
		label1.setText("Building physics library: ");
		label2.setText("Scenario: ");
		label3.setText("Categories: ");
	}

	@Override
	protected void displayLibInTable(PhysicsGuiLibrary item) {
		if (item != null) {
			// Columns are rebuilt for each library: the name column first, then one percentage
			// column for each id, in list order.
			tree.getColumns().clear();
			tree.getColumns().add(nameColumn);
			List<String> ids = item.getIds();
			for (int i = 0; i < ids.size(); i++) {
				String id = ids.get(i);
				TreeTableColumn<PhysicsTableCategory, Number> idColumn = new TreeTableColumn<>(id);
				idColumn.setEditable(true);
				idColumn.setSortable(false);
				tree.getColumns().add(idColumn);
				// Copied into an effectively final local so each lambda keeps its own column
				// number while i keeps changing.
				int index = i;

				// Column index reads percentages[index], so every row needs at least ids.size()
				// entries; with ids [a, b] the second column reads percentages[1].
				idColumn.setCellValueFactory(cellData -> cellData.getValue().getValue().percentages[index]);

				idColumn.setCellFactory(cell -> new InheritedTreeTableCellPercentage());
			}
		}
	}

	/**
	 * One row of the tree: the root stands for the library, each child for a building type and
	 * each grandchild for a year range. Every row has n percentages, where n is the number of
	 * variant ids in the library.
	 */
	public static class PhysicsTableCategory {

		private final String name;

		final List<PhysicsTableCategory> children = new ArrayList<>();

		final InheritedProperties<Number>[] percentages;

		final TreeItem<PhysicsTableCategory> treeItem;

		final PhysicsXmlKey key;

		final BooleanProperty activated = new SimpleBooleanProperty(false);
		

		public PhysicsTableCategory(BuildingPhysicsLibrary library) {
			treeItem = new TreeItem<>(this);

			name = library.getName();

			// n is passed down so that every row has one percentage per variant id.
			int n = library.getBuildingPhysicsVariantId().size();

			percentages = new InheritedProperties[n];

			for (int i = 0; i < n; i++) {
				// Root entries get no parent property, unlike the two-argument form used for the
				// lower rows.
				percentages[i] = new InheritedProperties<>(null);
			}

			for (BuildingType bt : library.getBuildingType()) {
				this.children.add(new PhysicsTableCategory(bt, n, percentages));
			};

			children.forEach(c -> treeItem.getChildren().add(c.treeItem));
			
			init(n);
			
			key = new PhysicsXmlKey(null, null, null);	
			// The root is always activated, while the lower rows bind activated to their
			// percentages instead.
			activated.set(true);
		}

		private PhysicsTableCategory(BuildingType bt, int n, InheritedProperties<Number>[] parentPercentages) {
			treeItem = new TreeItem<>(this);

			name = bt.getName();

			percentages = new InheritedProperties[n];

			for (int i = 0; i < n; i++) {
				// Entry i inherits from the parent's entry i, so a type row follows the library
				// row column by column.
				percentages[i] = new InheritedProperties<>(parentPercentages[i], null);
			}

			for (BuildingYearRange byr : bt.getBuildingYearRange()) {
				this.children.add(new PhysicsTableCategory(byr, n, bt.getId(), percentages));
			};

			children.forEach(c -> treeItem.getChildren().add(c.treeItem));
			
			init(n);

			key = new PhysicsXmlKey(bt.getId(), null, null);
			bindActivated();
		}

		private PhysicsTableCategory(BuildingYearRange byr, int n, String btId, InheritedProperties<Number>[] parentPercentages) {
			treeItem = new TreeItem<>(this);

			// Falls back to a display text built from the range when the range has no name.
			name = byr.getName() == null ? DisplayUtils.displayer(byr) : byr.getName();

			percentages = new InheritedProperties[n];

			for (int i = 0; i < n; i++) {
				percentages[i] = new InheritedProperties<>(parentPercentages[i], null);
			}

			init(n);

			// Keys use the years of the inclusive bounds, and a missing bound becomes null, so a
			// range with no end gives PhysicsXmlKey(btId, from, null).
			Integer from = byr.getFromInclusive() == null ? null : byr.getFromInclusive().getYear();
			Integer to = byr.getToInclusive() == null ? null : byr.getToInclusive().getYear();

			key = new PhysicsXmlKey(btId, from, to);
			
			bindActivated();
		}
		
		// rejects percentages outside [0, 1] by restoring the previous value
		private void init(int n){
			if (n > 0) {
				for (int i = 0; i < n; i++) {
					percentages[i].addListener((observable, oldValue, newValue) -> {
						InheritedProperties<Number> p = (InheritedProperties) observable;
						// For example, a change from 0.4 to 1.2 sets 0.4 back, which fires this
						// listener again with a value that passes.
						if (newValue.doubleValue() < 0 || newValue.doubleValue() > 1) {
							p.set(oldValue);
						}
					});
				}
			}
		}
		
		// activated while any percentage differs from its parent's value
		private void bindActivated(){
			// The percentages array is the dependency list, so the binding recomputes whenever any
			// entry changes.
			activated.bind(Bindings.createBooleanBinding(() -> {
				for (InheritedProperties<Number> ip: percentages) {
					// A value counts as changed only if it is neither the same object as the
					// parent's value nor equal to it; for example, parent 0.5 with child 0.5 stays
					// inactive, but child 0.3 activates the row.
					if (ip.get() != ip.getParentProperty().get() && !ip.get()
					        .equals(ip.getParentProperty().get())) {
						return true;
					}
				}
				return false;
			}, percentages));
		}

	}

}
