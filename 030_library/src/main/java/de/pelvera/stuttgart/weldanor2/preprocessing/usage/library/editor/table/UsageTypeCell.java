package de.pelvera.stuttgart.weldanor2.preprocessing.usage.library.editor.table;

import de.pelvera.stuttgart.weldanor2.preprocessing.usage.library.editor.UsageTypeCellEditor;
import de.pelvera.stuttgart.weldanor2.preprocessing.usage.library.jaxb.FunctionMapping;

import java.util.Optional;

import javafx.collections.transformation.FilteredList;
import javafx.scene.control.TableCell;

/**
 * Table Cell for the usage type.
 *
 * Editing the cell opens an editor, which lets the user
 * choose one new usage type from the given items. If no
 * usage type is chosen, the edit is cancelled
 */
public class UsageTypeCell extends TableCell<FunctionMapping, String> {

  private FilteredList<String> items;
  private UsageTypeCellEditor editor;

  public UsageTypeCell(final UsageTypeCellEditor editor, final FilteredList<String> items) {
    this.items = items;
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
    // Must run first: commitEdit and cancelEdit only take effect while the cell is editing.
    super.startEdit();

    // The current value is passed so the editor can start from it. An empty result keeps the value
    // as it was.
    final Optional<String> newItem = editor.getUsageTypeResult(items, getItem());
    if (newItem.isPresent()) {
      commitEdit(newItem.get());
    } else {
      cancelEdit();
    }
  }

}
