/*
 * Edits the shading types held in the physics memory: a table of names, plus detail fields for
 * name, solar and visible transmittance, and an external/internal radio pair. initialize ties the
 * table to memory.shadingTypes and copies the table selection into the inherited observed
 * property. It also writes radio toggles back into the observed item's position flag. update links
 * the detail editors to one item's properties and disables them while that item is protected. add
 * and copy append an item and re-sort by name, and remove resets and disables the details once
 * nothing is left selected.
 */
package de.pelvera.stuttgart.weldanor2.library.editor.physics;

import de.pelvera.stuttgart.weldanor2.controls.PropertyEditorTextFieldDoublePending;
import de.pelvera.stuttgart.weldanor2.controls.PropertyEditorTextFieldString;
import de.pelvera.stuttgart.weldanor2.library.editor.MasterDetailController;
import de.pelvera.stuttgart.weldanor2.table.TableCellEditString;
import de.pelvera.stuttgart.weldanor2.utils.InterfaceUtils;

import java.util.Locale;

import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.RadioButton;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.control.ToggleGroup;
import javafx.scene.layout.VBox;

/**
 * UI Controller for shading type editing windows.
 *
 */
public class ControllerShadingType
		extends MasterDetailController.TableViewController<ItemShadingType, VBox, ItemShadingType, MemoryPhysics>
		implements Initializable {
	@FXML
	private TableColumn<ItemShadingType, String> windowColumn;
	@FXML
	private TextField tf3, tf6, tf7;
	@FXML
	private RadioButton rbExternal, rbInternal;
	@FXML
	private Button addWbutton, removeWButton, copyWButton;

	private PropertyEditorTextFieldString dtf3;
	private PropertyEditorTextFieldDoublePending dtf6;
	private PropertyEditorTextFieldDoublePending dtf7;

	/**
	 * Keeps rbInternal and rbExternal mutually exclusive, and its listener turns the choice into
	 * the item's boolean position: external is true, internal is false.
	 */
	private ToggleGroup groupe = new ToggleGroup();

	public ControllerShadingType(MemoryPhysics m) {
		super(m);
	}

	@Override
	public void initialize() {
		initButtons(addWbutton, removeWButton, copyWButton);
		windowColumn.getTableView().setPlaceholder(new Label("No shading type created"));
		windowColumn.setCellValueFactory(d -> d.getValue().nameProperty());
		windowColumn.setEditable(true);
		windowColumn.setCellFactory(c -> new TableCellEditString());
		add.setOnAction(e -> add());
		remove.setOnAction(e -> remove(getTable().getSelectionModel().getSelectedItem()));
		dtf3 = new PropertyEditorTextFieldString(tf3);
		dtf6 = new PropertyEditorTextFieldDoublePending(tf6);
		dtf7 = new PropertyEditorTextFieldDoublePending(tf7);
		// Clearing the table selection sets observed to null.
		getTable().getSelectionModel().selectedItemProperty().addListener((ob, ol, ne) -> observed.set(ne));
		rbInternal.setToggleGroup(groupe);
		rbExternal.setToggleGroup(groupe);
		groupe.selectedToggleProperty().addListener((ob, ol, ne) -> {
			// The group reports null when neither button is selected, for example after remove
			// deselects both, so the item's position is left as it was.
			if (ne != null) {
				if (ne.equals(rbExternal)) {
					observed.get().position().set(true);
				} else
					observed.get().position().set(false);
			}
		});
		// assign comments
		MainGuiControllerPhysics.COMMENTS.assignComment(tf6, CommentPhysics.CommentsIds.SOLAR_TRANSMITTANCE);
		MainGuiControllerPhysics.COMMENTS.assignComment(tf7, CommentPhysics.CommentsIds.VISIBLE_TRANSMITTANCE);

		windowColumn.getTableView().setItems(memory.shadingTypes);
		// For a change that added items, the last added one is selected and the name field gets
		// focus with its text selected, ready to be renamed.
		InterfaceUtils.simpleListListener(memory.shadingTypes, c -> {
			if (c.wasAdded()) {
				var lastAdded = c.getAddedSubList().get(c.getAddedSubList().size() - 1);
				windowColumn.getTableView().getSelectionModel().select(lastAdded);
				tf3.requestFocus();
				tf3.selectAll();
			}
		});

		add.setDisable(false);
		// update later rebinds remove's disabled state to the item's protection flag, replacing
		// this binding.
		copy.disableProperty().bind(windowColumn.getTableView().getSelectionModel().selectedItemProperty().isNull());
		remove.disableProperty().bind(windowColumn.getTableView().getSelectionModel().selectedItemProperty().isNull());

	}

	@Override
	protected void update(ItemShadingType ne) {
		if (ne != null) {
			dtf3.linkTo(ne.nameProperty());
			dtf6.linkTo(ne.solarTransmittance());
			dtf7.linkTo(ne.visibleTransmittance());
			// Values above 1 are clamped: typing 1.5 puts "1" in the text field and sets the
			// property to 1.0. Values of 1 or below pass unchanged.
			dtf6.linkedProperty().addListener((ob, ol, n) -> {
				if (n.doubleValue() > 1) {
					tf6.setText(String.valueOf(1));
					ne.solarTransmittance().set(1d);
				}
			});
			dtf7.linkedProperty().addListener((ob, ol, n) -> {
				if (n.doubleValue() > 1) {
					tf7.setText(String.valueOf(1));
					ne.visibleTransmittance().set(1d);
				}
			});
			// Selecting a radio button fires the group listener, which writes the same position
			// value back to the item.
			if (ne.position().get()) {
				rbExternal.setSelected(true);
				rbInternal.setSelected(false);
			} else {
				rbExternal.setSelected(false);
				rbInternal.setSelected(true);
			}
			// Protected items cannot be renamed in the table or edited in the detail fields, and
			// cannot be removed.
			windowColumn.getTableView().editableProperty().bind(ne.protectionProperty().not());
			rbExternal.disableProperty().bind(ne.protectionProperty());
			rbInternal.disableProperty().bind(ne.protectionProperty());
			tf3.disableProperty().bind(ne.protectionProperty());
			tf6.disableProperty().bind(ne.protectionProperty());
			tf7.disableProperty().bind(ne.protectionProperty());
			remove.disableProperty().bind(ne.protectionProperty());
		}
	}

	@Override
	public String fxmlString() {
		return "TabShadingType.fxml";
	}

	@Override
	public void assignTo(Object ne) {
		if (ne instanceof ItemShadingType)
			windowColumn.getTableView().getSelectionModel().select((ItemShadingType) ne);
	}

	@Override
	protected TableView<ItemShadingType> getTable() {
		return windowColumn.getTableView();
	}

	private void add() {
		ItemShadingType newSt = new ItemShadingType(memory);
		// The cast fails with a ClassCastException unless the memory's main GUI controller is a
		// MainGuiControllerPhysics.
		newSt.linkToStack(((MainGuiControllerPhysics) memory.mainGuiController).actionStack);
		windowColumn.getTableView().getItems().add(newSt);
		// Sorting uses String.compareTo, so the order is case-sensitive: "Zebra" sorts before
		// "awning".
		windowColumn.getTableView().getItems().sort((o1, o2) -> o1.getName().compareTo(o2.getName()));
	}

	@Override
	protected ItemShadingType newItem() {
		return null;
	}

	@Override
	protected void remove(ItemShadingType t) {
		windowColumn.getTableView().getItems().remove(t);
		// Each bound property is unbound before it is set, because JavaFX throws when a bound
		// property is set directly.
		if (getTable().getSelectionModel().isEmpty()) {

			rbExternal.selectedProperty().unbind();
			rbExternal.setSelected(false);
			rbInternal.selectedProperty().unbind();
			rbInternal.setSelected(false);

			tf3.textProperty().unbind();
			tf3.setText("Shading type");
			tf6.textProperty().unbind();
			// Locale.ENGLISH makes the placeholder "0.00", with a decimal point whatever the
			// default locale is.
			tf6.setText(String.format(Locale.ENGLISH, "%.2f", 0.0));
			tf7.textProperty().unbind();
			tf7.setText(String.format(Locale.ENGLISH, "%.2f", 0.0));

			rbExternal.disableProperty().unbind();
			rbExternal.disableProperty().set(true);
			rbInternal.disableProperty().unbind();
			rbInternal.disableProperty().set(true);
			tf3.disableProperty().unbind();
			tf3.disableProperty().set(true);
			tf6.disableProperty().unbind();
			tf6.disableProperty().set(true);
			tf7.disableProperty().unbind();
			tf7.disableProperty().set(true);
			remove.disableProperty().unbind();
			remove.disableProperty().set(true);

		}

	}

	@Override
	protected void copy(ItemShadingType t) {
		// The copy is added to the list and sorted the same way add does, so the list listener
		// selects it.
		ItemShadingType newWt = t.copy();
		windowColumn.getTableView().getItems().add(newWt);
		windowColumn.getTableView().getItems().sort((o1, o2) -> o1.getName().compareTo(o2.getName()));
	}

}
