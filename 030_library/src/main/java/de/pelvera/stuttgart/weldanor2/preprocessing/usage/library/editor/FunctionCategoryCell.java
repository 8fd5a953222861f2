package de.pelvera.stuttgart.weldanor2.preprocessing.usage.library.editor;

import de.pelvera.stuttgart.weldanor2.preprocessing.usage.library.jaxb.FunctionMapping;

import java.util.Optional;

import javafx.scene.control.TableCell;

/**
 * Table Cell for the functions of a mapping, one per line.
 *
 * Editing the cell opens the function editor dialog; if it is cancelled, so is the edit
 */
public class FunctionCategoryCell extends TableCell<FunctionMapping, String> {

    private FunctionEditorDialog editor;

    public FunctionCategoryCell(final FunctionEditorDialog editor) {
        this.editor = editor;
    }

    @Override
    protected void updateItem(final String item, final boolean empty) {
        super.updateItem(item, empty);

        if (empty) {
            setText(null);
        } else {
            setText(item);
        }
    }

    @Override
    public void startEdit() {
        super.startEdit();

        final Optional<String> newItem = editor.show(getItem());
        if (newItem.isPresent()) {
            commitEdit(newItem.get());
        } else {
            cancelEdit();
        }
    }

}
