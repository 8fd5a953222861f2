/*
 * Edits list items as text in one text field that each cell builds once and reuses. startEdit
 * fills the field through the converter and shows it. Enter converts the text back and commits it,
 * and Escape cancels. Both cancelling and every item update put the converted text back in place
 * of the field.
 */
package de.pelvera.stuttgart.weldanor2.preprocessing.usage.library.editor;

import javafx.scene.control.ListCell;
import javafx.scene.control.TextField;
import javafx.scene.input.KeyCode;
import javafx.util.StringConverter;

/**
 * List cell edited in a text field: Enter commits, Escape cancels.
 *
 * @param <T> type of the list items, converted to and from the text
 */
public class ListEditCell<T> extends ListCell<T> {

    /**
     * Passes strings through unchanged, for cells of a list of plain strings.
     */
    public static final StringConverter<String> IDENTITY_CONVERTER = new StringConverter<String>() {
        @Override
        public String toString(String object) {
            return object;
        }

        @Override
        public String fromString(String string) {
            return string;
        }
    };

    private final StringConverter<T> converter;
    private final TextField textField = new TextField();

    public ListEditCell(StringConverter<T> converter) {
        this.converter = converter;
        textField.setOnAction(ae -> commitEdit(converter.fromString(textField.getText())));
        textField.setOnKeyPressed(ke -> {
            if (ke.getCode() == KeyCode.ESCAPE) {
                cancelEdit();
            }
        });
    }

    @Override
    public void startEdit() {
        super.startEdit();
        // super.startEdit may leave the cell not editing, for instance when the list or the cell
        // is not editable or the cell is empty, so the field is shown only when an edit really
        // began.
        if (isEditing()) {
            textField.setText(converter.toString(getItem()));
            setText(null);
            setGraphic(textField);
            textField.requestFocus();
        }
    }

    @Override
    public void cancelEdit() {
        super.cancelEdit();
        setText(converter.toString(getItem()));
        setGraphic(null);
    }

    @Override
    protected void updateItem(T item, boolean empty) {
        super.updateItem(item, empty);
        // The graphic is cleared on every update, since a reused cell may still hold the text
        // field from an earlier edit.
        setGraphic(null);
        setText(empty ? null : converter.toString(item));
    }
}
