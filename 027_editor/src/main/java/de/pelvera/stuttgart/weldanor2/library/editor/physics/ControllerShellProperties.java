/*
 * Edits one shell's properties in a JavaFX tab: construction, window and shading type, short-wave
 * reflectance and window ratio. assignTo stores the shell in an observable property, and its
 * listener calls update, which links the inherited-value editors to that shell and binds disabling
 * to its protection flag. initialize registers that listener, so a shell assigned before
 * initialize runs never reaches update. The category given to the constructor filters the
 * construction types and, for GROUND, greys out the window and opening controls.
 */
package de.pelvera.stuttgart.weldanor2.library.editor.physics;

import de.pelvera.stuttgart.weldanor2.controls.PropertyEditorCheckBox;
import de.pelvera.stuttgart.weldanor2.library.editor.Controller;
import de.pelvera.stuttgart.weldanor2.utils.InheritedProperties;

import java.net.URL;
import java.util.Optional;
import java.util.ResourceBundle;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.ReadOnlyStringWrapper;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.StringProperty;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Control;
import javafx.scene.control.Label;
import javafx.scene.control.ListCell;
import javafx.scene.control.TextField;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;

/**
 * UI Controller for shell properties editing windows.
 *
 */
public class ControllerShellProperties extends Controller<VBox, MemoryPhysics> {
	@FXML
	private TextField tf1, tf2, tf3;
	@FXML
	private ComboBox<ItemConstructionType> cb1;
	@FXML
	private ComboBox<ItemWindowType> cb2;
	@FXML
	private ComboBox<ItemShadingType> cb3;
	@FXML
	private CheckBox defineCB;
	@FXML
	private VBox openingBox, parametersBox;
	@FXML
	private Button upCT, upWT, upST;

	/**
	 * Fixed at construction; it decides which construction types are offered and which rows are
	 * hidden or disabled.
	 */
	private ItemConstructionType.ConstructionCategoryType shell;
	private InheritedProperties.InheritedDoubleTextField dtf1, dtf3;
	private PropertyEditorCheckBox cbControl;
	private InheritedProperties.InheritedEditorComboBox<ItemConstructionType> dcb1;
	private InheritedProperties.InheritedEditorComboBox<ItemWindowType> dcb2;
	private InheritedProperties.InheritedEditorComboBox<ItemShadingType> dcb3;

	/**
	 * Holds the displayed shell; setting a different instance fires the listener and so update,
	 * while setting the same instance again does not.
	 */
	private ObjectProperty<ItemShell> observed = new SimpleObjectProperty<>();

	public ControllerShellProperties(ItemConstructionType.ConstructionCategoryType attributedShell, MemoryPhysics m) {
		super(m);
		shell = attributedShell;

	}

	/**
	 * Initializes the controller class. This method is automatically
	 * called after the fxml file has been loaded.
	 */
	public void initialize(URL location, ResourceBundle resources) {
		dtf1 = new InheritedProperties.InheritedDoubleTextField(tf1, 2);
		dtf3 = new InheritedProperties.InheritedDoubleTextField(tf3, 2);
		cbControl = new PropertyEditorCheckBox(defineCB);
		dcb1 = new InheritedProperties.InheritedEditorComboBox<>(cb1);
		dcb2 = new InheritedProperties.InheritedEditorComboBox<>(cb2);
		dcb3 = new InheritedProperties.InheritedEditorComboBox<>(cb3);

		observed.addListener((ob, ol, ne) -> update(ne));
		// The checkbox row is shown for every category except WALL and GROUND.
		defineCB.getParent()
				.setVisible(shell != ItemConstructionType.ConstructionCategoryType.WALL
						&& shell != ItemConstructionType.ConstructionCategoryType.GROUND);
		// A ground shell has no openings, so the opening box, reflectance, window type and window
		// ratio rows are disabled and drawn at half opacity.
		if (shell == ItemConstructionType.ConstructionCategoryType.GROUND) {
			openingBox.setDisable(true);
			tf1.getParent().setDisable(true);
			cb2.getParent().setDisable(true);
			tf3.getParent().setDisable(true);
			cb2.getParent().setOpacity(0.5);
			tf3.getParent().setOpacity(0.5);
			tf1.getParent().setOpacity(0.5);
		}
		cb1.setItems(
				memory.constructionTypes.filtered(ct -> ct.getConstructionCategory() == shell));
		cb1.setCellFactory(lv -> new ItemCell<>());
		cb2.setItems(memory.windowTypes);
		cb2.setCellFactory(lv -> new ItemCell<>());
		cb3.setItems(memory.shadingTypes);
		cb3.setCellFactory(lv -> new ItemCell<>());
		// tf2 is display only: it ignores the mouse, looks faded and is never linked in update.
		tf2.setMouseTransparent(true);
		tf2.setStyle("-fx-opacity:0.5");
		for (var c : new Control[] { tf1, tf2, tf3, cb1, cb2, cb3 })
			c.setId("parameterTF");

		cb3.setButtonCell(new ButtonCell<>());
		cb2.setButtonCell(new ButtonCell<>());
		cb1.setButtonCell(new ButtonCell<>());
		// These handlers read observed.get(), so they need a shell to have been assigned first.
		upCT.setOnAction(e -> observed.get().constructionTypeProperty().bind());
		upWT.setOnAction(e -> observed.get().windowTypeProperty().bind());
		upST.setOnAction(e -> observed.get().shadingTypeProperty().bind());
		// assign comments
		MainGuiControllerPhysics.COMMENTS.assignComment(tf1, CommentPhysics.CommentsIds.SHORT_WAVE_REFLECTANCE);
		MainGuiControllerPhysics.COMMENTS.assignComment(tf2, CommentPhysics.CommentsIds.WINDOW_OPENABLE_RATIO);
		MainGuiControllerPhysics.COMMENTS.assignComment(tf3, CommentPhysics.CommentsIds.WINDOW_RATIO);
	}

