/*
 * Drives an assessment panel where the user picks a library in one combo box and one of its
 * scenarios in a second, and a subclass supplies the table control. The constructor wraps each
 * data library with createLibrary and pairs the wrapper list with the data list through a
 * ListFollow. load, or the first getInterface call, loads the FXML with this object as controller,
 * and that runs initialize to wire the combo boxes, buttons and table. Choosing a library calls
 * displayLib, which refills the table and the scenario list, and choosing a scenario calls
 * displayScenario. The library index is kept here and each library keeps its own scenario index,
 * so earlier choices come back.
 */
package eu.weldanor.assessment;

import de.pelvera.stuttgart.weldanor2.assessment.GeneralXmlLibrary;
import de.pelvera.stuttgart.weldanor2.assessment.GeneralXmlScenario;
import de.pelvera.stuttgart.weldanor2.controls.ComboBoxLib;
import de.pelvera.stuttgart.weldanor2.controls.PropertyEditorCheckBox;
import de.pelvera.stuttgart.weldanor2.library.DefaultDataLibrary;
import de.pelvera.stuttgart.weldanor2.utils.ListFollow;
import de.pelvera.stuttgart.weldanor2.utils.Maximizer;

import java.net.URL;
import java.util.Collection;
import java.util.List;
import java.util.ResourceBundle;

import javafx.beans.binding.Bindings;
import javafx.beans.binding.DoubleBinding;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.IntegerProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.fxml.Initializable;
import javafx.geometry.Pos;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Control;
import javafx.scene.control.Label;
import javafx.scene.layout.VBox;

