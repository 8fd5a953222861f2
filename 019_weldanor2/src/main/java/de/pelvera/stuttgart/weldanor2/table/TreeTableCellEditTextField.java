/*
 * Tree-table counterpart of the table text-field cell: the value is shown in a TextField formatted
 * by the subclass's TextFormatter and is committed by parsing the field's text when it loses
 * focus. It differs by indenting the cell 15 pixels on the left, calling startEdit on every click
 * before selecting the row, and sending focus to the field's parent on Enter. It also never makes
 * the field mouse-transparent.
 */
package de.pelvera.stuttgart.weldanor2.table;

import javafx.geometry.Insets;
import javafx.scene.control.TextField;
import javafx.scene.control.TextFormatter;
import javafx.scene.text.Font;

/**
 * TextField table cell that displays a T-string-representation.
 *
 * @param <T> Value type
 * @param <S> Item type
 */
public abstract class TreeTableCellEditTextField<T, S> extends TreeTableCellEditSimple<S, T> {

    protected TextField tf = new TextField();
    protected TextFormatter<T> formatter;

    public TreeTableCellEditTextField(TextFormatter<T> textFormatter) {
        formatter = textFormatter;
        tf.setTextFormatter(textFormatter);
        tf.setPadding(new Insets(-1, 0, -1, 0));
        this.setPadding(new Insets(-1, 0, -1, 15));

        // wrapText reads the font inside its deferred call, so it measures with the 12-point font
        // set below even though it is registered first.
        TableUtils.wrapListener(tf);

        tf.setFont(new Font(12));
        tf.selectAll();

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

        tf.setOnMouseClicked(e -> {
            tf.setStyle(SELECTED);
            this.startEdit();

            getTreeTableView().getSelectionModel().select(getTableRow().getIndex());
            getTreeTableView().edit(getTableRow().getIndex(), getTableColumn());

            tf.requestFocus();

            // Text is selected only when the cell is not in edit mode after the edit calls above.
            if (!isEditing()) {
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
            this.updateSelected(true);
            // Moving focus away fires the focus listener, which commits the parsed text.
            tf.getParent().requestFocus();
        });
    }

    @Override
    protected void update(T item) {
        tf.setText(formatter.getValueConverter().toString(item));
        this.setGraphic(tf);
    }
}
