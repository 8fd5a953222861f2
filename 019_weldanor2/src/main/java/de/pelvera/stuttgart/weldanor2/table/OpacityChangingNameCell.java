package de.pelvera.stuttgart.weldanor2.table;

import java.util.Optional;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.scene.control.TreeTableCell;

/**
 * TreeTableCell that changes its opacity when the given boolean property is set.
 *
 * @param <T> Item type
 */
public abstract class OpacityChangingNameCell<T> extends TreeTableCell<T, String> {
    /**
     * Boolean property indicating, wether the cells opacity will be set to 100% or 40%
     */
    protected BooleanProperty activatedProperty = new SimpleBooleanProperty(false);

    public OpacityChangingNameCell() {
        // Opacity follows the property: 1.0 when activated, 0.4 otherwise.
        activatedProperty.addListener((obs, wasActivated, isNowActivated) -> style(isNowActivated));
        // The listener fires only on change, so the initial false state needs this call to dim the
        // cell.
        style(false);
    }

    private void style(boolean b) {
        setOpacity(b ? 1.0 : 0.4);
    }

    /**
     * Empty if the row, its tree item or its value is null, because Optional.of also throws on a
     * null value.
     */
    protected Optional<T> getRowItem() {
        try {
            return Optional.of(this.getTableRow().getTreeItem().getValue());
        } catch (NullPointerException ex) {
            return Optional.empty();
        }
    }

    /**
     * Called on every non-empty update to bind activatedProperty to the row.
     */
    protected abstract void bindActivatedProperty();

    @Override
    public void updateItem(String name, boolean empty) {
        super.updateItem(name, empty);

        // Empty rows clear text and graphic but keep any earlier binding.
        if (empty || name == null) {
            this.setGraphic(null);
            this.setText(null);
        } else {
            this.setText(name);
            bindActivatedProperty();
        }
    }
}
