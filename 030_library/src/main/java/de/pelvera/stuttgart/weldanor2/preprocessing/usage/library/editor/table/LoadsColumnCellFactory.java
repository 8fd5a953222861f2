/*
 * Shows two buttons side by side in each row of the loads column, so the user can attach, edit or
 * remove the load schedule of an InternGains row. The button box and its handlers are built once
 * per cell and reused each time the table gives the cell a new row item. The add button creates an
 * empty Schedule if needed and opens it in the shared schedule editor dialog. The delete button
 * sets the row's load back to null.
 */
package de.pelvera.stuttgart.weldanor2.preprocessing.usage.library.editor.table;

import de.pelvera.stuttgart.weldanor2.preprocessing.usage.library.editor.ScheduleEditorDialog;
import de.pelvera.stuttgart.weldanor2.preprocessing.usage.library.jaxb.InternGains;
import de.pelvera.stuttgart.weldanor2.preprocessing.usage.library.jaxb.Schedule;

import javafx.scene.control.Button;
import javafx.scene.control.TableCell;
import javafx.scene.layout.HBox;

// Creates the buttons in the Loads column.
// These buttons allow adding loads, modifying loads, and
// deleting loads
public class LoadsColumnCellFactory extends TableCell<InternGains, InternGains> {

  private ScheduleEditorDialog scheduleEditor;
  private Button addLoadsButton;
  private Button deleteLoadsButton;

  private HBox buttons;

  /**
   * Handlers read this field at click time, so they act on whichever item the cell showed last,
   * not on the item present when the buttons were built.
   */
  private InternGains currentItem;

  public LoadsColumnCellFactory(final ScheduleEditorDialog scheduleEditor) {
    this.scheduleEditor = scheduleEditor;
  }

  @Override
  protected void updateItem(final InternGains item, final boolean empty) {
    setText(null);
    if (empty) {
      setGraphic(null);
    } else {
      currentItem = item;
      createButtons();
      // Label and delete state follow whether a load exists; for example, a row with a null load
      // shows "Add New Loads" with Delete disabled.
      if (item.getLoad() == null) {
        addLoadsButton.setText("Add New Loads");
        deleteLoadsButton.setDisable(true);
      } else {
        addLoadsButton.setText("Modify Loads");
        deleteLoadsButton.setDisable(false);
      }
      setGraphic(buttons);
    }
  }

  private void createButtons() {
    // Later calls only relabel the existing buttons, so the handlers are never added twice.
    if (buttons != null) {
      return;
    }

    addLoadsButton = new Button();
    addLoadsButton.setOnAction(ae -> {
      // Creating the Schedule first means the editor is always given a non-null schedule that is
      // already stored on the row.
      if (currentItem.getLoad() == null) {
        currentItem.setLoad(new Schedule());
      }
      addLoadsButton.setText("Modify Loads");
      scheduleEditor.show(currentItem.getLoad());
      deleteLoadsButton.setDisable(false);
    });

    deleteLoadsButton = new Button("Delete");
    deleteLoadsButton.setOnAction(ae -> {
      addLoadsButton.setText("Add New Loads");
      // Drops the whole schedule, so the next update of this row shows "Add New Loads" again.
      currentItem.setLoad(null);
      deleteLoadsButton.setDisable(true);
    });

    buttons = new HBox();
    buttons.setSpacing(5);
    buttons.getChildren().add(addLoadsButton);
    buttons.getChildren().add(deleteLoadsButton);
  }
}
