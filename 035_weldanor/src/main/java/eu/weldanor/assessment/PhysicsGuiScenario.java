/*
 * Binds a building-physics scenario's percentage map to a tree of table categories, so that GUI
 * edits write straight into the XML scenario. Both constructors build the category tree from the
 * library and then call initFieldsFromScenarioData. That method visits the top category, its
 * children and their children. For each visited category, stored percentages are copied into the
 * GUI properties and linked back, and toggling the category's activation adds or removes its map
 * entry.
 */
package eu.weldanor.assessment;

import de.pelvera.stuttgart.weldanor2.assessment.PhysicsXmlKey;
import de.pelvera.stuttgart.weldanor2.assessment.PhysicsXmlScenario;
import de.pelvera.stuttgart.weldanor2.utils.InheritedProperties;

import javafx.scene.control.TreeItem;

public class PhysicsGuiScenario extends
	GeneralGuiScenario<PhysicsXmlScenario> {

	/**
	 * Number of variants in the library, used as the length of each new percentage array.
	 */
	private final int nVariants;
	private TreeItem<PhysicsGuiController.PhysicsTableCategory> root;
	private PhysicsGuiController.PhysicsTableCategory topCategory;

	public PhysicsGuiScenario(final String name, final PhysicsGuiLibrary lib, final boolean original) {
		super(name, lib, original);
		nVariants = lib.getLibrary().getVariantIds().size();
		topCategory = new PhysicsGuiController.PhysicsTableCategory(lib.getLibrary().getLibrary());
		root = topCategory.treeItem;
		initFieldsFromScenarioData();
	}

	public PhysicsGuiScenario(final PhysicsXmlScenario wrappedDataProfile, final PhysicsGuiLibrary lib) {
		super(wrappedDataProfile);
		nVariants = lib.getLibrary().getVariantIds().size();
		topCategory = new PhysicsGuiController.PhysicsTableCategory(lib.getLibrary().getLibrary());
		root = topCategory.treeItem;
		initFieldsFromScenarioData();
	}

	@Override
	protected <T extends GeneralGuiLibrary<?, ?, ?, ?, ?>> PhysicsXmlScenario initWrapped(final T lib) {
		return new PhysicsXmlScenario(((PhysicsGuiLibrary) lib).getLibrary());
	}

	@Override
	protected void initFieldsFromScenarioData() {
		// Only three levels are visited, so deeper categories get neither stored values nor an
		// activation listener.
		lookForValue(topCategory);
		topCategory.children.stream()
			.peek(cat -> lookForValue(cat))
			.flatMap(cat -> cat.children.stream())
			.forEach(cat -> lookForValue(cat));
	}

	private void lookForValue(final PhysicsGuiController.PhysicsTableCategory category) {
		PhysicsXmlKey key = category.key;
		// A null array means the category has no stored entry, and its GUI values are left as they
		// are.
		final Double[] array = wrapped.getPercentagesMap().get(key);
		if (array != null) {
			for (int i = 0; i < array.length; i++) {
				// The stored array must not be longer than the category's percentage properties; a
				// longer one throws ArrayIndexOutOfBoundsException.
				category.percentages[i].set(array[i]);
			}
			link(array, category.percentages);
		}
		category.activated.addListener((observable, oldValue, newValue) -> {
			if (newValue) {
				// Activating creates a fresh array seeded from the current GUI values. For
				// example, with 3 variants showing 0.2, 0.5 and 0.0, the map receives [0.2, 0.5,
				// 0.0] under this category's key.
				final Double[] paramsData = new Double[nVariants];
				wrapped.getPercentagesMap().put(key, paramsData);
				for (int i = 0; i < paramsData.length; i++) {
					paramsData[i] = category.percentages[i].get().doubleValue();
				}
				link(paramsData, category.percentages);
			} else {
				// Deactivating drops the key, so the scenario stores nothing for this category
				// until it is activated again.
				wrapped.getPercentagesMap().remove(key);
			}
		});
	}

	private void link(final Double[] paramsData, final InheritedProperties<Number>[] paramsGui) {
		// Each listener captures its own copy of the index and the array itself, so later GUI
		// edits update exactly the array held in the map.
		for (int i = 0; i < paramsData.length; i++) {
			int index = i;
			paramsGui[i].addListener((observable, oldValue, newValue) -> paramsData[index] = newValue.doubleValue());
		}

	}

	public TreeItem<PhysicsGuiController.PhysicsTableCategory> getRoot() {
		return root;
	}
}