	/**
	 * Each call rebinds the editors to the new shell; bind on an already bound disable property
	 * replaces the old binding, so switching shells leaves no links to the previous one. A null
	 * shell throws NullPointerException.
	 */
	public void update(ItemShell ne) {
		if (ne != null) {
			cbControl.linkTo(ne.undeclaredProperty());
			defineCB.disableProperty().bind(ne.protectionProperty());
			dcb1.linkTo(ne.constructionTypeProperty());
			dcb2.linkTo(ne.windowTypeProperty());
			dcb3.linkTo(ne.shadingTypeProperty());
			dtf1.linkTo(ne.shortWaveReflectanceProperty());
			dtf3.linkTo(ne.windowRatioProperty());
			// The parameter rows are disabled whenever the value the checkbox is linked to, the
			// shell's undeclared flag, is true.
			parametersBox.disableProperty().bind(cbControl.linkedProperty());
			for (var c : new Control[] { tf1, tf2, tf3, cb1, cb2, cb3, upCT, upST, upWT })
				c.disableProperty().bind(ne.protectionProperty());
		} else
			throw new NullPointerException("Null shell to be displayed");

	}

	@Override
	public String fxmlString() {
		return "TabShellProperties.fxml";
	}

	@Override
	public void assignTo(Object ne) {
		// Any other argument, including null, throws IllegalAccessError.
		if (ne instanceof ItemShell)
			observed.set((ItemShell) ne);
		else
			throw new IllegalAccessError();

	}

	/**
	 * Both cell types bind their text to an item's name through this.
	 */
	public interface Named {
		public StringProperty nameProperty();
	}

	/**
	 * Renders the selected value inside a combo box: empty clears the cell, and a null selection
	 * shows a dark red placeholder.
	 */
	private static class ButtonCell<T extends Named> extends ListCell<T> {
		private Label l = new Label();

		private ButtonCell() {
			this.setId("buttonCell");
		}

		@Override
		public void updateItem(T item, boolean empty) {
			super.updateItem(item, empty);
			if (empty) {
				setGraphic(null);
				setText(null);
			} else if (item == null) {
				// Binding to a fixed wrapper replaces the previous name binding, so the label
				// stops tracking the old item.
				l.textProperty().bind(new ReadOnlyStringWrapper("No value attributed"));
				l.setTextFill(Color.DARKRED);
				setGraphic(l);
			} else {
				Optional.of(getItem()).ifPresent(t -> l.textProperty().bind(t.nameProperty()));
				setGraphic(l);
				l.setTextFill(Color.BLACK);
			}
		}
	}

	/**
	 * Renders the popup list entries; unbinding must come before setText(null), because setting a
	 * bound property throws.
	 */
	private static class ItemCell<T extends Named> extends ListCell<T> {
		@Override
		public void updateItem(T item, boolean empty) {
			super.updateItem(item, empty);
			if (empty || item == null) {
				setGraphic(null);
				textProperty().unbind();
				setText(null);
			} else
				textProperty().bind(item.nameProperty());
		}
	}

}