public abstract class GeneralGuiController<
	LIBRARY_WRAPPER extends GeneralGuiLibrary<LIBRARY, ENUM_LIBRARY, SCENARIO_WRAPPER,DATA_SCENARIO, DATA_LIB>, 
	SCENARIO_WRAPPER extends GeneralGuiScenario<DATA_SCENARIO>, 
	DATA_LIB extends GeneralXmlLibrary<LIBRARY, ENUM_LIBRARY, DATA_SCENARIO>, 
	DATA_SCENARIO extends GeneralXmlScenario, 
	LIBRARY, 
	ENUM_LIBRARY extends DefaultDataLibrary.LibraryEnum<LIBRARY>
	> implements Initializable {

	/**
	 * Wrappers shown in the library combo box, built from the constructor's data libraries in the
	 * same order.
	 */
	protected ObservableList<LIBRARY_WRAPPER> libraryList;

	protected ComboBoxLib<LIBRARY_WRAPPER> libraryCBManager;
	protected ComboBoxLib<SCENARIO_WRAPPER> stateCBManager;

	/**
	 * Holds the constructor's index until initialize binds it to the combo box selection; from
	 * then on it is read-only and is -1 while nothing is selected.
	 */
	protected IntegerProperty selectedIndex = new SimpleIntegerProperty(0);

	@FXML
	protected Label label1;
	@FXML
	protected Label label2;
	@FXML
	protected Label label3;
	@FXML
	protected ComboBox<LIBRARY_WRAPPER> libraryCB;

	@FXML
	protected ComboBox<SCENARIO_WRAPPER> stateCB;
	@FXML
	protected Button addLibraryButton;
	@FXML
	protected Button removeLibraryButton;
	@FXML
	protected Button addStateButton;
	@FXML
	protected Button removeStateButton;

	@FXML
	protected Button maximizeTableButton;

	@FXML
	protected VBox tableBox;

	@FXML
	protected VBox parent;

	@FXML
	protected CheckBox scenarioCB;

	private PropertyEditorCheckBox useScenarioControl;

	/**
	 * Whether a scenario is used; initialize links it to scenarioCB and shows the table and the
	 * scenario row only while it is true.
	 */
	public final BooleanProperty useScenario = new SimpleBooleanProperty();

	public GeneralGuiController(List<DATA_LIB> dataLib, int index) {
		libraryList = FXCollections.observableArrayList();
		// createLibrary runs inside this constructor, before a subclass's own field initializers,
		// so an override may rely only on its argument.
		dataLib.forEach(d -> libraryList.add(
		        createLibrary(d)));

		// The creator maps each wrapper back to the data library it wraps.
		ListFollow<LIBRARY_WRAPPER, DATA_LIB> follower = new ListFollow(libraryList,
				dataLib);
		follower.setCreator(l -> l.getWrapped());

		this.selectedIndex.set(index);
	}

	public void load() {
		// getClass() is the runtime class, so Assessment.fxml is resolved relative to the concrete
		// subclass's package.
		FXMLLoader loader = new FXMLLoader(getClass().getResource("Assessment.fxml"));
		// With this object as controller, the loader injects the @FXML fields and then calls
		// initialize.
		loader.setController(this);

		try {
			this.parent = loader.load();
		} catch (Exception ex) {
			// Any failure, including one thrown from initialize, is printed and leaves a centered
			// error label as the interface instead of propagating.
			ex.printStackTrace();

			this.parent = new VBox(new Label("Error in FXML loading"));
			parent.setAlignment(Pos.CENTER);
		}
	}

	@Override
	public void initialize(URL location, ResourceBundle resources) {
		Control control = initControl();

		// The control must be in tableBox before the Maximizer is built, because
		// control.getParent() is null until it is added.
		tableBox.getChildren().add(control);

		Maximizer maxCategories = new Maximizer(control.getParent(), 1200, 400);
		maxCategories.setOpenAction(() -> maximizeTableButton.setVisible(false));
		maxCategories.setCloseAction(() -> maximizeTableButton.setVisible(true));
		maximizeTableButton.setOnAction(event -> maxCategories.fire());

		stateCBManager = new ComboBoxLib<SCENARIO_WRAPPER>(stateCB,
				addStateButton, removeStateButton,
				() -> createStatus());

		stateCB.getSelectionModel().selectedItemProperty()
				.addListener((observable, oldValue, newValue) -> {
					displayScenario(newValue);
				});;

		useScenarioControl = new PropertyEditorCheckBox(
				scenarioCB);
		useScenarioControl.linkTo(useScenario);

		// useScenario drives tableBox's visibility, and tableBox drives the row holding label2, so
		// the table and the scenario row hide together.
		BooleanProperty parametersVisible = tableBox.visibleProperty();
		label2.getParent().visibleProperty().bind(parametersVisible);
		parametersVisible.bind(useScenario);

		libraryCBManager = new ComboBoxLib<LIBRARY_WRAPPER>(libraryCB,
				addLibraryButton, removeLibraryButton, () -> createLibrary());
		libraryCBManager.setNameEditable(false);
		libraryCB.getSelectionModel().selectedItemProperty()
				.addListener((observable, oldValue, newValue) -> {
					displayLib(oldValue,newValue);
				});

		libraryCBManager.setList(getLibraryList());

		// The stored index is read here, before the bind below, because the bind replaces it with
		// the combo box's own index.
		libraryCB.getSelectionModel().select(selectedIndex.get());

		// selectedIndex will follow selectedIndexProperty change
		selectedIndex.bind(libraryCB.getSelectionModel().selectedIndexProperty());

		customizeLabels();
	}


	/**
	 * Yields 1.0 for true and 0.0 for false and recomputes whenever dependency changes.
	 */
	public DoubleBinding createBooleanToDoubleBinding(BooleanProperty dependency) {
		return Bindings.createDoubleBinding(() -> dependency.get() ? 1.0 : 0.0,
				dependency);
	}

	/**
	 * Uses opacity rather than visibility, so the hidden table still takes its space in the
	 * layout.
	 */
	public void show(boolean b) {
		tableBox.setOpacity(b ? 1 : 0);
	}

	/**
	 * Moves the scenario selection binding from the previous library to the new one; a null item,
	 * as when the selection is cleared, changes nothing.
	 */
	protected void displayLib(LIBRARY_WRAPPER oldItem, LIBRARY_WRAPPER item) {
		if (item != null) {
			if (oldItem != null) {
				// Unbind first, because setList below changes the scenario selection, and that
				// change would otherwise be written into the old library's stored index.
				oldItem.selectedScenarioIndex.unbind();
			}
			
			displayLibInTable(item);
			
			stateCBManager.setList(item.getScenarii());
			// Restores this library's last scenario before binding, as in initialize, since
			// binding would overwrite the stored index.
			stateCB.getSelectionModel().select(item.selectedScenarioIndex.get());

			item.selectedScenarioIndex.bind(stateCB.getSelectionModel().selectedIndexProperty());
		}
	}

	protected abstract LIBRARY_WRAPPER createLibrary(DATA_LIB data);
	
	protected abstract void displayLibInTable(LIBRARY_WRAPPER item);

	protected abstract Collection<LIBRARY_WRAPPER> predefinedLibraries();

	protected abstract void displayScenario(SCENARIO_WRAPPER item);

	protected abstract LIBRARY_WRAPPER createLibrary();

	protected abstract SCENARIO_WRAPPER createStatus();

	protected abstract Control initControl();

	protected abstract void customizeLabels();

	public VBox getInterface() {
		// Loads on the first call, and later calls return the same VBox.
		if (parent == null) {
			load();
		}
		return parent;
	}

	public ObservableList<LIBRARY_WRAPPER> getLibraryList() {
		return libraryList;
	}

	public IntegerProperty selectedIndexProperty() {
		return selectedIndex;
	}

}
