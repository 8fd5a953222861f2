/*
 * Modal dialog that lets the user pick one usage type name from a filterable list. The constructor
 * loads typeEditorDialog.fxml with this object as controller, which injects the fields and runs
 * initialize, and each getUsageTypeResult call reuses that stage.
 */
package de.pelvera.stuttgart.weldanor2.preprocessing.usage.library.editor;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.Optional;

import javafx.collections.transformation.FilteredList;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.ListView;
import javafx.scene.control.TextField;
import javafx.stage.Modality;
import javafx.stage.Stage;
import javafx.stage.Window;

public class UsageTypeCellEditor {

	private Parent parent;
	private Stage stage;
	@FXML
	private TextField searchField;
	@FXML
	private ListView<String> usageTypesList;
	
	@FXML
	private Button okButton;
	
	@FXML
	private Button cancelButton;
	
	private String currentType;
	private FilteredList<String> possibleUsageTypes;

	public UsageTypeCellEditor(Window parentWindow) {
		FXMLLoader loader = new FXMLLoader(getClass().getResource("typeEditorDialog.fxml"));
		loader.setController(this);
		try {
			parent = loader.load();
			stage = new Stage();
			stage.setTitle("Usage Type");
			Scene scene = new Scene(parent);
			stage.setScene(scene);
			stage.initOwner(parentWindow);
			stage.initModality(Modality.WINDOW_MODAL);
		} catch (IOException ex) {
			throw new UncheckedIOException(ex);
		}
	}
	
	@FXML
	private void initialize() {
		cancelButton.setOnAction(ae -> stage.close());
		
		okButton.setOnAction(ae -> {
			this.currentType = usageTypesList.getSelectionModel().getSelectedItem();
			stage.close();
		});
		
		searchField.textProperty().addListener((obs, oldV, newV) -> {
			if (newV != null) {
				// Case-sensitive substring filter on the list from the latest getUsageTypeResult
				// call; empty text matches every entry.
				possibleUsageTypes.setPredicate(s -> s.contains(newV));
			}
		});
	}
	
	/**
	 * Blocks until the dialog closes. Cancel or closing the window returns the type passed in; OK
	 * returns the selected name, or empty if nothing is selected.
	 */
	public Optional<String> getUsageTypeResult(FilteredList<String> possibleUsageTypes, String currentUsageType) {
		this.currentType = currentUsageType;
		this.possibleUsageTypes = possibleUsageTypes;
		// Cleared after the list is stored, so the listener, when this changes the text, resets
		// the filter of the new list.
		searchField.setText("");
		usageTypesList.setItems(possibleUsageTypes);
		usageTypesList.getSelectionModel().select(currentType);
		// Falls back to the first entry when the current type is not in the list.
		if (usageTypesList.getSelectionModel().getSelectedIndex() == -1) {
			usageTypesList.getSelectionModel().select(0);
		}
		usageTypesList.requestFocus();
		stage.showAndWait();
		return Optional.ofNullable(currentType);
	}
	
}
