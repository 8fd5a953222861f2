/*
 * Table cell that shows its value inside a permanent TextField whose TextFormatter, supplied by
 * subclasses, converts between value and text in both directions. update renders the value through
 * the converter and installs the field as the graphic. The edit is committed when the field loses
 * focus, by parsing its text with the same converter. Mouse handlers switch between three inline
 * styles, and pressing Enter moves focus to the row so that the focus listener does the commit.
 */
package de.pelvera.stuttgart.weldanor2.table;

import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.control.TextField;
import javafx.scene.control.TextFormatter;
import javafx.scene.text.Font;

/**
 * TextField-Table cell that can be edited and holds a T-value.
 *
 * @param <T> Value type
 * @param <S> Item type
 */
public abstract class TableCellEditTextField<T, S> extends TableCellEditSimple<S, T> {

    protected TextField tf = new TextField();
    protected TextFormatter<T> formatter;

    public TableCellEditTextField(TextFormatter<T> textFormatter) {
        formatter = textFormatter;
        tf.setTextFormatter(formatter);

        tf.setFont(new Font(12));
        tf.setPadding(new Insets(-1, 0, -1, 0));

        this.setPadding(new Insets(0, 0, 0, 0));
        setAlignment(Pos.CENTER_LEFT);

        tf.selectAll();

        // The sizing in wrapText runs later on the FX thread, so its widths (100 for empty text,
        // otherwise text width plus padding plus 5) replace the preferred width set next.
        TableUtils.wrapListener(tf);
        tf.setPrefWidth(getWidth() - getGraphicTextGap() * 2);
        tf.setMinHeight(24);

        final String STOCK = "-fx-background-color:transparent; -fx-border-color:transparent; -fx-display-caret:false;";
        final String HOVER = "-fx-background-color:#eeeeee; -fx-border-color:#dddddd; -fx-display-caret:false;";
        final String SELECTED = "-fx-background-color:#ffffff; -fx-border-color:#333333; -fx-display-caret:true";

        tf.setStyle(STOCK);

        tf.setOnMouseEntered(e -> {
            if (!tf.isFocused()) {
                tf.setStyle(HOVER);
            }
        });

        tf.setOnMouseExited(e -> {
            if (!tf.isFocused()) {
                tf.setStyle(STOCK);
            }
        });

        // Selects and edits the row in the table first; startEdit, focus and select-all follow
        // only if the field was not already focused.
        tf.setOnMouseClicked(e -> {
            tf.setStyle(SELECTED);
            getTableView().getSelectionModel().select(getTableRow().getIndex());
            getTableView().edit(getTableRow().getIndex(), getTableColumn());

            if (!tf.isFocused()) {
                startEdit();
                tf.requestFocus();
                tf.selectAll();
            }
        });

        tf.focusedProperty().addListener((observable, oldValue, newValue) -> {
            if (!newValue) {
                tf.setStyle(STOCK);
                commitEdit(formatter.getValueConverter().fromString(tf.getText()));
            }
        });

        tf.setOnAction(e -> {
            tf.setStyle(STOCK);
            updateSelected(true);
            getTableRow().requestFocus();
        });

        // Bound once the cell joins a TableView: a non-editable table makes the field ignore the
        // mouse, so clicks cannot start editing.
        tableViewProperty().addListener((observable, oldValue, newValue) -> {
            if (newValue != null) {
                tf.mouseTransparentProperty().bind(getTableView().editableProperty().not());
            }
        });
    }

    @Override
    protected void update(T item) {
        tf.setText(formatter.getValueConverter().toString(item));
        this.setGraphic(tf);
    }
}
