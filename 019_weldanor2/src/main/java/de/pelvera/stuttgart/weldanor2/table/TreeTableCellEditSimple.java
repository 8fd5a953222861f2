/*
 * A tree table cell base that is editable from construction and hands the item of each filled row
 * to the subclass's update hook.
 */
package de.pelvera.stuttgart.weldanor2.table;

import java.util.Optional;

import javafx.scene.control.TreeTableCell;

/**
 * Tree table cell that is always editable.
 *
 * @param <S> Item type
 * @param <T> Value type
 */
public abstract class TreeTableCellEditSimple<S, T> extends TreeTableCell<S, T> {

    public TreeTableCellEditSimple() {
        this.setEditable(true);
    }

    @Override
    public void updateItem(T item, boolean empty) {
        super.updateItem(item, empty);

        // Text is cleared for empty cells, but the graphic is cleared only when there is no row or
        // row item; otherwise update runs, even with a null item.
        if (empty || item == null) {
            this.setText("");
        }

        if (getTableRow() == null || getTableRow().getItem() == null) {
            this.setGraphic(null);
        } else {
            update(item);
        }
    }

    protected abstract void update(T item);

    protected final Optional<S> getRowItem() {
        // getTableRow() may be null, and Optional.of throws on a null row item; either failure
        // gives an empty Optional.
        try {
            //noinspection unchecked
            return Optional.of(getTableRow().getItem());
        } catch (Exception ex) {
            return Optional.empty();
        }
    }
}
