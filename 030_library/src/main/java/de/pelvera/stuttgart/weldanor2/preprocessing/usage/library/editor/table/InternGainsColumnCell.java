package de.pelvera.stuttgart.weldanor2.preprocessing.usage.library.editor.table;

import de.pelvera.stuttgart.weldanor2.preprocessing.usage.library.jaxb.InternGains;

import java.util.function.BiConsumer;
import java.util.function.Function;

import javafx.beans.value.ObservableValue;
import javafx.scene.control.TableCell;
import javafx.scene.control.TextField;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Table Cell which simply allows input to a TextField. The object is stored as
 * the generic T type. It uses a converter function which may throw
 * exceptions. These exceptions change the border color of the textfield, but
 * otherwise the exception is only logged. It also selects
 * the row when the TextField is focused
 */
public class InternGainsColumnCell<T> extends TableCell<InternGains, InternGains> {

  /**
   * Cells are reused, so the field and its listeners are built once per cell and read the current
   * item when they fire.
   */
  private final static Logger logger = LoggerFactory.getLogger(InternGainsColumnCell.class);

  private TextField field;
  private InternGains item;
  private BiConsumer<InternGains, T> setter;
  private Function<InternGains, T> getter;
  private Function<String, T> converter;

  public InternGainsColumnCell(final BiConsumer<InternGains, T> setter, final Function<InternGains, T> getter,
      final Function<String, T> converter) {
    this.setter = setter;
    this.getter = getter;
    this.converter = converter;
  }

  @Override
  protected void updateItem(final InternGains item, final boolean empty) {
    setText(null);
    if (item != null && !empty) {
      // Must be set before setText below, because the text listener writes to whatever item this
      // field holds at that moment.
      this.item = item;
      createField();

      final T value = getter.apply(item);
      if (value == null) {
        // Setting the text fires the text listener, which converts it and writes the value back to
        // the item, or marks the field red if conversion fails.
        field.setText("");
      } else {
        field.setText(value.toString());
      }
      setGraphic(field);
    } else {
      setGraphic(null);
    }
  }

  private void createField() {
    if (field == null) {
      field = new TextField();
      field.textProperty().addListener((final ObservableValue<? extends String> obs, final String oldV,
          final String newV) -> {
            // A failed conversion leaves the item unchanged. The red border stays until a later
            // text converts.
            try {
              final T newValue = converter.apply(newV);
              field.setStyle("");
              setter.accept(item, newValue);
            } catch (final Exception ex) {
              field.setStyle("-fx-border-color: red;");
              logger.debug(ex.getMessage(), ex);
            }
          });

      field.focusedProperty().addListener((final ObservableValue<? extends Boolean> obs, final Boolean oldV,
          final Boolean newV) -> {
            // Only gaining focus selects the row; losing focus leaves the selection as it is.
            if (Boolean.TRUE.equals(newV)) {
              getTableView().getSelectionModel().select(getTableRow().getIndex());
            }
          });
    }
  }
}
