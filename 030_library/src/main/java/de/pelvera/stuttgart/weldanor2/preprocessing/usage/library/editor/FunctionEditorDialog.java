package de.pelvera.stuttgart.weldanor2.preprocessing.usage.library.editor;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.Optional;
import java.util.StringJoiner;

import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.ListView;
import javafx.stage.Modality;
import javafx.stage.Stage;
import javafx.stage.Window;

/**
 * Modal dialog that edits newline-separated function strings, one per row. The last row is an
 * empty placeholder.
 */
public class FunctionEditorDialog {

    @FXML
    private ListView<String> functionList;

    @FXML
    private Button addButton;

    @FXML
    private Button deleteButton;

    @FXML
    private Button okButton;

    @FXML
    private Button cancelButton;

    private Stage stage;

    private String resultString = null;

    public FunctionEditorDialog(Window parent) {
        FXMLLoader loader = new FXMLLoader(getClass().getResource("functionEditorDialog.fxml"));
        loader.setController(this);
        try {
            Parent mainNode = loader.load();
            stage = new Stage();
            stage.setTitle("Function(s)");
            stage.setScene(new Scene(mainNode));
            stage.initModality(Modality.WINDOW_MODAL);
            stage.initOwner(parent);
            stage.getIcons().add(UsageEditorGuiUtils.LOGO);
        } catch (IOException ex) {
            throw new UncheckedIOException(ex);
        }
    }

    @FXML
    private void initialize() {
        deleteButton.setDisable(true);
        // set the list cell type of the function string list
        functionList.setEditable(true);
        functionList.setCellFactory(listView -> new FunctionListCell());

        // Only non-empty rows are joined with "\n", so the placeholder is dropped. For example,
        // rows "a", "", "b", "" give "a\nb".
        okButton.setOnAction(ae -> {
            StringJoiner j = new StringJoiner("\n");
            for (String s : functionList.getItems()) {
                if (s.isEmpty()) {
                    continue;
                }
                j.add(s);
            }
            resultString = j.toString();
            stage.close();
        });

        cancelButton.setOnAction(ae -> stage.close());

        addButton.setOnAction(ae -> {
            functionList.getItems().add("");
            // edit the former last entry, the new one is the empty placeholder
            functionList.edit(functionList.getItems().size() - 2);
        });

        // add listener for enabling and disabling the delete button
        functionList.getSelectionModel().selectedIndexProperty().addListener((obs, oldV, newV) -> {
            // deactivate button if the last entry is selected as this is the
            // empty function string
            deleteButton.setDisable(newV.intValue() < 0 || newV.intValue() >= functionList.getItems().size() - 1);
        });

        // set action for deleting an entry
        deleteButton.setOnAction(ae -> {
            String selectedItem = functionList.getSelectionModel().getSelectedItem();
            if (selectedItem != null) {
                // This removes the first row whose text equals the selected text.
                functionList.getItems().remove(selectedItem);
            }
        });
    }

    /**
     * Returns the joined rows if OK was pressed, or an empty Optional if the dialog was closed any
     * other way. A null argument is treated as "".
     */
    public Optional<String> show(String items) {
        if (items == null) {
            // only empty function string has been entered
            items = "";
        }
        resultString = null;
        functionList.getItems().clear();
        // "".split("\n") yields one empty string, so an empty input gives exactly one row, which
        // then serves as the placeholder.
        for (String s : items.split("\n")) {
            functionList.getItems().add(s);
        }
        if (!items.isEmpty()) {
            // only add an additional entry for a new entry when there is any
            // function at all
            functionList.getItems().add("");
        }
        // Blocks until the dialog is closed. resultString is set only by the OK button.
        stage.showAndWait();

        return Optional.ofNullable(resultString);
    }

}
